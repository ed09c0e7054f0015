/*
 * Holds the reply to an upload request: request id, enterprise id, user id, an int result code, a
 * file id and a failure description. Result is a primitive int, so it reads 0 when a reply leaves
 * it out, while FileId and FailDesc stay null unless set.
 */
package com.rennodor.anhui.huiyilibrary.model.to.response;

public class UploadVocfileResp {
    private String FId;
    private String Ent_Id;
    private String UserId;
    private int Result;
    private String FileId;
    private String FailDesc;

    public String getFId() {
        return FId;
    }

    public void setFId(String FId) {
        this.FId = FId;
    }

    public String getEnt_Id() {
        return Ent_Id;
    }

    public void setEnt_Id(String ent_Id) {
        Ent_Id = ent_Id;
    }

    public String getUserId() {
        return UserId;
    }

    public void setUserId(String userId) {
        UserId = userId;
    }

    public int getResult() {
        return Result;
    }

    public void setResult(int result) {
        Result = result;
    }

    public String getFileId() {
        return FileId;
    }

    public void setFileId(String fileId) {
        FileId = fileId;
    }

    public String getFailDesc() {
        return FailDesc;
    }

    public void setFailDesc(String failDesc) {
        FailDesc = failDesc;
    }
}
