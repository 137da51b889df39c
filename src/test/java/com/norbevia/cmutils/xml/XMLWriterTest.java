package com.norbevia.cmutils.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.StringWriter;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Node;
import org.junit.Test;

public class XMLWriterTest {

	private static final Namespace NS = new DefaultNamespace("urn:test", "t");

	@Test
	public void escapesAttributesAndTextUnlessTurnedOff() {
		StringBuilder buf = new StringBuilder();
		XMLWriter w = new XMLWriter(buf);
		w.element("a").attr("q", "x<\"&'>").text("1 < 2 & 'b' \"c\"");
		assertTrue(w.setEscapeText(false));
		w.element("b").attr("r", "&amp;").text("<i/>").end();
		assertFalse(w.setEscapeText(true));
		w.element("c").rawAttr("s", "&lt;").rawText("<j/>").end().end();
		assertEquals("<a q=\"x&lt;&quot;&amp;&apos;&gt;\">1 &lt; 2 &amp; &apos;b&apos; &quot;c&quot;"
				+ "<b r=\"&amp;\"><i/></b><c s=\"&lt;\"><j/></c></a>", buf.toString());
	}

	@Test
	public void indentsEmptyElementsCommentsAndCData() {
		StringWriter out = new StringWriter();
		XMLWriter w = new XMLWriter(out);
		w.setIndent("  ", 0);
		w.setLineSeparator("\n");
		w.xmlDecl(1.0f, "UTF-8").comment("top");
		w.element(NS, "root").attr(NS, "id", "1");
		w.element("empty").end();
		w.element("text").text("t").end();
		w.element("data").cdata("a < b").end();
		w.element(NS, "inner").element("leaf").end().end();
		w.comment("inside");
		w.end();
		w.close();
		assertNull(w.getError());
		assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<!-- top -->\n"
				+ "<t:root t:id=\"1\" xmlns:t=\"urn:test\">\n"
				+ "  <empty/>\n"
				+ "  <text>t</text>\n"
				+ "  <data><![CDATA[a < b]]></data>\n"
				+ "  <t:inner>\n"
				+ "    <leaf/>\n"
				+ "  </t:inner>\n"
				+ "  <!-- inside -->\n"
				+ "</t:root>\n", out.toString());
	}

	@Test
	public void namespacesAreDeclaredInScopeAndAgainForSiblings() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		XMLWriter w = new XMLWriter(bytes, "UTF-8");
		w.element("r").element(NS, "a").end().element(NS, "b").namespace(NS).end();
		w.element(NS, "c").element(NS, "d").end();
		assertTrue(w.getDeclaredNamespaces().contains(NS));
		w.end().end();
		assertTrue(w.getDeclaredNamespaces().isEmpty());
		assertEquals("<r><t:a xmlns:t=\"urn:test\"/><t:b xmlns:t=\"urn:test\"/>"
				+ "<t:c xmlns:t=\"urn:test\"><t:d/></t:c></r>", bytes.toString("UTF-8"));

		StringBuilder buf = new StringBuilder();
		XMLWriter declared = new XMLWriter(buf);
		declared.addNamespaces(NS);
		declared.element(NS, "e").end();
		declared.setTrackNamespaces(false);
		declared.element(Namespace.XSD, "f").namespace(NS).namespace(NS).end();
		assertEquals("<t:e/><xsd:f xmlns:t=\"urn:test\" xmlns:t=\"urn:test\"/>", buf.toString());

		// a namespace without prefix is declared as the default namespace
		StringBuilder unprefixed = new StringBuilder();
		new XMLWriter(unprefixed).element(new DefaultNamespace("urn:plain", null), "p").end();
		assertEquals("<p xmlns=\"urn:plain\"/>", unprefixed.toString());
	}

	@Test
	public void declarationWithoutIndentingIsFollowedByNothing() {
		StringBuilder buf = new StringBuilder();
		new XMLWriter(buf).xmlDecl(1.0f, "UTF-8").element("a").end();
		assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?><a/>", buf.toString());
	}

	@Test
	public void soapTypeArrayTypeAndFault() {
		StringBuilder buf = new StringBuilder();
		SOAPWriter w = new SOAPWriter(buf);
		w.addNamespaces(Namespace.SOAPENV, Namespace.SOAPENC, Namespace.XSI);
		w.element("list").arrayType(Namespace.XSD, "int", 3).end();
		w.element("list").arrayType(Namespace.XSD, "int", -1).end();
		w.element("v").xsiNil().end();
		w.header().element("h").mustUnderstand().actor("urn:a").encodingStyle("urn:e").end().end();
		w.fault("Client", "bad <input>").end();
		assertEquals("<list xsi:type=\"SOAP-ENC:Array\" SOAP-ENC:arrayType=\"xsd:int[3]\""
				+ " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"/>"
				+ "<list xsi:type=\"SOAP-ENC:Array\" SOAP-ENC:arrayType=\"xsd:int[]\""
				+ " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"/>"
				+ "<v xsi:nil=\"true\"/>"
				+ "<SOAP-ENV:Header><h SOAP-ENV:mustUnderstand=\"1\" SOAP-ENV:actor=\"urn:a\""
				+ " SOAP-ENV:encodingStyle=\"urn:e\"/></SOAP-ENV:Header>"
				+ "<SOAP-ENV:Fault><faultcode>SOAP-ENV:Client</faultcode>"
				+ "<faultstring>bad &lt;input&gt;</faultstring></SOAP-ENV:Fault>", buf.toString());
	}

	@Test
	public void misuseIsRefused() {
		XMLWriter w = new XMLWriter(new StringBuilder());
		Runnable[] misuses = {() -> w.end(), () -> w.text("t"), () -> w.cdata("c"), () -> w.attr("a", "v"),
				() -> w.namespace(NS)};
		for (Runnable misuse : misuses) {
			assertRefused(misuse);
		}
		w.element("a").text("content");
		assertRefused(() -> w.attr("late", "v"));
		assertRefused(() -> w.xmlDecl(1.0f, "UTF-8"));
		assertRefused(() -> w.close());
		w.end();
		w.close();
	}

	private static void assertRefused(Runnable misuse) {
		try {
			misuse.run();
			throw new AssertionError("misuse accepted");
		} catch (IllegalStateException expected) {
		}
	}

	@Test
	public void escapeAndUnescapeEdgeCases() {
		assertEquals("", XMLUtils.escape(null));
		assertEquals("", XMLUtils.escape(""));
		String plain = "plain text";
		assertSame(plain, XMLUtils.escape(plain));
		assertEquals("a\"b&lt;", XMLUtils.escape("a\"b<", false));
		assertEquals("&quot;&lt;x&gt;", XMLUtils.encode("\"<x>"));

		assertEquals("", XMLUtils.unescape(null));
		assertSame(plain, XMLUtils.unescape(plain));
		assertEquals("<>&\"' x", XMLUtils.decode("&lt;&gt;&amp;&quot;&apos; x"));
		assertEquals("&lt;", XMLUtils.unescape("&amp;lt;"));
		assertEquals("&#65; &unknown; &lt &ap", XMLUtils.unescape("&#65; &unknown; &lt &ap"));
		assertEquals("a<b&am", XMLUtils.unescape("a&lt;b&am"));
		assertEquals("tail &", XMLUtils.unescape("tail &"));
	}

	@Test
	public void selectsNodesOfADom4jDocument() throws Exception {
		Document doc = DocumentHelper.parseText("<r><i>1</i><i>2</i><g><i>3</i></g></r>");
		List<?> top = XMLUtils.selectNodes(doc, "/r/i");
		assertEquals(2, top.size());
		assertEquals("2", ((Node) top.get(1)).getText());
		assertEquals(3, XMLUtils.selectNodes(doc.getRootElement(), ".//i").size());
		assertEquals(1, XMLUtils.selectNodes(DocumentHelper.createXPath("/r/g/i"), doc).size());
	}
}
