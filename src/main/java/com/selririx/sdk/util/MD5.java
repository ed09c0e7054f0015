/*
 * Declares an MD5 class that has no members.
 */
package com.selririx.sdk.util;

public class MD5 {
}
