/*
 * Single-method contract that maps a message to its hashed string form.
 */
package com.norbevia.cmutils.hash;

interface HashProvider {
	String hash(String message);
}
