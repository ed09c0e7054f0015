/*
 * Holds the reply to granting or revoking a member's host ability: the request id it answers, a
 * numeric return code and a message, exposed through plain getters and setters.
 */
package com.rennodor.anhui.huiyilibrary.model.to.response;

public class MemberAbilityResp {
	//设置/取消成员的主持人能力
	private String FId;
	private int RetCode; //返回状态码信息(成功状态码为:200 ,其它为异常)
	private String Msg; //具体信息描述
	
	public String getFId() {
		return FId;
	}
	public void setFId(String fId) {
		FId = fId;
	}
	public int getRetCode() {
		return RetCode;
	}
	public void setRetCode(int retCode) {
		RetCode = retCode;
	}
	public String getMsg() {
		return Msg;
	}
	public void setMsg(String msg) {
		Msg = msg;
	}
	
}
