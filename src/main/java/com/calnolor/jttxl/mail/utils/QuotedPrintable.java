package com.calnolor.jttxl.mail.utils;

import android.util.Log;

import java.io.UnsupportedEncodingException;

public class QuotedPrintable {

	// return true if c is a hex digit (0-9A-F, upper case only)
	private static boolean isHexDigit(byte c) {
		// Lower-case hex is rejected, so "=4a" is kept as literal text.
		return (c >= '0' && c <= '9') || (c >= 'A' && c <= 'F');
	}

	// return the value of the hex digit c
	private static byte hexValue(byte c) {
		// Note that Character.digit works nicely for 0-9a-fA-F and returns -1
		// in all other cases.
		return (byte) Character.digit((char) c, 16);
	}

	// Decodes the buffer in place and returns the number of decoded bytes.
	static public int decodeInPlace(byte[] in) {
		// out never passes i, so writing back into the same array never overwrites bytes not yet
		// read. For example, "=41" (3 bytes) becomes 1 byte. Bytes past the returned count are
		// left stale.
		int out = 0;
        int i = 0;
		for (int n = in.length; i < n; ++i) {
			byte c = in[i];
			// An '=' in the last two bytes, or one before an invalid pair, is kept as a literal
			// character.
			if (c != '=' || n - i <= 2)
				;// ok
			else if (in[i + 1] == '\r' && in[i + 2] == '\n') {
				// Soft line break
				i += 2;
				continue;
			} else if (isHexDigit(in[i + 1]) && isHexDigit(in[i + 2])) {
				// Escape sequence =XX
				in[out++] = (byte) (hexValue(in[i + 1]) * 16 + hexValue(in[i + 2]));
				i += 2;
				continue;
			} else
				Log.e("DEBUG", "decode: Invalid sequence = "
						+ (int) in[i + 1] + (int) in[i + 2]);

			// Printable chars
			if ((c >= ' ' && c <= 127) || c == '\t' || c == '\r' || c == '\n')
				in[out++] = c;
		}

		return out;
	}

	private static int break1 = 0;

	/**
	 * Overwrites the caller's array. An unknown charset falls back to the platform default.
	 */
	public static String decode(byte[] in, String charSet) {
		int count = decodeInPlace(in);
		String encoding = charSet;
		String ret = null;

		try {
			ret = new String(in, 0, count, encoding);
		} catch (UnsupportedEncodingException e) {
			ret = new String(in, 0, count);
		}
		return ret;
	}

}
