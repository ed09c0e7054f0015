package com.rennodor.officesms.model.bean.to.req;

/**
 * 功能：查询短信发送状态 req体
 */
public class QuerySendStatusReqBody {

	/**
	 * A plain bean whose fields stay null until they are set.
	 */
	private String userId;
	private String smsNo;//短信编号

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getSmsNo() {
		return smsNo;
	}

	public void setSmsNo(String smsNo) {
		this.smsNo = smsNo;
	}
}
