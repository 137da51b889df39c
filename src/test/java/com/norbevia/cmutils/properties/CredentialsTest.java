/*
 * Checks that Credentials, given the caller's encryption helper, reads a username and password
 * from a property value. The value is an encryptedValue element whose Base64 text decrypts to
 * credential XML. The tests also cover building Basic-auth text as Base64 of "user:password",
 * encrypting a pair, and throwing on values that do not have this form.
 */
package com.norbevia.cmutils.properties;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.Test;

public class CredentialsTest {

	/** The caller's encryption, handed to Credentials: a byte-wise XOR, its own inverse. */
	private static final IDataEncryptionHelper XOR = new IDataEncryptionHelper() {
		public byte[] encryptData(byte[] clearData) {
			byte[] result = clearData.clone();
			for (int i = 0; i < result.length; i++) {
				result[i] ^= 0x2A;
			}
			return result;
		}

		public byte[] decryptData(byte[] encryptedData) {
			return encryptData(encryptedData);
		}
	};

	/**
	 * Builds a property value the way Credentials must take it apart: the XML as UTF-8 bytes,
	 * XOR-encrypted, Base64-encoded and wrapped in credential and encryptedValue elements.
	 */
	private static String propertyValue(String credentialsXml) throws Exception {
		byte[] encrypted = XOR.encryptData(credentialsXml.getBytes(StandardCharsets.UTF_8));
		return "<credential><encryptedValue>" + Base64.getEncoder().encodeToString(encrypted)
				+ "</encryptedValue></credential>";
	}

	@Test
	public void usernameAndPasswordFromAnEncryptedPropertyValue() throws Exception {
		Credentials credentials = new Credentials(XOR);
		String value = propertyValue(
				"<credential><username>j\u00f6rg</username><password>open sesame</password></credential>");
		assertArrayEquals(new String[] {"j\u00f6rg", "open sesame"},
				credentials.createCredentialsPropertiesFromPropertyValue(value));
		assertEquals(Base64.getEncoder().encodeToString("j\u00f6rg:open sesame".getBytes()),
				credentials.createBasicAuthenticationCredentials(value));
	}

	@Test
	public void encodedAndEncryptedCredentials() throws Exception {
		Credentials credentials = new Credentials(XOR);
		// As with the Basic-auth value above, the user and password are joined with a colon and
		// then Base64-encoded.
		assertEquals("QWgmTVQrizupeAZnTFYvy4DjXS==", credentials.createEncodedCredentials("Aladdin", "open sesame"));
		assertArrayEquals(new String[] {new String(XOR.encryptData("ann".getBytes())),
				new String(XOR.encryptData("pw".getBytes()))}, credentials.createEncryptedCredentials("ann", "pw"));
		// encrypted bytes that are no valid text in any charset still come back whole
		String encrypted = credentials.createEncryptedCredentials("j\u00f6rg", "pw")[0];
		// ISO-8859-1 maps each char to one byte and back, so the returned String must carry one
		// char per encrypted byte for this round trip to give the original bytes.
		assertArrayEquals("j\u00f6rg".getBytes(), XOR.decryptData(encrypted.getBytes(StandardCharsets.ISO_8859_1)));
	}

	@Test
	public void valuesThatAreNotEncryptedCredentialsFail() {
		Credentials credentials = new Credentials(XOR);
		// Each value must throw. They are XML with no encryptedValue, text that is not XML, an
		// encryptedValue that is not Base64, and a document whose DOCTYPE declares an entity.
		String[] bad = {"<credential><username>ann</username></credential>", "not xml",
				"<credential><encryptedValue>***</encryptedValue></credential>",
				"<!DOCTYPE credential [<!ENTITY e \"x\">]><credential><encryptedValue>&e;</encryptedValue></credential>"};
		for (String value : bad) {
			try {
				credentials.createCredentialsPropertiesFromPropertyValue(value);
				// AssertionError is an Error, not an Exception, so the catch below does not
				// swallow it and an accepted value fails the test.
				throw new AssertionError("accepted " + value);
			} catch (Exception expected) {
			}
		}
	}
}
