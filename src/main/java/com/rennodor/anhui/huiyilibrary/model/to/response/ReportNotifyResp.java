/*
 * Holds the reply to a conference report notification: only a numeric return code and a message,
 * with no request id, unlike the other replies here.
 */
package com.rennodor.anhui.huiyilibrary.model.to.response;

public class ReportNotifyResp {
	//会议报表通知
	
	private int RetCode; //返回状态码信息(成功状态码为:200 ,其它为异常)
	private String Msg;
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
