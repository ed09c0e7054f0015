/*
 * Holds one value with value-based equality. Two tuples are equal when their values are equal or
 * both null, and the hash is the value's hash, or 0 for null.
 */
package com.rennodor.utils;

/**
 * A tuple type that holds exactly 1 data element.
 *
 */
public class Tuple1<T> {
       public final T data;

       Tuple1(T t1) {
              data = t1;
       }

       @Override
       public boolean equals(Object o) {
              if (this == o)
                     return true;
              // Comparing getClass() means an instance of a subclass is never equal to a plain
              // Tuple1.
              if (o == null || getClass() != o.getClass())
                     return false;

              Tuple1 that = (Tuple1) o;

              return data != null ? data.equals(that.data) : that.data == null;

       }

       @Override
       public int hashCode() {
              int result = (data != null ? data.hashCode() : 0);
              return result;
       }
}
