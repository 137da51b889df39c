package com.norbevia.cmutils.url;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.norbevia.cmutils.system.SystemUtils;

import org.junit.Test;

public class UrlTest {

	@Test
	public void filePathFromAURI() {
		String osName = System.getProperty("os.name");
		try {
			System.setProperty("os.name", "Linux");
			assertFalse(SystemUtils.isRunningWindows());
			assertEquals("/tmp/my file.txt", FileURIUtils.getPathFromURI("file:/tmp/my%20file.txt"));
			assertEquals("/tmp/a.txt", FileURIUtils.getPathFromURI("FILE:///tmp/a.txt"));

			System.setProperty("os.name", "Windows Server 2019");
			assertTrue(SystemUtils.isRunningWindows());
			assertEquals("C:/dir/my file.txt", FileURIUtils.getPathFromURI("file:///C:/dir/my%20file.txt"));
			assertEquals("\\\\host/share/a.txt", FileURIUtils.getPathFromURI("file://host/share/a.txt"));
		} finally {
			System.setProperty("os.name", osName);
		}
		assertNull(FileURIUtils.getPathFromURI(null));
		assertNull(FileURIUtils.getPathFromURI(""));
		for (String bad : new String[] {"http://host/a.txt", "a.txt", "file:/a b"}) {
			try {
				FileURIUtils.getPathFromURI(bad);
				throw new AssertionError("accepted " + bad);
			} catch (IllegalArgumentException expected) {
			}
		}
	}

	@Test
	public void urlEncodesInUTF8OrANamedCharset() {
		String text = "a b&c=\u00e9";
		assertEquals("a+b%26c%3D%C3%A9", CMURLEncoder.encode(text));
		assertEquals("a+b%26c%3D%E9", CMURLEncoder.encode(text, "ISO-8859-1"));
		assertNull(CMURLEncoder.encode(text, "no-such-charset"));
		assertNull(CMURLEncoder.encode(text, (String) null));
		StringBuffer buf = new StringBuffer("q=");
		CMURLEncoder.encode(text, buf);
		assertEquals("q=a+b%26c%3D%C3%A9", buf.toString());
	}
}
