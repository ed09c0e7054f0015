/*
 * Wraps one NewContentBean with a length string, as a target for Gson to fill from JSON.
 */
package com.calnolor.jttxl.model.bean;

import com.google.gson.annotations.SerializedName;

public class NewContentIDListBean {
    /**
     * Maps the JSON key "-length", which cannot be a Java identifier, onto the length field.
     */
    @SerializedName("-length")
    private String length;
    private NewContentBean newContent;

    public String getLength() {
        return length;
    }

    public void setLength(String length) {
        this.length = length;
    }

    public NewContentBean getNewContent() {
        return newContent;
    }

    public void setNewContent(NewContentBean newContent) {
        this.newContent = newContent;
    }
}
