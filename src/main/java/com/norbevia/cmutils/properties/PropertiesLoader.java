/*
 * Reads a java.util.Properties set from a resource opened through the injected CMResourceLoader,
 * closing the stream whether or not loading succeeds.
 */
package com.norbevia.cmutils.properties;

import com.norbevia.cmutils.io.CMStreamUtils;
import com.norbevia.cmutils.resource.CMResourceLoader;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class PropertiesLoader {
	CMResourceLoader loader;
	Properties props;
	
	public PropertiesLoader( CMResourceLoader loader ) {
		this.loader = loader;
	}

	public Properties loadProperties( String resource ) {
		if( resource == null )
			return null;
		
		Properties props = new Properties();
		
		InputStream inStream = loader.getResourceInputStream(resource); 
		// A missing resource is not an error: the caller gets an empty Properties, while a null
		// name gives null.
		if( inStream != null ) {
			try {
		    props.load( inStream );
		  } catch (IOException e) {
		  	throw new RuntimeException(e);
		  } finally {
		  	CMStreamUtils.quietClose( inStream );
		  }
		}

	  return props;
	}
}
