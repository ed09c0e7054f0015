package com.rennodor.anhui.huiyilibrary.voicenotice.bean;

/**
 * 短信接收人
 */
public class Receiver
{
	/**
	 * Plain holder; both values stay null until set.
	 */
	private String userId; // 接收人Id
	private String telNum; // 接收人号码

	public String getUserId()
	{
		return userId;
	}

	public void setUserId(String userId)
	{
		this.userId = userId;
	}

	public String getTelNum()
	{
		return telNum;
	}

	public void setTelNum(String telNum)
	{
		this.telNum = telNum;
	}
}
