/*
 * Declares an empty class with no fields or methods yet.
 */
package com.calnolor.jttxl.util;

public class TouxiangUtils {
}
