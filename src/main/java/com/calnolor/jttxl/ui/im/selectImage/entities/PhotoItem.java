package com.calnolor.jttxl.ui.im.selectImage.entities;

/**
 * 相册中的一张照片及其选中状态
 */
public class PhotoItem {

    /** 图片路径 */
    private String path;

    /** 是否选中 */
    private boolean select;

    public String getPath() {
        return path;
    }

    /**
     * A new item starts unselected, since select defaults to false.
     */
    public boolean isSelect() {
        return select;
    }
}
