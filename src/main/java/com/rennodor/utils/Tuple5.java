/*
 * Holds five values of possibly different types in public final fields and gives the tuple value
 * semantics. Two tuples are equal only when their runtime classes match and each position is equal
 * or null in both. hashCode folds the five positions with multiplier 31, so equal tuples hash
 * alike.
 */
package com.rennodor.utils;

public class Tuple5<T1, T2, T3, T4, T5> {
    public final T1 data1;
    public final T2 data2;
    public final T3 data3;
    public final T4 data4;
    public final T5 data5;

    /**
     * Package-private, so code outside this package builds instances through the Tuples.of
     * factory.
     */
    Tuple5(T1 value1, T2 value2, T3 value3, T4 value4, T5 value5) {
        this.data1 = value1;
        this.data2 = value2;
        this.data3 = value3;
        this.data4 = value4;
        this.data5 = value5;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Tuple5 tuple5 = (Tuple5) o;

        if (data1 != null ? !data1.equals(tuple5.data1) : tuple5.data1 != null) return false;
        if (data2 != null ? !data2.equals(tuple5.data2) : tuple5.data2 != null) return false;
        if (data3 != null ? !data3.equals(tuple5.data3) : tuple5.data3 != null) return false;
        if (data4 != null ? !data4.equals(tuple5.data4) : tuple5.data4 != null) return false;
        return data5 != null ? data5.equals(tuple5.data5) : tuple5.data5 == null;

    }

    @Override
    public int hashCode() {
        // A null position contributes 0, so a tuple of five nulls hashes to 0 and equals any other
        // all-null Tuple5.
        int result = data1 != null ? data1.hashCode() : 0;
        result = 31 * result + (data2 != null ? data2.hashCode() : 0);
        result = 31 * result + (data3 != null ? data3.hashCode() : 0);
        result = 31 * result + (data4 != null ? data4.hashCode() : 0);
        result = 31 * result + (data5 != null ? data5.hashCode() : 0);
        return result;
    }
}
