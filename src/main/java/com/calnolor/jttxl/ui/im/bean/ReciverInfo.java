/*
 * Holds one recipient's account, name, photo URL, read flag, reply text, reply phone number and
 * time as plain strings, with no parsing or checks, so each value keeps whatever form the code
 * that fills it supplies.
 */
package com.calnolor.jttxl.ui.im.bean;

public class ReciverInfo
{
    
    private String replyTelNum;
    
    public String getReplyTelNum()
    {
        return replyTelNum;
    }
    
    public void setReplyTelNum(String replyTelNum)
    {
        this.replyTelNum = replyTelNum;
    }
    
    /**
     * Every field starts null, and each getter returns null until the matching setter has run.
     */
    private String mTime;
    
    private String mReplyContent;
    
    public String getmReplyContent()
    {
        return mReplyContent;
    }
    
    public void setmReplyContent(String mReplyContent)
    {
        this.mReplyContent = mReplyContent;
    }
    
    private String mReciverPhotoUrl;
    
    private String mReciverAccount;
    
    private String mReciverName;
    
    private String mReadOrNot;
    
    public String getmReciverPhotoUrl()
    {
        return mReciverPhotoUrl;
    }
    
    public void setmReciverPhotoUrl(String mReciverPhotoUrl)
    {
        this.mReciverPhotoUrl = mReciverPhotoUrl;
    }
    
    public String getmReciverAccount()
    {
        return mReciverAccount;
    }
    
    public void setmReciverAccount(String mReciverAccount)
    {
        this.mReciverAccount = mReciverAccount;
    }
    
    public String getmReciverName()
    {
        return mReciverName;
    }
    
    public void setmReciverName(String mReciverName)
    {
        this.mReciverName = mReciverName;
    }
    
    public String getmReadOrNot()
    {
        return mReadOrNot;
    }
    
    public void setmReadOrNot(String mReadOrNot)
    {
        this.mReadOrNot = mReadOrNot;
    }
    
    public String getmTime()
    {
        return mTime;
    }
    
    public void setmTime(String mTime)
    {
        this.mTime = mTime;
    }
}
