package com.norbevia.cmutils.http;

import java.io.IOException;
import java.net.URL;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.URI;

/**
 * Interface to objects that can provide an HttpClient based on possible
 * forms of URI input.
 *  
 */
public interface HttpClientFactory {

	/**
	 * Obtain a configured HttpClient instance for the given protocol,
	 * host and port.
	 * 
	 * @param host
	 *            to connect with.
	 * @param port
	 *            number on the host to connect to.
	 * @param secure
	 *            boolean indicates if TLS is required.
	 * @return configured HttpClient instance.
	 * @throws IOException if an error occurs.
	 */
	public HttpClient getHttpClient(String host, int port, boolean secure) throws IOException;
	
	/**
	 *Obtain a configured HttpClient instance for the given URI. 
	 *
	 * @param uri The URI
	 * @return configured HttpClient instance.
	 * @throws IOException If there is a problem creating the HttpClient.
	 */
	public HttpClient getHttpClient(URI uri) throws IOException;
	
	/**
	 * Obtain a configured HttpClient instance for the given URL. 
	 * @param url The URL
	 * @return configured HttpClient instance.
	 * @throws IOException If there is a problem creating the HttpClient.
	 */
	public HttpClient getHttpClient(URL url) throws IOException;
	
	/**
	 * Obtain a configured HttpMethodFactory instance
	 * @param baseUriStr the base URI used by the created methods
	 * @return a HttpMethodFactory backed by this factory
	 */
	public HttpMethodFactory getHttpMethodFactory(String baseUriStr);
	
}
