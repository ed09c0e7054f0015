package com.rennodor.anhui.huiyilibrary.voicenotice.bean;

/**
 * 一条通知对某个接收人的发送结果（NotiResult接口），Result为1表示成功
 */
public class NoticeDetailResp
{
	private String Name; // 接收人名称
	private String Tel; // 接收人号码
	private String AppInfo; // 接收人成员Id
	/**
	 * Kept as a string; success is the text "1", not the number.
	 */
	private String Result; // 发送结果

	public String getName()
	{
		return Name;
	}

	public void setName(String name)
	{
		Name = name;
	}

	public String getTel()
	{
		return Tel;
	}

	public void setTel(String tel)
	{
		Tel = tel;
	}

	public String getAppInfo()
	{
		return AppInfo;
	}

	public void setAppInfo(String appInfo)
	{
		AppInfo = appInfo;
	}

	public String getResult()
	{
		return Result;
	}

	public void setResult(String result)
	{
		Result = result;
	}
}
