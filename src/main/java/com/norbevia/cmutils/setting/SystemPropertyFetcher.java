package com.norbevia.cmutils.setting;

public class SystemPropertyFetcher implements Fetcher
{
	private String value;

	@Override
	public Object getValue()
	{
		return value;
	}

	/**
	 * Fetches the value from the System Property identified by
	 * {systemPropertyKey}
	 * 
	 * @param systemPropertyKey
	 */
	public SystemPropertyFetcher(final String systemPropertyKey)
	{
		// Read once at construction; later changes to the property are not seen.
		value = System.getProperty(systemPropertyKey);
	}
}
