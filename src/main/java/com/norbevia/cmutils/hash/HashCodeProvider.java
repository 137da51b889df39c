/*
 * Returns the decimal String.hashCode of the message, so "a" gives "97".
 */
package com.norbevia.cmutils.hash;

public class HashCodeProvider implements HashProvider {
	
	public String hash(String message) {
		return Integer.toString(message.hashCode());
	}

}
