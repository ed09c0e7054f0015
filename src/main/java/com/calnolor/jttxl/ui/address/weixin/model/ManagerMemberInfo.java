package com.calnolor.jttxl.ui.address.weixin.model;

import java.io.Serializable;

/**
 * 客户经理选择的人员，随选择结果（Serializable）返回给调用方。
 * 同一人员（id 相同）视为同一条，便于从已选列表中移除。
 */
public class ManagerMemberInfo implements Serializable {
    /**
     * Fixed so selections serialized by one build still deserialize after compatible field
     * changes; changing the value makes earlier serialized selections unreadable.
     */
    private static final long serialVersionUID = 1L;
    private String id;
    private String memerName;
    private String parName;
    private String duty;
    private String email;
    private String jobNum;
    private String telNum;
    private long sort;
    private String avatar;
    /** reserveField1 */
    private String keyUserFlag;
    /** reserveField2 */
    private String provinceFlag;
    /** reserveField3 */
    private String monthFirstFlag;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMemerName() {
        return memerName;
    }

    public void setMemerName(String memerName) {
        this.memerName = memerName;
    }

    public String getParName() {
        return parName;
    }

    public void setParName(String parName) {
        this.parName = parName;
    }

    public String getDuty() {
        return duty;
    }

    public void setDuty(String duty) {
        this.duty = duty;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getJobNum() {
        return jobNum;
    }

    public void setJobNum(String jobNum) {
        this.jobNum = jobNum;
    }

    public String getTelNum() {
        return telNum;
    }

    public void setTelNum(String telNum) {
        this.telNum = telNum;
    }

    public long getSort() {
        return sort;
    }

    public void setSort(long sort) {
        this.sort = sort;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getKeyUserFlag() {
        return keyUserFlag;
    }

    public void setKeyUserFlag(String keyUserFlag) {
        this.keyUserFlag = keyUserFlag;
    }

    public String getProvinceFlag() {
        return provinceFlag;
    }

    public void setProvinceFlag(String provinceFlag) {
        this.provinceFlag = provinceFlag;
    }

    public String getMonthFirstFlag() {
        return monthFirstFlag;
    }

    public void setMonthFirstFlag(String monthFirstFlag) {
        this.monthFirstFlag = monthFirstFlag;
    }

    /**
     * Identity is the id alone: entries with the same id but different names or flags are equal,
     * so contains and remove on a selection list match by id. Two entries with null ids are also
     * equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ManagerMemberInfo)) {
            return false;
        }
        String otherId = ((ManagerMemberInfo) o).id;
        return id == null ? otherId == null : id.equals(otherId);
    }

    /**
     * Kept consistent with equals: a null id hashes to 0, otherwise the id's own hash, so entries
     * behave correctly as HashSet members or HashMap keys.
     */
    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }
}
