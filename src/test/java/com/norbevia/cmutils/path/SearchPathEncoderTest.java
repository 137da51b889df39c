/*
 * Checks that SearchPathEncoder escapes an item by doubling every delimiter in it. It also checks
 * that quoting uses whichever of ' and " the item does not contain. When the item holds both, it
 * is wrapped in double quotes and its inner double quotes are doubled.
 */
package com.norbevia.cmutils.path;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SearchPathEncoderTest {

	@Test
	public void doublesTheDelimiter() {
		assertEquals("it''s", SearchPathEncoder.signleQuoteString("it's"));
		// Each ' is doubled in place, so the 4 quotes in 'a''b' become 8.
		assertEquals("''a''''b''", SearchPathEncoder.escapeDelimiter("'a''b'", '\''));
		assertEquals("a//b", SearchPathEncoder.escapeDelimiter("a/b", '/'));
		assertEquals("", SearchPathEncoder.escapeDelimiter("", '\''));
	}

	@Test
	public void quotesWithTheQuoteTheItemDoesNotHold() {
		assertEquals("\"it's\"", SearchPathEncoder.quoteString("it's"));
		assertEquals("'say \"hi\"'", SearchPathEncoder.quoteString("say \"hi\""));
		// The item holds both kinds of quote, so double quotes wrap it and each " inside becomes
		// "".
		assertEquals("\"it's \"\"x\"\"\"", SearchPathEncoder.quoteString("it's \"x\""));
	}
}
