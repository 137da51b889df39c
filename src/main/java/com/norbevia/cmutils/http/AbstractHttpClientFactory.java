package com.norbevia.cmutils.http;

import com.norbevia.cmutils.config.ConfigurableClassProperties;

import java.io.IOException;
import java.net.URL;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.apache.commons.httpclient.URI;
import org.apache.commons.httpclient.params.HttpClientParams;
import org.apache.commons.httpclient.params.HttpConnectionManagerParams;

/**
 * Abstract base class for HttpClientFactory implementations.
 * It maintains a map of HttpClient instances keyed by the protocol, host,
 * and port component of a URL.
 * <p>
 * You should implement newHttpClient to call a constructor that matches
 * your chosen HttpClient class, and pass in the given host, port and
 * ssl components. Your implementation should ignore the constructor arg
 * that specifies a preconfigured HttpConnectionManager.
 *  
 */
public abstract class AbstractHttpClientFactory implements HttpClientFactory {

	private final int maxConnectionsPerHost;
	private final int maxTotalConnections;
	private final int connectionTimeout;
	private final int socketTimeout;
	private final ConcurrentHashMap<String, HttpClient> clientMap = new ConcurrentHashMap<String, HttpClient>(
			10);
	
	/**
	 * getClass() resolves to the concrete subclass, so property lookups are per implementation;
	 * defaults are 1000 per host, 2000 total, and 30 s / 60 s timeouts in milliseconds.
	 */
	protected AbstractHttpClientFactory() {
		this.maxConnectionsPerHost = getIntProp("maxConnectionsPerHost", 1000);
		this.maxTotalConnections = getIntProp("maxTotalConnections", 2000);
		this.connectionTimeout = getIntProp("connectionTimeout", 30000);
		this.socketTimeout = getIntProp("socketTimeout", 60000);
	}

	/**
	 * Create a new HttpClient using the host, port and ssl args.
	 * A preconfigured (multithreaded-type) HttpConnectionManager is
	 * assigned to it afterwards by this class.
	 * @param host hostname or IP address component
	 * @param port integer port component
	 * @param ssl boolean flag that indicates whether or not SSL is
	 * required for communication with this host.
	 * 
	 * @return a new HttpClient instance, which is then cached in the
	 * clientMap class member.
	 * @throws IOException if an error occurs.
	 */
	protected abstract HttpClient newHttpClient(String host, int port, boolean ssl)
			throws IOException;

	private int getIntProp(String propName, int defaultValue) {
		return ConfigurableClassProperties
				.getInteger(getClass(), propName, defaultValue);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.norbevia.cmutils.http.HttpClientFactory#getHttpClient(java.lang.String,
	 *      int, boolean)
	 */
	public final HttpClient getHttpClient(String host, int port, boolean secure)
			throws IOException {
		String protocol = secure ? "https://" : "http://"; 
		String key = protocol + host + ":" + port;
		HttpClient client = clientMap.get(key);
		// Two threads can both miss and each build a client; putIfAbsent keeps the first one and
		// the loser's client is discarded.
		if (client == null) {
			client = newHttpClient(host, port, secure);
			MultiThreadedHttpConnectionManager manager = new MultiThreadedHttpConnectionManager();
			HttpConnectionManagerParams mgrParams = new HttpConnectionManagerParams();
			mgrParams.setMaxConnectionsPerHost(
					HostConfiguration.ANY_HOST_CONFIGURATION,
					maxConnectionsPerHost);
			mgrParams.setMaxTotalConnections(maxTotalConnections);
			mgrParams.setConnectionTimeout(connectionTimeout);
			manager.setParams(mgrParams);
			// The connection manager is set after construction and replaces whatever newHttpClient
			// configured.
			client.setHttpConnectionManager(manager);
			HttpClientParams clientParams = client.getParams();
			clientParams.setSoTimeout(socketTimeout);
			if (clientMap.putIfAbsent(key, client) != null) {							
				// Return the client already stored so every caller shares one instance per key.
				client = clientMap.get(key);
			}
		}
		return client;
	}
	
	public HttpClient getHttpClient(URI uri) throws IOException {
		String scheme = uri.getScheme();
		boolean secure = "https".equalsIgnoreCase(scheme);
		// getPort may be -1 when the URI has no explicit port, and that value forms part of the
		// cache key.
		return getHttpClient(uri.getHost(), uri.getPort(), secure);
	}
	
	public HttpClient getHttpClient(URL url) throws IOException {
		String protocol = url.getProtocol();
		boolean secure = "https".equalsIgnoreCase(protocol);
		return getHttpClient(url.getHost(), url.getPort(), secure);
	}

	public HttpMethodFactory getHttpMethodFactory(String baseUriStr) {
		return new HttpMethodFactory(this, baseUriStr);
	}

}
