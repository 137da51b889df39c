/*
 * Checks an LRU cache of temp files held under a temporary folder. Entries come from a stream, a
 * reader or a file moved into the cache. A get returns the entry locked, and the caller must
 * release it. Hits and misses are counted. Least recently used entries are evicted once the total
 * passes the KB limit, and an entry expires once the time since its last access exceeds the
 * lifetime. Removal deletes the files. Each entry's size is counted in whole KB, rounded up, and
 * an optional TmpCipherStreamSession makes the files encrypted.
 */
package com.norbevia.cmutils.tempcache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.norbevia.accman.jcam.crypto.TmpCipherStreamSession;
import com.norbevia.cmutils.io.CMStreamUtils;
import com.norbevia.perfMonitor.PerfCounter;
import com.norbevia.perfMonitor.PerfMonitor;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CMTempFileLRUCacheBaseTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * maxKBytes limits the total size of all entries. lifeTimeMinutes limits the time since an
	 * entry was last accessed. A null session stores plain bytes.
	 */
	private CMTempFileLRUCacheBase cache(int maxKBytes, int lifeTimeMinutes, TmpCipherStreamSession session) {
		return new CMTempFileLRUCacheBase(new CMTempFileFactory("lru", tmp.getRoot(), session), maxKBytes,
				lifeTimeMinutes);
	}

	private static void add(CMTempFileLRUCacheBase cache, String key, int length) throws Exception {
		// When add is not asked to lock, it returns null.
		assertNull(cache.add(key, new ByteArrayInputStream(CMTempFileTest.data(length)), "bin", false));
	}

	/** Reads a hit's content and drops the lock that get took. */
	private static byte[] read(CMTempFileLRUCacheBase cache, String key) throws Exception {
		CMTempFile file = cache.get(key);
		try (InputStream in = file.getInputStream()) {
			return CMStreamUtils.readInputStreamIntoByteArray(in);
		} finally {
			// Releasing in finally drops the lock even if the read fails, so the entry does not
			// stay locked.
			file.release();
		}
	}

	@Test
	public void addAndGetFromAStreamAReaderAndAMovedFile() throws Exception {
		CMTempFileLRUCacheBase cache = cache(1000, 60, null);
		// The counters are shared by name across tests, so the test compares changes rather than
		// totals.
		PerfCounter hits = PerfMonitor.getCounter("com.norbevia.cm.util.CMTempFileLRUCache.hits");
		PerfCounter misses = PerfMonitor.getCounter("com.norbevia.cm.util.CMTempFileLRUCache.misses");
		long hitsBefore = hits.getTotalCount();
		long missesBefore = misses.getTotalCount();

		add(cache, "stream", 5000);
		assertArrayEquals(CMTempFileTest.data(5000), read(cache, "stream"));
		assertEquals(5000, cache.getDecryptedDataSize("stream"));

		String text = "h\u00e9llo w\u00f6rld";
		// With the lock flag set, add returns the entry already locked, and the test releases it
		// before reading.
		CMTempFile locked = cache.add("reader", new CMTempDataReaderWriter(new StringReader(text)), "text", true);
		assertEquals(2, locked.getFileLockCount());
		locked.release();
		// Text from a reader is stored as its UTF-8 bytes, so é and ö take two bytes each.
		assertArrayEquals(text.getBytes(StandardCharsets.UTF_8), read(cache, "reader"));

		File source = tmp.newFile("source.bin");
		Files.write(source.toPath(), CMTempFileTest.data(3000));
		assertTrue(cache.add("moved", source.getAbsolutePath(), false));
		// The source file is moved into the cache, not copied.
		assertFalse(source.exists());
		assertArrayEquals(CMTempFileTest.data(3000), read(cache, "moved"));
		assertEquals(3000, cache.getDecryptedDataSize("moved"));

		assertNull(cache.get("unknown"));
		assertEquals(0, cache.getDecryptedDataSize("unknown"));
		// The three reads count as three hits and get("unknown") as one miss. getDecryptedDataSize
		// counts as neither.
		assertEquals(3, hits.getTotalCount() - hitsBefore);
		assertEquals(1, misses.getTotalCount() - missesBefore);
		assertTrue(cache.touchKey("stream"));
		assertFalse(cache.touchKey("unknown"));
	}

	@Test
	public void encryptedEntryReportsItsDataSize() throws Exception {
		CMTempFileLRUCacheBase cache = cache(1000, 60, new TmpCipherStreamSession());
		add(cache, "k1", 5000);
		CMTempFile file = cache.get("k1");
		file.release();
		// The encrypted file is longer than the 5000 bytes put in, while the data size still
		// reports the plain length.
		assertTrue(file.getLength() > 5000);
		assertEquals(5000, cache.getDecryptedDataSize("k1"));
		assertArrayEquals(CMTempFileTest.data(5000), read(cache, "k1"));
	}

	@Test
	public void leastRecentlyUsedEntryIsEvictedPastTheSizeLimit() throws Exception {
		// Each 4000-byte entry counts as 4 KB. k1 and k2 make 8 KB, and k3 would bring the total
		// to 12, over the limit of 10. Reading k1 leaves k2 as the least recently used, so k2 is
		// dropped and its file deleted.
		CMTempFileLRUCacheBase cache = cache(10, 60, null);
		add(cache, "k1", 4000);
		add(cache, "k2", 4000);
		File k2 = cache.getEntries().get("k2").getFile();
		// a get makes k1 the most recently used
		read(cache, "k1");
		add(cache, "k3", 4000);
		assertNull(cache.get("k2"));
		assertFalse(k2.exists());
		assertTrue(cache.hasEntry("k1"));
		assertTrue(cache.hasEntry("k3"));
		assertEquals(8, cache.getCurrentKBByteSize());
	}

	@Test
	public void streamLargerThanAChunkMakesRoomForAllItsBytes() throws Exception {
		CMTempFileLRUCacheBase cache = cache(100, 60, null);
		// Dropping only k1 would leave 40 + 96 = 136 KB, over 100, so k2 goes as well. The room
		// made must cover all 96 KB of the stream.
		add(cache, "k1", 40 * 1024);
		add(cache, "k2", 40 * 1024);
		add(cache, "k3", 96 * 1024);
		assertFalse(cache.hasEntry("k1"));
		assertFalse(cache.hasEntry("k2"));
		assertEquals(96, cache.getCurrentKBByteSize());
	}

	@Test
	public void expiredEldestEntryIsDroppedOnTheNextInsert() throws Exception {
		CMTempFileLRUCacheBase cache = cache(1000, 5, null);
		add(cache, "k1", 100);
		CMTempFile k1 = cache.getEntries().get("k1");
		long now = System.currentTimeMillis() / 60000;
		// Last access is stored in minutes since the epoch. With a lifetime of 5, an age of 5
		// minutes is kept and an age of 6 is expired.
		k1.setMetadata(CMTempFileLRUCacheBase.TEMP_FILE_LAST_ACCESSED, now - 5);
		add(cache, "k2", 100);
		assertTrue(cache.hasEntry("k1"));
		k1.setMetadata(CMTempFileLRUCacheBase.TEMP_FILE_LAST_ACCESSED, now - 6);
		add(cache, "k3", 100);
		// Expiry is checked when another entry is inserted, and it removes the entry's file too.
		assertFalse(cache.hasEntry("k1"));
		assertFalse(k1.getFile().exists());
		assertTrue(cache.hasEntry("k2"));
		assertTrue(cache.hasEntry("k3"));

		// a negative lifetime has every entry expired, yet each stays until the next insert
		CMTempFileLRUCacheBase expiring = cache(1000, -1, null);
		add(expiring, "k1", 3000);
		assertTrue(expiring.hasEntry("k1"));
		add(expiring, "k2", 3000);
		assertFalse(expiring.hasEntry("k1"));
		assertTrue(expiring.hasEntry("k2"));
		// k2's 3000 bytes count as 3 KB.
		assertEquals(3, expiring.getCurrentKBByteSize());
	}

	@Test
	public void removeAndRemoveAllDeleteFilesAndFreeTheSpace() throws Exception {
		CMTempFileLRUCacheBase cache = cache(1000, 60, null);
		add(cache, "k1", 1500);
		add(cache, "k2", 100);
		add(cache, "k3", 100);
		// 1500 bytes counts as 2 KB and each 100-byte entry as 1 KB, giving 4 KB in total.
		assertEquals(4, cache.getCurrentKBByteSize());
		File k1 = cache.getEntries().get("k1").getFile();
		assertTrue(cache.remove("k1"));
		// A second remove finds nothing and returns false.
		assertFalse(cache.remove("k1"));
		assertFalse(k1.exists());
		assertEquals(2, cache.getCurrentKBByteSize());
		cache.removeAll();
		assertEquals(0, cache.getCurrentKBByteSize());
		assertTrue(cache.getEntries().isEmpty());
		// removeAll also deletes every file the cache wrote into the folder.
		assertEquals(0, tmp.getRoot().list().length);
	}
}
