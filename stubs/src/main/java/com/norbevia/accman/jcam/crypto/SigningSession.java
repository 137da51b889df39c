/*
 * Stand-in for the outside crypto package com.norbevia.accman.jcam.crypto, which no registry
 * serves: a small working replacement written from this project's callers.
 */
package com.norbevia.accman.jcam.crypto;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Hashes data with SHA-256.
 */
public class SigningSession {

	private static final String DIGEST_ALGORITHM = "SHA-256";

	SigningSession() {
	}

	public byte[] hash(byte[] data) throws CAMCryptoException {
		try {
			return MessageDigest.getInstance(DIGEST_ALGORITHM).digest(data);
		} catch (NoSuchAlgorithmException e) {
			throw new CAMCryptoException("No " + DIGEST_ALGORITHM + " digest available", e);
		}
	}
}
