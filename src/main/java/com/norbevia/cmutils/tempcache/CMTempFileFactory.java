/*
 * Creates CMTempFile objects and raw temp files in one configured directory with one name prefix.
 * It also opens streams that are encrypted through a cipher session when one is set. A
 * process-wide instance is kept in the static factory field. It starts as a default factory with
 * no directory and no encryption, and init replaces it, so getInstance returns whatever the last
 * init installed.
 */
package com.norbevia.cmutils.tempcache;

import com.norbevia.accman.jcam.crypto.CAMCryptoException;
import com.norbevia.accman.jcam.crypto.TmpCipherStreamSession;
import com.norbevia.cmutils.io.CMStreamUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/*
 * Factory that has knowledge of where and how should temporary files be created.
 */
public class CMTempFileFactory {
	
	/**
	 * Replaces the shared instance; references already obtained from getInstance keep pointing to
	 * the old factory.
	 */
	public static void init(String tmpFilePrefix, File tmpFileDir, TmpCipherStreamSession tmpFileCipherSession){
		factory = new CMTempFileFactory( tmpFilePrefix, tmpFileDir,tmpFileCipherSession);
	}

	public static CMTempFileFactory getInstance() {
		return factory;
	}

	public CMTempFileFactory() {
	}

	public CMTempFileFactory(String tmpFilePrefix, File tmpFileDir) {
		this();
		prefix = tmpFilePrefix;
		directory = tmpFileDir;
	}

	public CMTempFileFactory(String tmpFilePrefix, File tmpFileDir,
			TmpCipherStreamSession tempFileCipherSession) {
		this(tmpFilePrefix, tmpFileDir);
		this.tempFileCipherSession = tempFileCipherSession;
		
	}

	/**
	 * A null directory makes File.createTempFile use the system temp directory, and the null
	 * suffix gives ".tmp". The prefix must be at least three characters, or
	 * IllegalArgumentException is thrown.
	 */
	public File createTempFile() throws IOException {
		return File.createTempFile(prefix, suffix, directory);
	}

	/**
	 * Returns an appendable CMTempFile that buffers up to threshold bytes in memory. The other
	 * variants return plain file-backed ones.
	 */
	public CMTempFile createCMTempFile(int threshold) throws IOException {
		File tempFile = createTempFile();
		return new CMTempFile(tempFile.getAbsolutePath(), threshold,
				tempFileCipherSession);
	}

	public CMTempFile createCMTempFile(String fileName) {
		return new CMTempFile(fileName, tempFileCipherSession);
	}

	public CMTempFile createCMTempFile(File file) {
		return createCMTempFile(file.getAbsolutePath());
	}

	public CMTempFile createCMTempFile() throws IOException {
		File tempFile = createTempFile();
		return createCMTempFile(tempFile.getAbsolutePath());
	}
	
	public boolean isEncryptionActive (){
		return tempFileCipherSession != null;
	}
	
	/**
	 * With encryption, the file stream is buffered by STREAM_BUFFER_SIZE (32768 bytes) before the
	 * cipher wraps it; without encryption the raw stream is returned. A crypto failure becomes an
	 * IOException that carries only the message.
	 */
	public OutputStream getOutputStream (File f) throws IOException{
		OutputStream outputStream = new FileOutputStream(f);
		try {
			if (isEncryptionActive()) {
				outputStream = new BufferedOutputStream(outputStream, STREAM_BUFFER_SIZE);
				outputStream = tempFileCipherSession.createEncryptingOutputStream(outputStream);
			}
		}catch(CAMCryptoException e){
			CMStreamUtils.quietClose(outputStream);
			throw new IOException(e.getMessage());
		}

		return outputStream;
	}
	
	
	/**
	 * Mirrors getOutputStream: when encryption is active the file stream is buffered first and
	 * then wrapped for decryption.
	 */
	public InputStream getInputStream (File f) throws IOException{
		InputStream inputStream = new FileInputStream(f);
		try {
			if (isEncryptionActive()) {
				inputStream = new BufferedInputStream (inputStream, STREAM_BUFFER_SIZE);
				inputStream = tempFileCipherSession.createDecryptingInputStream(inputStream);		
			}
		}catch (CAMCryptoException e) {
			CMStreamUtils.quietClose(inputStream);
			throw new IOException(e.getMessage());
		} 
		return inputStream;		
	}
	
	private String prefix = TEMP_FILE_PREFIX_DEFAULT;
	private String suffix = null;
	private File directory = null;
	private TmpCipherStreamSession tempFileCipherSession = null;
	/**
	 * Default instance with no directory, the default prefix and no encryption, used until init
	 * runs.
	 */
	private static CMTempFileFactory factory = new CMTempFileFactory ();
	
	public static final String TEMP_FILE_PREFIX_DEFAULT = "cm_temp_";
	public static final int STREAM_BUFFER_SIZE = 32 * 1024;

}
