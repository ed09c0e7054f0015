package com.rennodor.anhui.huiyilibrary.voicenotice.view;

import com.rennodor.anhui.huiyilibrary.model.to.request.SendNotifyReq;

import java.util.ArrayList;

/**
 * 通知发送记录界面
 */
public interface IvoiceNoticeRecordView
{
	/**
	 * The whole record list is passed at once, as SendNotifyReq objects.
	 */
	void setRecordList(ArrayList<SendNotifyReq> records);
}
