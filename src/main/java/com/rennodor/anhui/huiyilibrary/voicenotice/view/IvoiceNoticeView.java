package com.rennodor.anhui.huiyilibrary.voicenotice.view;

import com.rennodor.anhui.huiyilibrary.voicenotice.bean.noticeBean;

import java.util.List;

/**
 * 通知界面：由VoiceNoticePresenter驱动
 */
public interface IvoiceNoticeView
{
	/**
	 * 展示文字输入模式
	 */
	void showTextType();

	/**
	 * 展示语音输入模式
	 */
	void showVoiceType();

	void showToast(String msg);

	/**
	 * 发送成功后清空输入和接收人
	 */
	void clearDate();

	/**
	 * 按CommonUtil.smsPermission刷新短信通知是否可选
	 */
	void setPermission();

	String getNoticeMessageTxt();

	List<noticeBean> getNoticeMember();

	/**
	 * true：电话（语音）通知；false：短信通知
	 */
	boolean getNoticeType();

	/**
	 * 定时发送时间，立即发送为"0"
	 */
	String getNoticeTime();

	/**
	 * 1 播放中，2 已停止
	 */
	void showGIF(int state);

	void dismissGIF();

	void showDeleteImg(boolean isShow);

	/**
	 * In VoiceNoticeActivity, passing null for all three arguments clears and hides that slot. The
	 * same rule holds for the second and third heads.
	 */
	void setFirstHead(String memberId, String name, String tel);

	void setSecondHead(String memberId, String name, String tel);

	void setThirdHead(String memberId, String name, String tel);
}
