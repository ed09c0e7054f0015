/*
 * Holds one conference as returned when booking, querying or editing meetings: subject, ids,
 * passwords, join and microphone modes, timing, recording flag, status and member list. It is
 * Serializable so it travels together with its MeetMember list, and Comparable so a list of
 * meetings sorts by creation time with the newest first. compareTo parses both CreateTime strings
 * on every call, so a sort repeats that parsing for each comparison.
 */
package com.rennodor.anhui.huiyilibrary.model.to.response;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

//会议bean,对应的实体bean
//会议预约/查询/编辑 返回的数据
public class Meeting implements Serializable,Comparable<Meeting>{
	private String FId; //控制器请求在平台上的唯一ID，用于区别多个请求时平台
	private String Ent_Id;
	private String ConfName; //会议主题
	private String JoinType; //加入方式 0 静默加入 1 主动加入
    private String ConfId; //会议号码 8位数字
    private String CreateTime; //会议的创建时间
    private String DefaultJoinMode; //进会麦克风默认状态 0 自由状态（不麦克风） 1静音状态（不麦克风）
    private String ReportUrl; //会议报告回调地址，会议结束时由平台主动通知URL
    private String TimeType; //会议类型 0 立即会议 1预约会议 2周期会议（暂时并不使用该参数）
    private String JoinPwd; //会议口令
	private String MgrPwd; //主持人口令
	private String OpenTime; //会议开始时间
	private String FailReason; //失败原因
	private List<MeetMember> Members; //会议成员
	private String InviteMsg; // 邀请描述
	private String IsRecord; // 录音标识 0,1
	private String Status; // 会议状态 2 会议结束

	public String getEnt_Id() {
		return Ent_Id;
	}

	public void setEnt_Id(String ent_Id) {
		Ent_Id = ent_Id;
	}

	public String getFId() {
		return FId;
	}

	public void setFId(String fId) {
		FId = fId;
	}
	public String getConfId() {
		return ConfId;
	}

	public void setConfId(String confId) {
		ConfId = confId;
	}

	public String getConfName() {
		return ConfName;
	}

	public void setConfName(String confName) {
		ConfName = confName;
	}

	public String getCreateTime() {
		return CreateTime;
	}

	public void setCreateTime(String createTime) {
		CreateTime = createTime;
	}

	public String getDefaultJoinMode() {
		return DefaultJoinMode;
	}

	public void setDefaultJoinMode(String defaultJoinMode) {
		DefaultJoinMode = defaultJoinMode;
	}

	public String getReportUrl() {
		return ReportUrl;
	}

	public void setReportUrl(String reportUrl) {
		ReportUrl = reportUrl;
	}


	public String getTimeType() {
		return TimeType;
	}

	public void setTimeType(String timeType) {
		TimeType = timeType;
	}

	public String getJoinType() {
		return JoinType;
	}

	public void setJoinType(String joinType) {
		JoinType = joinType;
	}

	public String getJoinPwd() {
		return JoinPwd;
	}

	public void setJoinPwd(String joinPwd) {
		JoinPwd = joinPwd;
	}

	public String getMgrPwd() {
		return MgrPwd;
	}

	public void setMgrPwd(String mgrPwd) {
		MgrPwd = mgrPwd;
	}

	public String getOpenTime() {
		return OpenTime;
	}

	public void setOpenTime(String openTime) {
		OpenTime = openTime;
	}

	public String getStatus() {
		return Status;
	}

	public void setStatus(String status) {
		Status = status;
	}

	public String getIsRecord() {
		return IsRecord;
	}

	public void setIsRecord(String isRecord) {
		IsRecord = isRecord;
	}

	public String getInviteMsg() {
		return InviteMsg;
	}

	public void setInviteMsg(String inviteMsg) {
		InviteMsg = inviteMsg;
	}

	public String getFailReason() {
		return FailReason;
	}

	public void setFailReason(String failReason) {
		FailReason = failReason;
	}

	public List<MeetMember> getMembers() {
		return Members;
	}

	public void setMembers(List<MeetMember> members) {
		Members = members;
	}


	/**
	 * 按创建时间降序排列（新的在前）
	 */
	@Override
	public int compareTo(Meeting comparestu) {
		// Stays 0, meaning equal, when both times match to the second or when parsing fails.
		int compareage = 0;
		// SimpleDateFormat keeps mutable parse state, so building one per call keeps compareTo
		// free of any shared formatter.
		SimpleDateFormat sdfParse = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			// Replacing T turns a T-separated timestamp into the space-separated form the pattern
			// expects; parse reads from the start and ignores trailing text such as fractional
			// seconds, and a null CreateTime on either side throws NullPointerException, which the
			// catch does not handle.
			Date date = sdfParse.parse(this.getCreateTime().replace("T", " "));
			Date dateCompare = sdfParse.parse(comparestu.getCreateTime().replace("T", " "));;
			// Reversed for descending order: when this was created at 09:00 and the other at
			// 10:00, the result is 1, so the later meeting sorts first.
			if (date.getTime() < dateCompare.getTime()) {
				compareage = 1;
			} else if (date.getTime() > dateCompare.getTime()){
				compareage = -1;
			}
		} catch (ParseException e) {
			// An unparseable time is only logged; compareage stays 0 and the pair is treated as
			// equal.
			e.printStackTrace();
		}

	    return compareage;
	}
}
