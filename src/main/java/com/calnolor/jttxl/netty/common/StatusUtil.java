/*
 * Declares an empty class with no fields or methods.
 */
package com.calnolor.jttxl.netty.common;

public class StatusUtil {
}
