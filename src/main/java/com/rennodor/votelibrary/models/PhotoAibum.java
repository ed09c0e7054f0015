package com.rennodor.votelibrary.models;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册：名称、照片数、封面和其中的照片
 */
public class PhotoAibum {
    private String name; //相册名称
    private String count; //照片数
    private String path; //封面路径
    /**
     * An int id, not a Bitmap; 0 until set.
     */
    private int bitmap; //封面图片id
    /**
     * Created once and never replaced. getBitList returns this live list, so callers add photos
     * through it.
     */
    private List<PhotoItem> bitList = new ArrayList<PhotoItem>(); //相册中的照片

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getBitmap() {
        return bitmap;
    }

    public void setBitmap(int bitmap) {
        this.bitmap = bitmap;
    }

    public List<PhotoItem> getBitList() {
        return bitList;
    }
}
