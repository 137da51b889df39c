package com.norbevia.cmutils.setting;

import com.norbevia.cmutils.values.CMInt;

/**
 * The value as found through the fetchers will be converted to an Integer with
 * that value or a CMInt or a String or an Integer
 * 
 * 
 */

public class SettingInteger extends Setting
{

	public SettingInteger(Integer fallbackValue, Fetcher... fetchers)
	{
		super(fallbackValue, fetchers);
	}

	@Override
	public Integer getValue()
	{
		if (super.getValue() instanceof String)
		{
			// A non-numeric string throws NumberFormatException on each call, not at construction.
			return Integer.valueOf((String) super.getValue());
		}
		else if (super.getValue() instanceof CMInt)
		{
			return ((CMInt) super.getValue()).intValue();
		}
		else
		{
			// Any other type, such as Long, fails with ClassCastException; null passes through.
			return (Integer) super.getValue();
		}
	}

}
