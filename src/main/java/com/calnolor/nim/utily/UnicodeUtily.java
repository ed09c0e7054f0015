package com.calnolor.nim.utily;

/**
 * Message bodies travel with every non-ASCII char written as a Java-style "\\uXXXX" escape.
 */
public class UnicodeUtily {

	/** Escapes every char above 0x7f (emoji surrogate pairs become two escapes). */
	public static String encode(String text) {
		if (text == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c > 0x7f) {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/** Turns "\\uXXXX" escapes back into chars; anything else is kept as it is. */
	public static String decode(char[] in) {
		StringBuilder sb = new StringBuilder(in.length);
		int i = 0;
		while (i < in.length) {
			// The check i + 5 < length makes sure all six chars of the escape are present.
			if (in[i] == '\\' && i + 5 < in.length && in[i + 1] == 'u' && isHex(in, i + 2, 4)) {
				// The two escaped halves of a surrogate pair are appended one after the other and
				// form the emoji again.
				sb.append((char) Integer.parseInt(new String(in, i + 2, 4), 16));
				i += 6;
			} else {
				sb.append(in[i]);
				i++;
			}
		}
		return sb.toString();
	}

	private static boolean isHex(char[] in, int start, int count) {
		if (start + count > in.length) {
			return false;
		}
		for (int i = start; i < start + count; i++) {
			if (Character.digit(in[i], 16) < 0) {
				return false;
			}
		}
		return true;
	}
}
