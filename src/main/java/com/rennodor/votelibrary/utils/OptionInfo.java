package com.rennodor.votelibrary.utils;

/**
 * 发起投票时的一个选项
 */
public class OptionInfo {
    private String message; //选项内容
    /**
     * Holds one local file path as a String. All fields stay null until set.
     */
    private String paths; //选项图片的本地路径
    private String picName; //上传用的图片名

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getPaths() {
        return paths;
    }

    public void setPaths(String paths) {
        this.paths = paths;
    }

    public String getPicName() {
        return picName;
    }

    public void setPicName(String picName) {
        this.picName = picName;
    }
}
