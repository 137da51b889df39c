/*
 * Checks that ThreadContextResourceLoader reads class-path resources through the current thread's
 * context class loader. It covers a stream, the text as a string, and the file names in a folder.
 * A missing resource gives null from the stream and listing calls but an exception from the string
 * call. A folder inside a jar lists as null. PropertiesLoader is checked on top of the same
 * loader.
 */
package com.norbevia.cmutils.resource;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.norbevia.cmutils.io.CMStreamUtils;
import com.norbevia.cmutils.properties.PropertiesLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Properties;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ResourceLoaderTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void loadsStreamsStringsAndFolderNames() throws Exception {
		ThreadContextResourceLoader loader = new ThreadContextResourceLoader();
		try (InputStream in = loader.getResourceInputStream("/loader/b.txt")) {
			assertArrayEquals("hello text".getBytes(), CMStreamUtils.readInputStreamIntoByteArray(in));
		}
		assertEquals("hello text", loader.loadResourceIntoString("loader/b.txt"));
		// A leading or a trailing slash names the same folder, and the list holds bare file names.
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
	public void folderInsideAJarListsAsNull() throws Exception {
		// Writes a jar holding a folder entry and one file inside it.
		File jar = tmp.newFile("resources.jar");
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
			out.putNextEntry(new JarEntry("jarred/"));
			out.putNextEntry(new JarEntry("jarred/x.txt"));
			out.write("x".getBytes());
		}
		Thread thread = Thread.currentThread();
		ClassLoader previous = thread.getContextClassLoader();
		// A null parent means only the jar is searched, not the test class path.
		try (URLClassLoader jarLoader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, null)) {
			// The swapped context loader is restored in finally so later tests use the usual
			// loader.
			thread.setContextClassLoader(jarLoader);
			ThreadContextResourceLoader loader = new ThreadContextResourceLoader();
			assertEquals("x", loader.loadResourceIntoString("/jarred/x.txt"));
			// A file inside the jar loads, but its folder cannot be listed and gives null.
			assertNull(loader.listResourceNames("/jarred"));
		} finally {
			thread.setContextClassLoader(previous);
		}
	}

	@Test
	public void propertiesFromAResource() {
		PropertiesLoader properties = new PropertiesLoader(new ThreadContextResourceLoader());
		Properties loaded = properties.loadProperties("/loader/a.properties");
		assertEquals("first", loaded.getProperty("name"));
		assertEquals("2", loaded.getProperty("count"));
		assertNull(properties.loadProperties(null));
		// A null name gives null, but a missing file gives empty Properties rather than null.
		assertTrue(properties.loadProperties("/loader/none.properties").isEmpty());
	}
}
