/*
 * Supplies HttpClient instances built by a CAMFactory, which AbstractHttpClientFactory then caches
 * and configures. A factory passed to the protected constructor is used as given. Otherwise one is
 * created and initialized when the first client is requested.
 */
package com.norbevia.cmutils.http.impl;

import com.norbevia.accman.jcam.crypto.CAMCryptoException;
import com.norbevia.accman.jcam.crypto.CAMFactory;
import com.norbevia.cmutils.http.AbstractHttpClientFactory;

import java.io.IOException;

import org.apache.commons.httpclient.HttpClient;

public class HttpClientFactoryCAM extends AbstractHttpClientFactory {

	private static final String initString = "<initializeDocument><serviceID>CMUTILS</serviceID></initializeDocument>";
	private CAMFactory camFactory;
	
	public HttpClientFactoryCAM() {
		this(null);
	}
	
	protected HttpClientFactoryCAM(CAMFactory camFactory) {
		this.camFactory = camFactory;
	}
	
	protected HttpClient newHttpClient(String host, int port, boolean secure) throws IOException {
		try {
			return getCAMFactory().createHttpClient(host, port, secure);
		} catch (CAMCryptoException e) {
			// Wrapped as IOException to fit the newHttpClient signature.
			throw new IOException(e);
		}
	}
	
	/**
	 * Synchronized so that concurrent first requests do not each build and initialize a factory.
	 */
	private synchronized CAMFactory getCAMFactory() throws IOException {
		if (camFactory == null) {
			CAMFactory factory = new CAMFactory();
			try {
				// The factory is stored only once initialize succeeds, so after a failure the next
				// call tries again.
				factory.initialize(initString.getBytes());
			} catch (Exception e) {
				throw new IOException(e);
			}
			camFactory = factory;
		}
		return camFactory;
	}
}
