package com.jalvilio;

/**
 * 可增长的字符缓冲
 */
public final class TextBuilder {

	private final StringBuilder buffer;

	public TextBuilder(int capacity) {
		buffer = new StringBuilder(capacity);
	}

	public void append(String str) {
		// A null string is appended as the four characters null, as StringBuilder does.
		buffer.append(str == null ? "null" : str);
	}

	public void append(char ch) {
		buffer.append(ch);
	}

	@Override
	public String toString() {
		return buffer.toString();
	}
}
