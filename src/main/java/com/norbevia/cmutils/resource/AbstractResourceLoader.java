/*
 * Base for resource loaders that open, list and read resources through a subclass-supplied
 * ClassLoader. Each public method first normalises the path, then asks the ClassLoader; listing
 * goes through a file URL, and string loading builds on getResourceInputStream and throws when
 * nothing is found.
 */
package com.norbevia.cmutils.resource;

import com.norbevia.cmutils.io.CMStreamUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Arrays;

public abstract class AbstractResourceLoader implements CMResourceLoader {
	abstract protected ClassLoader getClassLoader();
	
	@Override
	public InputStream getResourceInputStream(String resourcePath) {
		return getClassLoader().getResourceAsStream( getRelativePath(resourcePath) );
	}
	
	@Override
	public String[] listResourceNames(String resourcePath) {
		String[] list = null;
		
		String relativePath = getRelativePath(resourcePath);
		
		try {
			URL dirURL = getClassLoader().getResource(relativePath);
			if( dirURL != null ) {
				// Works only for resources in a plain directory; for jar-packed resources the
				// File constructor throws IllegalArgumentException and the listing is null.
				File file = new File( dirURL.toURI() );
				// File.list yields null when the path is not a directory, so callers must handle
				// null as well as a sorted array.
				list = file.list();
			}
		} catch (URISyntaxException | IllegalArgumentException e) {
			list = null;
		}
		
		if( list != null )
			Arrays.sort(list);
		
		return list;
	}
	
	public String loadResourceIntoString( String resourcePath ) {
		InputStream inStream = getResourceInputStream(resourcePath);
		if( inStream == null )
			throw new RuntimeException( "Resource not found: " + resourcePath );
		
		try {
			// Bytes are decoded with the platform default charset.
			return new String( CMStreamUtils.readInputStreamIntoByteArray( inStream ));
		} catch (IOException e) {
			throw new RuntimeException( "Resource could not be loaded: " + resourcePath, e);
		}
	}
	
	/**
	 * ClassLoader resource names take no leading slash, so "/a/b.txt" becomes "a/b.txt" before any
	 * lookup.
	 */
	private String getRelativePath( String resourcePath ) {
		String relativePath;
		
		if( resourcePath.startsWith("/") )
			relativePath = resourcePath.substring(1);
		else
			relativePath = resourcePath;
		
		return relativePath;
	}
}
