/*
 * An empty public class with no fields or methods.
 */
package com.calnolor.jttxl.ui.voip.model;

public class CallSrcType {
}
