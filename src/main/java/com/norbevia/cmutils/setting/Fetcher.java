package com.norbevia.cmutils.setting;

/**
 * A null value means no setting was found, so the next fetcher is tried.
 */
public interface Fetcher
{
	/**
	 * @return the current setting for this Fetcher. Null if no setting was
	 *         obtained
	 */
	public Object getValue();

}
