package com.jalvilio;

/**
 * 可增长的字节缓冲
 */
public final class GrowableByteArray {

	private byte[] buffer;
	private int length;

	public GrowableByteArray(int capacity) {
		// Any capacity below 16, including zero or negative, becomes 16.
		buffer = new byte[Math.max(capacity, 16)];
	}

	public void append(byte[] b, int off, int len) {
		if (length + len > buffer.length) {
			// Doubles, or grows to exactly what is needed if that is larger: 10 bytes in 16 plus
			// 40 more gives 50.
			byte[] grown = new byte[Math.max(buffer.length << 1, length + len)];
			System.arraycopy(buffer, 0, grown, 0, length);
			buffer = grown;
		}
		System.arraycopy(b, off, buffer, length, len);
		length += len;
	}

	public byte[] toByteArray() {
		byte[] result = new byte[length];
		System.arraycopy(buffer, 0, result, 0, length);
		return result;
	}
}
