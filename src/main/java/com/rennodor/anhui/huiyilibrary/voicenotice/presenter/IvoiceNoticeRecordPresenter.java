/*
 * Declares the one action of the notice history screen: opening the detail screen for a chosen
 * record.
 */
package com.rennodor.anhui.huiyilibrary.voicenotice.presenter;

import com.rennodor.anhui.huiyilibrary.model.to.request.SendNotifyReq;

public interface IvoiceNoticeRecordPresenter
{
	/**
     * 进入语音详情页
     */
	void enterDetail(SendNotifyReq bean);
}
