/*
 * Stand-in for the CM server's advanced settings class, part of the host program this library
 * runs inside: a few public static settings of the kinds SettingInteger and SettingString convert.
 */
package com.norbevia.cm.server;

import com.norbevia.cmutils.values.CMInt;

public class AdvancedSettings {

	public static Integer maxConnections = 50;

	public static String cacheTimeout = "30";

	public static CMInt tempFileCacheSize = new CMInt("10 MB");

	public static String serverName = "cm-server";
}
