/*
 * Carries one SMS send request that VoiceNoticePresenter fills and passes to the InterfaceService
 * query under its SMS send code: sender and company ids, receivers, message text, a send time the
 * presenter leaves unset, and a request number.
 */
package com.rennodor.anhui.huiyilibrary.voicenotice.bean;

import java.util.List;

public class SendSmsReqBody
{
	private String userId; // 发送人Id
	private String corpId; // 用户所在企业Id
	/**
	 * The presenter gives each Receiver only a member id and a phone number, in the view's member
	 * order.
	 */
	private List<Receiver> receiveUserInfo; // 接收人列表
	private String smsContent; // 短信内容
	private String bookTime; // 短信发送时间
	/**
	 * The presenter sets this to a random UUID with its hyphens removed, so each send gets a
	 * 32-character hex string.
	 */
	private String smsNo; // 短信编号
	
	public String getUserId()
	{
		return userId;
	}
	public void setUserId(String userId)
	{
		this.userId = userId;
	}
	public String getCorpId()
	{
		return corpId;
	}
	public void setCorpId(String corpId)
	{
		this.corpId = corpId;
	}
	public List<Receiver> getReceiveUserInfo()
	{
		return receiveUserInfo;
	}
	public void setReceiveUserInfo(List<Receiver> receiveUserInfo)
	{
		this.receiveUserInfo = receiveUserInfo;
	}
	public String getSmsContent()
	{
		return smsContent;
	}
	public void setSmsContent(String smsContent)
	{
		this.smsContent = smsContent;
	}
	public String getBookTime()
	{
		return bookTime;
	}
	public void setBookTime(String bookTime)
	{
		this.bookTime = bookTime;
	}
	public String getSmsNo()
	{
		return smsNo;
	}
	public void setSmsNo(String smsNo)
	{
		this.smsNo = smsNo;
	}
}
