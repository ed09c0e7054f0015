package com.calnolor.jttxl.ui.im.bean;

/**
 * 相册中的一个文件夹：名称、图片数和最新一张图片
 */
public class ImageBean {

    /** 文件夹名 */
    private String folderName;

    /** 图片数 */
    private int imageCounts;

    /** 最新一张图片的路径 */
    private String topImagePath;

    /**
     * A plain holder with no checks: an unset path stays null and an unset count stays 0.
     */
    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public int getImageCounts() {
        return imageCounts;
    }

    public void setImageCounts(int imageCounts) {
        this.imageCounts = imageCounts;
    }

    public String getTopImagePath() {
        return topImagePath;
    }

    public void setTopImagePath(String topImagePath) {
        this.topImagePath = topImagePath;
    }
}
