/*
 * Holds two values with field-by-field equality that tolerates nulls. The hash combines the fields
 * in declaration order.
 */
package com.rennodor.utils;

/**
 * A tuple type that holds exactly 2 data elements.
 *
 */
public class Tuple2<T1, T2> {
       public final T1 data1;
       public final T2 data2;

       Tuple2(T1 t1, T2 t2) {
              data1 = t1;
              data2 = t2;
       }

       @Override
       public boolean equals(Object o) {
              if (this == o)
                     return true;
              // The exact class must match, so subclasses never compare equal.
              if (o == null || getClass() != o.getClass())
                     return false;

              Tuple2 that = (Tuple2) o;

              return (data1 != null ? data1.equals(that.data1) : that.data1 == null) && (data2 != null ? data2.equals(that.data2) : that.data2 == null);

       }

       @Override
       public int hashCode() {
              int result = (data1 != null ? data1.hashCode() : 0);
              // For example, a null data1 and a data2 hashing to 5 give 31*0 + 5 = 5.
              result = 31 * result + (data2 != null ? data2.hashCode() : 0);
              return result;
       }
}
