package com.calnolor.jttxl.ui.theother;

/**
 * 新消息提醒设置：提示音地址、免打扰、声音、振动、新消息通知（IMDao 存取，表 news_in_remind 只有一行）
 */
public class NewsInRemindBean {

	/** 提示音地址；Constant.defaultLabel 开头表示系统默认提示音 */
	private String ring;
	/** 免打扰 */
	private int noTrouble;
	/** 声音开关 */
	private boolean sound;
	/** 振动开关 */
	private boolean vibrate;
	/** 新消息通知开关 */
	private boolean newsNotice;

	/**
	 * Built from the single row of the news_in_remind table.
	 */
	public NewsInRemindBean(String ring, int noTrouble, boolean sound, boolean vibrate, boolean newsNotice) {
		this.ring = ring;
		this.noTrouble = noTrouble;
		this.sound = sound;
		this.vibrate = vibrate;
		this.newsNotice = newsNotice;
	}

	public String getRing() {
		return ring;
	}

	public void setRing(String ring) {
		this.ring = ring;
	}

	/**
	 * 提示音地址（同 getRing）
	 */
	public String getSound() {
		return ring;
	}

	/**
	 * This overload sets the ring address. setSound(boolean) sets the sound switch instead.
	 */
	public void setSound(String sound) {
		this.ring = sound;
	}

	/**
	 * Never returns null. A missing address gives "".
	 */
	public String getSoundUri() {
		return ring == null ? "" : ring;
	}

	public int getNoTrouble() {
		return noTrouble;
	}

	public void setNoTrouble(int noTrouble) {
		this.noTrouble = noTrouble;
	}

	public boolean isSound() {
		return sound;
	}

	public void setSound(boolean sound) {
		this.sound = sound;
	}

	public boolean isVibrate() {
		return vibrate;
	}

	public void setVibrate(boolean vibrate) {
		this.vibrate = vibrate;
	}

	public boolean isNewsNotice() {
		return newsNotice;
	}

	public void setNewsNotice(boolean newsNotice) {
		this.newsNotice = newsNotice;
	}
}
