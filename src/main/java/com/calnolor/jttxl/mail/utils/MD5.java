/*
 * Declares a public class that has no members.
 */
package com.calnolor.jttxl.mail.utils;

public class MD5 {
}
