/*
 * Checks Message formatting: named {…} parameters, chained details, and text loaded from resource
 * bundles through ids. It also checks how CheckedException and UncheckedException list their own
 * messages before the messages of their causes. Ids ties each id to the Resource it loads from.
 * Both exception subclasses answer getCode with FAILED.
 */
package com.norbevia.cmutils.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.util.Arrays;
import java.util.Locale;

import org.junit.Test;
import org.xml.sax.SAXException;

public class MessagesTest {

	private static final Resource TEST = new Resource("testmessages");
	private static final Resource PACKAGE = new Resource("packagemessages");

	/** Message ids as a caller declares them, each loading its text from a bundle. */
	enum Ids implements Resource.Id {
		GREETING(TEST), MISSING(TEST), FAILED(PACKAGE);

		private final Resource resource;

		Ids(Resource resource) {
			this.resource = resource;
		}

		/**
		 * Each id looks up its text in its own Resource. When the bundle has no entry for it, the
		 * id's name comes back instead, as MISSING shows.
		 */
		public String load(Locale locale) {
			return resource.loadString(this, locale);
		}
	}

	static class ServiceException extends CheckedException {
		private static final long serialVersionUID = 1L;

		ServiceException(Resource.Id id, Throwable cause) {
			super(id, cause);
		}

		ServiceException(String text, Throwable cause) {
			super(text, cause);
		}

		/**
		 * The code is FAILED whatever text or id the exception was built with.
		 */
		public Resource.Id getCode() {
			return Ids.FAILED;
		}
	}

	static class ServiceError extends UncheckedException {
		private static final long serialVersionUID = 1L;

		ServiceError(String text, Throwable cause) {
			super(text, cause);
		}

		public Resource.Id getCode() {
			return Ids.FAILED;
		}
	}

	@Test
	public void parametersAreFilledFirstValueWinning() {
		// A repeated name keeps its first value, so both {user} placeholders become "ann". A
		// placeholder with no value stays in braces with a "?" added, so {items?} becomes
		// {items??}.
		Message message = new Message("{user} has {count} {items?} for {user}").param("user", "ann")
				.param("count", "2").param("user", "bob");
		assertEquals("ann has 2 {items??} for ann", message.format(Locale.ROOT));
		// A value is not scanned again for placeholders, so "{x}" is left as literal text.
		assertEquals("{x}", new Message("{a}").param("a", "{x}").format(Locale.ROOT));
		try {
			// An unclosed brace makes format throw a RuntimeException.
			new Message("open { brace").format(Locale.ROOT);
			throw new AssertionError("unbalanced brace");
		} catch (RuntimeException expected) {
		}
	}

	@Test
	public void detailsChainWithSeparatorsAndSeeEarlierParameters() {
		// The head is empty. format leaves its empty text out of the joined string, but formatAll
		// still lists it as "".
		Message head = new Message("");
		Message detail = head.addDetail("first {p}");
		detail.param("p", "1");
		// A detail can take its own details, and each keeps its own p, giving "first 1" and then
		// "second 2".
		detail.addDetail("second {p}").param("p", "2");
		// A detail added by id loads "Welcome {user}" from that id's bundle.
		head.addDetail(Ids.GREETING).param("user", "ann");
		assertEquals("first 1 | second 2 | Welcome ann", head.format(Locale.ROOT, " | "));
		assertEquals(Arrays.asList("", "first 1", "second 2", "Welcome ann"), head.formatAll(Locale.ROOT));
		// toString gives the id's name, not the loaded text.
		assertEquals("GREETING", new Message(Ids.GREETING).toString());
	}

	@Test
	public void resourceTextFromABundleOrTheId() {
		assertEquals("Hello {user}", TEST.loadString("greeting", Locale.ROOT));
		// A key the bundle lacks comes back unchanged, and so does any key when the bundle does
		// not exist.
		assertEquals("nothing", TEST.loadString("nothing", Locale.ROOT));
		assertEquals("x", new Resource("no.such.bundle").loadString("x", Locale.ROOT));
		assertEquals("Welcome {user}", Ids.GREETING.load(Locale.ROOT));
		assertEquals("MISSING", Ids.MISSING.load(Locale.ROOT));
		// found in the id's package when not at the top
		assertEquals("Operation {op} failed", Ids.FAILED.load(Locale.ROOT));
		assertEquals("FAILED", new Resource("no.such.bundle").loadString(Ids.FAILED, Locale.ROOT));
	}

	@Test
	public void checkedExceptionListsItsRecordsThenItsCauses() {
		ServiceException inner = new ServiceException("reading {file}", new IOException("disk full"));
		inner.param("file", "a.txt");
		ServiceException outer = new ServiceException(Ids.FAILED, inner);
		outer.param("op", "save");
		outer.addDetail("while saving");
		assertEquals(Ids.FAILED, outer.getCode());
		// getMessage joins the detail and then the id's text with a space, and stops before the
		// causes. getAllMessages goes on through the inner exception's message and then the
		// IOException's toString.
		assertEquals("while saving Operation save failed", outer.getMessage());
		assertEquals("Operation save failed", outer.message().getMessageTail().format(Locale.ROOT));
		assertEquals(Arrays.asList("while saving", "Operation save failed", "reading a.txt", "java.io.IOException: disk full"),
				outer.getAllMessages(Locale.ROOT));
		assertEquals("while saving; Operation save failed; reading a.txt; java.io.IOException: disk full",
				outer.format(Locale.ROOT, "; "));
		// With no separator, format returns only the first entry, "while saving".
		assertEquals("while saving", outer.format(Locale.ROOT));
	}

	@Test
	public void uncheckedExceptionListsItsRecordsThenItsCauses() {
		ServiceError error = new ServiceError("call {n}", new IllegalStateException("closed"));
		error.param("n", "3");
		error.addDetail(Ids.GREETING).param("user", "ann");
		// A detail added to an unchecked error also comes before the error's own text.
		assertEquals("Welcome ann call 3", error.getMessage());
		assertEquals(Arrays.asList("Welcome ann", "call 3", "java.lang.IllegalStateException: closed"),
				error.getAllMessages(Locale.ROOT));
		assertEquals("Welcome ann/call 3/java.lang.IllegalStateException: closed", error.format(Locale.ROOT, "/"));
	}

	@Test
	public void rootStackTraceReachesTheExceptionInsideASAXException() {
		IllegalArgumentException root = new IllegalArgumentException("root");
		// The chain is RuntimeException, then SAXException, then IllegalArgumentException, and the
		// root trace must come from the innermost of these.
		ServiceError error = new ServiceError("parse", new RuntimeException(new SAXException(root)));
		String trace = error.getRootStackTrace();
		// The trace starts with the class name alone, without the message, and lists this test
		// method because root was created here.
		assertTrue(trace, trace.startsWith("java.lang.IllegalArgumentException\n\tat "));
		assertTrue(trace, trace.contains("rootStackTraceReachesTheExceptionInsideASAXException"));
		assertEquals(root, ExceptionUtils.getCause(new SAXException(root)));
	}
}
