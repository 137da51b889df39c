/*
 * Binds the MessageDigest-based hasher to the MD5 algorithm.
 */
package com.norbevia.cmutils.hash;

public class MD5HashProvider extends AbstractHashProvider {
	public MD5HashProvider() {
		super("MD5");
	}

}
