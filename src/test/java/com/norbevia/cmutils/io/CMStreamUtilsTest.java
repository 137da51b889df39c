/*
 * Checks the stream helpers: copying a stream, reading a stream into bytes and reading a reader
 * into a string, using inputs large enough to need many reads. It also checks that a read failure
 * reaches the caller while a failing close is swallowed. An empty byte stream gives an empty
 * array, but an empty reader gives null.
 */
package com.norbevia.cmutils.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

import org.junit.Test;

public class CMStreamUtilsTest {

	/**
	 * The cast keeps only the low 8 bits, so the values repeat every 256 bytes. A shifted or
	 * dropped byte therefore shows up in the array comparison.
	 */
	private static byte[] data(int length) {
		byte[] data = new byte[length];
		for (int i = 0; i < length; i++) {
			data[i] = (byte) i;
		}
		return data;
	}

	@Test
	public void copiesAndReadsStreams() throws IOException {
		byte[] data = data(100000);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The return value is the count of bytes copied, here all 100000.
		assertEquals(100000, CMStreamUtils.copyStream(new ByteArrayInputStream(data), out));
		assertArrayEquals(data, out.toByteArray());

		out.reset();
		// With 7 as the third argument, the output must still match the input byte for byte.
		CMStreamUtils.copyStream(new ByteArrayInputStream(data), out, 7);
		assertArrayEquals(data, out.toByteArray());

		assertArrayEquals(data, CMStreamUtils.readInputStreamIntoByteArray(new ByteArrayInputStream(data)));
		assertEquals(0, CMStreamUtils.readInputStreamIntoByteArray(new ByteArrayInputStream(new byte[0])).length);

		StringBuilder text = new StringBuilder();
		// Builds numbered lines until the text reaches at least 25000 characters, so any lost or
		// reordered piece changes the result.
		while (text.length() < 25000) {
			text.append("line ").append(text.length()).append('\n');
		}
		assertEquals(text.toString(), CMStreamUtils.readReaderIntoString(new StringReader(text.toString())));
		// An empty reader gives null, not an empty string.
		assertNull(CMStreamUtils.readReaderIntoString(new StringReader("")));
	}

	@Test
	public void readErrorsSurfaceAndCloseErrorsAreQuiet() {
		try {
			CMStreamUtils.readInputStreamIntoByteArray(new IOErrorInputStream());
			throw new AssertionError("read error swallowed");
		} catch (IOException expected) {
			// The read error passes through with its original message.
			assertEquals("Deliberate I/O Exception", expected.getMessage());
		}
		InputStream failingClose = new InputStream() {
			public int read() {
				return -1;
			}

			public void close() throws IOException {
				throw new IOException("close failed");
			}
		};
		// The IOException thrown by close is swallowed, and a null stream is also accepted.
		CMStreamUtils.quietClose(failingClose);
		CMStreamUtils.quietClose((InputStream) null);
	}
}
