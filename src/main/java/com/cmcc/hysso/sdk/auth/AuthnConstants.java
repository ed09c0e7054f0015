/*
 * Public static strings used as parameter key names, plus a path prefix that ends in a query
 * parameter.
 */
package com.cmcc.hysso.sdk.auth;

public class AuthnConstants {
	public static String targetUrlKey = "targetUrl";
	public static String sourceIdKey = "sourceId";
	public static String uuidKey = "uuid";
	public static String tokenKey = "token";
	public static String blankPagePath = "/QRCode/blankPage?u=";
}
