/*
 * Holder for starting a conference call at once. initData reads the launch extras, builds the
 * participant list from the history entries and the current account, and updates the title.
 * initListener wires list changes, the add-people action, the start button and the back button.
 * bindView must run before initListener, since the click listeners attach to the views it binds.
 */
package com.rennodor.anhui.huiyilibrary.view.activity.view;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rennodor.anhui.huiyilibrary.R;
import com.rennodor.anhui.huiyilibrary.model.to.response.CreateConferenceResp;
import com.rennodor.anhui.huiyilibrary.view.activity.model.requestbean.MvpCreate;
import com.rennodor.anhui.huiyilibrary.view.activity.persenter.BasePersenter;
import com.rennodor.anhui.huiyilibrary.view.util.GetTimeUtil;
import com.rennodor.anhui.huiyilibrary.view.util.PeopleListManager;

public class DetailHolder extends BaseDetailHolder {
	TextView tvtitle;
	TextView begin;
	String huiyi;
	String time;
	LinearLayout goback;
	CreateConferenceResp meetingResp;

	public DetailHolder(Activity activity, BasePersenter persenter) {
		super(activity, persenter);
	}

	public void bindView() {
		tvtitle = (TextView) findView(R.id.detail_title);
		begin = (TextView) findView(R.id.begin_meeting);
		goback = (LinearLayout) findView(R.id.goback);
	}

	@Override
	public void initData() {
		time = getStringExtra("time");
		huiyi = getStringExtra("huiyi");
		meetingResp = (CreateConferenceResp) getParcelableExtra("meetingResp");
		// Must be set before getDataFromVchat runs, because that method reads this list.
		historyPhoneList = getParcelableArrayListExtra("senderPhoneList");
		super.getDataFromVchat();
		plm.initMember();
		refershTitle();
	}

	@Override
	public void initListener() {
		plm.setOnChangedListener(new PeopleListManager.Changed() {

			@Override
			public void chang() {
				refershTitle();
			}
		});
		plm.setWhellStartActivity(new PeopleListManager.StartActivityListener() {

			@Override
			public void action() {
				startForAddPeople();

			}
		});
		begin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clears the shared enum value before the request, so BaseDetailHolder.refersh
				// shows only this call's message. Members go in both HTTP and model form, with
				// time type 0 and the current time as notify and create time.
				BaseDetailHolder.PHONESTATE state = PHONESTATE.ACTION_PHONE;
				MvpCreate mvpCreate = new MvpCreate();
				mvpCreate.setMembers(plm.getHttpModelMembers());
				mvpCreate.setNotify_Time(GetTimeUtil.getCurrentTime());
				mvpCreate.setCreate_Time(GetTimeUtil.getCurrentTime());
				mvpCreate.setTimeType(0);
				mvpCreate.setMembersData(plm.getModelMembers());
				state.setValue(null);
				persenter.loadData(state, mvpCreate);
			}
		});

		goback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});
	}

	public void refersh(Object obj) {
		super.refersh(obj);
	}


}
