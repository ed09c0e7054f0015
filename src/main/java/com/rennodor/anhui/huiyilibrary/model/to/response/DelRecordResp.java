/*
 * Holds the reply to deleting a recording, carrying the request id it answers, a numeric return
 * code and a descriptive message, with no behaviour beyond getters and setters.
 */
package com.rennodor.anhui.huiyilibrary.model.to.response;

public class DelRecordResp {
	//删除录音
	private String FId; //控制器请求在平台上的唯一ID，用于区别多个请求时平台
	private int RetCode; //返回状态码信息(成功状态码为:200 ,其它为异常)
	private String Msg;
	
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
