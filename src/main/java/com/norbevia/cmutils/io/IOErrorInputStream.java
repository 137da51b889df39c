/*
 * An InputStream whose read() always throws IOException with a fixed message.
 */
package com.norbevia.cmutils.io;

import java.io.IOException;
import java.io.InputStream;

public class IOErrorInputStream extends InputStream {

	@Override
	public int read() throws IOException {
		throw new IOException("Deliberate I/O Exception");
	}

}
