/*
 * Names each hash strategy and holds one provider per constant, created by reflection; hash
 * delegates to that shared instance.
 */
package com.norbevia.cmutils.hash;

public enum HashProviders {

	MD5(MD5HashProvider.class), 
	SHA1(SHA1HashProvider.class),
	CAMCRYPTO(JCAMCryptoHashProvider.class), 
	CLEARTEXT(ClearTextHashProvider.class),
	HASHCODE(HashCodeProvider.class);

	private HashProvider instance;

	private HashProviders(
			Class<? extends HashProvider> clazz) {
		instance = initInstance(clazz);
	}

	private HashProvider initInstance(
			Class<? extends HashProvider> hashProviderClass) {
		try {
			// A failure here is thrown while the enum initializes, which makes the whole enum
			// unusable.
			return hashProviderClass.newInstance();
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		} catch (InstantiationException e) {
			throw new RuntimeException(e);
		}
	}

	public String hash(String message) {
		return instance.hash(message);
	}

}
