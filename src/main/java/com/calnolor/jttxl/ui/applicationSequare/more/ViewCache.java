/*
 * Declares an empty class with no fields or methods.
 */
package com.calnolor.jttxl.ui.applicationSequare.more;

public class ViewCache {
}
