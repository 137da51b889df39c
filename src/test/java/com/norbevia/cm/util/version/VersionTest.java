/*
 * Tests Version, which reads a class's package version and title from the manifest of the jar
 * holding it, splitting text in parentheses off as the extended version. One test reads the JUnit
 * jar on the class path, one builds a jar in a temporary folder and loads a class from it through
 * an isolated class loader, and one captures what main writes to both output streams.
 */
package com.norbevia.cm.util.version;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class VersionTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void readsVersionAndTitleFromTheJarManifest() {
		Version version = Version.getVersion(org.junit.Test.class);
		// Depends on the JUnit jar on the test class path being 4.13.2.
		assertEquals("4.13.2", version.getVersion());
		assertNull(version.getExtendedVersion());
		assertEquals("JUnit", version.getImplementationTitle());
	}

	@Test
	public void splitsTheExtendedVersionOutOfParentheses() throws Exception {
		// a jar whose manifest says "1.2 (build 7)", holding a copy of a class that needs no other
		String entry = "com/norbevia/cmutils/values/MathUtils.class";
		Manifest manifest = new Manifest();
		manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		manifest.getMainAttributes().put(Attributes.Name.IMPLEMENTATION_VERSION, "1.2 (build 7)");
		manifest.getMainAttributes().put(Attributes.Name.IMPLEMENTATION_TITLE, "versioned");
		File jar = tmp.newFile("versioned.jar");
		// The MathUtils class bytes come from the test class path and are copied into the new jar
		// under the same entry name.
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar), manifest);
				InputStream in = getClass().getClassLoader().getResourceAsStream(entry)) {
			out.putNextEntry(new JarEntry(entry));
			out.write(in.readAllBytes());
		}
		// A null parent keeps the loader from delegating to the application class path, so the
		// class is defined from the jar and its package takes the jar's manifest.
		try (URLClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, null)) {
			Version version = Version.getVersion(loader.loadClass("com.norbevia.cmutils.values.MathUtils"));
			// "1.2 (build 7)" splits into "1.2" and "build 7", without the parentheses or the
			// space before them.
			assertEquals("1.2", version.getVersion());
			assertEquals("build 7", version.getExtendedVersion());
			assertEquals("versioned", version.getImplementationTitle());
		}
	}

	@Test
	public void mainReportsAnUnknownClassAndPrintsTheOthers() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ByteArrayOutputStream err = new ByteArrayOutputStream();
		PrintStream oldOut = System.out;
		PrintStream oldErr = System.err;
		// The captured streams flush on each println; the originals are restored in finally even
		// if main throws.
		System.setOut(new PrintStream(out, true));
		System.setErr(new PrintStream(err, true));
		try {
			Version.main(new String[] {"no.such.Clazz", "org.junit.Test"});
		} finally {
			System.setOut(oldOut);
			System.setErr(oldErr);
		}
		// An unknown class is reported on standard error and main goes on to the next name.
		assertEquals("Class 'no.such.Clazz' could not be found.", err.toString().trim());
		String printed = out.toString();
		assertTrue(printed, printed.startsWith("Version Info for package: org.junit"));
		assertTrue(printed, printed.contains("\tVersion: 4.13.2"));
		// JUnit's version has no parenthesised part, so the extended version prints as null.
		assertTrue(printed, printed.contains("\tExtended version: null"));
		assertTrue(printed, printed.contains("\tImplementation title: JUnit"));
	}
}
