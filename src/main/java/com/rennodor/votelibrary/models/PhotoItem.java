package com.rennodor.votelibrary.models;

/**
 * 相册中的一张照片；按图片id从新到旧排序
 */
public class PhotoItem implements Comparable<PhotoItem> {
    private int photoID; //图片id
    private String path; //图片路径
    private int count; //在媒体库中的序号
    /**
     * Starts false; only setSelect changes it.
     */
    private boolean select; //是否选中

    public PhotoItem(int photoID, String path, int count) {
        this.photoID = photoID;
        this.path = path;
        this.count = count;
    }

    public int getPhotoID() {
        return photoID;
    }

    public String getPath() {
        return path;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    /**
     * A larger photoID sorts first, so Collections.sort gives descending ids; equal ids compare as
     * 0.
     */
    @Override
    public int compareTo(PhotoItem another) {
        return another.photoID < photoID ? -1 : (another.photoID == photoID ? 0 : 1);
    }
}
