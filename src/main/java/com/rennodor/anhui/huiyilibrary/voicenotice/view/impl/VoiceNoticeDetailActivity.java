package com.rennodor.anhui.huiyilibrary.voicenotice.view.impl;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.rennodor.anhui.huiyilibrary.R;
import com.rennodor.anhui.huiyilibrary.TitleBar;
import com.rennodor.anhui.huiyilibrary.model.HttpRequestService;
import com.rennodor.anhui.huiyilibrary.model.to.request.SendNotifyReq;
import com.rennodor.anhui.huiyilibrary.voicenotice.adapter.VoiceDetailAdapter;
import com.rennodor.anhui.huiyilibrary.voicenotice.bean.NoticeDetailResp;

import java.util.ArrayList;

/**
 * 一条通知的详情：内容、时间和每个接收人的结果
 */
public class VoiceNoticeDetailActivity extends Activity
{
	private VoiceDetailAdapter adapter;

	/**
	 * The extra key "bean" must match the key read back in onCreate; SendNotifyReq travels as a
	 * Serializable extra.
	 */
	public static void start(Activity activity, SendNotifyReq bean)
	{
		Intent intent = new Intent(activity, VoiceNoticeDetailActivity.class);
		intent.putExtra("bean", bean);
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.voicenoticedetail_activity);
		new TitleBar().getTitleBarColor(this);

		findViewById(R.id.back).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		// Null when the activity is opened without start(), for example from a bare Intent.
		SendNotifyReq bean = (SendNotifyReq) getIntent().getSerializableExtra("bean");
		TextView messageTxt = (TextView) findViewById(R.id.message_text);
		TextView dateTxt = (TextView) findViewById(R.id.send_date_textxiew);
		RecyclerView detailList = (RecyclerView) findViewById(R.id.notice_listview);
		detailList.setLayoutManager(new LinearLayoutManager(this));
		// The adapter is attached before the null check so the list still has an adapter, empty,
		// when there is no bean.
		adapter = new VoiceDetailAdapter();
		detailList.setAdapter(adapter);
		if (bean == null)
		{
			return;
		}
		String info = bean.getNotifyInfo();
		// A null or empty notice text shows the fixed label "语音通知" instead of a blank line.
		messageTxt.setText(info != null && info.length() > 0 ? info : "语音通知");
		if (bean.getNotify_Time() != null)
		{
			// Every "T" in the time string becomes a space, so an ISO-style "dateTtime" value
			// reads as "date time".
			dateTxt.setText(bean.getNotify_Time().replace("T", " "));
		}
		// Records are requested by the task id of the notice; the list stays empty until onSuccess
		// replaces the adapter data.
		HttpRequestService.requestNoticeRecordDetail(bean.getTask_id(), new HttpRequestService.ReportNotifyDetailListener()
		{
			@Override
			public void onSuccess(ArrayList<NoticeDetailResp> records)
			{
				adapter.setData(records);
			}

			@Override
			public void onFailure(int errorNo, String msg)
			{
				// On failure the list keeps whatever it held before, which is empty on first load.
				Toast.makeText(VoiceNoticeDetailActivity.this, "数据加载失败，请检查网络！", Toast.LENGTH_SHORT).show();
			}
		});
	}
}
