/*
 * Stand-in for the outside crypto package com.norbevia.accman.jcam.crypto, which no registry
 * serves: a small working replacement written from this project's callers.
 */
package com.norbevia.accman.jcam.crypto;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.httpclient.HttpClient;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Entry point of the crypto services. It must be initialized with a document naming the calling
 * service, &lt;initializeDocument&gt;&lt;serviceID&gt;...&lt;/serviceID&gt;&lt;/initializeDocument&gt;,
 * before it hands out sessions or clients.
 */
public class CAMFactory {

	private String serviceID = null;

	public CAMFactory() {
	}

	/**
	 * Reads the service ID from the initialize document; a document that is not well formed, has
	 * another root or no service ID is refused.
	 */
	public synchronized void initialize(byte[] initializeDocument) throws CAMCryptoException {
		Element root;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			root = factory.newDocumentBuilder().parse(new ByteArrayInputStream(initializeDocument))
					.getDocumentElement();
		} catch (Exception e) {
			throw new CAMCryptoException("Malformed initialize document", e);
		}
		NodeList ids = root.getElementsByTagName("serviceID");
		String id = (ids.getLength() == 0) ? "" : ids.item(0).getTextContent().trim();
		if (!"initializeDocument".equals(root.getTagName()) || id.length() == 0) {
			throw new CAMCryptoException("The initialize document names no serviceID");
		}
		serviceID = id;
	}

	public SigningSession createSigningSession() throws CAMCryptoException {
		checkInitialized();
		return new SigningSession();
	}

	/**
	 * Returns a client whose host configuration is the given host and port, over https when
	 * secure and http otherwise.
	 */
	public HttpClient createHttpClient(String host, int port, boolean secure) throws CAMCryptoException {
		checkInitialized();
		HttpClient client = new HttpClient();
		client.getHostConfiguration().setHost(host, port, secure ? "https" : "http");
		return client;
	}

	private synchronized void checkInitialized() throws CAMCryptoException {
		if (serviceID == null) {
			throw new CAMCryptoException("CAMFactory is not initialized");
		}
	}
}
