/*
 * Models one row of a conversation list as mutable string fields plus the isAdd flag, and
 * identifies a row for equals and hashCode by listID together with loginNum. compareTo sorts rows
 * newest first by lastTime. lastTime can be either text in the pattern yy-MM-dd HH:mm:ss or a
 * count of milliseconds. When the pattern fails for either row, both times go through toMillis,
 * which tries the pattern first and Long.parseLong second. Rows whose time is missing or
 * unreadable sort after rows that have one.
 */
package com.calnolor.jttxl.ui.im.bean;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Silences the lint warning about creating SimpleDateFormat without a Locale; both formatters here
 * parse with the device default locale.
 */
@SuppressLint("SimpleDateFormat")
public class ChatListInfo implements Comparable<ChatListInfo>
{
    /** <收到的消息 是 0   发出的消息是 1> */
    private String isType;
    
    /** <阅读 是 0 未读 是 1 > */
    private String isRead;
    
    
    /**
     * isAdd is not set by the long constructor and is ignored by equals, hashCode and compareTo;
     * it starts false.
     */
    public boolean isAdd()
    {
        return isAdd;
    }
    
    public void setAdd(boolean isAdd)
    {
        this.isAdd = isAdd;
    }
    
    private String listID;
    
    private String num;
    
    private String senderId;
    
    private String senderName;
    
    private String bkField;
    
    /** <保留字段1> */
    private String reserve1;
    
    /** <保留字段2> */
    private String reserve2;
    
    /** <保留字段3> */
    private String reserve3;
    
    public String getNum()
    {
        return num;
    }
    
    public void setNum(String num)
    {
        this.num = num;
    }
    
    public String getReserve1()
    {
        return reserve1;
    }
    
    public void setReserve1(String reserve1)
    {
        this.reserve1 = reserve1;
    }
    
    public String getReserve2()
    {
        return reserve2;
    }
    
    public void setReserve2(String reserve2)
    {
        this.reserve2 = reserve2;
    }
    
    public String getReserve3()
    {
        return reserve3;
    }
    
    public void setReserve3(String reserve3)
    {
        this.reserve3 = reserve3;
    }
    
    public String getListID()
    {
        return listID;
    }
    
    public void setListID(String listID)
    {
        this.listID = listID;
    }
    
    public String getSenderId()
    {
        return senderId;
    }
    
    public void setSenderId(String senderId)
    {
        this.senderId = senderId;
    }
    
    public String getSenderName()
    {
        return senderName;
    }
    
    public void setSenderName(String senderName)
    {
        this.senderName = senderName;
    }
    
    public String getLastSenderId()
    {
        return lastSenderId;
    }
    
    public void setLastSenderId(String lastSenderId)
    {
        this.lastSenderId = lastSenderId;
    }
    
    public String getLastSenderName()
    {
        return lastSenderName;
    }
    
    public void setLastSenderName(String lastSenderName)
    {
        this.lastSenderName = lastSenderName;
    }
    
    public String getLastContent()
    {
        return lastContent;
    }
    
    public void setLastContent(String lastContent)
    {
        this.lastContent = lastContent;
    }
    
    public String getLastTime()
    {
        return lastTime;
    }
    
    public void setLastTime(String lastTime)
    {
        this.lastTime = lastTime;
    }
    
    public String getIsDel()
    {
        return isDel;
    }
    
    public void setIsDel(String isDel)
    {
        this.isDel = isDel;
    }
    
    public String getType()
    {
        return type;
    }
    
    public void setType(String type)
    {
        this.type = type;
    }
    
    public String getBkField()
    {
        return bkField;
    }
    
    public void setBkField(String bkField)
    {
        this.bkField = bkField;
    }
    
    private String lastSenderId;
    
    private String lastSenderName;
    
    private String lastContent;
    
    private String lastTime;
    
    private String isDel;
    
    private String type;
    
    /** <用户ID（登陆号码）> */
    private String loginNum;
    
    private boolean isAdd;
    
    public String getIsType()
    {
        return isType;
    }
    
    public void setIsType(String isType)
    {
        this.isType = isType;
    }
    
    public String getIsRead()
    {
        return isRead;
    }
    
    public void setIsRead(String isRead)
    {
        this.isRead = isRead;
    }

    public ChatListInfo()
    {
    }
    
    
    /**
     * Sets every field except isAdd, which stays false.
     */
    public ChatListInfo(String listID, String senderId, String senderName,
            String lastSenderId, String lastSenderName, String lastContent,
            String lastTime, String isDel, String type, String loginNum,
            String reserve1, String reserve2, String reserve3,String isType, String isRead)
    {
        super();
        this.listID = listID;
        this.senderId = senderId;
        this.senderName = senderName;
        this.lastSenderId = lastSenderId;
        this.lastSenderName = lastSenderName;
        this.lastContent = lastContent;
        this.lastTime = lastTime;
        this.isDel = isDel;
        this.type = type;
        this.loginNum = loginNum;
        this.reserve1 = reserve1;
        this.reserve2 = reserve2;
        this.reserve3 = reserve3;
        this.isType = isType;
        this.isRead = isRead;
    }
    
    public String getLoginNum()
    {
        return loginNum;
    }

    public void setLoginNum(String loginNum)
    {
        this.loginNum = loginNum;
    }

    /**
     * 按最后时间倒序；时间先按日期格式解析，失败时按毫秒数解析
     */
    @Override
    public int compareTo(ChatListInfo other)
    {
        int cmp = 0;
        try{
             // Built on each call, so no SimpleDateFormat instance is shared between comparisons.
             SimpleDateFormat format = new SimpleDateFormat("yy-MM-dd HH:mm:ss");
            // Rows whose time is null or empty sort after rows that have a time, and equal to each other.
            if(  this.getLastTime()==null ||  other.getLastTime() ==null||   this.getLastTime().equals("")||"".equals(other.getLastTime())){
                boolean noThis = this.getLastTime()==null || this.getLastTime().equals("");
                boolean noOther = other.getLastTime()==null || "".equals(other.getLastTime());
                // Example: an empty time on this row and "1600" on the other give noThis true and
                // noOther false, so the result is 1 and this row goes after.
                return noThis == noOther ? 0 : (noThis ? 1 : -1);
            }
             // If either value does not match the pattern, parse throws ParseException and control
             // moves to the catch, which reads both values again through toMillis.
             Date date = format.parse(this.getLastTime());
             Date date1 = format.parse(other.getLastTime());
            // The signs are reversed against ascending order, so the newest row comes first: an
            // earlier time on this row gives 1 and a later one gives -1.
            if (date.getTime() < date1.getTime())
            {
                cmp = 1;
            }
            else if (date.getTime() > date1.getTime())
            {
                cmp = -1;
            }
            else
            {
                cmp = 0;
            }
        }catch (ParseException e){
            try{
                if(  this.getLastTime()==null ||  other.getLastTime() ==null||   this.getLastTime().equals("")||"".equals(other.getLastTime())){
                    return -1;
                }
                // Each side is parsed on its own, so a pattern text and a millisecond number can
                // still be compared; "1700" against "1600" makes date greater than date1 and gives
                // -1, putting this row first.
                Long date = toMillis(this.getLastTime());
                Long date1 = toMillis(other.getLastTime());
                if (date == null || date1 == null)
                {
                    // A side that neither form can read sorts last: "abc" on this row against
                    // "1600" returns 1, and two unreadable sides return 0.
                    return (date == null) == (date1 == null) ? 0 : (date == null ? 1 : -1);
                }
                if (date < date1)
                {
                    cmp = 1;
                }
                else if (date > date1)
                {
                    cmp = -1;
                }
                else
                {
                    cmp = 0;
                }
            }catch(Exception e2){
                // Any other failure prints the stack trace and treats the two rows as equal.
                e2.printStackTrace();
                cmp = 0;
            }
        }
        return cmp;
    }
    
    /**
     * Returns the time in milliseconds, trying the pattern first and a plain long second, or null
     * when neither fits; the pattern is read in the default time zone, so the same text can give
     * different millis under different zones.
     */
    private static Long toMillis(String time)
    {
        try{
            return new SimpleDateFormat("yy-MM-dd HH:mm:ss").parse(time).getTime();
        }catch (ParseException e){
            try{
                return Long.parseLong(time);
            }catch (NumberFormatException e2){
                e2.printStackTrace();
                return null;
            }
        }
    }
    
    @Override
    public boolean equals(Object o)
    {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        
        ChatListInfo that = (ChatListInfo) o;
        
        // Only listID and loginNum decide equality, and both must be non-null on this object
        // because methods are called on them; getClass keeps subclasses from ever being equal.
        if (!listID.equals(that.listID))
            return false;
        return loginNum.equals(that.loginNum);
        
    }
    
    @Override
    public int hashCode()
    {
        // Built from the same two fields as equals with the 31 multiplier, so equal rows always
        // get equal hashes.
        int result = listID.hashCode();
        result = 31 * result + loginNum.hashCode();
        return result;
    }
}
