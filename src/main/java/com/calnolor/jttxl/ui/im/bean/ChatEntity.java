/*
 * Holds one chat message as mutable fields and carries it between Android components as a
 * Parcelable, through writeToParcel, the Parcel constructor and CREATOR. These three must keep the
 * same field order, because a Parcel is read back by position, not by name. compareTo orders
 * messages by the numeric tvInfoTime and then by id. equals and hashCode read only loginNum and
 * uuid, so a compareTo result of 0 says nothing about whether two messages are equal.
 */
package com.calnolor.jttxl.ui.im.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * <一句话功能元素二：是通信录联系人信息>
 * <使ChatEntity可序列化>
 */
public class ChatEntity implements Parcelable, Comparable<ChatEntity>
{
    /** <一句话功能元素二：是通信录联系人ID> */
    private int id;
    
    /** <一句话功能元素二：是通信录联系人ID> */
    private String nameId;
    
    /**
     * The three share fields, uuid and content123 are not taken by the long constructor; they are
     * filled through setters and travel at the end of the parcel, after reserve3.
     */
    private String shareAppName;
    
    private String shareTitle;
    
    private int shareType;
    
    public int getShareType()
    {
        return shareType;
    }
    
    public void setShareType(int shareType)
    {
        this.shareType = shareType;
    }
    
    public String getShareAppName()
    {
        return shareAppName;
    }
    
    public void setShareAppName(String shareAppName)
    {
        this.shareAppName = shareAppName;
    }
    
    public String getShareTitle()
    {
        return shareTitle;
    }
    
    public void setShareTitle(String shareTitle)
    {
        this.shareTitle = shareTitle;
    }
    
    /** <一句话功能元素二：是图片路径> */
    private String showImage;
    
    /** <一句话功能元素二：是通信录联系人 名字> */
    private String name;
    
    /** <一句话功能元素二：是通信录联系人 聊天内容> */
    private String content = "";
    
    /** <一句话功能元素二：是通信录联系人 聊天语音文件路径> */
    private String audioInfo = "";
    
    /** <一句话功能元素二：是通信录联系人聊天日期> */
    private String chatTime;
    
    /** <一句话功能元素二：是通信录联系人聊天时间> */
    private String tvInfoTime;
    
    private String tvInfoDes;
    
    /**
     * Together with loginNum, the only input to equals and hashCode; changing it while the object
     * is a HashMap key or sits in a HashSet leaves it filed under its old hash.
     */
    private String uuid;
    
    public String getUuid()
    {
        return uuid;
    }
    
    public void setUuid(String uuid)
    {
        this.uuid = uuid;
    }
    
    private String content123;
    
    public String getContent123()
    {
        return content123;
    }
    
    public void setContent123(String content123)
    {
        this.content123 = content123;
    }
    
    /** <一句话功能元素二：是判断是 否是 收到的消息 和 发出的消息> */
    private String isComeMsg;
    
    /** <有ID的是对方发来的消息，没有ID为自己发出的消息，草稿，失败的消息> */
    private String state;
    
    private int protrait;
    
    /** <一句话功能元素二：是列表ID> */
    private String listId;
    
    /** <用户ID（登陆号码）> */
    private String loginNum;
    
    /** <备用字段1> */
    private String reserve1;
    
    /** <一句话功能元素二：是备用字段2> */
    private String reserve2;
    
    /** <一句话功能元素二：是备用字段3> */
    private String reserve3;
    
    /**
     * Leaves content and audioInfo as empty strings and every other field null or 0; loginNum and
     * uuid must be set before equals or hashCode runs, because both call methods on them.
     */
    public ChatEntity()
    {
    }
    
    /**
     * 消息实体
     * @param id
     * @param nameId
     * @param name
     * @param content
     * @param showImage
     * @param audioInfo
     * @param chatTime
     * @param tvInfoTime
     * @param tvInfoDes
     * @param isComeMsg
     * @param state
     * @param protrait
     * @param listId
     * @param loginNum
     * @param reserve1
     * @param reserve2
     * @param reserve3
     */
    public ChatEntity(int id, String nameId, String name, String content,
            String showImage, String audioInfo, String chatTime,
            String tvInfoTime, String tvInfoDes, String isComeMsg,
            String state, int protrait, String listId, String loginNum,
            String reserve1, String reserve2, String reserve3)
    {
        // Sets the seventeen listed fields only; uuid, content123 and the share fields keep their
        // defaults, and a null content or audioInfo argument replaces the empty-string default.
        super();
        this.id = id;
        this.nameId = nameId;
        this.name = name;
        this.content = content;
        this.showImage = showImage;
        
        this.audioInfo = audioInfo;
        this.chatTime = chatTime;
        this.tvInfoTime = tvInfoTime;
        this.tvInfoDes = tvInfoDes;
        this.isComeMsg = isComeMsg;
        this.state = state;
        this.protrait = protrait;
        this.listId = listId;
        this.loginNum = loginNum;
        this.reserve1 = reserve1;
        this.reserve2 = reserve2;
        this.reserve3 = reserve3;
    }
    
    /**
     * Reads fields in exactly the order writeToParcel writes them: the seventeen constructor
     * fields, then content123, uuid, shareTitle, shareAppName and shareType. A new field must go
     * at the same position in both methods, otherwise every later value shifts into the wrong
     * field.
     */
    protected ChatEntity(Parcel in)
    {
        id = in.readInt();
        nameId = in.readString();
        name = in.readString();
        content = in.readString();
        showImage = in.readString();
        audioInfo = in.readString();
        chatTime = in.readString();
        tvInfoTime = in.readString();
        tvInfoDes = in.readString();
        isComeMsg = in.readString();
        state = in.readString();
        protrait = in.readInt();
        listId = in.readString();
        loginNum = in.readString();
        reserve1 = in.readString();
        reserve2 = in.readString();
        reserve3 = in.readString();
        content123 = in.readString();
        uuid = in.readString();
        shareTitle = in.readString();
        shareAppName = in.readString();
        shareType = in.readInt();
    }
    
    /**
     * Fills just the two fields that equals and hashCode read, which is enough to find an equal
     * message in a collection; content and audioInfo stay empty strings and the rest null or 0.
     */
    public ChatEntity(String uuid, String loginNum)
    {
        super();
        this.uuid = uuid;
        this.loginNum = loginNum;
    }

    /**
     * Android rebuilds the object through this public static field named CREATOR; newArray only
     * allocates, so every slot starts null.
     */
    public static final Creator<ChatEntity> CREATOR = new Creator<ChatEntity>()
    {
        @Override
        public ChatEntity createFromParcel(Parcel in)
        {
            return new ChatEntity(in);
        }
        
        @Override
        public ChatEntity[] newArray(int size)
        {
            return new ChatEntity[size];
        }
    };
    
    public String getLoginNum()
    {
        return loginNum;
    }
    
    public void setLoginNum(String loginNum)
    {
        this.loginNum = loginNum;
    }
    
    public String getListId()
    {
        return listId;
    }
    
    public void setListId(String listId)
    {
        this.listId = listId;
    }
    
    /**
     * @return 返回 showImage
     */
    public String getShowImage()
    {
        return showImage;
    }
    
    public String getTvInfoTime()
    {
        return tvInfoTime;
    }
    
    public void setTvInfoTime(String tvInfoTime)
    {
        this.tvInfoTime = tvInfoTime;
    }
    
    public String getTvInfoDes()
    {
        return tvInfoDes;
    }
    
    public void setTvInfoDes(String tvInfoDes)
    {
        this.tvInfoDes = tvInfoDes;
    }
    
    public int getProtrait()
    {
        return protrait;
    }
    
    public void setProtrait(int protrait)
    {
        this.protrait = protrait;
    }
    
    public String getName()
    {
        return name;
    }
    
    public void setName(String name)
    {
        this.name = name;
    }
    
    public String getContent()
    {
        return content;
    }
    
    public void setContent(String content)
    {
        this.content = content;
    }
    
    public String getChatTime()
    {
        return chatTime;
    }
    
    public void setChatTime(String chatTime)
    {
        this.chatTime = chatTime;
    }
    
    public int getId()
    {
        return id;
    }
    
    public void setId(int id)
    {
        this.id = id;
    }
    
    public String getNameId()
    {
        return nameId;
    }
    
    public void setNameId(String nameId)
    {
        this.nameId = nameId;
    }
    
    public String getIsComeMsg()
    {
        return isComeMsg;
    }
    
    public void setIsComeMsg(String isComeMsg)
    {
        this.isComeMsg = isComeMsg;
    }
    
    /**
     * @param showImage 赋值给 showImage
     */
    public void setShowImage(String showImage)
    {
        this.showImage = showImage;
    }
    
    public String getAudioInfo()
    {
        return audioInfo;
    }
    
    public void setAudioInfo(String audioInfo)
    {
        this.audioInfo = audioInfo;
    }
    
    public String getState()
    {
        return state;
    }
    
    public void setState(String state)
    {
        this.state = state;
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
    
   
    @Override
    public int compareTo(ChatEntity other) {
        // Both sides must hold a decimal long in tvInfoTime; null or non-numeric text makes
        // Long.parseLong throw NumberFormatException out of the comparison, which stops any sort
        // that uses it.
        long tvInfoTime3 = Long.parseLong(getTvInfoTime());
        long tvInfoTime2 = Long.parseLong(other.getTvInfoTime());
        int resultCompareTo = 0;
        
        // Ascending by time: tvInfoTime "1500" against "1200" gives 1, so the smaller time sorts
        // first.
        if (tvInfoTime3 > tvInfoTime2) {
            resultCompareTo = 1;    
        } else if (tvInfoTime3 < tvInfoTime2) {
            resultCompareTo = -1;
        } else {
            
            // Equal times fall back to id in ascending order, e.g. id 3 against id 7 gives -1;
            // explicit comparisons return -1, 0 or 1 without the overflow that subtracting two
            // ints could produce.
            int id1 = id;
            int id2 = other.getId();
             
            if (id1 > id2) {
                resultCompareTo = 1;
            } else if (id1 < id2) {
                resultCompareTo = -1;
            } else {
                resultCompareTo = 0;
            }
            
        }
        return resultCompareTo;
    }
    
    /**
     * getClass rather than instanceof means a subclass instance is never equal to a ChatEntity;
     * two messages with the same loginNum and uuid are equal even when content, time or state
     * differ.
     */
    @Override
    public boolean equals(Object o)
    {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        
        ChatEntity that = (ChatEntity) o;
        
        if (!loginNum.equals(that.loginNum))
            return false;
        return uuid.equals(that.uuid);
        
    }
    
    @Override
    public int hashCode()
    {
        // Mixes the same two fields as equals with the usual 31 multiplier, so equal objects
        // always get equal hashes.
        int result = loginNum.hashCode();
        result = 31 * result + uuid.hashCode();
        return result;
    }
    
    @Override
    public int describeContents()
    {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }
    
    @Override
    public void writeToParcel(Parcel parcel, int i)
    {
        // The write order is the read order of the Parcel constructor; both lists must change
        // together.
        parcel.writeInt(id);
        parcel.writeString(nameId);
        parcel.writeString(name);
        parcel.writeString(content);
        parcel.writeString(showImage);
        parcel.writeString(audioInfo);
        parcel.writeString(chatTime);
        parcel.writeString(tvInfoTime);
        parcel.writeString(tvInfoDes);
        parcel.writeString(isComeMsg);
        parcel.writeString(state);
        parcel.writeInt(protrait);
        parcel.writeString(listId);
        parcel.writeString(loginNum);
        parcel.writeString(reserve1);
        parcel.writeString(reserve2);
        parcel.writeString(reserve3);
        parcel.writeString(content123);
        parcel.writeString(uuid);
        parcel.writeString(shareTitle);
        parcel.writeString(shareAppName);
        parcel.writeInt(shareType);
    }
}
