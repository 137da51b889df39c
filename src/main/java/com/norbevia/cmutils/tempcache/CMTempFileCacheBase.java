/*
 * Contract shared by temp-file caches. Entries are added under an arbitrary key from a string, a
 * CMTempDataReaderWriter or an InputStream, looked up with get, and removed one at a time or all
 * together.
 */
package com.norbevia.cmutils.tempcache;

import com.norbevia.cmutils.config.ConfigurationException;

import java.io.InputStream;

/*
 * Common methods for all cache implementations.
 *
 */
public interface CMTempFileCacheBase {
	boolean add(Object key, String dataSrcString, boolean demandCreate);
	CMTempFile add(Object key, CMTempDataReaderWriter dataSrc, String dataSrcString, boolean demandCreate) throws ConfigurationException;
	CMTempFile add(Object key, InputStream dataSrcString, String dataSrcType, boolean demandCreate) throws ConfigurationException;
	boolean remove(Object key);
	void removeAll();
	CMTempFile get(Object key);
}
