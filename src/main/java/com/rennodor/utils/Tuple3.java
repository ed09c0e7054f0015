/*
 * Holds three values with null-tolerant, field-by-field equality and an order-sensitive combined
 * hash.
 */
package com.rennodor.utils;

/**
 * A tuple type that holds exactly 3 data elements.
 *
 */
public class Tuple3<T1, T2, T3> {
       public final T1 data1;
       public final T2 data2;
       public final T3 data3;

       Tuple3(T1 t1, T2 t2, T3 t3) {
              data1 = t1;
              data2 = t2;
              data3 = t3;
       }

       @Override
       public boolean equals(Object o) {
              if (this == o)
                     return true;
              // Requires the exact same class, so a subclass instance never equals a Tuple3.
              if (o == null || getClass() != o.getClass())
                     return false;

              Tuple3 that = (Tuple3) o;

              return (data1 != null ? data1.equals(that.data1) : that.data1 == null)
                     && (data2 != null ? data2.equals(that.data2) : that.data2 == null)
                     && (data3 != null ? data3.equals(that.data3) : that.data3 == null);

       }

       @Override
       public int hashCode() {
              int result = (data1 != null ? data1.hashCode() : 0);
              result = 31 * result + (data2 != null ? data2.hashCode() : 0);
              // For field hashes 1, 2 and 3 the result is (31*1 + 2)*31 + 3 = 1026. Swapping
              // fields changes it, and large values wrap in int arithmetic.
              result = 31 * result + (data3 != null ? data3.hashCode() : 0);
              return result;
       }
}
