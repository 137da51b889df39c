package com.norbevia.cmutils.setting;

/**
 * The value as found through the fetchers will be converted to a String with
 * that string value
 * 
 * 
 */

public class SettingString extends Setting
{

	public SettingString(String fallbackValue, Fetcher... fetchers)
	{
		super(fallbackValue, fetchers);
	}

	@Override
	public String getValue()
	{
		// A non-String value from a fetcher throws ClassCastException here.
		return (String) super.getValue();
	}

}
