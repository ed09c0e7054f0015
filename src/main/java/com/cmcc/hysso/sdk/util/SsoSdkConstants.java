/*
 * Declares an interface with no members, holding no constants or methods.
 */
package com.cmcc.hysso.sdk.util;

public interface SsoSdkConstants {
}
