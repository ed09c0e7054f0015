/*
 * Loads the sent-notice history as soon as it is built and opens a detail screen for a chosen
 * entry; loaded records reach the view through setRecordList.
 */
package com.rennodor.anhui.huiyilibrary.voicenotice.presenter.impl;

import android.app.Activity;

import com.rennodor.anhui.huiyilibrary.model.HttpRequestService;
import com.rennodor.anhui.huiyilibrary.model.to.request.SendNotifyReq;
import com.rennodor.anhui.huiyilibrary.voicenotice.presenter.IvoiceNoticeRecordPresenter;
import com.rennodor.anhui.huiyilibrary.voicenotice.view.IvoiceNoticeRecordView;
import com.rennodor.anhui.huiyilibrary.voicenotice.view.impl.VoiceNoticeDetailActivity;

import java.util.ArrayList;

public class VoiceNoticeRecordPresenter implements IvoiceNoticeRecordPresenter
{
	private Activity activity;
	private IvoiceNoticeRecordView view;
	
	public VoiceNoticeRecordPresenter(Activity activity, IvoiceNoticeRecordView view)
	{
		this.activity = activity;
		this.view = view;
		// Loading starts in the constructor, so the view must be ready to receive setRecordList
		// before this presenter is created.
		getData();
	}
	
	private void getData()
	{
		HttpRequestService.requestNoticeRecord(new HttpRequestService.ReportNotifyRecordListener()
		{
			@Override
			public void onSuccess(ArrayList<SendNotifyReq> data)
			{
				view.setRecordList(data);
			}

			// A failed load leaves the view's list as it was and shows no message.
			@Override
			public void onFailure(int statusCode, String error_msg)
			{
				
			}
		});
	}
	
	@Override
	public void enterDetail(SendNotifyReq bean)
	{
		// Opens the detail screen for the record passed in, using the activity held since
		// construction.
		VoiceNoticeDetailActivity.start(activity, bean);
	}
}
