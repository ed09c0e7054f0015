/*
 * Empty public class with no fields or methods.
 */
package com.calnolor.jttxl.ui.setting;

public class AccessTokenKeeper {
}
