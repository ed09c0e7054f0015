/*
 * Declares a response class with no fields or methods, so instances carry no data.
 */
package com.calnolor.jttxl.ui.im.cloudmodel.response;

public class ContentInfoRes {

}
