package com.rennodor.utils;

import java.io.Serializable;
import java.io.Writer;

/**
 * {@link java.io.StringWriter} 的替代类，因为
 * {@link java.io.StringWriter} 使用 {@link StringBuffer}，而此类使用 {@link StringBuilder}
 *
 */
public class StringBuilderWriter extends Writer implements Serializable {

       /** The serial version id */
       private static final long serialVersionUID = -146927496096066153L;

       /**
        * The underlying builder
        */
       private final StringBuilder builder;

       /**
        * Constructs a new {@code StringBuilderWriter} with a default capacity.
        */
       public StringBuilderWriter() {
              // Not synchronized; use from one thread at a time.
              this.builder = new StringBuilder();
       }

       @Override
       public Writer append(final char value) {
              builder.append(value);
              return this;
       }

       @Override
       public Writer append(final CharSequence value) {
              builder.append(value);
              return this;
       }

       @Override
       public Writer append(final CharSequence value, final int start, final int end) {
              // Follows CharSequence append rules: start and end are indices, not a start and a
              // length.
              builder.append(value, start, end);
              return this;
       }

       /**
        * Closing has no effect; the builder stays usable.
        * 
        * @see java.io.Writer#close()
        */
       @Override
       public void close() {
              // no-op
       }

       /**
        * Nothing is buffered beyond the builder, so flushing has nothing to do.
        */
       @Override
       public void flush() {
       }

       @Override
       public void write(final String value) {
              // Null strings are skipped here, unlike append, where StringBuilder appends "null".
              if (value != null) {
                     builder.append(value);
              }
       }

       @Override
       public void write(final char[] value, final int offset, final int length) {
              if (value != null) {
                     // Here offset and length give a start and a count, unlike the append overload
                     // above.
                     builder.append(value, offset, length);
              }
       }

       @Override
       public String toString() {
              // Returns everything written so far; writing may continue after this call.
              return builder.toString();
       }

}
