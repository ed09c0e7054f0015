package com.calnolor.nim.model.emoji;

import java.io.Serializable;

/**
 * One emoji of the picker tables (Nature, Objects): its text as a Java string.
 */
public class Emojicon implements Serializable {
	private static final long serialVersionUID = 1L;

	private String emoji;

	/**
	 * Private, so instances come only from the two factories below.
	 */
	private Emojicon() {
	}

	/** An emoji of one code point; above U+FFFF the string holds a surrogate pair. */
	public static Emojicon fromCodePoint(int codePoint) {
		Emojicon emojicon = new Emojicon();
		// Character.toChars throws for an invalid code point. U+1F600 gives a string of length 2.
		emojicon.emoji = new String(Character.toChars(codePoint));
		return emojicon;
	}

	/** An emoji inside the Basic Multilingual Plane. */
	public static Emojicon fromChar(char ch) {
		Emojicon emojicon = new Emojicon();
		// A single char. Emoji above U+FFFF need fromCodePoint.
		emojicon.emoji = Character.toString(ch);
		return emojicon;
	}

	public String getEmoji() {
		return emoji;
	}
}
