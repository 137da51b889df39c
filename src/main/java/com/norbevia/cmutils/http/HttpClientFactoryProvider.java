/*
 * Holds one process-wide CAM-backed HttpClientFactory, created on the first getInstance call
 * through holder-class initialization.
 */
package com.norbevia.cmutils.http;

import com.norbevia.cmutils.http.impl.HttpClientFactoryCAM;

public class HttpClientFactoryProvider {

	private static class Singleton {
		static final HttpClientFactory instance = new HttpClientFactoryCAM();
	}
	
	public static HttpClientFactory getInstance() {
		return Singleton.instance;
	}

}
