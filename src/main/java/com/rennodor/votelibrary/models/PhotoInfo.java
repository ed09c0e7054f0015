package com.rennodor.votelibrary.models;

/**
 * 上传选项图片后服务器返回的一项
 */
public class PhotoInfo {
    private String fileName; //文件名
    /**
     * Path on the server, unlike OptionInfo.paths, which is a local path.
     */
    private String filePath; //服务器上的路径

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
}
