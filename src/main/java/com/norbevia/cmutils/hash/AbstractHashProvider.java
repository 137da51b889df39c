/*
 * Hashes text with a MessageDigest named by the subclass, turning the UTF-8 digest bytes into text
 * through CMHexFormatter.
 */
package com.norbevia.cmutils.hash;

import com.norbevia.cmutils.values.CMHexFormatter;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public abstract class AbstractHashProvider implements HashProvider {

	private MessageDigest digest;

	public AbstractHashProvider(String algorithm) {
		try {
			digest = MessageDigest.getInstance(algorithm);
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		}
	}
	public String hash(String message) {
		return CMHexFormatter.translate(digestMessage(message));
	}
	/**
	 * Synchronized because the one digest object is shared by all callers; the reset clears any
	 * state a previous call left behind.
	 */
	private synchronized byte[] digestMessage(String message) {
		digest.reset();
		digest.update(message.getBytes(StandardCharsets.UTF_8));
		return digest.digest();
	}
}
