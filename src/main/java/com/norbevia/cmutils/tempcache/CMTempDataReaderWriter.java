/*
 * Copies a source into a CMTempFile in 32 KB chunks; the source is either a byte InputStream or a
 * character Reader. The mode is fixed by which constructor ran. Both prepare calls must run before
 * readChunk or writeChunk, since those use the buffers and streams the prepare calls create.
 * Chunks then alternate between readChunk and writeChunk until readChunk returns -1, followed by
 * flush and close.
 */
package com.norbevia.cmutils.tempcache;

import com.norbevia.cmutils.io.CMStreamUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;

public class CMTempDataReaderWriter {

	public CMTempDataReaderWriter(InputStream in) {
		dataStream_ = in;
	}

	public CMTempDataReaderWriter(Reader _reader) {
		reader_ = _reader;
	}

	protected boolean isInputStream() {
		return dataStream_ != null && reader_ == null;
	}

	protected boolean isReader() {
		return dataStream_ == null && reader_ != null;
	}
	
	InputStream dataStream_;
	Reader reader_;
	OutputStream outputStream_;
	OutputStreamWriter outputStreamW_;
	char[] bufferChars_;
	byte[] bufferBytes_;

	
	/**
	 * Characters are encoded as UTF-8 into the temp file's output stream. If that writer cannot be
	 * built, it falls back to the platform default charset.
	 */
	void prepareForWriting(CMTempFile tempFile) throws Exception {
		if (isReader()) {
			outputStream_ = tempFile.getOutputStream();
			try {
				outputStreamW_ = new OutputStreamWriter(outputStream_, "UTF-8");
			} catch (Exception ignored) {
				outputStreamW_ = new OutputStreamWriter(outputStream_);
			}
		} else
			if (isInputStream()) {
				outputStream_ = tempFile.getOutputStream();
			}
	}

	void prepareForReading() throws Exception {
		if (isReader()) {
			bufferChars_ = new char[CMTempFileFactory.STREAM_BUFFER_SIZE];
		} else
			if (isInputStream()) {
				bufferBytes_ = new byte[CMTempFileFactory.STREAM_BUFFER_SIZE];
			}
	}

	/**
	 * Returns the count from the underlying read, which is -1 at the end of the source, or 0 when
	 * neither mode applies.
	 */
	protected int readChunk() throws Exception {
		int numRead = 0;
		if (isReader()) {
			numRead = reader_.read(bufferChars_);
		} else
			if (isInputStream()) {
				numRead = dataStream_.read(bufferBytes_);
			}
		return numRead;
	}

	protected void writeChunk(int numRead) throws Exception {
		if (isReader()) {
			outputStreamW_.write(bufferChars_, 0, numRead);
		} else
			if (isInputStream()) {
				outputStream_.write(bufferBytes_, 0, numRead);
			}
	}

	protected void flush() throws IOException {
		if (isReader()) {
			outputStreamW_.flush();
		} else
			if (isInputStream()) {
				outputStream_.flush();
			}
	}

	/**
	 * In Reader mode the source reader is closed as well. In stream mode only the output is
	 * closed, and the source InputStream is left open.
	 */
	protected void close() throws IOException {
		if (isReader()) {
			CMStreamUtils.quietClose(reader_);
			if (outputStreamW_ != null) {
				outputStreamW_.close();
			}
		} else
			if (isInputStream()) {
				if(outputStream_ != null){
					outputStream_.close();
				}
			}
	}

	protected char[] getBufferCharacters() {
		return bufferChars_;
	}

	protected byte[] getBufferBytes() {
		return bufferBytes_;
	}
}
