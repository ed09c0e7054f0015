package com.calnolor.jttxl.ui.im.workplatform.model;

/**
 * 应用中心的分类（接口 1908 的 labelInfoList 一项）
 */
public class LabelInfoDTO {
    /**
     * An int, so an unset id reads as 0, not null.
     */
    private int labelId;
    private String labelIdName;

    public int getLabelId() { return labelId; }

    public void setLabelId(int labelId) { this.labelId = labelId; }

    public String getLabelIdName() { return labelIdName; }

    public void setLabelIdName(String labelIdName) { this.labelIdName = labelIdName; }
}
