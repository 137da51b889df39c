/*
 * Wraps one temporary file on disk, optionally encrypted through a cipher session, so that it can
 * be written and read at the same time. In appendable mode, written bytes collect in an in-memory
 * BufferedOutputStream of threshold size. That buffer spills into the file, which is reopened in
 * append mode for each write. Meanwhile CMTempFileInputStream readers read across the file and the
 * buffer under the shared read/write lock, and they block in waitMoreWritten until
 * notifyMoreWritten is called. A reference count in fileLockCount, starting at 1, decides when
 * release deletes the file.
 */
package com.norbevia.cmutils.tempcache;

import com.norbevia.accman.jcam.crypto.CAMCryptoException;
import com.norbevia.accman.jcam.crypto.TmpCipherStreamSession;
import com.norbevia.cmutils.io.CMStreamUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.log.Hierarchy;
import org.apache.log.Logger;

public class CMTempFile {

	/**
	 * Default buffer size for the appendable constructor, 512 * 1024 = 524288 bytes. Data reaches
	 * the file only when the buffer fills or is flushed.
	 */
	private static final int INMEMORY_THRESHOLD = 512 * 1024; // 512K
	private boolean isAppendable = false;
	private File file = null;
    /**
     * Count of usable bytes as set by callers, kept apart from the physical file length returned
     * by getLength.
     */
    private long contentSize = 0;

  private int threshold = INMEMORY_THRESHOLD;
	private TempFileBufferedOutputStream bufferedOS = null;

	private CMManyReadersOneWriterLock readWriteLock = null;
	private Map<String,Object> metadataMap;
	private TmpCipherStreamSession tempFileCipherSession = null;
	
	/**
	 * Reference count of holders. It starts at 1 for the creator; once it reaches 0 the file has
	 * been deleted, and further addLock calls only log.
	 */
	private Integer fileLockCount = 1;
	/** Guards fileLockCount, whose boxed value is replaced on every change. */
	private final Object fileLockCountLock = new Object();
	private static Logger log = Hierarchy.getDefaultHierarchy().getLoggerFor( CMTempFile.class.getName() );

	private CMTempFile() {
		metadataMap = new HashMap<String,Object>();
		tempFileCipherSession = null;
	}
	
	/**
	 * Non-appendable form with no lock and no buffered stream, so every stream goes straight to
	 * the file.
	 */
	protected CMTempFile(String fileName, TmpCipherStreamSession tempFileCipherSession) {
		this();
		this.file = new File(fileName);
		this.tempFileCipherSession = tempFileCipherSession;
	}

	/**
	 * Appendable form. The base stream opens the named file once, creating or truncating it, so
	 * the path must be writable or FileNotFoundException is thrown.
	 */
	protected CMTempFile(String fileName, int threshold,
			TmpCipherStreamSession tempFileCipherSession) throws FileNotFoundException {
		this(fileName, tempFileCipherSession);
		this.threshold = threshold;
		readWriteLock = new CMManyReadersOneWriterLock();
		FileOutputStream fos = new TempFileBaseOutputStream(this);
		bufferedOS = new TempFileBufferedOutputStream(fos, this.threshold);
		isAppendable = true;
	}

	/**
	 * @return returns a new inputStream each time you invoke
	 */
	public InputStream getInputStream() throws FileNotFoundException {
		InputStream input = null;
		// While appendable, readers get a stream that also sees bytes still held in the memory
		// buffer. After close they read the file alone.
		if (bufferedOS != null && isAppendable) {
			input = new CMTempFileInputStream(this);
		} else {
			input = new FileInputStream(file);
		}
		// if encryption is active, create a decrypting stream and wrap the
		// original input stream
		try {
			if (isTempFileEncrypted())
				input = tempFileCipherSession.createDecryptingInputStream(input);
		} catch (CAMCryptoException e) {
			// The opened stream is closed, so no ciphertext is handed out as data.
			CMStreamUtils.quietClose(input);
			throw new IllegalStateException(
					"CMTempFile decrypting InputStream could not be created", e);
		}

		return input;
	}

	/**
	 * Returns output stream for this temp file. While the temp file is
	 * appendable, the shared buffered stream is returned; otherwise the
	 * physical file is written directly.
	 */
	public OutputStream getOutputStream() throws FileNotFoundException {
		OutputStream output = null;
		if (bufferedOS == null) {
			// no buffered stream: write through the physical file
			
			output = new FileOutputStream(file);
			
		} else {
			// Every caller gets the same buffered stream instance. Once close has run, this call
			// throws instead.
			if (isAppendable) {
				output = bufferedOS;
			} else {
				throw new IllegalStateException(
						"CMTempFile OutputStream is requested when writing is finished");
			}
		}

		// if we have encryption then lets wrap the output source with an
		// encrypting stream
		try {
			if (isTempFileEncrypted())
				output = tempFileCipherSession.createEncryptingOutputStream(output);
		} catch (CAMCryptoException e) {
			// Only a freshly opened file stream is closed here; the shared buffered stream stays
			// open for other writers.
			if (bufferedOS == null) {
				try {
					output.close();
				} catch (IOException ignored) { }
			}
			throw new IllegalStateException(
					"CMTempFile encrypting OutputStream could not be created", e);
		}

		return output;
	}

	/**
	 * Tells whether temp file encryption is ON or OFF.
	 * @return true if the encryption is currently active for the temp file, false if not.
	 */
	private boolean isTempFileEncrypted() {
		return this.tempFileCipherSession != null;
	}

	/**
	 * Ends appending: getOutputStream then throws, getInputStream returns plain file streams, and
	 * waitMoreWritten returns at once. Buffered bytes are neither flushed nor closed here.
	 */
	public synchronized void close() {
		isAppendable = false;
	}

	public CMManyReadersOneWriterLock getLock() {
		return readWriteLock;
	}

	public File getFile() {
		return file;
	}

	public synchronized void notifyMoreWritten() {
		notifyAll();
	}

	/**
	 * Blocks until notifyMoreWritten is called. Returns false at once when no longer appendable,
	 * and also false when interrupted, in which case the interrupt status is cleared.
	 */
	public synchronized boolean waitMoreWritten() {
		if (!isAppendable) {
			return false;
		}
		boolean hasWaited = false;
		try {
			wait();
			hasWaited = true;
		} catch (InterruptedException ex) {
			// Ignore an interrupted exception
		}
		return hasWaited;
	}

	
	/**
	 * Exposes the live internal array of the buffered stream rather than a copy, and only the
	 * first getBufferLength bytes are valid. For a non-appendable file bufferedOS is null, so this
	 * throws NullPointerException.
	 */
	public byte[] getBuffer() {
		return bufferedOS.getBuffer();
	}
	
	public int getBufferLength() {
		return bufferedOS.getCount();
	}

	/**
	 * Subclassed only to reach the protected buf and count fields of BufferedOutputStream.
	 */
	class TempFileBufferedOutputStream extends BufferedOutputStream {
		public TempFileBufferedOutputStream(OutputStream os, int size) {
			super(os, size);
		}
		public byte[] getBuffer() {
			return buf;
		}
		public int getCount() {
			return count;
		}
	}

	public class TempFileBaseOutputStream extends FileOutputStream {
		
		private CMTempFile tempFile_;

		/**
		 * Opening through super creates or truncates the file, and the stream is closed at once;
		 * the inherited descriptor is never used again.
		 */
		TempFileBaseOutputStream(CMTempFile tempFile) throws FileNotFoundException {
			super(tempFile.getFile());
			try {
				super.close();
			} catch (Exception ignored) { }
			tempFile_ = tempFile;
		}

		/**
		 * Each write reopens the file in append mode and closes it, so no descriptor stays open
		 * between spills.
		 */
		public void write(int b) throws IOException {
			FileOutputStream fileOS = null;
			try {
				fileOS = new FileOutputStream(tempFile_.getFile(), true);
				fileOS.write(b);
			}
			finally {
				if (fileOS != null)
					fileOS.close();
			}
		}

		public void write(byte b[]) throws IOException {
			write(b, 0, b.length);
		}

		/**
		 * Applies the same bounds checks as OutputStream.write. Each chunk the buffer flushes
		 * arrives here as one append.
		 */
		public void write(byte b[], int off, int len) throws IOException {
			if (b == null) {
				throw new NullPointerException ();
			} else if ((off < 0) || (len < 0) || ((off + len) > b.length)) {
				throw new IndexOutOfBoundsException ();
			} else if (len == 0) {
				return;
			}
			FileOutputStream fileOS = null;
			try {
				fileOS = new FileOutputStream(tempFile_.getFile().getAbsolutePath(), true);
				fileOS.write(b, off, len);
			}
			finally {
				if (fileOS != null)
					fileOS.close();
			}
		}
		
		/**
		 * These are no-ops, so closing or flushing the buffered stream never touches the
		 * descriptor closed in the constructor. A flush of the buffer still reaches write first.
		 */
		public void close() throws IOException {
		}
		
		public void flush() throws IOException {
		}
		
	}
	
	/**
	 * Calls file.length(), so it reads from the disk.
	 */
	public String toString() {
		return "CMTempFile(fileName=" + this.file 
			+ ", appendable=" + isAppendable + ", fileLength=" 
			+ getLength() + ", contentSize=" + getContentSize() + ")";
	}

  /*
   * Returns the length of the underlying cache file.
   */
  public long getLength() {
    // Counts only bytes already spilled to disk; bytes still in the memory buffer are counted by
    // getBufferLength.
    return file.length();
  }
  
  /*
   * Increment the number of 'usable' bytes.
   */
  public void incrContentSize(int bytes) {
    contentSize += bytes;
  }
  
  /*
   * Set the number of 'usable' bytes.
   */
  public void setContentSize(long bytes) {
    contentSize = bytes;
  }
  
  /*
   * Returns the number of 'usable' bytes.
   */
  public long getContentSize() {
    return contentSize;
  }  

	/**
	 * Releases one lock on this temp file
	 * 
	 * If all locks on a temp file are released then the temp file is deleted.
	 *
	 */
	public void release() {
	    // Decrements the count once, and the call that takes it from 1 to 0 deletes the file
	    // outside the synchronized block; a release at 0 only logs. Example: created (1), addLock
	    // (2), release (1), release (0, deleted), release (warning).
	    boolean canDeleteFile = false;
	    boolean lockCountWarning = false;
        synchronized (fileLockCountLock) {
            if( fileLockCount > 0 ) {
                fileLockCount--;
                canDeleteFile = fileLockCount == 0;
            }
            else {
                lockCountWarning = true;
            }
        }
        if( canDeleteFile ) {
            deleteFile();
        }
        if( lockCountWarning ) {
            logWarningMessage( "A temp file is being released even though there are no locks on it." );
        }
	}

	/**
	 * Add 1 to the number of locks on this temp file.
	 *
	 */
	protected void addLock() {
	    // Holders can be added only while the count is above 0. Once the file is deleted the count
	    // stays 0 and a warning is logged instead.
	    boolean lockCountWarning = false;
        synchronized (fileLockCountLock) {
            if( fileLockCount > 0 ) {
                fileLockCount++;
            }
            else {
                lockCountWarning = true;
            }
        }
        if( lockCountWarning ) {
            logWarningMessage( "A lock was placed on a temp file after it was deleted." );
        }
	}

	
	/*
	 * Deletes the actual file on disk and returns true if the file was successfully 
	 * deleted, false otherwise.
	 */
	private boolean deleteFile() {
	    // File.delete returns false when the file is already gone, so a second delete also logs.
	    boolean isDeleted = file.delete();
        if( !isDeleted ) {
            logWarningMessage( "An error occurred while attempting to delete a temp file." );
        }
        return isDeleted;
	}
	
	
    private void logWarningMessage( String msg ) {
    	// Warnings go to the class logger at debug level.
    	log.debug( msg );
    }

    /*
     * Deletes the file on disk if there are any unreleased locks on it.
     * (safety in case release() is not run) 
     */
    @Override
    protected void finalize() throws Throwable {
        try {
        	// A count above zero at collection means holders never released, so the file is
        	// deleted here as a fallback. A count of 0 means it was already deleted.
        	if( fileLockCount > 0 ) {
        		deleteFile();
        		logWarningMessage( "Number of locks not released for a temp file: " + fileLockCount + "." );
        	}
        }
        finally {
        	super.finalize();
        }
    	
    }
    
    
    protected boolean isFileLocked() {
    	synchronized( fileLockCountLock ) {
    		return fileLockCount > 0;
    	}
    }
    
    
    /**
     * Zeroes the count regardless of holders and then deletes, logging if the delete fails. Later
     * release calls will only log warnings.
     */
    protected boolean forceDeleteFile() {
    	synchronized( fileLockCountLock ) {
    		fileLockCount = 0;
    	}
    	return deleteFile();
    }
    
    
    /*
     * Return the number of locks on this temp file.
     */
    protected int getFileLockCount() {
    	synchronized( fileLockCountLock ) {
    		return fileLockCount;
    	}
    }
    
    /**
     * Works like forceDeleteFile, but ignores the delete result and logs nothing.
     */
    protected void removeLocksWithoutLogging() {
    	synchronized( fileLockCountLock ) {
    		fileLockCount = 0;
    	}
    	file.delete();
    }
    
    /**
     * Setting an existing key replaces its value, and HashMap allows null keys and values.
     */
    public void setMetadata(String key, Object data){
    	metadataMap.put(key, data);
    }
    
    public Object getMetadata(String key){
    	return metadataMap.get(key);
    }
    
    public boolean hasMetadata(String key){
    	return metadataMap.containsKey(key);
    }

}
