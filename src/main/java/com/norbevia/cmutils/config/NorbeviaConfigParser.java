/*
 * Turns a content manager configuration XML string into a list of trimmed URI strings.
 * parseContentManagers hands the raw text to parseDocument, which builds a dom4j reader with
 * DOCTYPE declarations and external entities switched off. parseDocument wraps any parse failure
 * in a ConfigurationException that carries the offending XML. The public method then selects the
 * item children of the root by local name and collects their text.
 */
package com.norbevia.cmutils.config;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;


/**
 * The NorbeviaConfigParser class is a utility class for parsing Norbevia configurations.
 */
public class NorbeviaConfigParser {

	
	/**
	 * Parses all of the <code>item</code> elements from the given Norbevia content manager configuration XML. The expected
	 * format for this manager XML is:
	 * 
	 * <p><code>&lt;contentManagers&gt;&lt;item&gt;URI&lt;/item&gt;&lt;item&gt;URI&lt;/item&gt;...&lt;/contentManagers&gt;</code></p>
	 * 
	 * @param cmConfig	The given content manager configuration
	 * 
	 * @return the list of content manager URIs parsed from the given configuration
	 * 
	 * @throws ConfigurationException	If the contentManagers config could not be parsed
	 */
	public ArrayList<String> parseContentManagers(String cmConfig) throws ConfigurationException {
		ArrayList<String> cmURLList=new ArrayList<String>();
		Document doc = parseDocument(cmConfig, "contentManagers");
		// The local-name() test matches item children of any root element, whatever their
		// namespace. Deeper or differently named elements are ignored, so a root with no item
		// children yields an empty list.
		List<Node> nodes = doc.selectNodes("/*/*[local-name()='item']");
		for (Node n : nodes) {
			String uri = n.getText();
			if (uri != null) {
				// Surrounding whitespace and line breaks are dropped, so an item holding only
				// whitespace still adds an empty string.
				cmURLList.add(uri.trim());
			}
		}
		return cmURLList;

	}


	/**
	 * Internal method that returns a Dom4j document object parsed from the given Norbevia configuration data.
	 * DOCTYPE declarations and external entities are rejected.
	 * 
	 * @param xml					The XML to parse
	 * @param configDescription		The configuration item description
	 * 
	 * @return a parsed DOM4j document object
	 * 
	 * @throws ConfigurationException	If there is a parsing error with the given configuration data
	 */
	private Document parseDocument(String xml, String configDescription) throws ConfigurationException {

		try {
			SAXReader reader = new SAXReader();
			// setFeature throws SAXException when the underlying parser does not recognise a
			// feature, which is why that exception is caught below alongside read failures.
			reader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			return reader.read(new StringReader(xml));
		} catch (DocumentException de) {
			// The message embeds the complete input XML.
			throw new ConfigurationException("Invalid '" + configDescription + "' configuration: " + xml, de);
		} catch (SAXException se) {
			throw new ConfigurationException("Invalid '" + configDescription + "' configuration: " + xml, se);
		}
	}
}
