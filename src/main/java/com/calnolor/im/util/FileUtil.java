/*
 * Declares an empty class with no fields or methods.
 */
package com.calnolor.im.util;

public class FileUtil {
}
