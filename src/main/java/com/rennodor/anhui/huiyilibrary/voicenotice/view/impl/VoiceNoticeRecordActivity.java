package com.rennodor.anhui.huiyilibrary.voicenotice.view.impl;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.rennodor.anhui.huiyilibrary.R;
import com.rennodor.anhui.huiyilibrary.TitleBar;
import com.rennodor.anhui.huiyilibrary.model.to.request.SendNotifyReq;
import com.rennodor.anhui.huiyilibrary.voicenotice.adapter.VoiceNoticeRecordAdapter;
import com.rennodor.anhui.huiyilibrary.voicenotice.presenter.impl.VoiceNoticeRecordPresenter;
import com.rennodor.anhui.huiyilibrary.voicenotice.view.IvoiceNoticeRecordView;

import java.util.ArrayList;

/**
 * 通知发送记录
 */
public class VoiceNoticeRecordActivity extends Activity implements IvoiceNoticeRecordView
{
	private VoiceNoticeRecordAdapter adapter;
	private VoiceNoticeRecordPresenter presenter;

	public static void start(Activity activity)
	{
		activity.startActivity(new Intent(activity, VoiceNoticeRecordActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.voicenoticerecord_activity);
		new TitleBar().getTitleBarColor(this);

		findViewById(R.id.back).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		RecyclerView recordList = (RecyclerView) findViewById(R.id.notice_record_listview);
		recordList.setLayoutManager(new LinearLayoutManager(this));
		adapter = new VoiceNoticeRecordAdapter();
		// Items handed to this callback are cast to SendNotifyReq, so the adapter must only hold
		// SendNotifyReq objects.
		adapter.setItemClick(new VoiceNoticeRecordAdapter.OnItemClick()
		{
			@Override
			public void onItemClick(Object object)
			{
				presenter.enterDetail((SendNotifyReq) object);
			}
		});
		recordList.setAdapter(adapter);
		// Created last, so any setRecordList call the presenter makes finds the adapter already
		// assigned; the click listener above reads this field only when an item is tapped.
		presenter = new VoiceNoticeRecordPresenter(this, this);
	}

	@Override
	public void setRecordList(ArrayList<SendNotifyReq> records)
	{
		adapter.setData(records);
	}
}
