/*
 * Contract for a message body: its content as a stream or written to an output stream, with type,
 * encoding, length, chunked, streaming and repeatable flags, and a way to consume it.
 */
package com.jalvilio;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract interface EntityContent
{
  public abstract InputStream getContent();

  public abstract void writeTo(OutputStream out)
    throws IOException;

  public abstract boolean isStreaming();

  public abstract ContainerInfo getContentType();

  public abstract ContainerInfo getContentEncoding();

  public abstract long getContentLength();

  public abstract boolean isChunked();

  public abstract boolean isRepeatable();

  public abstract void consumeContent()
    throws IOException;
}
