package com.norbevia.cmutils.xml;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SOAPWriterTest {

	@Test
	public void envelopeDeclaresEachNamespaceOnceWhereFirstUsed() {
		StringBuilder buf = new StringBuilder();
		SOAPWriter w = new SOAPWriter(buf);
		w.envelope().body();
		w.element("value").type(Namespace.XSD, "string").text("a").end();
		w.element("value").type(Namespace.XSD, "int").text("1").end();
		w.end().end();
		assertEquals("<SOAP-ENV:Envelope"
				+ " xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\""
				+ " xmlns:SOAP-ENC=\"http://schemas.xmlsoap.org/soap/encoding/\""
				+ " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">"
				+ "<SOAP-ENV:Body>"
				+ "<value xsi:type=\"xsd:string\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">a</value>"
				+ "<value xsi:type=\"xsd:int\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">1</value>"
				+ "</SOAP-ENV:Body></SOAP-ENV:Envelope>", buf.toString());
		assertEquals(0, w.getDeclaredNamespaces().size());
	}
}
