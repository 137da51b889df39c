/*
 * Stand-in for the outside crypto package com.norbevia.accman.jcam.crypto, which no registry
 * serves: a small working replacement written from this project's callers.
 */
package com.norbevia.accman.jcam.crypto;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

/**
 * Encrypts temporary data with a random AES key held by this session, in CTR mode so that streams
 * can be read while they grow. Each encrypted stream starts with its own random IV.
 */
public class TmpCipherStreamSession {

	private static final String TRANSFORMATION = "AES/CTR/NoPadding";
	private static final int IV_LENGTH = 16;

	private final SecretKey key;
	private final SecureRandom random = new SecureRandom();

	public TmpCipherStreamSession() {
		try {
			KeyGenerator generator = KeyGenerator.getInstance("AES");
			generator.init(128, random);
			key = generator.generateKey();
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Writes a fresh IV to out at once, then encrypts everything written to the returned stream.
	 */
	public OutputStream createEncryptingOutputStream(OutputStream out) throws CAMCryptoException {
		byte[] iv = new byte[IV_LENGTH];
		random.nextBytes(iv);
		try {
			Cipher cipher = newCipher(Cipher.ENCRYPT_MODE, iv);
			out.write(iv);
			return new CipherOutputStream(out, cipher);
		} catch (GeneralSecurityException | IOException e) {
			throw new CAMCryptoException("Cannot create the encrypting stream", e);
		}
	}

	/**
	 * Reads the IV on the first read, so the stream can be created before the data is there.
	 */
	public InputStream createDecryptingInputStream(final InputStream in) throws CAMCryptoException {
		return new FilterInputStream(in) {
			private boolean started = false;

			private InputStream start() throws IOException {
				if (!started) {
					byte[] iv = in.readNBytes(IV_LENGTH);
					if (iv.length != IV_LENGTH) {
						throw new IOException("The encrypted stream has no IV");
					}
					try {
						this.in = new CipherInputStream(in, newCipher(Cipher.DECRYPT_MODE, iv));
					} catch (GeneralSecurityException e) {
						throw new IOException(e);
					}
					started = true;
				}
				return this.in;
			}

			public int read() throws IOException {
				return start().read();
			}

			public int read(byte[] b, int off, int len) throws IOException {
				return start().read(b, off, len);
			}
		};
	}

	private Cipher newCipher(int mode, byte[] iv) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(mode, key, new IvParameterSpec(iv));
		return cipher;
	}
}
