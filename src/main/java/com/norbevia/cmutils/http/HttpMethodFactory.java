package com.norbevia.cmutils.http;

import java.io.IOException;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.methods.GetMethod;

/**
 * Factory for creating HttpMethod instances, pre-configured with
 * an appropriately configured {@link HttpClient} instance and
 * optional base URI.
 *  
 */
public class HttpMethodFactory {
	private HttpClientFactory factory;
	private String baseUri;
	
	/**
	 * Obtain the factory from the provider instead,
	 * and create HttpMethodFactory's from there. This will ensure that 
	 * the desired policies are in place.
	 * @param factory The HttpClientFactory that provides the HttpClient 
	 * instances.
	 */
	protected HttpMethodFactory(HttpClientFactory factory) {
		this(factory, null);
	}
	
	
	/**
	 * Obtain the factory from the provider instead,
	 * and create HttpMethodFactory's from there. This will ensure that 
	 * the desired policies are in place.
	 * @param factory The HttpClientFactory that provides the HttpClient 
	 * instances.
	 * @param uri The base URI, may be null.
	 */
	protected HttpMethodFactory(HttpClientFactory factory, String uri) {
		this.factory = factory;
		this.baseUri = uri;
	}
	
	/**
	 * Set the base URI that is used to create HttpMethod instances.
	 * @param uri the base URI
	 */
	public void setBaseURI(String uri) {
		this.baseUri = uri;
	}
	
	/**
	 * Get the base URI setting.
	 * @return the base URI setting
	 */
	public String getBaseURI() {
		return this.baseUri;
	}
	
	/**
	 * Create a GET Method for obtaining the content at the given URI.
	 * @param uri The URI. If a base URI is set then the path instead
	 * of the full URI.
	 * @return the GET method
	 */
	public HttpMethod get(String uri) {
		return new GetMethod(baseUri == null ? uri : baseUri + uri);
	}
	
	/**
	 * Execute the given method using a suitable HttpClient instance
	 * provided by the associated {@link HttpClientFactory} instance.
	 * @param method The HttpMethod to exec.
	 * @return The HttpClient exec result code.
	 * @throws IOException If there is an exception.
	 */
	public int execute(HttpMethod method) throws IOException {
		// The client is chosen from the method's own URI, so its scheme, host and port decide
		// which pooled client is used.
		HttpClient httpClient = factory.getHttpClient(method.getURI());
		return httpClient.executeMethod(method);
	}

}
