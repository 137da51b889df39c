/*
 * Starts a local HTTP server on a free port for each test and uses it to check the client factory.
 * The tests cover methods built from a base URI, one cached HttpClient per scheme, host and port,
 * and pool size and timeouts taken from system properties named after HttpClientFactoryCAM. A last
 * test checks that a failed setup is tried again. The after-hook stops the server and clears every
 * property in SETTINGS, so one test's settings never reach the next.
 */
package com.norbevia.cmutils.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.norbevia.cmutils.http.impl.HttpClientFactoryCAM;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.URI;
import org.apache.commons.httpclient.params.HttpConnectionManagerParams;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class HttpClientFactoryTest {

	/**
	 * A property name is the factory's class name, a dot, then one of the SETTINGS names, so the
	 * socket timeout is read from PREFIX + "socketTimeout".
	 */
	private static final String PREFIX = HttpClientFactoryCAM.class.getName() + ".";
	/**
	 * This is the standard JAXP system property that names the DocumentBuilderFactory class.
	 * Pointing it at a class that does not exist makes parser creation fail.
	 */
	private static final String PARSER_FACTORY = "javax.xml.parsers.DocumentBuilderFactory";
	private static final String[] SETTINGS = {"maxConnectionsPerHost", "maxTotalConnections", "connectionTimeout",
			"socketTimeout"};

	private HttpServer server;
	private String base;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the operating system choose a free port. The port it picked is read back
		// into base below.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// The reply echoes the request method, so a GET returns "hello GET". This lets a test see
		// which kind of method the factory built.
		server.createContext("/hello", exchange -> {
			byte[] body = ("hello " + exchange.getRequestMethod()).getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.createContext("/missing", exchange -> {
			// A length of -1 sends headers with no body, so the client reads the body as an empty
			// string.
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stopServer() {
		server.stop(0);
		for (String setting : SETTINGS) {
			System.clearProperty(PREFIX + setting);
		}
	}

	/**
	 * Runs the method, checks the status and returns the body. Releasing the connection in finally
	 * returns it to the pool even when the status assert fails.
	 */
	private static String get(HttpMethodFactory methods, String path, int status) throws Exception {
		HttpMethod method = methods.get(path);
		try {
			assertEquals(status, methods.execute(method));
			return method.getResponseBodyAsString();
		} finally {
			method.releaseConnection();
		}
	}

	@Test
	public void getReturnsTheServersStatusAndBody() throws Exception {
		HttpMethodFactory methods = HttpClientFactoryProvider.getInstance().getHttpMethodFactory(base);
		assertEquals(base, methods.getBaseURI());
		assertEquals("hello GET", get(methods, "/hello", 200));
		assertEquals("", get(methods, "/missing", 404));
		// With the base URI cleared, the path has to be a full URL, here base + "/hello".
		methods.setBaseURI(null);
		assertEquals("hello GET", get(methods, base + "/hello", 200));
	}

	@Test
	public void oneClientPerSchemeHostAndPort() throws Exception {
		HttpClientFactory factory = HttpClientFactoryProvider.getInstance();
		assertSame(factory, HttpClientFactoryProvider.getInstance());
		int port = server.getAddress().getPort();
		// The same scheme, host and port give back the same client, whatever the path or query,
		// and whether a java.net.URL or a commons-httpclient URI is passed. A different port, or
		// https on the same port, gives a different client.
		HttpClient client = factory.getHttpClient("127.0.0.1", port, false);
		assertSame(client, factory.getHttpClient(new URL(base + "/a")));
		assertSame(client, factory.getHttpClient(new URI(base + "/b?c=d", false)));
		assertNotSame(client, factory.getHttpClient("127.0.0.1", port + 1, false));
		HttpClient secure = factory.getHttpClient("127.0.0.1", port, true);
		assertNotSame(client, secure);
		assertSame(secure, factory.getHttpClient(new URL("https://127.0.0.1:" + port + "/a")));

		HostConfiguration host = client.getHostConfiguration();
		assertEquals("127.0.0.1", host.getHost());
		assertEquals(port, host.getPort());
		assertEquals("http", host.getProtocol().getScheme());
		assertEquals("https", secure.getHostConfiguration().getProtocol().getScheme());
	}

	@Test
	public void poolAndTimeoutsComeFromClassProperties() throws Exception {
		// Port 1 is never contacted, because building the client is enough to read its settings.
		// With no properties set, the defaults are 1000 connections per host, 2000 in total, a 30
		// s connect timeout and a 60 s socket timeout.
		HttpClient defaults = new HttpClientFactoryCAM().getHttpClient("127.0.0.1", 1, false);
		HttpConnectionManagerParams params = defaults.getHttpConnectionManager().getParams();
		assertEquals(1000, params.getMaxConnectionsPerHost(HostConfiguration.ANY_HOST_CONFIGURATION));
		assertEquals(2000, params.getMaxTotalConnections());
		assertEquals(30000, params.getConnectionTimeout());
		assertEquals(60000, defaults.getParams().getSoTimeout());

		// Each class-prefixed property replaces its default. The client from a new factory comes
		// back with 3, 7, 1500 and 2500.
		System.setProperty(PREFIX + "maxConnectionsPerHost", "3");
		System.setProperty(PREFIX + "maxTotalConnections", "7");
		System.setProperty(PREFIX + "connectionTimeout", "1500");
		System.setProperty(PREFIX + "socketTimeout", "2500");
		HttpClient configured = new HttpClientFactoryCAM().getHttpClient("127.0.0.1", 1, false);
		params = configured.getHttpConnectionManager().getParams();
		assertEquals(3, params.getMaxConnectionsPerHost(HostConfiguration.ANY_HOST_CONFIGURATION));
		assertEquals(7, params.getMaxTotalConnections());
		assertEquals(1500, params.getConnectionTimeout());
		assertEquals(2500, configured.getParams().getSoTimeout());
	}

	@Test
	public void cryptoSetupIsTriedAgainAfterAFailure() throws Exception {
		HttpClientFactoryCAM factory = new HttpClientFactoryCAM();
		// a passing setup fault: no XML parser can be made while the crypto service initializes
		System.setProperty(PARSER_FACTORY, "no.such.ParserFactory");
		boolean failed = false;
		try {
			factory.getHttpClient("127.0.0.1", 1, false);
		} catch (Throwable expected) {
			failed = true;
		} finally {
			// The property is cleared in finally, so the parser fault is gone before the second
			// attempt.
			System.clearProperty(PARSER_FACTORY);
		}
		assertTrue(failed);
		// The same factory instance succeeds this time, so the earlier failure was not kept as a
		// permanent state.
		assertEquals("127.0.0.1", factory.getHttpClient("127.0.0.1", 1, false).getHostConfiguration().getHost());
	}
}
