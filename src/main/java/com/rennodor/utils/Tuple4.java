/*
 * Holds four values with null-tolerant, field-by-field equality and an order-sensitive combined
 * hash. The constructor is package-private, so tuples are created only within this package.
 */
package com.rennodor.utils;

/**
 * A tuple type that holds exactly 4 data elements.
 *
 */
public class Tuple4<T1, T2, T3, T4> {
       public final T1 data1;
       public final T2 data2;
       public final T3 data3;
       public final T4 data4;

       Tuple4(T1 t1, T2 t2, T3 t3, T4 t4) {
              data1 = t1;
              data2 = t2;
              data3 = t3;
              data4 = t4;
       }

       @Override
       public boolean equals(Object o) {
              if (this == o)
                     return true;
              // Requires the exact same class, so a subclass instance never equals a Tuple4.
              if (o == null || getClass() != o.getClass())
                     return false;

              Tuple4 that = (Tuple4) o;

              // Each field compares with equals when non-null; a null field matches only another
              // null.
              return (data1 != null ? data1.equals(that.data1) : that.data1 == null)
                     && (data2 != null ? data2.equals(that.data2) : that.data2 == null)
                     && (data3 != null ? data3.equals(that.data3) : that.data3 == null)
                     && (data4 != null ? data4.equals(that.data4) : that.data4 == null);

       }

       @Override
       public int hashCode() {
              int result = (data1 != null ? data1.hashCode() : 0);
              result = 31 * result + (data2 != null ? data2.hashCode() : 0);
              result = 31 * result + (data3 != null ? data3.hashCode() : 0);
              // For field hashes 1, 2, 3 and 4 this gives 1026*31 + 4 = 31810. Large values wrap
              // silently in int arithmetic.
              result = 31 * result + (data4 != null ? data4.hashCode() : 0);
              return result;
       }
}
