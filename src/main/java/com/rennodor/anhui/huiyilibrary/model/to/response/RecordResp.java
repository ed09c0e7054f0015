/*
 * Holds the reply to starting, stopping or querying a conference recording: request id, numeric
 * return code, message and a recording flag.
 */
package com.rennodor.anhui.huiyilibrary.model.to.response;

/**
 * 录音bean,对应的实体bean
 *
 */
public class RecordResp {
	//开启、关闭、查询录音状态 对应的实体bean,获取参数
	
	private String FId; //控制器请求在平台上的唯一ID，用于区别多个请求时平台
	private int RetCode; //返回状态码信息(成功状态码为:200 ,其它为异常)
	private String Msg;//具体信息描述
	/**
	 * A primitive int, so it reads 0 whenever a reply leaves it out, which looks the same as the
	 * not-recording value.
	 */
	private int RecordFlag; //会议录音状态，只有开启录音接口返回 0未录音1录音中
	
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
	public int getRecordFlag() {
		return RecordFlag;
	}
	public void setRecordFlag(int recordFlag) {
		RecordFlag = recordFlag;
	}
	
	
	
	
}
