/*
 * Declares a MimeTypeUtil class that has no members.
 */
package com.selririx.sdk.util;

public class MimeTypeUtil {
}
