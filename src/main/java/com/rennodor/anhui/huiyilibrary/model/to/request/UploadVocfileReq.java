/*
 * Request body naming a file to upload by FileName, with the FId, Ent_Id and UserId that go with
 * it. It holds only the name string, not the file content, and every field is null until set.
 */
package com.rennodor.anhui.huiyilibrary.model.to.request;

public class UploadVocfileReq {

    private String FId;

    private String Ent_Id;

    private String UserId;

    private String FileName;

    public String getFId() {
        return FId;
    }

    public void setFId(String FId) {
        this.FId = FId;
    }

    public String getEnt_Id() {
        return Ent_Id;
    }

    public void setEnt_Id(String Ent_Id) {
        this.Ent_Id = Ent_Id;
    }

    public String getUserId() {
        return UserId;
    }

    public void setUserId(String UserId) {
        this.UserId = UserId;
    }

    public String getFileName() {
        return FileName;
    }

    public void setFileName(String FileName) {
        this.FileName = FileName;
    }

}
