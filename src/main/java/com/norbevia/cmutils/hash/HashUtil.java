/*
 * Hashes text through the HashProviders constant chosen at construction, or through the static
 * default, which starts as CAMCRYPTO.
 */
package com.norbevia.cmutils.hash;

public class HashUtil {

	private static HashProviders defaultProvider = HashProviders.CAMCRYPTO;

	private HashProviders provider;

	public HashUtil() {
		provider = defaultProvider;
	}

	public HashUtil(HashProviders provider) {
		this.provider = provider;
	}

	public String hash(String clearText) {
		return provider.hash(clearText);
	}

	/**
	 * Changes the default only for HashUtil objects created afterwards; existing ones keep their
	 * provider.
	 */
	public static void setDefaultHashProvider_test(HashProviders testAlgorithm) {
		HashUtil.defaultProvider = testAlgorithm;
	}

	public static HashProviders getDefaultHashProvider_test() {
		return HashUtil.defaultProvider;
	}
}
