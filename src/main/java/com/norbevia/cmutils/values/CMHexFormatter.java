/*
 * Renders binary data, such as message digests, as hexadecimal text.
 */
package com.norbevia.cmutils.values;

import java.util.HexFormat;

public class CMHexFormatter {

	/**
	 * Two lowercase hex digits per byte, in order, so {0x0f, (byte) 0xa0} gives "0fa0".
	 */
	public static String translate(byte[] bytes) {
		return HexFormat.of().formatHex(bytes);
	}
}
