/*
 * Request body for recording control on conference ConfId. It carries FId, the manager password
 * MgrPwd and an int RecordFlag.
 */
package com.rennodor.anhui.huiyilibrary.model.to.request;

public class RecordReq {

    private String FId;

    private String ConfId;

    private String MgrPwd;

    /**
     * 录音控制
     */
    private int RecordFlag;


    public String getMgrPwd() {
        return MgrPwd;
    }

    public void setMgrPwd(String mgrPwd) {
        MgrPwd = mgrPwd;
    }

    public String getFId() {
        return FId;
    }

    public void setFId(String FId) {
        this.FId = FId;
    }

    public String getConfId() {
        return ConfId;
    }

    public void setConfId(String ConfId) {
        this.ConfId = ConfId;
    }

    public int getRecordFlag() {
        return RecordFlag;
    }

    public void setRecordFlag(int RecordFlag) {
        this.RecordFlag = RecordFlag;
    }

}
