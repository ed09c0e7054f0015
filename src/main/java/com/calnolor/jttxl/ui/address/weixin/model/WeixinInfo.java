package com.calnolor.jttxl.ui.address.weixin.model;

import java.io.Serializable;

/**
 * 通讯录条目：人员（member_info）或组织（enterprise_info），列与 DatabaseWeixin 的表一致。
 * type 0 为组织，1 为人员，8 为搜索结果的分组标题。
 */
public class WeixinInfo implements Serializable {
    /**
     * Fixed version id so serialized entries still deserialize after compatible field changes.
     * Every field is also copied one by one in PbWeixinInfo; a field added here but not there is
     * lost when the entry goes through PbWeixinInfo.
     */
    private static final long serialVersionUID = 1L;
    /** 人员或组织ID */
    private String id;
    /** 所属组织ID */
    private String orgNum;
    /** 部门名称 */
    private String partName;
    /** 部门全称 */
    private String partFullName;
    /** 手机号 */
    private String telNum;
    /** 姓名（组织时为组织名称） */
    private String memberName;
    /** 短号 */
    private String shortNum;
    /** 全拼 */
    private String spell;
    /** 首字母 */
    private String firstSpell;
    /** 激活状态 */
    private String activation;
    /** 职务 */
    private String duty;
    /** 性别 */
    private String sex;
    /** 邮箱 */
    private String email;
    /** 工号 */
    private String jobNum;
    /** 头像 */
    private String avatar;
    /** 集团 */
    private String clique;
    /** 排序 */
    private long sort;
    /** 预留字段1 */
    private String reserveField1;
    /** 预留字段2 */
    private String reserveField2;
    /** 预留字段3 */
    private String reserveField3;
    /** 预留字段4 */
    private String reserveField4;
    /** 预留字段5 */
    private String reserveField5;
    /** 预留字段6 */
    private String reserveField6;
    /** 预留字段7 */
    private String reserveField7;
    /** 预留字段8 */
    private String reserveField8;
    /** 预留字段9 */
    private String reserveField9;
    /** 预留字段10 */
    private String reserveField10;
    /** 角色权限 */
    private int roleAuth;
    /** 查看权限 */
    private int visitAuth;
    /** 企业ID */
    private String corpId;
    /** 更新时间 */
    private String actTime;
    /** 其他号码（otherTel列） */
    private String otherNum;
    /** 组织人数 */
    private String personNum;
    /** 上级ID */
    private String parentId;
    /** 0：组织 1：人员 8：搜索分组标题 */
    private int type;
    /** "1"：搜索结果中的部门 */
    private String typeDepartment;

    /**
     * The class has no equals or hashCode, so two entries with the same id are still different
     * objects for List.contains, remove and HashSet.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getOrgNum() {
        return orgNum;
    }

    public void setOrgNum(String orgNum) {
        this.orgNum = orgNum;
    }

    public String getPartName() {
        return partName;
    }

    public void setPartName(String partName) {
        this.partName = partName;
    }

    public String getPartFullName() {
        return partFullName;
    }

    public void setPartFullName(String partFullName) {
        this.partFullName = partFullName;
    }

    public String getTelNum() {
        return telNum;
    }

    public void setTelNum(String telNum) {
        this.telNum = telNum;
    }

    public String getMemberName() {
        return memberName;
    }

    public void setMemberName(String memberName) {
        this.memberName = memberName;
    }

    public String getShortNum() {
        return shortNum;
    }

    public void setShortNum(String shortNum) {
        this.shortNum = shortNum;
    }

    public String getSpell() {
        return spell;
    }

    public void setSpell(String spell) {
        this.spell = spell;
    }

    public String getFirstSpell() {
        return firstSpell;
    }

    public void setFirstSpell(String firstSpell) {
        this.firstSpell = firstSpell;
    }

    public String getActivation() {
        return activation;
    }

    public void setActivation(String activation) {
        this.activation = activation;
    }

    public String getDuty() {
        return duty;
    }

    public void setDuty(String duty) {
        this.duty = duty;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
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

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getClique() {
        return clique;
    }

    public void setClique(String clique) {
        this.clique = clique;
    }

    /**
     * sort is 0 when never set.
     */
    public long getSort() {
        return sort;
    }

    public void setSort(long sort) {
        this.sort = sort;
    }

    public String getReserveField1() {
        return reserveField1;
    }

    public void setReserveField1(String reserveField1) {
        this.reserveField1 = reserveField1;
    }

    public String getReserveField2() {
        return reserveField2;
    }

    public void setReserveField2(String reserveField2) {
        this.reserveField2 = reserveField2;
    }

    public String getReserveField3() {
        return reserveField3;
    }

    public void setReserveField3(String reserveField3) {
        this.reserveField3 = reserveField3;
    }

    public String getReserveField4() {
        return reserveField4;
    }

    public void setReserveField4(String reserveField4) {
        this.reserveField4 = reserveField4;
    }

    public String getReserveField5() {
        return reserveField5;
    }

    public void setReserveField5(String reserveField5) {
        this.reserveField5 = reserveField5;
    }

    public String getReserveField6() {
        return reserveField6;
    }

    public void setReserveField6(String reserveField6) {
        this.reserveField6 = reserveField6;
    }

    public String getReserveField7() {
        return reserveField7;
    }

    public void setReserveField7(String reserveField7) {
        this.reserveField7 = reserveField7;
    }

    public String getReserveField8() {
        return reserveField8;
    }

    public void setReserveField8(String reserveField8) {
        this.reserveField8 = reserveField8;
    }

    public String getReserveField9() {
        return reserveField9;
    }

    public void setReserveField9(String reserveField9) {
        this.reserveField9 = reserveField9;
    }

    public String getReserveField10() {
        return reserveField10;
    }

    public void setReserveField10(String reserveField10) {
        this.reserveField10 = reserveField10;
    }

    /**
     * roleAuth and visitAuth are plain ints and are 0 when never set.
     */
    public int getRoleAuth() {
        return roleAuth;
    }

    public void setRoleAuth(int roleAuth) {
        this.roleAuth = roleAuth;
    }

    public int getVisitAuth() {
        return visitAuth;
    }

    public void setVisitAuth(int visitAuth) {
        this.visitAuth = visitAuth;
    }

    public String getCorpId() {
        return corpId;
    }

    public void setCorpId(String corpId) {
        this.corpId = corpId;
    }

    public String getActTime() {
        return actTime;
    }

    public void setActTime(String actTime) {
        this.actTime = actTime;
    }

    public String getOtherNum() {
        return otherNum;
    }

    public void setOtherNum(String otherNum) {
        this.otherNum = otherNum;
    }

    /**
     * personNum is kept as text; parse it before doing arithmetic.
     */
    public String getPersonNum() {
        return personNum;
    }

    public void setPersonNum(String personNum) {
        this.personNum = personNum;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    /**
     * type defaults to 0, the organization value, so an entry built without setType reads as an
     * organization; set 1 for persons and 8 for search group headers explicitly.
     */
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * null when never set, which differs from "1" (a department in search results);
     * "1".equals(...) stays null-safe.
     */
    public String getTypeDepartment() {
        return typeDepartment;
    }

    public void setTypeDepartment(String typeDepartment) {
        this.typeDepartment = typeDepartment;
    }
}
