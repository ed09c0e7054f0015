/*
 * Declares a request class with no fields or methods, so instances carry no data.
 */
package com.calnolor.jttxl.ui.im.cloudmodel.request;

public class ContentInfoReq {

}
