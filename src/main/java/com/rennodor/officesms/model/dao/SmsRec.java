package com.rennodor.officesms.model.dao;

/**
 * 功能：本地短信记录（对应短信表的一行，各列均为字符串）
 */
public class SmsRec {

	private String uuid;			//短信编号
	private String content;			//短信内容
	private String receivers;		//接收人（以逗号连接）
	private String timer;			//定时发送时间
	/**
	 * A string of epoch milliseconds; parse it before comparing, because string order differs when
	 * the lengths differ.
	 */
	private String lastestEditTime;	//最后编辑时间（毫秒）
	/**
	 * Compared as the strings "1" and "0", not as a number.
	 */
	private String draftFlag;		//草稿标志：1草稿，0已发送

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getReceivers() {
		return receivers;
	}

	public void setReceivers(String receivers) {
		this.receivers = receivers;
	}

	public String getTimer() {
		return timer;
	}

	public void setTimer(String timer) {
		this.timer = timer;
	}

	public String getLastestEditTime() {
		return lastestEditTime;
	}

	public void setLastestEditTime(String lastestEditTime) {
		this.lastestEditTime = lastestEditTime;
	}

	public String getDraftFlag() {
		return draftFlag;
	}

	public void setDraftFlag(String draftFlag) {
		this.draftFlag = draftFlag;
	}
}
