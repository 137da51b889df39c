package com.norbevia.cmutils.hash;

/**
 * Does nothing, returns input as output.
 */
class ClearTextHashProvider implements HashProvider {

	/**
	 * Returns the input unchanged, so a null message comes back as null.
	 */
	public String hash(String message) {
		return message;
	}

}
