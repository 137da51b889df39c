/*
 * Static helpers that close readers, writers and streams without throwing, and that copy or drain
 * input into bytes or a string. A close failure is only logged, at debug level, with the exception
 * message. The copy helpers read until read returns zero or less, and they close neither side.
 */
package com.norbevia.cmutils.io;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;

import org.apache.log.Hierarchy;
import org.apache.log.Logger;

public class CMStreamUtils {

	private static Logger log = Hierarchy.getDefaultHierarchy().getLoggerFor(CMStreamUtils.class.getName());

	private static void log (IOException ioe) {
		if (log.isDebugEnabled()) {
			log.debug (ioe.getMessage());
		}
	}
	
	public static void quietClose (Reader reader) {
		if (reader != null) {
			try {
				reader.close();
			} catch (IOException ioe) {
				log (ioe);
			}
		}
	}
	public static void quietClose (Writer writer) {
		if (writer != null) {
			try {
				writer.close();
			} catch (IOException ioe) {
				log (ioe);
			}
		}
	}
	public static void quietClose (InputStream is) {
		if (is != null) {
			try {
				is.close();
			} catch (IOException ioe) {
				log (ioe);
			}
		}
	}

	public static void quietClose (OutputStream os) {
		if (os != null) {
			try {
				os.close();
			} catch (IOException ioe) {
				log (ioe);
			}
		}
	}

	/**
	 * Returns an empty array for empty input, because copyStream then writes nothing.
	 */
	public static byte[] readInputStreamIntoByteArray (InputStream in) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		copyStream(in, baos);
		return baos.toByteArray();
	}
	
	public static long copyStream(InputStream is, OutputStream os)
			throws IOException {		
		long total = 0;
		int numRead;
		byte[] buffer = new byte[32768];
		// Stops on -1 at the end of the stream, and also on any read that returns 0.
		while ((numRead = is.read(buffer)) > 0) {
			os.write(buffer, 0, numRead);
			total += numRead;
		}
		// Flushed so that buffered output reaches os before the count is returned; the sized
		// overload below does not flush.
		os.flush();
		return total;
	}

	public static void copyStream(InputStream is, OutputStream os, int bufferSize) throws IOException {
		int numRead;
		byte[] buffer = new byte[bufferSize];
		while ((numRead = is.read(buffer)) > 0) {
			os.write(buffer, 0, numRead);
		}
	}
	
	public static String readReaderIntoString(Reader in) throws IOException {
		int numRead;
		char[] buffer = new char[10240];
		StringBuffer results = new StringBuffer(10240);
		while((numRead = in.read(buffer)) > 0) {
			results.append(buffer, 0, numRead);
		}
		// Empty input yields null, not an empty string.
		if (results.length() == 0) {
			return null;
		}
		return results.toString();
	}
}
