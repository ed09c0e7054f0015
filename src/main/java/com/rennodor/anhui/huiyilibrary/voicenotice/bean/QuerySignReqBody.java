package com.rennodor.anhui.huiyilibrary.voicenotice.bean;

/**
 * 查询短信签名和发送权限的请求体（接口号14002）
 */
public class QuerySignReqBody
{
	/**
	 * Plain holder; both ids stay null until set, and nothing here checks them.
	 */
	private String userId; // 用户Id
	private String corpId; // 用户所在企业Id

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
}
