/*
 * Lists the message types, each pairing a bracketed display label, the key, with a numeric code
 * string, the value. It offers two lookups by code, and both scan values() in declaration order,
 * comparing codes with equals.
 */
package com.calnolor.jttxl.ui.im.bean;

/**
 * 消息界面的消息类型
 */
public enum ChatType
{
    /**
     * 其他
     */
    OTHER("[其他类型]", "0"),
    
    /**
     * 文字
     */
    TEXT("[文字]", "1"),
    
    /**
     * 图片
     */
    IMAGE("[图片]", "2"),
    
    /**
     * 语音
     */
    VOICE("[语音]", "3"),
    
    /**
     * 位置
     */
    LOCATION("[位置]", "4"),
    
    /**
     * 视频
     */
    VIDEO("[视频]", "5"),
    
    /**
     * 文件
     */
    FILE("[文件]", "6"),
    
    /**
     * 名片
     */
    CARD("[名片]", "7"),
    
    /**
     * 分享
     */
    SHARE("[分享]", "8"),
    
    /**
     * 图文信息
     */
    GRAPHIC("[图文消息]", "10"),
    SHENPI("[审批]", "11"),
    NESMSG("[薪酬通]", "12"),
    VOTE("[投票]", "13"),
    MESSAGE_SHENPI("[运营短信审批]", "14"),
    STEP_SERVICE("[计步推送消息]" , "15");
    /**
     * The label comes first and the code second, so a new constant must give its arguments in that
     * order.
     */
    private ChatType(final String key, final String value)
    {
        this.value = value;
        this.key = key;
    }
    
    /**
     * 类型编号
     */
    private String value;
    
    /**
     * 显示文字
     */
    private String key;
    
    /**
     * A code that matches no constant, such as null or "9", which no constant uses, returns TEXT
     * instead of null.
     */
    public static ChatType getChatType(final String value)
    {
        for (ChatType c : ChatType.values())
        {
            if (c.getValue().equals(value))
            {
                return c;
            }
        }
        return TEXT;
    }
    
    /**
     * Unlike getChatType, an unmatched code returns the label "[未知]" rather than TEXT's label, so
     * for a code such as "9" the two lookups give different answers.
     */
    public static String getKey(final String value)
    {
        for (ChatType c : ChatType.values())
        {
            if (c.getValue().equals(value))
            {
                return c.getKey();
            }
        }
        return "[未知]";
    }


    
    public String getValue()
    {
        return value;
    }
    
    /**
     * Each enum constant is a single shared instance, so a setter changes the code or label for
     * every user of that constant for the rest of the process.
     */
    public void setValue(String value)
    {
        this.value = value;
    }
    
    public String getKey()
    {
        return key;
    }
    
    public void setKey(String key)
    {
        this.key = key;
    }
}
