package com.norbevia.cmutils.resource;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.norbevia.cmutils.io.CMStreamUtils;
import com.norbevia.cmutils.properties.PropertiesLoader;

import java.io.InputStream;
import java.util.Properties;

import org.junit.Test;

public class ResourceLoaderTest {

	@Test
	public void loadsStreamsStringsAndFolderNames() throws Exception {
		ThreadContextResourceLoader loader = new ThreadContextResourceLoader();
		try (InputStream in = loader.getResourceInputStream("/loader/b.txt")) {
			assertArrayEquals("hello text".getBytes(), CMStreamUtils.readInputStreamIntoByteArray(in));
		}
		assertEquals("hello text", loader.loadResourceIntoString("loader/b.txt"));
		assertArrayEquals(new String[] {"a.properties", "b.txt"}, loader.listResourceNames("/loader"));
		assertArrayEquals(new String[] {"a.properties", "b.txt"}, loader.listResourceNames("loader/"));
	}

	@Test
	public void missingResources() {
		ThreadContextResourceLoader loader = new ThreadContextResourceLoader();
		assertNull(loader.getResourceInputStream("/loader/none.txt"));
		assertNull(loader.listResourceNames("/no-such-folder"));
		try {
			loader.loadResourceIntoString("/loader/none.txt");
			throw new AssertionError("a missing resource loaded");
		} catch (RuntimeException expected) {
			assertEquals("Resource not found: /loader/none.txt", expected.getMessage());
		}
	}

	@Test
	public void propertiesFromAResource() {
		PropertiesLoader properties = new PropertiesLoader(new ThreadContextResourceLoader());
		Properties loaded = properties.loadProperties("/loader/a.properties");
		assertEquals("first", loaded.getProperty("name"));
		assertEquals("2", loaded.getProperty("count"));
		assertNull(properties.loadProperties(null));
		assertTrue(properties.loadProperties("/loader/none.properties").isEmpty());
	}
}
