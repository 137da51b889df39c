/*
 * Resolves resources through the context class loader of the thread that constructed it.
 */
package com.norbevia.cmutils.resource;

public class ThreadContextResourceLoader extends AbstractResourceLoader {
	private ClassLoader loader = Thread.currentThread().getContextClassLoader();

	@Override
	protected ClassLoader getClassLoader()
	{
		return loader;
	}
}
