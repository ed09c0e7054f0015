/*
 * Holds a single name field, shown by toString as UploadContentInfo{name='...'}.
 */
package com.calnolor.jttxl.util;

import com.calnolor.jttxl.NotProguard;

@NotProguard
public class UploadContentInfo {
    private String name;

    @Override
    public String toString() {
        return "UploadContentInfo{" +
                "name='" + name + '\'' +
                '}';
    }
}
