/*
 * The outer class contains only a non-static inner class, so constructing that inner class needs
 * an outer instance.
 */
package com.calnolor.jttxl.ui.im.cloudmodel.request;

public class getRecursiveDisk {

    public class GetRecursiveDiskReq {
    }

}
