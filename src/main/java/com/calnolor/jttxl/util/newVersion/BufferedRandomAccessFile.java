package com.calnolor.jttxl.util.newVersion;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 带写缓冲的 RandomAccessFile：小块写入先攒在缓冲区，满了（或 seek、close 时）才写盘
 */
public class BufferedRandomAccessFile extends RandomAccessFile {

	private static final int BUFFER_SIZE = 64 * 1024;

	private final byte[] buffer = new byte[BUFFER_SIZE];
	private int count;

	public BufferedRandomAccessFile(File file, String mode) throws FileNotFoundException {
		super(file, mode);
	}

	public BufferedRandomAccessFile(String name, String mode) throws FileNotFoundException {
		super(name, mode);
	}

	private void flushBuffer() throws IOException {
		if (count > 0) {
			super.write(buffer, 0, count);
			count = 0;
		}
	}

	@Override
	public void write(int b) throws IOException {
		// Flushes only when full, so at most 64 KiB is ever pending.
		if (count >= BUFFER_SIZE) {
			flushBuffer();
		}
		buffer[count++] = (byte) b;
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		// Writes of 64 KiB or more go straight to the file, after the pending bytes, so byte order
		// is kept.
		if (len >= BUFFER_SIZE) {
			flushBuffer();
			super.write(b, off, len);
			return;
		}
		// Flush first if the chunk does not fit in the space left, e.g. count 60000 plus len 8000
		// exceeds 65536.
		if (len > BUFFER_SIZE - count) {
			flushBuffer();
		}
		System.arraycopy(b, off, buffer, count, len);
		count += len;
	}

	@Override
	public void write(byte[] b) throws IOException {
		write(b, 0, b.length);
	}

	@Override
	public void seek(long pos) throws IOException {
		// Pending bytes must land at the old position before the pointer moves.
		flushBuffer();
		super.seek(pos);
	}

	@Override
	public long getFilePointer() throws IOException {
		// Pending bytes are not yet in the file, so the logical position is the file pointer plus
		// count.
		return super.getFilePointer() + count;
	}

	@Override
	public long length() throws IOException {
		// Pending bytes may reach past the current end of the file.
		return Math.max(super.length(), getFilePointer());
	}

	@Override
	public void close() throws IOException {
		flushBuffer();
		super.close();
	}
}
