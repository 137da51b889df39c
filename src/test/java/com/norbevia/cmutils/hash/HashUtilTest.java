/*
 * Checks that HashUtil turns a string into text chosen by its provider: a hex digest for MD5, SHA1
 * and the default, the input itself for CLEARTEXT, and a decimal number for HASHCODE. An instance
 * takes the default provider when it is built. That is why the last test switches the default,
 * checks an instance made before and after the switch, and restores CAMCRYPTO in a finally block
 * so later tests still see the usual default.
 */
package com.norbevia.cmutils.hash;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class HashUtilTest {

	@Test
	public void defaultProviderHashesThroughTheCryptoService() {
		assertEquals(HashProviders.CAMCRYPTO, HashUtil.getDefaultHashProvider_test());
		// SHA-256 of "hello"
		assertEquals("2cf24dba5fb0a30e26e83b2ac5b9e29e1b161e5c1fa7425e73043362938b9824",
				new HashUtil().hash("hello"));
	}

	@Test
	public void eachProviderGivesItsKnownDigest() {
		assertEquals("5d41402abc4b2a76b9719d911017c592", new HashUtil(HashProviders.MD5).hash("hello"));
		assertEquals("aaf4c61ddcc5e8a2dabede0f3b482cd9aea9434d", new HashUtil(HashProviders.SHA1).hash("hello"));
		assertEquals("hello", new HashUtil(HashProviders.CLEARTEXT).hash("hello"));
		// 99162322 is the value of "hello".hashCode() written in decimal.
		assertEquals("99162322", new HashUtil(HashProviders.HASHCODE).hash("hello"));
		// the shared digest is reset between calls
		assertEquals("d41d8cd98f00b204e9800998ecf8427e", new HashUtil(HashProviders.MD5).hash(""));
	}

	@Test
	public void defaultProviderChangesOnlyLaterInstances() {
		HashUtil before = new HashUtil();
		HashUtil.setDefaultHashProvider_test(HashProviders.MD5);
		try {
			assertEquals("5d41402abc4b2a76b9719d911017c592", new HashUtil().hash("hello"));
			// This instance was built before the switch, so it keeps the old provider and still
			// returns 64 hex characters, the length of a SHA-256 digest.
			assertEquals(64, before.hash("hello").length());
		} finally {
			HashUtil.setDefaultHashProvider_test(HashProviders.CAMCRYPTO);
		}
	}
}
