/*
 * Declares a class with no fields or methods.
 */
package com.calnolor.jttxl.util;

public class GetTimeUtil {
}
