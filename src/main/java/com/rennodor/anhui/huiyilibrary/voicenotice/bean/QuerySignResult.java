/*
 * Holds the SMS permission code and signature list that VoiceNoticePresenter fills by parsing the
 * permission query response with Gson; a permissions value of 2 enables SMS sending there.
 */
package com.rennodor.anhui.huiyilibrary.voicenotice.bean;

public class QuerySignResult
{
	/**
	  * 短信权限码
	 */
	private long permissions;
	/**
	  * 短信签名列表（短信权限码为对应短信权限对应的数字，比如短信权限拥有发送权限，则短信权限码=2，
      * 可以配置一个和多个签名）
	 */
	private String smsSignatures;
	
	public long getPermissions()
	{
		return permissions;
	}
	public void setPermissions(long permissions)
	{
		this.permissions = permissions;
	}
	public String getSmsSignatures()
	{
		return smsSignatures;
	}
	public void setSmsSignatures(String smsSignatures)
	{
		this.smsSignatures = smsSignatures;
	}
	
}
