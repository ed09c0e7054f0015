/*
 * Serializable record of one organisation's number, its parent's id and a person count, set
 * together by the constructor and changed freely through setters; nothing checks the values, so a
 * negative count or null ids are stored as given.
 */
package com.calnolor.jttxl.ui.address.weixin.model;

import java.io.Serializable;

public class OrgPersonNumInfo implements Serializable{
	private static final long serialVersionUID = 1L;
	private String orgNum; //单位编号
    
    private String parentID; //父ID

    private int personNum; //人员数量

    public OrgPersonNumInfo(String orgNum, String parentID, int personNum){
        this.orgNum = orgNum;
        this.parentID = parentID;
        this.personNum = personNum;
    }

    public String getOrgNum() {
        return orgNum;
    }

    public void setOrgNum(String orgNum) {
        this.orgNum = orgNum;
    }

    public String getParentID() {
        return parentID;
    }

    public void setParentID(String parentID) {
        this.parentID = parentID;
    }

    public int getPersonNum() {
        return personNum;
    }

    public void setPersonNum(int personNum) {
        this.personNum = personNum;
    }


}
