package com.calnolor.jttxl.ui.im.workplatform.dao;

import java.io.Serializable;

/**
 * 已缓存的启动图：本地路径和图片地址（地址作为判断是否需要重新下载的 key）
 */
public class SplashPic implements Serializable {

    /**
     * Fixed so cached instances stay readable after compatible changes to this class.
     */
    private static final long serialVersionUID = 1L;

    private String path;
    private String key;

    public SplashPic(String path, String url) {
        this.path = path;
        this.key = url;
    }

    public String getPath() {
        return path;
    }

    public String getKey() {
        return key;
    }
}
