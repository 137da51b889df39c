/*
 * Abstraction for opening and listing resources by path.
 */
package com.norbevia.cmutils.resource;

import java.io.InputStream;

public interface CMResourceLoader {
	InputStream getResourceInputStream( String resourcePath );
	String[] listResourceNames( String resourcePath );
}
