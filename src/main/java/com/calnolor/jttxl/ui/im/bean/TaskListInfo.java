/*
 * Holds one task list entry as plain mutable fields: ints for the two ids and strings for
 * everything else. It implements Serializable, so Java serialization writes every field as it
 * stands.
 */
package com.calnolor.jttxl.ui.im.bean;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the JVM derives one from the shape of the class; adding,
 * removing or retyping a field changes it, and copies serialized before the change then fail to
 * read with InvalidClassException.
 */
public class TaskListInfo implements Serializable
{
    
    /**
     * mId and mTaskId are ints that start at 0, so an id of 0 cannot be told apart from an id that
     * was never set; every String field starts null.
     */
    private int mId;
    
    public int getmId()
    {
        return mId;
    }
    
    public void setmId(int mId)
    {
        this.mId = mId;
    }
    
    private String resultCode;
    
    public String getResultCode()
    {
        return resultCode;
    }
    
    public void setResultCode(String resultCode)
    {
        this.resultCode = resultCode;
    }
    
    private String misCome;
    
    public String getMisCome()
    {
        return misCome;
    }
    
    public void setMisCome(String misCome)
    {
        this.misCome = misCome;
    }
    
    private int mTaskId;
    
    public int getmTaskId()
    {
        return mTaskId;
    }
    
    public void setmTaskId(int mTaskId)
    {
        this.mTaskId = mTaskId;
    }
    
    /** <要发送消息的ID（账号）> */
    private String mSendId;
    
    /** <用户ID（登陆号码）> */
    private String mLoginNum;
    
    public String getmSendId()
    {
        return mSendId;
    }
    
    public void setmSendId(String mSendId)
    {
        this.mSendId = mSendId;
    }
    
    private String mSendName;
    
    private String mLastContent;
    
    private String mLastTime;
    
    private String mIsDel;
    
    private String mType;
    
    public String getmSendName()
    {
        return mSendName;
    }
    
    public void setmSendName(String mSendName)
    {
        this.mSendName = mSendName;
    }
    
    public String getmLastContent()
    {
        return mLastContent;
    }
    
    public void setmLastContent(String mLastContent)
    {
        this.mLastContent = mLastContent;
    }
    
    public String getmLastTime()
    {
        return mLastTime;
    }
    
    public void setmLastTime(String mLastTime)
    {
        this.mLastTime = mLastTime;
    }
    
    public String getmIsDel()
    {
        return mIsDel;
    }
    
    public void setmIsDel(String mIsDel)
    {
        this.mIsDel = mIsDel;
    }
    
    public String getmType()
    {
        return mType;
    }
    
    public void setmType(String mType)
    {
        this.mType = mType;
    }
    
    public String getmLoginNum()
    {
        return mLoginNum;
    }
    
    public void setmLoginNum(String mLoginNum)
    {
        this.mLoginNum = mLoginNum;
    }
    
}
