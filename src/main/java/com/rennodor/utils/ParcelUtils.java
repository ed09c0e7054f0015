/*
 * Writes Booleans and maps to a Parcel and reads them back. Each map is stored as an int size, or
 * -1 for a null map, followed by its keys and values in alternating order. A read method consumes
 * exactly what its matching write produced, so reads must run in the same order as the writes.
 * When dest is null a write does nothing, and when the parcel is null a read returns false or null
 * without consuming anything.
 */
package com.rennodor.utils;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;

/**
 * {@link Parcel} 序列化传递小工具
 */
public class ParcelUtils {

       private ParcelUtils() {
       }

       /**
        * Marks a null map. Map sizes are never negative, so -1 cannot clash with a real size, and
        * an empty map (size 0) reads back as an empty HashMap rather than null.
        */
       private static final int FLAG_NULL = -1;

       /**
        * 写 {@link Boolean}
        *
        * @param dest 传递包
        * @param val  {@link Boolean} 值
        */
       public static void writeBoolean(Parcel dest, boolean val) {
              if (dest != null) {
                     // A boolean is stored as a whole int: 1 for true and 0 for false.
                     dest.writeInt(val ? 1 : 0);
              }
       }

       /**
        * 读 {@link Boolean}
        *
        * @param parcel 传递包
        * @return Boolean
        */
       public static boolean readBoolean(Parcel parcel) {
              // Only an int equal to 1 reads as true, so 0 or any other value gives false.
              return parcel != null && parcel.readInt() == 0x1;
       }

       /**
        * For {"a"="x", "b"="y"} this writes the int 2, then "a", "x", "b", "y", following the
        * map's entry-set iteration order.
        */
       public static void writeMap(Parcel dest, Map<String, String> map) {
              if (dest != null) {
                     if (map == null) {
                            dest.writeInt(FLAG_NULL);
                            return;
                     }

                     // The size goes first so the reader knows how many key/value pairs to
                     // consume.
                     dest.writeInt(map.size());

                     for (Entry<String, String> e : map.entrySet()) {
                            dest.writeString(e.getKey());
                            dest.writeString(e.getValue());
                     }
              }
       }

       /**
        * Mirrors writeMap(Parcel, Map<String, String>) and expects the parcel to be positioned at
        * that map's size int.
        */
       public static Map<String, String> readMap(Parcel parcel) {
              if (parcel == null) {
                     return null;
              }
              int size = parcel.readInt();
              if (size == FLAG_NULL) {
                     return null;
              }

              // The stored size is used as the initial capacity. If the stream holds the same key
              // twice, the later value replaces the earlier one.
              Map<String, String> map = new HashMap<>(size);
              for (int i = 0; i < size; i++) {
                     // Java evaluates call arguments left to right, so the key string is read
                     // before the value string, matching the write order.
                     map.put(parcel.readString(), parcel.readString());
              }
              return map;
       }

       /**
        * Same layout as the String map, except each value is written with writeParcelable using
        * the given flags.
        */
       public static <V extends Parcelable> void writeMap(Parcel dest, Map<String, V> map, int flags) {
              if (dest != null) {
                     if (map == null) {
                            dest.writeInt(FLAG_NULL);
                            return;
                     }
                     dest.writeInt(map.size());
                     for (Entry<String, V> e : map.entrySet()) {
                            dest.writeString(e.getKey());
                            dest.writeParcelable(e.getValue(), flags);
                     }
              }
       }

       /**
        * The loader is passed to readParcelable to recreate each value. This pairs only with
        * writeMap(Parcel, Map<String, V>, int).
        */
       public static <V extends Parcelable> Map<String, V> readMap(Parcel parcel, ClassLoader loader) {
              if (parcel == null) {
                     return null;
              }
              int size = parcel.readInt();
              if (size == FLAG_NULL) {
                     return null;
              }

              Map<String, V> map = new HashMap<>(size);
              for (int i = 0; i < size; i++) {
                     map.put(parcel.readString(), parcel.<V> readParcelable(loader));
              }
              return map;
       }

       /**
        * Both keys and values are written with writeParcelable, key first within each pair.
        */
       public static <K extends Parcelable, V extends Parcelable> void writeParcelMap(Parcel dest, Map<K, V> map, int flags) {
              if (dest != null) {
                     if (map == null) {
                            dest.writeInt(FLAG_NULL);
                            return;
                     }
                     dest.writeInt(map.size());
                     for (Entry<K, V> e : map.entrySet()) {
                            dest.writeParcelable(e.getKey(), flags);
                            dest.writeParcelable(e.getValue(), flags);
                     }
              }
       }

       /**
        * Keys are recreated objects, so later lookups in the returned map rely on K's equals and
        * hashCode rather than identity.
        */
       public static <K extends Parcelable, V extends Parcelable> Map<K, V> readParcelMap(Parcel parcel, ClassLoader loader) {
              if (parcel == null) {
                     return null;
              }
              int size = parcel.readInt();
              if (size == FLAG_NULL) {
                     return null;
              }

              Map<K, V> map = new HashMap<>(size);
              for (int i = 0; i < size; i++) {
                     map.put(parcel.<K> readParcelable(loader), parcel.<V> readParcelable(loader));
              }
              return map;
       }
}
