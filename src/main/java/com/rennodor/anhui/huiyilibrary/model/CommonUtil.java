package com.rennodor.anhui.huiyilibrary.model;

/**
 * 当前用户的公共数据（由打开会议界面的调用方传入）
 */
public class CommonUtil {

    /** 当前用户号码 */
    public static String curUserPhoneNum;
    /** 当前用户成员id */
    public static String curMemberId;
    /** 当前用户名称 */
    public static String curUserName;
    /** 当前用户企业id */
    public static String curCorpId;
    /** 是否有发送短信权限 */
    public static boolean smsPermission = false;
}
