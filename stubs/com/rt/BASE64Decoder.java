package com.rt;

import android.util.Base64;

import java.io.IOException;

/**
 * Stand-in for the com.rt Base64 decoder jar, which no registry serves: hands on to
 * android.util.Base64 (line breaks and other whitespace in the input are skipped).
 */
public class BASE64Decoder {

	public byte[] decodeBuffer(String text) throws IOException {
		try {
			return Base64.decode(text, Base64.DEFAULT);
		} catch (IllegalArgumentException e) {
			throw new IOException("bad base64: " + e.getMessage(), e);
		}
	}
}
