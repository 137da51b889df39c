/*
 * Stand-in for the outside crypto package com.norbevia.accman.jcam.crypto, which no registry
 * serves: a small working replacement written from this project's callers.
 */
package com.norbevia.accman.jcam.crypto;

/**
 * Checked failure of a crypto operation.
 */
public class CAMCryptoException extends Exception {

	private static final long serialVersionUID = 1L;

	public CAMCryptoException(String message) {
		super(message);
	}

	public CAMCryptoException(String message, Throwable cause) {
		super(message, cause);
	}
}
