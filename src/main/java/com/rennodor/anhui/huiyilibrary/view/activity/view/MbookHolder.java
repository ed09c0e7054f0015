/*
 * Holder for the appointment call screen, whose mode is chosen by the huiyi extra. With "预约" it
 * shows an existing appointment that can be started, cancelled, or given a new time that is
 * submitted at once. Otherwise it opens the member selector right away, and pressing create books
 * an appointment for the chosen time. bindView loads extras and members through getData, then
 * initListener attaches clicks and the time picker callbacks. The picked date, hour and minute are
 * kept in nyr, xs and mm.
 */
package com.rennodor.anhui.huiyilibrary.view.activity.view;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rennodor.anhui.huiyilibrary.R;
import com.rennodor.anhui.huiyilibrary.model.to.response.CreateConferenceResp;
import com.rennodor.anhui.huiyilibrary.view.activity.model.requestbean.MvpAction;
import com.rennodor.anhui.huiyilibrary.view.activity.model.requestbean.MvpCancleMeeting;
import com.rennodor.anhui.huiyilibrary.view.activity.model.requestbean.MvpCreate;
import com.rennodor.anhui.huiyilibrary.view.activity.persenter.BasePersenter;
import com.rennodor.anhui.huiyilibrary.view.util.GetTimeUtil;
import com.rennodor.anhui.huiyilibrary.view.util.LoadingDialog;
import com.rennodor.anhui.huiyilibrary.view.util.PeopleListManager;
import com.rennodor.anhui.huiyilibrary.view.util.TimertaskManager;
import com.rennodor.anhui.huiyilibrary.view.util.ToastUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MbookHolder extends BaseDetailHolder implements View.OnClickListener {
	TextView tvtitle, time_selected,cancle;
	RelativeLayout meeting_time_select;
	TextView begin;
	Button create_meeting;
	String huiyi;
	String time;
	LinearLayout goback;
	LoadingDialog loadingDialog;
	/**
	 * Created in getData, so it is null until bindView has run.
	 */
	TimertaskManager timerSelectorManager;

	ArrayList<String> arrayList = new ArrayList<>();
	String listId = "";
	String type = "";
	private ToastUtils toast = new ToastUtils();
	CreateConferenceResp meetingResp = null;
	private String nyr;
	private String xs;
	private String mm;
	private final int addMenberToGroup = 6;

	public MbookHolder(Activity activity, BasePersenter persenter) {
		super(activity, persenter);
	}

	@Override
	public void bindView() {
		super.bindView();
		// getData must run before the title branch below, because it sets huiyi; a missing extra
		// makes huiyi null, which is treated as a new appointment.
		getData();
		tvtitle = (TextView) findView(R.id.detail_title);
		meeting_time_select = (RelativeLayout) findView(R.id.meeting_time_select);
		begin = (TextView) findView(R.id.begin_meeting);
		cancle=(TextView) findView(R.id.cancle_meeting);
		create_meeting = (Button) findView(R.id.create_meeting);
		goback = (LinearLayout) findView(R.id.goback);
		if ("预约".equals(huiyi)) {
			tvtitle.setText("预约会议电话");
			begin.setVisibility(View.VISIBLE);
			cancle.setVisibility(View.VISIBLE);
			create_meeting.setVisibility(View.GONE);
		} else {
			create_meeting.setVisibility(View.VISIBLE);
			tvtitle.setText("创建预约电话会议");
		}
		refershTitle();
	}

	private void getData() {
		time = activity.getIntent().getStringExtra("time");
		huiyi = activity.getIntent().getStringExtra("huiyi");
		meetingResp = activity.getIntent().getParcelableExtra("meetingResp");
		historyPhoneList = activity.getIntent().getParcelableArrayListExtra("senderPhoneList");
		timerSelectorManager = new TimertaskManager();
		timerSelectorManager.initData();
		super.getDataFromVchat();
		// In the non-reservation mode the selector opens right away, so a new appointment begins
		// with choosing members.
		if (!"预约".equals(huiyi)){
			startForAddPeople();
		}
	}

	@Override
	public void refersh(Object obj) {
		super.refersh(obj);

	}

	@Override
	protected void refershTitle() {
		super.refershTitle();

	}

	@Override
	public void initData() {
		super.initData();
		// The base initData does nothing; initMember works on the list already built during
		// bindView.
		plm.initMember();
	}

	@Override
	public void initListener() {
		super.initListener();
		// Relies on bindView having run, because these views and timerSelectorManager are assigned
		// there.
		begin.setOnClickListener(this);
		cancle.setOnClickListener(this);
		meeting_time_select.setOnClickListener(this);
		create_meeting.setOnClickListener(this);
		goback.setOnClickListener(this);
		plm.setWhellStartActivity(new PeopleListManager.StartActivityListener() {

			@Override
			public void action() {
				startForAddPeople();
			}
		});
		timerSelectorManager.setScrollChangedListener(new TimertaskManager.ScrollChangedListener() {

			@Override
			public void onChanging(String timer, String minute, String nyr,
					String second, boolean appointmentBool) {
				// When appointmentBool is true, the popup closes and the shown text and the stored
				// fields update. In reservation mode the new time is also submitted and the
				// activity closed.
				if (appointmentBool) {
					timerSelectorManager.disPop();
					setSelectedTime(timer + " " + nyr + ":" + second);
					MbookHolder.this.nyr = timer;
					MbookHolder.this.xs = nyr;
					MbookHolder.this.mm = second;
					if ("预约".equals(huiyi)) {
						AppointmentMeeted(1);
						activity.finish();
					}

				}

				// Recomputed even without a confirmed pick; getTime returns null while nyr is
				// unset.
				time = getAppointmentTime();
			}

			@Override
			public void onTimePick(String timer, String minute, String nyr,
					String second, boolean appointmentBool) {

				// The year is the number before the first 年, the month is the text from two
				// characters after 年 to the last 月, and the day is the text after the last 月 minus
				// its final two characters. Integer.parseInt drops leading zeros, so 05 becomes 5.
				String mTime = Integer.parseInt(timer.substring(0, timer.indexOf("年"))) + "-"
						+ Integer.parseInt(timer.substring(timer.indexOf("年")+2, timer.lastIndexOf("月"))) + "-"
						+ Integer.parseInt(timer.substring(timer.lastIndexOf("月")+1, timer.length()-2)) + " "
						+ nyr + ":" + second;
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				Date d1 = null;
				try {
					d1 = sdf.parse(mTime);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				// Times earlier than now are rejected: the display resets to the placeholder and
				// time keeps its previous value.
				if (d1.before(new Date())) {
					Toast.makeText(activity, "不可选择之前的时间",
							Toast.LENGTH_LONG).show();
					setSelectedTime("");
				} else {

					// 时间联动
					if (appointmentBool) {
						timerSelectorManager.disPop();
						setSelectedTime(timer + " " + nyr + ":" + second);
						MbookHolder.this.nyr = timer;
						MbookHolder.this.xs = nyr;
						MbookHolder.this.mm = second;
						if ("预约".equals(huiyi)) {
							AppointmentMeeted(1);
							activity.finish();
						}
					}

					time = getAppointmentTime();
				}
			}
		});

		// Shows the time from the launch extra as the initial selection.
		setSelectedTime(TimertaskManager.initTime(time));
	}

	private void setSelectedTime(String string) {

		time_selected = (TextView) findView(R.id.time_selected);
		// A null or empty string shows the placeholder prompt.
		if (TextUtils.isEmpty(string)) {
			time_selected.setText("请选择时间");
		} else {
			time_selected.setText(string);
		}
	}

	@Override
	public void onClick(View arg0) {
		int id = arg0.getId();
		if (id == R.id.begin_meeting) {
			immediateMeeting();
		} else if (id == R.id.cancle_meeting) {//取消会议
			cancleMeeting();
		} else if (id == R.id.meeting_time_select) {
			timerSelectorManager.showPop(activity);
		} else if (id == R.id.create_meeting) {
			AppointmentMeeted(1);
		} else if (id == R.id.goback) {
			activity.finish();
		}

	}

	private void cancleMeeting() {
		if(meetingResp!=null){
			String confId=meetingResp.getConfId();
			BaseDetailHolder.PHONESTATE state = PHONESTATE.CANCLE_PHONE;
			MvpCancleMeeting mvpCreate = new MvpCancleMeeting();
			mvpCreate.setConfId(confId);
			mvpCreate.setMgrPwd(meetingResp.getMgrPwd());
			persenter.loadData(state, mvpCreate);

		}else {
			// Without a conference from the launch extras there is nothing to cancel, so the
			// screen just closes.
			activity.finish();
		}

	}

	/**
	 * In reservation mode the time is rebuilt from the picked fields. Otherwise type 1 needs a
	 * time and type 0 clears it; each call here passes 1. The request is sent only with at least
	 * two members.
	 */
	private void AppointmentMeeted(int type) {
		List members = new ArrayList<>();
		members.addAll(plm.getHttpModelMembers());
		if ("预约".equals(huiyi))
			time = getAppointmentTime();
		else if(type==1){
			if(time == null){
				toast.showToast("请选择时间" ,activity);
				return;
			}
		}
		if(type==0)time="";
		if (members != null) {
			time = GetTimeUtil.getTime(time);
			arrayList.clear();
			arrayList.addAll(plm.getModelMembers());
			if (arrayList.size() < 2) {
				toast.showToast("至少选择人两人" ,activity);
			} else {
				PHONESTATE state = PHONESTATE.ACTION_PHONE;
				MvpCreate mvpCreate = new MvpCreate();
				mvpCreate.setMembers(plm.getHttpModelMembers());
				mvpCreate.setNotify_Time(GetTimeUtil.getCurrentTime());
				mvpCreate.setCreate_Time(time);
				mvpCreate.setTimeType(type);
				mvpCreate.setMembersData(plm.getModelMembers());
				persenter.loadData(state, mvpCreate);
			}
		}

	}

	/**
	 * 获取时间
	 */
	private String getAppointmentTime() {

		return getTime(nyr);
	}

	private String getTime(String nyrr) {

		// Null until a date is picked; otherwise slices nyrr as onTimePick does and appends xs and
		// mm, giving year-month-day hour:minute.
		String time = nyrr == null ? null
				: Integer.parseInt(nyrr.substring(0, nyrr.indexOf("年"))) + "-"
						+ Integer.parseInt(nyrr.substring(nyrr.indexOf("年") + 2,
								nyrr.lastIndexOf("月"))) + "-"
						+ Integer.parseInt(nyrr.substring(nyrr.lastIndexOf("月") + 1,
								nyrr.length() - 2)) + " "+xs+":"+mm;

		return time;
	}

	/**
	 * Starts the existing conference from the launch extras with ACTION_PHONE2, for which
	 * BaseDetailHolder.refersh neither toasts nor closes the activity.
	 */
	private void immediateMeeting() {
		List members = new ArrayList<>();
		members.addAll(plm.getHttpModelMembers());
		if (members != null) {
			time = GetTimeUtil.getTime(time);
			if (meetingResp==null) {
				Toast.makeText(activity, "会议开启失败", Toast.LENGTH_SHORT).show();
			} else {
				PHONESTATE state = PHONESTATE.ACTION_PHONE2;
				MvpAction action = new MvpAction();
				action.setMeetingResp(meetingResp);
				action.setMembersData(plm.getModelMembers());
				persenter.loadData(state, action);
			}
		}
	}

}
