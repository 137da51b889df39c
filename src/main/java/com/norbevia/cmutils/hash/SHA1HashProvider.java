/*
 * Binds the MessageDigest-based hasher to the SHA-1 algorithm.
 */
package com.norbevia.cmutils.hash;

public class SHA1HashProvider extends AbstractHashProvider {
	public SHA1HashProvider() {
		super("SHA-1");
	}

}
