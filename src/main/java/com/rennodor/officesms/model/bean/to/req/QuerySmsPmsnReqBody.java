package com.rennodor.officesms.model.bean.to.req;

/**
 * 功能：发送短信权限查询 req体
 */
public class QuerySmsPmsnReqBody {

	/**
	 * A plain bean whose fields stay null until they are set.
	 */
	private String userId;
	private String corpId;//企业号

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getCorpId() {
		return corpId;
	}

	public void setCorpId(String corpId) {
		this.corpId = corpId;
	}
}
