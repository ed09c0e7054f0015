package com.calnolor.jttxl.ui.im.selectImage.entities;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册：名称、照片数、封面路径和其中的照片
 */
public class PhotoAibum {

    /** 相册名称 */
    private String name;

    /** 照片数 */
    private int count;

    /** 封面（第一张照片）路径 */
    private String path;

    /** 相册中的照片 */
    private List<PhotoItem> bitList = new ArrayList<PhotoItem>();

    public String getName() {
        return name;
    }

    /**
     * count is stored on its own and is not derived from the size of bitList.
     */
    public int getCount() {
        return count;
    }

    public String getPath() {
        return path;
    }

    /**
     * Returns the list itself, so changes through it change the album.
     */
    public List<PhotoItem> getBitList() {
        return bitList;
    }
}
