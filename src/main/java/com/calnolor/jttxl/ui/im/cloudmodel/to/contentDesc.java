/*
 * Declares an empty class with no fields or methods.
 */
package com.calnolor.jttxl.ui.im.cloudmodel.to;

public class contentDesc {

}
