package com.norbevia.cmutils.setting;

/**
 * The abstract superclass of setting. Used to implement concrete datatypes to
 * obtain settings from sources like Advanced Settings, System Properties, ...
 * 
 */
public abstract class Setting
{

	private Object myValue;

	/**
	 * Obtains the value for this instance by asking all Fetchers
	 * 
	 * @param fallbackValue
	 *            the fallback value for this instance should all Fetchers fail
	 *            to provide values
	 * @param fetchers
	 *            instances of the fetcher classes which provides the actual
	 *            attempts to obtain the value, in the order these instances are
	 *            found in the list as passed to this
	 */
	public Setting(Object fallbackValue, Fetcher... fetchers)
	{
		super();
		// The fallback is set first so it survives when every fetcher returns null.
		myValue = fallbackValue;
		fetchValue(fetchers);
	}

	private void fetchValue(Fetcher... fetchers)
	{
		// The first non-null value wins, so fetchers must be passed in priority order.
		for (Fetcher fetcher : fetchers)
		{
			if (fetcher.getValue() != null)
			{
				// getValue is called again here, so a fetcher should give the same value on both
				// calls.
				myValue = fetcher.getValue();
				break;
			}
		}
	}

	/**
	 * 
	 * @return the value of this setting. The value is of certain type based on
	 *         the implementing instance. Example: If this is a
	 *         SettingsInteger, the value will be an Integer
	 */
	public Object getValue()
	{
		return myValue;
	}

}
