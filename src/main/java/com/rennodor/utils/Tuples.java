/*
 * Static factories, overloaded by arity from one to five, that build the matching tuple type with
 * its type arguments inferred from the call. Callers can then write Tuples.of(a, b) without naming
 * the generic types.
 */
package com.rennodor.utils;

public class Tuples {


    public static <T1> Tuple1<T1> of(T1 value1) {
        return new Tuple1<>(value1);
    }

    public static <T1, T2> Tuple2<T1, T2> of(T1 value1, T2 value2) {
        return new Tuple2<>(value1, value2);
    }

    public static <T1, T2, T3> Tuple3<T1, T2, T3> of(T1 value1, T2 value2, T3 value3) {
        return new Tuple3<>(value1, value2, value3);
    }

    public static <T1, T2, T3, T4> Tuple4<T1, T2, T3, T4> of(T1 value1, T2 value2, T3 value3, T4 value4) {
        return new Tuple4<>(value1, value2, value3, value4);
    }

    /**
     * Outside its own package, this is how a Tuple5 gets built, because that constructor is
     * package-private.
     */
    public static <T1, T2, T3, T4, T5> Tuple5<T1, T2, T3, T4, T5> of(T1 value1, T2 value2, T3 value3, T4 value4, T5 value5) {
        return new Tuple5<>(value1, value2, value3, value4, value5);
    }

}
