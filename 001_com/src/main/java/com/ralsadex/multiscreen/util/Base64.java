package com.ralsadex.multiscreen.util;

/**
 * Base64 for the remote-control XML (binary data in an attribute); android.util.Base64 does the
 * work, with its flags (2 = NO_WRAP).
 */
public class Base64 {
	public static String encodeToString(byte[] input, int flags) {
		// Flags pass through unchanged; with NO_WRAP the output has no line breaks.
		return android.util.Base64.encodeToString(input, flags);
	}

	public static byte[] decode(String str, int flags) {
		return android.util.Base64.decode(str, flags);
	}
}
