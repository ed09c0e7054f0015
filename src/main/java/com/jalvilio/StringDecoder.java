package com.jalvilio;

import android.util.Base64;

import java.io.IOException;

/**
 * Base64文本解码
 */
public class StringDecoder {

	public byte[] decode(String s) throws IOException {
		// Base64.decode reports bad input as IllegalArgumentException; it is rethrown as
		// IOException so callers handle a single checked type.
		try {
			return Base64.decode(s, Base64.DEFAULT);
		} catch (IllegalArgumentException e) {
			throw new IOException("bad base64: " + e.getMessage());
		}
	}
}
