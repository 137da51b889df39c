/*
 * Hashes UTF-8 text through a CAM signing session and formats the resulting bytes with
 * CMHexFormatter. The CAMFactory is initialized lazily on the first hash, and each hash opens a
 * new session.
 */
package com.norbevia.cmutils.hash;

import com.norbevia.accman.jcam.crypto.CAMCryptoException;
import com.norbevia.accman.jcam.crypto.CAMFactory;
import com.norbevia.accman.jcam.crypto.SigningSession;
import com.norbevia.cmutils.values.CMHexFormatter;

import java.nio.charset.StandardCharsets;

class JCAMCryptoHashProvider implements HashProvider {

	private CAMFactory camFactory = new CAMFactory();

	private boolean initialized = false;

	public JCAMCryptoHashProvider() {
	}

	private void initialize() {
		try {
			camFactory
					.initialize("<initializeDocument><serviceID>CM</serviceID></initializeDocument>"
							.getBytes());
		} catch (CAMCryptoException e) {
			throw new RuntimeException(e);
		}
		initialized = true;
	}

	public String hash(String clearText) {
		init();
		try {
			SigningSession session = camFactory.createSigningSession();
			byte[] hashedResult = session.hash(clearText.getBytes(StandardCharsets.UTF_8));
			return CMHexFormatter.translate(hashedResult);
		} catch (CAMCryptoException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * The flag is checked inside the lock so that concurrent first calls initialize only once; if
	 * initialize throws, the flag stays false and the next call tries again.
	 */
	private void init() {
		synchronized (camFactory) {
			if (!initialized) {
				initialize();
			}
		}
	}
}
