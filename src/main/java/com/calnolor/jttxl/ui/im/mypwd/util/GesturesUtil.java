/*
 * Declares a class with no members of its own.
 */
package com.calnolor.jttxl.ui.im.mypwd.util;

public class GesturesUtil
{
}
