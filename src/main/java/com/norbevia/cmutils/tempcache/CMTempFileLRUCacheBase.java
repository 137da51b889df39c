package com.norbevia.cmutils.tempcache;

import com.norbevia.cmutils.config.ConfigurationException;
import com.norbevia.cmutils.values.CMInt;
import com.norbevia.perfMonitor.PerfCounter;
import com.norbevia.perfMonitor.PerfMeasure;
import com.norbevia.perfMonitor.PerfMonitor;
import com.norbevia.perfMonitor.PerfOptions;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.apache.log.Hierarchy;
import org.apache.log.Logger;

/**
 * LRUCache implements the LinkedHashMap in order to provide quick insertion,
 * deletion and retrieval methods that all run in O(1). This class manages
 * CMTempFile objects. It hands out locks on keys, and knows how to free up
 * storage space in order to be under some preset threshold.
 *
 */
public class CMTempFileLRUCacheBase implements CMTempFileCacheBase
{
    public static final int BYTES_IN_KILOBYTES = 1024;

    private static Logger log = Hierarchy.getDefaultHierarchy().getLoggerFor(CMTempFileLRUCacheBase.class.getName());

    /**
     * Performance metrics counters.
     */
    private static final PerfMeasure CURRENT_KBYTES = PerfMonitor
            .getMeasure("com.norbevia.cm.util.CMTempFileLRUCache.currentKByteSize",
            "The current size of the temp file LRU cache in kbytes.", PerfOptions.MANDATORY | PerfOptions.PERMANENT);

    private static final PerfCounter TEMPFILELRUCACHE_HITS = PerfMonitor
            .getCounter("com.norbevia.cm.util.CMTempFileLRUCache.hits",
            "The number of TempFile LRU cache hits", PerfOptions.MANDATORY | PerfOptions.PERMANENT);

    private static final PerfCounter TEMPFILELRUCACHE_MISSES = PerfMonitor
            .getCounter("com.norbevia.cm.util.CMTempFileLRUCache.misses",
            "The number of TempFile LRU cache misses", PerfOptions.MANDATORY | PerfOptions.PERMANENT);

    /**
     * the metadata keys
     */
    public static final String TEMP_FILE_LAST_ACCESSED = "lastAccessed";
    public static final String TEMP_FILE_CACHE_KEY = "tempFileCacheKey";
    public static final String TEMP_FILE_DATA_SIZE = "tempFileDataSize";
    private static final String TEMP_FILE_CHARGED_LENGTH = "tempFileChargedLength";

    /// the factory for creating temp CMTempFiles
    private CMTempFileFactory tempFileFactory = null;

    /**
     * maximum file size in kbytes
     */
    private CMInt maxKByteSize = null;

    /**
     * the current size in kbytes the cache occupies
     */
    private int currentKByteSize = 0;

    /**
     * the maximum number of minutes the file will live after being last accessed
     */
    private long fileLifeTimeMinutes;

    private static final boolean DO_DEBUG = false;

    // the temp file entries
    private Map<Object, CMTempFile> entries = new CMTempFileLRUMap<Object, CMTempFile>(100, 0.75f, true);

    /**
     * The map is built in access order, so iteration runs from the least recently accessed entry
     * to the most recent, and any get or put moves an entry to the most recent end. Eviction in
     * freeSpaceForBytes and getTail both depend on this order.
     */
    private class CMTempFileLRUMap<K, V> extends LinkedHashMap<K, V>
    {
        private static final long serialVersionUID = -6150820769602996150L;
        private CMTempFileLRUCacheBase cache;

        /**
         * Sole constructor, creates an empty map bound to the enclosing cache.
         * @param initialCapacity the default initialCapacity
         * @param loadFactor the load factor
         * @param accessOrder true if accessOrder is to be tracked by the map
         */
        public CMTempFileLRUMap(int initialCapacity, float loadFactor, boolean accessOrder)
        {
            super(initialCapacity, loadFactor, accessOrder);
            cache = CMTempFileLRUCacheBase.this;
        }

        /**
         * Invoked by put and putAll after inserting a new entry into the map.
         * Removes the eldest entry from the cache if it has outlived its
         * lifetime since last access; the map itself never removes it.
         * @param eldest the eldest element.
         * @return always false
         */
        protected boolean removeEldestEntry(Map.Entry<K, V> eldest)
        {
            Object value = eldest.getValue();

            // With a single entry the eldest is the one just put, which is never dropped here.
            if (value instanceof CMTempFile && size() > 1)
            {
                CMTempFile tailEntry = (CMTempFile) value;
                // Times are kept in whole minutes since the epoch, the same unit touch and
                // addEntry store under TEMP_FILE_LAST_ACCESSED.
                long curTime = System.currentTimeMillis() / 60000;
                // Every entry put through addEntry carries this Long, so the cast holds for those
                // entries.
                long tailLastAccessed = ((Long) tailEntry.getMetadata(TEMP_FILE_LAST_ACCESSED)).longValue();
                Object tailKey = tailEntry.getMetadata(TEMP_FILE_CACHE_KEY);

                // With a lifetime of 5 and a last access at minute 100, the entry expires only
                // from minute 106 onward. Only the single eldest entry is checked on each
                // insertion.
                if (tailLastAccessed + cache.fileLifeTimeMinutes < curTime)
                {
                    cache.remove(tailKey);
                }
            }
            return false;
        }
    }

    /**
     * Default no-arg constructor, sets the file lifetime to -1.
     * Intentionally private such that direct instantiation from external
     * sources is a no-no.
     *
     */
    private CMTempFileLRUCacheBase()
    {
        // Every public constructor replaces this value with the supplied lifetime.
        fileLifeTimeMinutes = -1;
    }

    /**
     * Constructor with
     * @param maxSize
     * @param fileLifeTimeMinutes
     */
    public CMTempFileLRUCacheBase(CMTempFileFactory tempFileFactory, int maxSize, int fileLifeTimeMinutes)
    {
        this(tempFileFactory, new CMInt(maxSize), fileLifeTimeMinutes);
    }

    /**
     * Constructor, creates a temporary file cache with the passed in parameters
     * @param maxSize the maximum size of the cache in kbytes
     * @param fileLifeTimeMinutes the number of minutes the file can live after being last accessed
     */
    public CMTempFileLRUCacheBase(CMTempFileFactory tempFileFactory, CMInt maxSize, int fileLifeTimeMinutes)
    {
        this();
        this.tempFileFactory = tempFileFactory;
        this.maxKByteSize = maxSize;
        this.currentKByteSize = 0;
        this.fileLifeTimeMinutes = fileLifeTimeMinutes;
    }

    /**
     * <p>Given a key and a path, moves the file into a new temporary file
     * which is cached with that key for later lookup.</p>
     * @param key the cache entry key
     * @param filePath the source file path to move to the temporary file
     * @param bLockAndReturn if true, locks the entry after adding it
     * @return true if the file was moved and added to the cache
     */
    public boolean add(Object key, String filePath, boolean bLockAndReturn)
    {
        // The size is read before the rename, while the file is still at its original path.
        // File.length returns 0 for a path that does not exist.
        File file = new File(filePath);
        long fileSize = file.length();
        boolean isSuccess;
        File newFile = null;

        try
        {
            // renameTo is less expensive than copying the file
            newFile = tempFileFactory.createTempFile();
            // The factory creates the temp file, so it is deleted first to leave the target name
            // free for renameTo.
            newFile.delete();
            isSuccess = file.renameTo(newFile);
            String newFilePath = newFile.getAbsolutePath();

            if (isSuccess)
            {
                // free the space that will be occupied by the
                // file in the cache
                freeSpaceForBytes(fileSize);

                // rename succeeded, create temp file and add it to the
                // cache
                CMTempFile tempFile = tempFileFactory.createCMTempFile(newFilePath);
                addTempFileToCache(key, tempFile, bLockAndReturn, fileSize);
            }
        }
        catch (IOException ioe)
        {
            log.error(ERR_MSG_ADD_TMP_FILE, ioe);
            isSuccess = false;
        }

        return isSuccess;
    }

    /**
     * Returns the temp file only when bLockAndReturn is true, and that file is then locked for the
     * caller; otherwise returns null. On any failure the partly written file is released and a
     * ConfigurationException is thrown. The reader/writer is closed in every case.
     */
    public CMTempFile add(Object key, CMTempDataReaderWriter dataReaderWriter, String contentType, boolean bLockAndReturn)
            throws ConfigurationException
    {
        CMTempFile tmpFile = null;

        try
        {
            // create a temporary file
            tmpFile = tempFileFactory.createCMTempFile();
            // read the input stream into the temporary file; control the
            // amount read and written to stay within the cache limits
            long dataSize = doDataReadWrite(dataReaderWriter, tmpFile);
            // now move the completed file into the cache (the end)
            addTempFileToCache(key, tmpFile, bLockAndReturn, dataSize);
        }
        catch (Exception e)
        {
            if (tmpFile != null)
            {
                tmpFile.release();
            }

            // something went wrong, clean up the temp file and
            // throw the exception up
            throw new ConfigurationException(ERR_MSG_ADD_TMP_FILE, e);
        }
        finally
        {
            try
            {
                // doDataReadWrite has already closed it on both the success and failure paths, so
                // this is a repeat close.
                dataReaderWriter.close();
            }
            catch (Exception ex)
            {
                log.error(ERR_MSG_DATA_READER_CLOSE, ex);
            }

        }

        return (bLockAndReturn ? tmpFile : null);

    }

    /**
     * Adds the file to the cache and sets its properties
     * @param key the cache entry key
     * @param tmpFile the CMTempFile to add to the cache
     * @param bLockAndReturn if true, locks the entry after adding it
     * @param dataSize the number of bytes read from the input and written out
     */
    private synchronized void addTempFileToCache(Object key, CMTempFile tmpFile, boolean bLockAndReturn, long dataSize)
    {
        // store the data size
        tmpFile.setMetadata(TEMP_FILE_DATA_SIZE, dataSize);
        // addEntry may run removeEldestEntry through the map's put, which can evict an expired
        // entry.
        addEntry(key,  tmpFile,  bLockAndReturn);
        bytesWritten(tmpFile);
    }

    /**
     * <p>Given a key and a data stream, writes the data into a new temporary
     * file which is cached with that key for later lookup.</p>
     * @param key the cache entry key
     * @param dataStream the input data stream
     * @param contentType the data's content type
     * @param bLockAndReturn if true, returns the entry after adding and locks it
     * @return the locked entry if bLockAndReturn is true, otherwise null
     */
    public CMTempFile add(Object key, InputStream dataStream, String contentType, boolean bLockAndReturn)
            throws ConfigurationException
    {
        CMTempDataReaderWriter dataReaderWriter = new CMTempDataReaderWriter(dataStream);
        return this.add(key, dataReaderWriter, contentType, bLockAndReturn);
    }

    /**
     * Performs the input data stream reading and the cache file writing.
     * The method tries to keep control over the amount of data being written
     * to the temporary file, so that not to breach the limits set for the file
     * cache.
     * @param dataReaderWriter adapter for the input data stream
     * @param tmpFile the temporary file where the data will be written
     * @return the total number of bytes read and written out
     * @throws ConfigurationException if an error happens with reading/writing
     */
    private long doDataReadWrite(CMTempDataReaderWriter dataReaderWriter, CMTempFile tmpFile)
            throws ConfigurationException
    {
        long numTotalBytesRead = 0;

        try
        {
            // preparing for data reading
            dataReaderWriter.prepareForWriting(tmpFile);
            dataReaderWriter.prepareForReading();

            // read the input stream into the temporary file; control the
            // amount read and written to stay within the cache limits
            int numRead = dataReaderWriter.readChunk();
            // Space for all bytes so far is requested before each chunk is written, so older
            // entries may be evicted while a large stream is still being copied.
            while (numRead > 0)
            {
                // benchmarking the total number of read bytes
                numTotalBytesRead += numRead;

                // we have to ask for more room since the file is about to hold
                // numTotalBytesRead bytes
                freeSpaceForBytes(numTotalBytesRead);

                // Write the chunk
                dataReaderWriter.writeChunk(numRead);

                // Next chunk
                numRead = dataReaderWriter.readChunk();
            }

            dataReaderWriter.close();
        }
        catch (IOException e)
        {
            throw new ConfigurationException(ERR_MSG_ADD_TMP_FILE, e);
        }
        catch (Exception e)
        {
            throw new ConfigurationException(ERR_MSG_ADD_TMP_FILE, e);
        }
        finally
        {
            try
            {
                dataReaderWriter.close();
            }
            catch (Exception ex)
            {
                log.error(ERR_MSG_DATA_READER_CLOSE, ex);
            }
        }

        return numTotalBytesRead;
    }

    /**
     * Subtracts the size of a cached temp file from the cache size and releases it.
     * @param entry the cached temp file object
     */
    protected synchronized void releaseTempFile(CMTempFile entry)
    {
        // The length that bytesWritten charged is subtracted, even when the file has gone from
        // disk.
        Object chargedLength = entry.getMetadata(TEMP_FILE_CHARGED_LENGTH);
        bytesDeleted((chargedLength != null) ? (Long) chargedLength : entry.getLength());
        entry.release();
    }

    /**
     * Remove a cache entry from the temp file cache, if it exists.
     * @param key the cache entry key
     */
    public synchronized boolean remove(Object key)
    {
        // Removing from the map before releasing means a released file is never left reachable by
        // its key.
        CMTempFile entry = entries.remove(key);
        boolean isEntryRemoved = (entry != null);

        if (isEntryRemoved)
        {
            releaseTempFile(entry);
        }

        return isEntryRemoved;
    }

    /**
     * Remove all cache entries from the temp file cache,
     * reduce kByte size to zero.
     */
    public synchronized void removeAll()
    {
        // can't iterate on entries because remove(key) modifies entries
        Set<Object> entryCopy = new HashSet<Object>(entries.keySet());

        for (Object key : entryCopy)
        {
            remove(key);
        }
    }

    /**
     * Returns the locked entry for the key, or null if it is missing or its
     * file no longer exists.
     */
    public CMTempFile get(Object key)
    {
        // lockEntry also touches the entry and moves it to the most recent end. On a hit the
        // caller owns the lock and must release it.
        CMTempFile entry = lockEntry(key);

        CMTempFile tempFile;
        if (entry == null)
        {
            // Miss
            TEMPFILELRUCACHE_MISSES.incr();
            tempFile = null;
        }
        else
        {
            // Hit
            TEMPFILELRUCACHE_HITS.incr();

            // check if the file still exists
            File file = entry.getFile();
            if (!file.exists())
            {
                // The lock taken by lockEntry is dropped before the stale entry is removed, so
                // only the cache's own release remains.
                entry.release();
                remove(key);
                tempFile = null;
            }
            else
            {
                tempFile = entry;
            }
        }

        return tempFile;
    }

    /**
     * Get the decrypted size of a temp file
     */
    public long getDecryptedDataSize(Object key)
    {
        // The lock is held only while the size is read, and the finally block always drops it.
        CMTempFile entry = lockEntry(key);
        long decryptDataSize;
        try
        {
            if (entry == null)
            {
                decryptDataSize = 0;
            }
            else
            {
                // check if the file still exists
                File file = entry.getFile();
                if (!file.exists())
                {
                    // An entry whose file has disappeared is dropped from the cache, and this call
                    // reports a size of 0.
                    remove(key);
                    decryptDataSize = 0;
                }
                else
                {
                    // the number of data bytes read and written in add, whatever the file's length
                    decryptDataSize = (Long) entry.getMetadata(TEMP_FILE_DATA_SIZE);
                }
            }
        }
        finally
        {
            if (entry != null)
            {
                entry.release();
            }
        }

        return decryptDataSize;
    }

    /**
     * Removes least recently used files from memory until there is enough space
     * for a new file of size <code>bytesNumber</code>.
     * @return <code>true</code> if there was enough space, <code>false</code>
     * otherwise
     */
    public synchronized boolean freeSpaceForBytes(long bytesNumber)
    {
        int max = maxKByteSize.intValue();
        // Rounded up as bytesWritten charges it: 1500 bytes count as 2 KB.
        long kiloBytesNumber = bytesToKbytes(bytesNumber);

        // Iteration begins at the least recently accessed entry, so eviction removes the oldest
        // entries first.
        Iterator<CMTempFile> mapIt = entries.values().iterator();

        while ((kiloBytesNumber + currentKByteSize) > max && mapIt.hasNext())
        {
            CMTempFile entry = mapIt.next();

            // The entry is removed through the iterator, which is the only safe way to remove
            // while iterating. releaseTempFile then adjusts the size.
            mapIt.remove();
            releaseTempFile(entry);
        }

        // This returns false when even an empty cache cannot fit the request. Callers in this
        // class ignore the result and write anyway.
        return (kiloBytesNumber + currentKByteSize) <= max;
    }

    /**
     * Return kbytes given bytes - this takes into account that minimum allocation for any file is 1K (1024).
     * @param bytes
     * @return
     */
    protected long bytesToKbytes(long bytes)
    {
        // Minimum allocation for any file is 1K (1024).
        return (long)Math.ceil((double) bytes / BYTES_IN_KILOBYTES);
    }

    /**
     * When calling bytesWritten, it is expected that freeSpaceForBytes()
     * has been called before and enough files removed to make room for you.
     * @param tempFile The tempFile being added.
     */
    public synchronized void bytesWritten(CMTempFile tempFile)
    {
        long bytes = tempFile.getLength();
        tempFile.setMetadata(TEMP_FILE_CHARGED_LENGTH, bytes);
        long kbytes = bytesToKbytes(bytes);
        // This is kept in step with the CURRENT_KBYTES measure. bytesDeleted must subtract the
        // same rounded value for the total to return to 0.
        currentKByteSize += kbytes;

        CURRENT_KBYTES.incr(kbytes);
    }

    /**
     * When calling bytesDeleted(), it is expected that a file has just been removed from the cache.
     * @param bytes The length of the file just deleted.
     */
    synchronized void bytesDeleted(long bytes)
    {
        long kbytes = bytesToKbytes(bytes);
        currentKByteSize -= kbytes;

        CURRENT_KBYTES.decr(kbytes);
    }

    /**
     * Replaces any entry for the key with the given file, stamps its access
     * time and key metadata, and locks it if requested.
     * @return the added file
     */
    protected synchronized CMTempFile addEntry(Object key, CMTempFile file, boolean bLockEntry)
    {
        // Add some metadata and insert tempfile
        remove(key);

        long lastAccessedTime = System.currentTimeMillis() / 60000;
        file.setMetadata(TEMP_FILE_LAST_ACCESSED, new Long(lastAccessedTime));
        file.setMetadata(TEMP_FILE_CACHE_KEY, key);
        // put places the entry at the most recent end and can trigger removeEldestEntry.
        entries.put(key, file);

        // touch for good measure and lock if requested.
        touch(file);

        if (bLockEntry)
        {
            // The caller becomes responsible for releasing this lock.
            file.addLock();
        }

        return file;
    }

    /**
     * Locks the cache entry for the key.
     */
    private synchronized CMTempFile lockEntry(Object key)
    {
        // get on the access-ordered map also moves the entry to the most recent end.
        CMTempFile entry = entries.get(key);

        if (entry != null)
        {
            entry.addLock();
            touch(entry);
        }

        return entry;
    }

    /**
     * Releases all objects in the cache.
     */
    protected void finalize() throws Throwable
    {
        super.finalize();

        // This releases the files only. The map and currentKByteSize are left as they are.
        Iterator<CMTempFile> it = entries.values().iterator();

        while (it.hasNext())
        {
            CMTempFile tempFile = it.next();
            tempFile.release();
        }
    }

    /**
     * Updates the access time of a cached item by its key.
     *
     * @param key key of the item to touch.
     * @return True iff the object was touched.
     */
    public synchronized boolean touchKey(Object key)
    {
        boolean bRet = false;
        // Besides updating the stored minute, the get here refreshes the entry's LRU position.
        CMTempFile entry = entries.get(key);

        if (entry != null)
        {
            touch(entry);
            bRet = true;
        }
        return bRet;
    }

    /**
     * Sets the last accessed time of an entry to the current minute.
     *
     * @param entry the entry to touch.
     */
    private synchronized void touch(CMTempFile entry)
    {
        long curTime = System.currentTimeMillis() / 60000;
        entry.setMetadata(TEMP_FILE_LAST_ACCESSED, new Long(curTime));
    }

    /**
     * Returns a string dump of the entries
     * @return a string describing this cache and the cache contents
     */
    public synchronized String debugDump()
    {
        StringBuffer sbuf = new StringBuffer();
        sbuf.append("CMTempFileLRUCache(");
        sbuf.append("hash=" + this.hashCode());
        sbuf.append(", #entries=" + entries.size());
        sbuf.append(", currentKByteSize=" + currentKByteSize);
        sbuf.append("): entries = {");
        for (Map.Entry<Object, CMTempFile> entry : entries.entrySet())
        {
            sbuf.append("\n\t");
            sbuf.append(entry.toString());
        }
        sbuf.append("\n};\n");
        return sbuf.toString();
    }

    /**
     * Debug output hook; does nothing.
     * @param msg message
     * @param obj related object
     */
    private void debug(String msg, Object obj)
    {
    }

    protected Map<Object, CMTempFile> getEntries()
    {
        return entries;
    }

    protected int getCurrentKBByteSize()
    {
        return currentKByteSize;
    }

    protected CMTempFile getTail()
    {
        CMTempFile tail;

        if (entries.isEmpty())
            tail = null;
        else
            tail = entries.values().iterator().next();

        return tail;
    }

    protected boolean hasEntry(Object key)
    {
        return entries.containsKey(key);
    }

    public static final String ERR_MSG_DATA_READER_CLOSE =
            "An error occurred while trying to close data reader.";
    public static final String ERR_MSG_ADD_TMP_FILE =
        "An error occured while trying to add a new temp file.";
}
