package com.calnolor.jttxl.ui.im.cloudmodel.model;

/**
 * Holds no members.
 */
public class HttpRequestService {

}
