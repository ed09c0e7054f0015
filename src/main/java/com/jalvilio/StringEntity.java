package com.jalvilio;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

/**
 * 文本请求体/应答体
 */
public class StringEntity implements EntityContent {

	protected final byte[] content;
	private String contentType = "text/plain";

	public StringEntity(String text, String charset) throws UnsupportedEncodingException {
		this.content = text.getBytes(charset == null ? "ISO-8859-1" : charset);
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	private static ContainerInfo header(final String name, final String value) {
		return new ContainerInfo() {
			@Override
			public String getName() {
				return name;
			}

			@Override
			public String getPath() {
				return value;
			}

			@Override
			public Section[] getSections() {
				return new Section[0];
			}
		};
	}

	@Override
	public InputStream getContent() {
		return new ByteArrayInputStream(content);
	}

	@Override
	public void writeTo(OutputStream out) throws IOException {
		out.write(content);
		out.flush();
	}

	@Override
	public boolean isStreaming() {
		return false;
	}

	@Override
	public ContainerInfo getContentType() {
		return header("Content-Type", contentType);
	}

	@Override
	public ContainerInfo getContentEncoding() {
		return null;
	}

	@Override
	public long getContentLength() {
		return content.length;
	}

	@Override
	public boolean isChunked() {
		return false;
	}

	@Override
	public boolean isRepeatable() {
		return true;
	}

	@Override
	public void consumeContent() throws IOException {
	}
}
