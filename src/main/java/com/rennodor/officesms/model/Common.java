package com.rennodor.officesms.model;

import java.util.ArrayList;

/**
 * 功能：办公短信的公共数据（当前用户、短信签名、发送状态名单）
 */
public class Common {

	/**
	 * All fields are static, so they are shared by every screen and last until the process ends.
	 */
	public static String userId;		//用户id（也是本地短信表名的后缀）
	public static String userName;		//用户名称
	public static String corpId;		//企业id
	public static String phoneNum;		//用户号码
	public static String smsSignatures;	//短信签名

	/**
	 * The status fragments read these lists again on every refresh.
	 */
	public static ArrayList<String> sendingMembers = new ArrayList<String>();	//发送中的成员
	public static ArrayList<String> failMembers = new ArrayList<String>();		//发送失败的成员
	public static ArrayList<String> succMembers = new ArrayList<String>();		//发送成功的成员
}
