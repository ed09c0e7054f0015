/*
 * Collects the outcome of a cloud-disk listing: a result code, a message and a total count, all
 * kept as strings, plus a list of DirectoryInfo entries.
 */
package com.calnolor.jttxl.ui.im.cloudmodel.response;

import java.util.List;

public class DiskResult {

    /**
     * 将目录追加到当前列表
     */
    public void addDirectories(List<DirectoryInfo> directories) {
        // directories starts as null, so setDirectories must be called first. addAll then appends
        // into the same list object the caller supplied, and a null argument throws
        // NullPointerException.
        this.directories.addAll(directories);
    }

    /**
     * 文件目录
     */
    private List<DirectoryInfo> directories;
    private String resultCode;
    private String resultMessage;
    private String totalCount;

    public List<DirectoryInfo>  getDirectories() {
        return directories;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    public void setResultMessage(String resultMessage) {
        this.resultMessage = resultMessage;
    }

    public void setDirectories(List<DirectoryInfo> directories) {
        this.directories = directories;
    }

    public void setTotalCount(String totalCount) {
        this.totalCount = totalCount;
    }
}
