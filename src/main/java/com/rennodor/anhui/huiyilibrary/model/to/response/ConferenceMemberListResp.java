/*
 * Carries the reply for a conference member list: request id, message, return code, conference
 * state, password type and the members themselves. Unlike most replies here, RetCode is a String,
 * so it must be compared as text, and Content stays null unless a list is set.
 */
package com.rennodor.anhui.huiyilibrary.model.to.response;

import java.util.List;

public class ConferenceMemberListResp{
	//会议成员列表
	private String FId;
	private String Msg;
	private String RetCode;
	private String ConfState; //会议状态
	private String PwdType; //会议口令类型 0 普通口令 1主持人口令
	private List<ConferenceMember> Content; //会议成员
	
	public String getFId() {
		return FId;
	}
	public void setFId(String fId) {
		FId = fId;
	}
	public String getMsg() {
		return Msg;
	}
	public void setMsg(String msg) {
		Msg = msg;
	}
	public String getRetCode() {
		return RetCode;
	}
	public void setRetCode(String retCode) {
		RetCode = retCode;
	}
	public String getConfState() {
		return ConfState;
	}
	public void setConfState(String confState) {
		ConfState = confState;
	}
	public String getPwdType() {
		return PwdType;
	}
	public void setPwdType(String pwdType) {
		PwdType = pwdType;
	}
	public List<ConferenceMember> getContent() {
		return Content;
	}
	public void setContent(List<ConferenceMember> content) {
		Content = content;
	}
	
}
