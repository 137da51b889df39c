/*
 * Reads an appendable CMTempFile while it may still be written, presenting the file on disk
 * followed by the in-memory buffer as one byte sequence. The position is kept in nextByteIndex.
 * Each read takes the file's read lock and waits in waitMoreWritten while too few bytes exist. It
 * then copies the part below the file length through a FileInputStream and the rest from the
 * buffer array.
 */
package com.norbevia.cmutils.tempcache;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.InputStream;

public class CMTempFileInputStream extends InputStream {

	CMTempFileInputStream (CMTempFile tempFile) {
		tempFile_ = tempFile;
	}

	public int read() throws IOException {
		// Masks to 0..255 so that a stored byte of -1 is not mistaken for end of stream.
		if (read(oneByteBuffer_, 0, 1) > 0) {
			return oneByteBuffer_[0] & 0xFF; 
		}
		return -1;
	}

	public int read(byte[] buffer) throws IOException {
		return read(buffer, 0, buffer.length);
	}

	public int read(byte[] buffer, int off, int len) throws IOException {
		int result = -1;
		int resultFromFile = 0;
		int resultFromBuffer = 0;
		int offsetInternal = off;
		
		if (buffer == null) {
			throw new NullPointerException ();
		} else if ((off < 0) || (len < 0) || ((off + len) > buffer.length)) {
			throw new IndexOutOfBoundsException ();
		} else if (len == 0) {
			return 0;
		}
		
		try {
			// wait until enough data is available or writing is finished
			boolean bCanReadData = false;
			// Loops until the file length plus the buffered count covers len bytes past the
			// position, or until writing has ended. The lock is dropped while waiting so the
			// writer can proceed. Example: position 100, len 50, 120 bytes on disk and 20 buffered
			// gives 150 > 140, so it waits.
			while (!bCanReadData) {
				tempFile_.getLock().acquireRead();
				if (nextByteIndex + len <= tempFile_.getLength() + tempFile_.getBufferLength()) {
					bCanReadData = true;
					break;
				}
				tempFile_.getLock().release();
				if (!tempFile_.waitMoreWritten()) {
					bCanReadData = true;
					tempFile_.getLock().acquireRead();
					break;
				}
				// After waking, the file may have grown, so the open file stream is dropped and
				// reopened at the position below.
				if (fileIS_ != null) {
					fileIS_.close();
					fileIS_ = null;
				}
			}
			try {
				// skip may stop short, so the remaining bytes are read one by one until the
				// position or the end of the file is reached.
				if (tempFile_.getFile() != null && tempFile_.getLength() > 0 && fileIS_ == null) {
					fileIS_ = new FileInputStream(tempFile_.getFile());
					long skipped = fileIS_.skip(nextByteIndex);
					for (int c =0; c >= 0 && skipped < nextByteIndex; c = fileIS_.read(), skipped ++) {
						;
					}
				}
				
				// split the request between the file on disk and the in-memory buffer
				int processInFile = 0;
				// Example: with position 100, len 50 and a file length of 120, 20 bytes come from
				// the file and 30 from the buffer.
				if (nextByteIndex < tempFile_.getLength()) {
					processInFile = nextByteIndex + len <= tempFile_.getLength() ? len : (int) (tempFile_.getLength() - nextByteIndex);
				}
				int processInBuffer = 0;
				if (len > processInFile) {
					processInBuffer = len - processInFile;
				}
				
				if (processInFile > 0 && fileIS_ != null) {
					resultFromFile = fileIS_.read(buffer, off, processInFile);
					// A short file read sets the buffer part to zero, so the call returns fewer
					// bytes rather than leaving a gap in the data.
					if (resultFromFile < processInFile) {
						result = resultFromFile;
						processInBuffer = 0;
					} else if (resultFromFile > 0) {
						result = resultFromFile;
					}
					if (resultFromFile > 0) {
						nextByteIndex += resultFromFile;
						offsetInternal += resultFromFile;
					}
				}

				byte[] fileBuffer = tempFile_.getBuffer();
				int fileBufferLength = tempFile_.getBufferLength();
				// Index into the buffer array: the position minus the bytes already on disk.
				int fileBufferFirstByteIndex = (int) (nextByteIndex - tempFile_.getLength());
				if (processInBuffer > 0 && fileBuffer != null) {
					resultFromBuffer = Math.min(fileBufferLength - fileBufferFirstByteIndex, processInBuffer);
					resultFromBuffer = Math.min(resultFromBuffer, buffer.length - offsetInternal);
					if (resultFromBuffer > 0) {
						System.arraycopy(fileBuffer, fileBufferFirstByteIndex, buffer, offsetInternal, resultFromBuffer);
						// result is still -1 when nothing came from the file, so it is raised to 0
						// before the buffer bytes are added.
						result = Math.max(result, 0) + resultFromBuffer;
						nextByteIndex += resultFromBuffer;
					}
				}
				
			} finally {
				// Always releases the read lock taken in the wait loop.
				tempFile_.getLock().release();
			}
		} catch (InterruptedException ex) {
			// The interrupt is kept for the caller and reported instead of an end of stream.
			Thread.currentThread().interrupt();
			throw new InterruptedIOException();
		}
		// Returns -1 when nothing could be read.
		return result;
	}

	public void close() throws IOException {
		if (fileIS_ != null) {
			fileIS_.close();
			fileIS_ = null;
		}
	}

	/**
	 * Moves the logical position and reports all n bytes as skipped. An open file stream is
	 * dropped, so the next read reopens it at the new position.
	 */
	public long skip(long n) throws IOException {
		nextByteIndex += n;
		close();
		return n;
	}
	
	private FileInputStream fileIS_ = null;
	private long nextByteIndex = 0;
	private CMTempFile tempFile_;
	private byte[] oneByteBuffer_ = new byte[1];

}
