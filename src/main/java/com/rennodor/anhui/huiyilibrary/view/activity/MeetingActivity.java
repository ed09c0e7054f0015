/*
 * Runs the phone-conference screen: it rebuilds the participant list from the launching intent,
 * shows the host, a member grid, a scrolling status list and two running chronometers, and drives
 * the conference through HttpRequestService calls to mute, unmute, remove, add and end. initData
 * must run after initView because it fills the views that findView looks up, and it starts two
 * handler loops. One loop polls the member list every 20 seconds and feeds refreshStateData; the
 * other scrolls the status list. refreshStateData rewrites meetingMems and contactDataCacheList in
 * place, and both member adapters and the popup's position index read those lists. Collapsing to
 * the floating window or ending the meeting goes through stopRefresh and finish, and the elapsed
 * time travels in the intent extra "recordingTime".
 */
package com.rennodor.anhui.huiyilibrary.view.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.rennodor.anhui.huiyilibrary.R;
import com.rennodor.anhui.huiyilibrary.TitleBar;
import com.rennodor.anhui.huiyilibrary.model.CommonUtil;
import com.rennodor.anhui.huiyilibrary.model.Const;
import com.rennodor.anhui.huiyilibrary.model.ContactData;
import com.rennodor.anhui.huiyilibrary.model.HttpRequestService;
import com.rennodor.anhui.huiyilibrary.model.InterfaceService;
import com.rennodor.anhui.huiyilibrary.model.to.response.ConferenceMember;
import com.rennodor.anhui.huiyilibrary.model.to.response.ConferenceMemberListResp;
import com.rennodor.anhui.huiyilibrary.model.to.response.CreateConferenceResp;
import com.rennodor.anhui.huiyilibrary.model.to.response.DestoryConferenceResp;
import com.rennodor.anhui.huiyilibrary.model.to.response.MemberAbilityResp;
import com.rennodor.anhui.huiyilibrary.model.to.response.MemberJoinResp;
import com.rennodor.anhui.huiyilibrary.model.to.response.MemberRemoveResp;
import com.rennodor.anhui.huiyilibrary.model.tool.ContactDataParser;
import com.rennodor.anhui.huiyilibrary.model.vo.MeetingMem;
import com.rennodor.anhui.huiyilibrary.model.vo.MeetingMemState;
import com.rennodor.anhui.huiyilibrary.view.RollListView;
import com.rennodor.anhui.huiyilibrary.view.adapter.MeetingMemListAdapter;
import com.rennodor.anhui.huiyilibrary.view.adapter.MeetingMemStatusListAdapter;
import com.rennodor.anhui.huiyilibrary.view.adapter.PushMeetingMemListAdapter;
import com.rennodor.anhui.huiyilibrary.view.util.HuiyiFloatManager;
import com.rennodor.anhui.huiyilibrary.view.util.LoadingDialog;
import com.rennodor.anhui.huiyilibrary.voicenotice.util.MyAlertDialog;
import com.rennodor.anhui.huiyilibrary.webreceiver.MeetingWebReceiver;

import java.util.ArrayList;
import java.util.List;

/**
 * -------------会议界面----------------
 */
public class MeetingActivity extends Activity {

    /**
     * 存放打开会议界面的meetingmem对象
     */
    private List<MeetingMem> meetingMems;

    /**
     * 存放各成员状态信息的meetingmem对象集合
     */
    private List<MeetingMemState> meetingMemStates;

    LinearLayout time_ll;
    private LinearLayout huiyi_time_ll_center;
    private LinearLayout huiyi_time_ll_right;

    /**
     * 会议创建成功响应类
     */
    private CreateConferenceResp createConferenceResp;

    /**
     * 会议号
     */
    private String confId;

    /**
     * 联系人插入请求码
     */
    private final int REQ_SELECT_CONTACT = 10001;

    // UI 控件
    private ImageView hostAvatarImg;
    private TextView hostNameTxt;
    private RollListView memStatesList;
    private GridView memberGrid;
    private Chronometer countChrmt;
    private Chronometer countChrmt_center;
    private ImageButton endMeetingIBtn;
    /** 记录MeetingActivity是否已创建 */
    private static boolean isCreate	= false;
    /**
     * Set from the "isCircleJump" extra; when true, onCreate skips the delete float window and
     * initData skips the SMS notification.
     */
    public  boolean mIsCircleJump	= false;
    /** 非主导 */
    public static boolean ISNOT_DOMINANT = false;
    /**
     * Created in endMeeting before the confirmation dialog, so the "否" button can dismiss it and
     * reqEndMeeting can show it.
     */
    private LoadingDialog loadingDlg;

    private TextView endMeetingIBtntxt;

    private FrameLayout fl_narrow;

    /**
     * 存储联系人界面所选联系人
     */
    private List<ContactData> contactDataCacheList;
    /**
     * 存储主持人信息
     */
    private ContactData hostContactCacheData;

    /**
     * Only one of this and pushMeetingMemAdapter is created in initData, which is why every
     * refresh checks both for null.
     */
    private MeetingMemListAdapter meetingMemListAdapter = null;
    PushMeetingMemListAdapter pushMeetingMemAdapter	= null;

    private MeetingMemStatusListAdapter memStatusListAdapter;

    private PopupWindow popup;
    private View popupView;
    private LinearLayout memStateLayout;
    private LinearLayout offlineLayout;
    private TextView memStateTxt;
    /**
     * Half the popup's measured width minus 72 px, passed negated to showAsDropDown to shift the
     * popup left of its anchor.
     */
    private int popAnchorMargin;

    private MeetingWebReceiver netStatusReceiver;

    /**
     * 录制时间，单位ms
     */
    private long recordingTime = 0L;

    private Context ctx;

    private final int WHAT_REQUEST_STATE_DATA = 10002;
    private final int WHAT_REFRESH_STATE_DATA = 10002;
    /**
     * Polling loop: each message requests the member list and then schedules the next message 20 s
     * later. The loop keeps going even when a request fails, until stopRefresh removes the pending
     * message.
     */
    private Handler stateReqHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message arg0) {
            refreshMemState();

            stateReqHandler.sendEmptyMessageDelayed(WHAT_REFRESH_STATE_DATA, 20000L);    //20秒钟更新一次数据
            return false;
        }
    });

    /**
     * Auto-scroll loop: it moves the status list down one row every 3 s while selection <= size -
     * 2. For example, with 5 entries the selection steps 0, 1, 2, 3 and then stops.
     * refreshStateData restarts it with no delay.
     */
    private Handler stateRefreshHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message arg0) {

            if(selection <= meetingMemStates.size() - 2) {
                memStatesList.setSelection(selection);
                selection++;
                stateRefreshHandler.sendEmptyMessageDelayed(WHAT_REQUEST_STATE_DATA, 3000L);
            }
            return false;
        }
    });
    private String mgrPwd;
    private String joinPwd;
    /**
     * Next row to scroll to in memStatesList; it starts at 0 and is only ever incremented.
     */
    private int selection;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views must be found before initData toggles and fills them.
        isCreate = true;
        setContentView(R.layout.activity_meeting);
        ctx = this;
        initView();
        initData();
        // The receiver is registered here and unregistered in onDestroy.
        netStatusReceiver	= new MeetingWebReceiver(this);
        netStatusReceiver.registerReceiver();

        HuiyiFloatManager.getInstance().destoryCircleFloatWindow(this);
        // Only a meeting this user leads, opened directly rather than from the circle float
        // window, shows the delete float window and tells the listener to hide its default view.
        if(!mIsCircleJump && !ISNOT_DOMINANT){//非录音导致的会议界面
            HuiyiFloatManager.getInstance().showDelFloatWindow(this,5);
            InterfaceService.getListener().canshowDefaule(false);
        }
    }

    private void initView() {
        findView();
        setListener();
        new TitleBar().getTitleBarColor(this);
        initMemStatePopup();
    }

    private void findView() {
        hostAvatarImg = (ImageView) findViewById(R.id.img_host_avatar);
        hostNameTxt = (TextView) findViewById(R.id.txt_host_name);
        memStatesList = (RollListView) findViewById(R.id.list_member);
        countChrmt = (Chronometer) findViewById(R.id.chrmt_count);
        countChrmt_center = (Chronometer) findViewById(R.id.chrmt_count_center);
        memberGrid = (GridView) findViewById(R.id.grid_members);
        endMeetingIBtn = (ImageButton) findViewById(R.id.ibtn_end_meeting);
        endMeetingIBtntxt = (TextView) findViewById(R.id.ibtntxt_end_meeting);
        fl_narrow = (FrameLayout) findViewById(R.id.fl_narrow);
        huiyi_time_ll_right = (LinearLayout) findViewById(R.id.huiyi_time_ll_right);
        huiyi_time_ll_center = (LinearLayout) findViewById(R.id.huiyi_time_ll_center);

    }

    private void setListener() {
        endMeetingIBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                endMeeting();
            }
        });
        fl_narrow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                startHuiyiHometab();
            }
        });
    }

    /**
     * Collapses the meeting into the circle float window. It saves the elapsed time and rewrites
     * this activity's own intent so that reopening rebuilds the same meeting. The current user is
     * placed first in "sendNames", so initData will treat that user as the host. "isCircleJump" is
     * set, so the SMS notification is not sent again. The intent is then cached in
     * HuiyiFloatManager.CircleIntent, PhoneMeetingActivity is started and this screen finishes.
     */
    private void startHuiyiHometab() {
        refershRecordingTime();
        HuiyiFloatManager.getInstance().showCircleFloatWindow(this);
        ArrayList<ContactData> contactDatas	= new ArrayList<ContactData>();
        for(MeetingMem m:meetingMems){
            ContactData d	= new ContactData();
            d.setMemberName(m.getMemName());
            d.setPhone(m.getPhoneNum());
            d.setMemberId(m.getMemberId());
            contactDatas.add(d);
        }
        ContactData mine	= new ContactData();
        mine.setMemberName(CommonUtil.curUserName);
        mine.setPhone(CommonUtil.curUserPhoneNum);
        mine.setMemberId(CommonUtil.curMemberId);
        // Index 0 is where initData expects the host entry, which it then drops from meetingMems.
        contactDatas.add(0, mine);

        ArrayList<String> conStringList = ContactDataParser.toArrString(contactDatas);

        getIntent().putExtra("sendNames", conStringList);
        getIntent().putExtra("isCircleJump", true);
        HuiyiFloatManager.CircleIntent = getIntent();//缓存当前的intent
        Intent intent	= new Intent(this,PhoneMeetingActivity.class);
        intent.putExtra("name", CommonUtil.curUserName);
        intent.putExtra("telNumber", CommonUtil.curUserPhoneNum);
        intent.putExtra("memberid", CommonUtil.curMemberId);

        startActivity(intent);
        finish();
    }

    private void addMeetingMem() {
        selectContact();
    }

    /**
     * 结束会议
     */
    private void endMeeting() {

        loadingDlg = new LoadingDialog(MeetingActivity.this, R.style.dialogNeed, "正在关闭会议...");

        android.app.AlertDialog.Builder builder = new MyAlertDialog.Builder(MeetingActivity.this);
        builder.setTitle("温馨提示");
        builder.setMessage("您确认退出电话会议吗？")
                .setCancelable(false)
                .setPositiveButton("是", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        reqEndMeeting();

                        HuiyiFloatManager.getInstance().setCirclestate(false);
                    }

                })
                .setNegativeButton("否", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        loadingDlg.dismiss();
                    }

                });
        android.app.AlertDialog alert = builder.create();
        // Showing a dialog on a finishing activity can throw, so it is skipped in that case and
        // any exception from show() is only printed.
        if(!this.isFinishing()){
            try {
                alert.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Ends the conference using the manager password. On success it stops polling, finishes,
     * broadcasts to the main screen and restores the listener's default view. On failure it still
     * stops polling and closes the screen, but without the broadcast.
     */
    private void reqEndMeeting() {
        if(loadingDlg != null) {
            loadingDlg.show();
        }
        HttpRequestService.requestDestoryConference(this, confId, mgrPwd, new HttpRequestService.DestoryConferenceRespRespListener() {

            @Override
            public void onSuccess(DestoryConferenceResp resposne) {
                if(loadingDlg != null) {
                    loadingDlg.dismiss();
                }
                stopRefresh();
                finish();
                sendMainBroadIntent();
                InterfaceService.getListener().canshowDefaule(true);

            }

            @Override
            public void onFailure(int errorCode, String errMsg) {
                if(loadingDlg != null) {
                    loadingDlg.dismiss();
                }
                stopRefresh();
                finish();
            }
        });
    }

    /**
     * Rebuilds meeting state from the launching intent. "resp" supplies the conference ID and
     * passwords, and "sendNames" supplies the encoded contacts with the host first. If either is
     * missing, nothing below runs: no adapter is set, no chronometer starts and no polling begins.
     */
    private void initData() {
        createConferenceResp = getIntent().getParcelableExtra("resp");

        List<String> sendToList = getIntent().getStringArrayListExtra("sendNames");
        ISNOT_DOMINANT	= getIntent().getBooleanExtra("mIsNotDominant", false);
        mIsCircleJump	= getIntent().getBooleanExtra("isCircleJump", false);
        if(ISNOT_DOMINANT) {
            endMeetingIBtn.setVisibility(View.GONE);
            endMeetingIBtntxt.setVisibility(View.GONE);
            findViewById(R.id.huiyi_send_txt).setVisibility(View.INVISIBLE);
            huiyi_time_ll_center.setVisibility(View.VISIBLE);
            huiyi_time_ll_right.setVisibility(View.GONE);
        }else {
            findViewById(R.id.huiyi_send_txt).setVisibility(View.VISIBLE);
            huiyi_time_ll_center.setVisibility(View.GONE);
            huiyi_time_ll_right.setVisibility(View.VISIBLE);
        }
        if (createConferenceResp != null
                && sendToList != null) {
            confId = createConferenceResp.getConfId();
            joinPwd = createConferenceResp.getJoinPwd();
            mgrPwd = createConferenceResp.getMgrPwd();

            // 获取列表数据-手机号，姓名
            contactDataCacheList = ContactDataParser.parse(sendToList);
            // The first parsed contact is taken as the host; the list must not be empty here.
            hostContactCacheData = contactDataCacheList.get(0);

            initHostInfo();

            // 初始化会议人信息
            meetingMems = new ArrayList<MeetingMem>();

            String memberIds = "";
            // 加入所选的人
            for (ContactData contact : contactDataCacheList) {
                MeetingMem meetingMem = new MeetingMem();
                meetingMem.setMemName(contact.getMemberName());
                meetingMem.setPhoneNum(contact.getPhone());
                meetingMem.setMemberId(contact.getMemberId());
                meetingMem
                        .setMeetingMemState(MeetingMem.MeetingMemState.COMING);
                // Collects every ID, including the host's, as "id,"; for example a, b and c become
                // "a,b,c," and the trailing comma is cut below.
                memberIds = memberIds + contact.getMemberId() + ",";
                meetingMems.add(meetingMem);
            }
            // Removes the host, who is shown separately by initHostInfo rather than in the member
            // grid.
            meetingMems.remove(0);

            if (ISNOT_DOMINANT) {
                initOtherAdapter();
            } else {
                initLeadAdapter();
            }


            meetingMemStates = new ArrayList<MeetingMemState>();
            meetingMemStates.add(new MeetingMemState());
            meetingMemStates.add(new MeetingMemState());
            meetingMemStates.add(new MeetingMemState());
            for(MeetingMem meetingMem : meetingMems) {
                MeetingMemState meetingMemState = new MeetingMemState();
                meetingMemState.setMemName(meetingMem.getMemName());
                // Every member's status row starts with state 1.
                meetingMemState.setMemState(1);
                meetingMemStates.add(meetingMemState);
            }
            memStatusListAdapter = new MeetingMemStatusListAdapter(ctx, meetingMemStates);
            memStatesList.setAdapter(memStatusListAdapter);

            onRecordStart();
            // The first poll comes 20 s after opening; the first auto-scroll step comes after 1 s.
            stateReqHandler.sendEmptyMessageDelayed(WHAT_REFRESH_STATE_DATA, 20000L);
            stateRefreshHandler.sendEmptyMessageDelayed(WHAT_REQUEST_STATE_DATA, 1000L);
            // This substring needs at least one contact, otherwise the length would be -1.
            String sendMemIds = memberIds.substring(0, memberIds.length() - 1);
            // Only the leader, on a first open rather than a return from the float window,
            // triggers the SMS to all members, so reopening does not notify them twice.
            if(!ISNOT_DOMINANT && !mIsCircleJump)
                HttpRequestService.requestNotifySendSms(confId, hostContactCacheData.getMemberId(), sendMemIds, mgrPwd, joinPwd);	//通知发送短信

        }
    }

    /**
     * The leader's grid adapter gets an add-member callback that opens the contact selector.
     */
    private void initLeadAdapter() {
        meetingMemListAdapter = new MeetingMemListAdapter(this,
                meetingMems);
        meetingMemListAdapter
                .addAddMemberButtonListener(new MeetingMemListAdapter.AddMemberButtonListener() {

                    @Override
                    public void onClick() {
                        addMeetingMem();
                    }
                });
        memberGrid.setAdapter(meetingMemListAdapter);
    }

    /**
     * Attendees get the push adapter with a null add-member listener.
     */
    private void initOtherAdapter() {
        pushMeetingMemAdapter	= new PushMeetingMemListAdapter(this, meetingMems);
        pushMeetingMemAdapter.addAddMemberButtonListener(null);
        memberGrid.setAdapter(pushMeetingMemAdapter);
    }

    private void initHostInfo() {
        String hostName = hostContactCacheData.getMemberName();
        String hostPhone = hostContactCacheData.getPhone();
        String memberId = hostContactCacheData.getMemberId();
        hostNameTxt.setText(" 主持人："+hostName);
        hostNameTxt.setTextSize(16);
        // Avatar loading is delegated to the external listener, keyed by member ID with the name
        // and phone passed along.
        InterfaceService.getListener().loadAvatarByMemberId(memberId, hostName, hostPhone, hostAvatarImg);
    }

    /**
     * Sets each chronometer's base to now minus the saved elapsed time, so the display continues
     * from where it was. For example, a recordingTime of 90000 shows 01:30 immediately.
     */
    private void onRecordStart() {
        recordingTime = getIntent().getLongExtra("recordingTime", 0L);
        countChrmt.setBase(SystemClock.elapsedRealtime() - recordingTime);
        countChrmt_center.setBase(SystemClock.elapsedRealtime() - recordingTime); //设置时间开始初始值
        countChrmt.start();
        countChrmt_center.start();
    }

    /**
     * Inverse of onRecordStart: elapsed time is now minus the base, stored back into the intent
     * that gets cached for the float window.
     */
    private void refershRecordingTime() {
        recordingTime = SystemClock.elapsedRealtime() - countChrmt.getBase();
        getIntent().putExtra("recordingTime", recordingTime);
    }

    /**
     * Stops both chronometers and stores the elapsed time. getIntent() returns the same object
     * cached by startHuiyiHometab, so the value written here replaces the earlier one.
     */
    private void onRecordPause() {
        countChrmt.stop();
        countChrmt_center.stop();
        recordingTime = SystemClock.elapsedRealtime() - countChrmt.getBase();
        getIntent().putExtra("recordingTime", recordingTime);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isCreate = false;
        // Runs after finish() from any path, so the elapsed time is saved on every close.
        onRecordPause();
        InterfaceService.getListener().canshowDefaule(true);
        if(netStatusReceiver != null) {
            netStatusReceiver.unregisterReceiver();
        }
    }

    // ------------------------------------------------------------//

    /**
     * 初始化联系人操作弹出菜单
     */
    private void initMemStatePopup() {
        // popup初始化
        popupView = View.inflate(ctx, R.layout.popup_meeting, null);
        // Measuring with unspecified specs (0, 0) gives the content a measured width before it is
        // shown, which popAnchorMargin needs.
        popupView.measure(0, 0);
        popup = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setBackgroundDrawable(ctx.getResources().getDrawable(android.R.color.transparent));
        // The popup is not focusable but closes on an outside touch, so a tap elsewhere dismisses
        // it without taking input focus.
        popup.setFocusable(false);
        popup.setOutsideTouchable(true);
        popup.update();
        popupView.setFocusableInTouchMode(true);

        memStateLayout = (LinearLayout) popupView.findViewById(R.id.ll_mem_state);
        offlineLayout = (LinearLayout) popupView.findViewById(R.id.ll_mem_offline);
        memStateTxt = (TextView) popupView.findViewById(R.id.tv_mem_state);
        popAnchorMargin = popup.getContentView().getMeasuredWidth() / 2 - 72;
    }

    /**
     * 弹出联系人状态选择操作的菜单
     */
    public void showPopup(final int position, View view) {
        // Acts as a toggle: a second tap while the popup is open just closes it.
        if (popup.isShowing()) {
            popup.dismiss();
        } else {
            // The label offers the opposite of the current state: NORMAL offers "静音" (mute) and
            // MUTE offers "正常" (normal). Other states, such as COMING, keep whatever label was
            // last set.
            switch (meetingMems.get(position).getMeetingMemState()) {
                case NORMAL:
                    memStateTxt.setText("静音");
                    break;
                case MUTE:
                    memStateTxt.setText("正常");
                    break;
            }

            // 设置popup显示位置
            popup.showAsDropDown(view, -popAnchorMargin, 0);

            // 更改联系人的静音状态
            memStateLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The shown label decides the request: "静音" sends ability 1 and "正常" sends
                    // ability 3.
                    if (memStateTxt.getText().toString().equals("静音")) {
                        setMemMuteOrNormal(position, 1);
                    } else if (memStateTxt.getText().toString().equals("正常")) {
                        setMemMuteOrNormal(position, 3);
                    }
                    popup.dismiss();
                }
            });

            // 下线联系人
            offlineLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Any exception from the removal, such as an out-of-range position, is
                    // swallowed and the popup is still dismissed.
                    try {
                        offlineMem(position);
                    } catch (Exception e) {
                    }
                    popup.dismiss();
                }
            });

        }
    }

    /**
     * 设置联系人的静音(1)或取消静音(3)
     */
    private void setMemMuteOrNormal(final int position, final int ability) {
        // The member is addressed by phone number. The local state only changes in onSuccess, and
        // on failure only a toast is shown.
        String mobile = meetingMems.get(position).getPhoneNum();
        HttpRequestService.requestMemberAbility(ctx, mgrPwd, confId, mobile, ability, new HttpRequestService.MemberAbilityRespListener() {

            @Override
            public void onSuccess(MemberAbilityResp response) {
                if (ability == 1) {
                    Toast.makeText(ctx, "该用户为静音状态", Toast.LENGTH_SHORT).show();
                    meetingMems.get(position).setMeetingMemState(MeetingMem.MeetingMemState.MUTE);
                } else if (ability == 3) {
                    Toast.makeText(ctx, "该用户恢复为正常通话状态", Toast.LENGTH_SHORT).show();
                    meetingMems.get(position).setMeetingMemState(MeetingMem.MeetingMemState.NORMAL);
                }

                // Only the adapter that initData created is non-null; notifying it redraws the
                // mute icon.
                if (meetingMemListAdapter != null) {
                    meetingMemListAdapter.notifyDataSetChanged();
                }
                if (pushMeetingMemAdapter != null) {
                    pushMeetingMemAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(int errorCode, String errMsg) {
                if (ability == 1) {
                    Toast.makeText(ctx, "该用户为非静音状态", Toast.LENGTH_SHORT).show();
                } else if (ability == 3) {
                    Toast.makeText(ctx, "该用户为正常通话状态", Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    /**
     * 会议用户下线
     */
    private void offlineMem(final int position) {
        // On success the member is removed from both lists. The +1 skips the host entry that
        // contactDataCacheList keeps at index 0 and meetingMems does not.
        String mobile = meetingMems.get(position).getPhoneNum();
        HttpRequestService.requestMemberRemoveConference(ctx, confId, mobile, mgrPwd, new HttpRequestService.MemberRemoveConferenceRespListener() {
            @Override
            public void onSuccess(MemberRemoveResp response) {
                Toast.makeText(ctx, "移除会议成员成功", Toast.LENGTH_SHORT).show();
                contactDataCacheList.remove(position + 1);
                meetingMems.remove(position);

                if (meetingMemListAdapter != null) {
                    meetingMemListAdapter.notifyDataSetChanged();
                }
                if (pushMeetingMemAdapter != null) {
                    pushMeetingMemAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(int errorCode, String errMsg) {
                Toast.makeText(ctx, "移除会议成员失败", Toast.LENGTH_SHORT).show();

            }
        });
    }

    /**
     * 选择联系人
     */
    private void selectContact() {
        // Encodes each cached contact as name#phone#memberId#avatar#email, the same format
        // ContactDataParser.parse reads back in onActivityResult.
        ArrayList<String> sendToList = new ArrayList<String>();
        for (ContactData contact : contactDataCacheList) {
            sendToList.add(contact.getMemberName() + "#" + contact.getPhone() + "#" + contact.getMemberId() + "#" + contact.getAvatar() + "#" + contact.getEmail());
        }
        Intent intent	= new Intent();
        intent.setAction(Const.IntentFilterKey.ADDREDD_MAIN_SELECTOR);
        intent.putStringArrayListExtra("sendName", sendToList);
        intent.putExtra("isSingle", true);
        intent.putExtra("closeId", "");
        intent.putExtra("type", 3);
        intent.putExtra("hideGroup", true);
        intent.putExtra("isAllDepart", true);
        intent.putExtra("initCount", 1);
        intent.putExtra("isAddConference", true);
        intent.putExtra("isKeepMember", true);
        intent.putExtra("personCount", 9);
        intent.putExtra("tishi", 8);
        intent.putExtra("isAboutMe", true);
        // The result comes back in onActivityResult under REQ_SELECT_CONTACT.
        startActivityForResult(intent, REQ_SELECT_CONTACT);
        overridePendingTransition(com.rennodor.anhui.huiyilibrary.R.anim.push_in,
                com.rennodor.anhui.huiyilibrary.R.anim.push_out);
    }

    /**
     * 判断<主持人>是否在会议中
     */
    private boolean isContainHost() {
        // Returns false when either cache is missing; otherwise returns true as soon as any cached
        // contact has the host's member ID.
        if (hostContactCacheData == null || contactDataCacheList == null) {
            return false;
        }

        boolean isHostIn = false;

        for (ContactData contact : contactDataCacheList) {
            String num = contact.getMemberId();
            if (hostContactCacheData.getMemberId().equals(num)) {

                return true;
            }
        }

        return isHostIn;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 6 from the selector counts as a confirmed selection; any other result
        // leaves the meeting unchanged.
        if (resultCode == 6
                && requestCode == REQ_SELECT_CONTACT) {
            List<String> sendToList = data.getStringArrayListExtra("sendNames");//接收返回的选择人的集合

            // Keeps only the first 8 returned entries; for example, 10 selections become the first
            // 8.
            if(sendToList.size() > 8) {
                List<String> sendToList2	= new ArrayList<String>();
                for(String str:sendToList) {
                    if(sendToList2.size() < 8) {
                        sendToList2.add(str);
                    }
                }
                sendToList	= sendToList2;
            }

            // The whole contact cache is replaced by the selection; refreshMeetMemList then adds
            // only the people not yet in the meeting.
            contactDataCacheList = ContactDataParser.parse(sendToList);//对人员集合进行格式化数据 姓名#手机#memberid#头像#邮箱

            refreshMeetMemList();
        }
    }

    /**
     * 如果会议成员里面已经有此成员则不加入 false为加入 true为有不加入
     */
    private boolean isContainMem(ContactData contactData) {
        boolean isHasPhone = false;
        for(MeetingMem meetingMem : meetingMems) {
            if(meetingMem.getPhoneNum().equals(contactData.getPhone())) {
                isHasPhone = true;
                break;
            }
        }
        return isHasPhone;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning to this screen removes the circle float window that collapsing created.
        HuiyiFloatManager.getInstance().destoryCircleFloatWindow(this);
    }

    private void refreshMeetMemList() {
        for(ContactData contactData : contactDataCacheList) {
            // 加入尚未在会议中且不是本人的成员
            if (!isContainMem(contactData) && !contactData.getPhone().equals(CommonUtil.curUserPhoneNum)) {
                MeetingMem meetingMem = new MeetingMem();
                meetingMem.setMemName(contactData.getMemberName());
                meetingMem.setPhoneNum(contactData.getPhone());
                meetingMem.setMemberId(contactData.getMemberId());
                meetingMem.setMeetingMemState(MeetingMem.MeetingMemState.COMING);
                // Added locally as COMING before the server confirms; a failed join request leaves
                // the entry in place with no message.
                meetingMems.add(meetingMem);
                joinMemConference(contactData.getMemberName(), contactData.getPhone(), contactData.getMemberId());
            }

        }

        if (meetingMemListAdapter != null) {
            meetingMemListAdapter.notifyDataSetChanged();
        }
        if (pushMeetingMemAdapter != null) {
            pushMeetingMemAdapter.notifyDataSetChanged();
        }

    }

    /**
     * 会议成员上线
     */
    private void joinMemConference(String memberName, String phone, final String memberId) {
        HttpRequestService.requestMemberJoinConference(MeetingActivity.this, confId, mgrPwd, memberName, phone, memberId, new HttpRequestService.MemberJoinConferenceRespListener() {

            @Override
            public void onSuccess(MemberJoinResp response) {
                // The SMS notification on join goes out for this single member ID, using the
                // host's ID and both passwords.
                HttpRequestService.requestNotifySendSms(confId, hostContactCacheData.getMemberId(), memberId,mgrPwd, joinPwd);
            }

            @Override
            public void onFailure(int errorCode, String errMsg) {

            }
        });
    }

    /**
     * Besides cancelling both handler loops, it resets the float manager to the non-recording
     * circle state; every closing path calls this before finish().
     */
    private void stopRefresh() {
        HuiyiFloatManager.getInstance().setCirclestate(false);//切换为非录音界面
        HuiyiFloatManager.getInstance().initCircleFloatWindow(this);
        stateReqHandler.removeMessages(WHAT_REFRESH_STATE_DATA);
        stateRefreshHandler.removeMessages(WHAT_REQUEST_STATE_DATA);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens the end-meeting confirmation, and the key is not passed on to
        // Activity.onKeyDown.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            endMeeting();
        }
        return false;
    }
    /**
     * 刷新会议信息的状态
     */
    private void refreshStateData(List<ConferenceMember> conMembers) {
        // A null member list from the server closes the screen.
        if(conMembers == null) {
            stopRefresh();
            finish();
            return;
        }

        // meetingMems is rebuilt in place because the adapters hold this same list object.
        meetingMems.clear();
        for(int i = 0; i < conMembers.size(); i++) {
            ConferenceMember con = conMembers.get(i);
            int st = con.getState();
            // Entry 0 is treated as the host row. It closes the screen only when that row is this
            // user with state 13 or 14, and it is never added to meetingMems.
            if(i == 0) {
                //主持人状态，本人为主持人且状态为13或14时退出
                if(Stringtolong(con.getTel()) == Stringtolong(CommonUtil.curUserPhoneNum) && 13 == st) {
                    stopRefresh();
                    finish();
                }
                else if(Stringtolong(con.getTel()) == Stringtolong(CommonUtil.curUserPhoneNum) && 14 == st) {
                    stopRefresh();
                    finish();
                }
            } else {
                //其他成员状态
                if(Stringtolong(con.getTel()) == Stringtolong(CommonUtil.curUserPhoneNum) && con.getState() == 14) {
                    //自己的
                    stopRefresh();
                    finish();
                }else if(Stringtolong(con.getTel()) == Stringtolong(CommonUtil.curUserPhoneNum) && con.getState() == 13) {
                    stopRefresh();
                    finish();
                }else if(Stringtolong(con.getTel()) == Stringtolong(CommonUtil.curUserPhoneNum) && con.getState() == 18) {
                    stopRefresh();
                    finish();
                }else if(Stringtolong(con.getTel()) == Stringtolong(hostContactCacheData.getPhone())
                        && (con.getState() == 14 || con.getState() == 13)) {
                    //主持人挂断，会议模式下关掉界面
                    stopRefresh();
                    finish();
                }else if(Stringtolong(con.getTel()) != Stringtolong(CommonUtil.curUserPhoneNum)){
                    if(conMembers.size() == 1) {
                        stopRefresh();
                        reqEndMeeting();
                        finish();
                    }else if(con.getState() == 14 || con.getState() == 13 || con.getState() == 18) {
                        continue;
                    }
                }

                MeetingMem mem	= synViewData(con);
                meetingMems.add(mem);
            }
        }
        // Reorders the contact cache to follow the new meetingMems order, then puts the current
        // user first. This keeps the position + 1 offset used by offlineMem, with contacts no
        // longer in the meeting dropped.
        List<ContactData> sortList	= new ArrayList<ContactData>();
        for(MeetingMem meetingMem : meetingMems) {
            for(ContactData conData : contactDataCacheList) {
                if(conData.getMemberId().equals(meetingMem.getMemberId())) {
                    sortList.add(conData);
                }
            }
        }
        for(ContactData conData : contactDataCacheList) {
            if(conData.getMemberId().equals(CommonUtil.curMemberId)) {
                sortList.add(0, conData);
            }
        }
        contactDataCacheList.clear();
        contactDataCacheList.addAll(sortList);
        memStatusListAdapter.notifyDataSetChanged();
        if(meetingMemListAdapter != null) {
            meetingMemListAdapter.notifyDataSetChanged();
        }
        if(pushMeetingMemAdapter != null) {
            pushMeetingMemAdapter.notifyDataSetChanged();
        }
        // Restarts the auto-scroll loop immediately; it only moves further if the status list has
        // rows beyond selection.
        stateRefreshHandler.sendEmptyMessageDelayed(WHAT_REQUEST_STATE_DATA, 0);
    }

    /**
     * Null, empty or non-numeric input gives 0, so the phone comparisons above treat all such
     * values as equal.
     */
    private long Stringtolong(String data){
        if(data == null || "".equals(data))return 0;
        long l=0;
        try {
            l=Long.parseLong(data);
        } catch (Exception e) {

        }
        return l;
    }

    @NonNull
    private MeetingMem synViewData(ConferenceMember con) {
        MeetingMem mem	= new MeetingMem();
        // Ability 1 maps to MUTE and any other value to NORMAL, matching the ability codes sent by
        // setMemMuteOrNormal. The member ID comes from the server's app info field.
        if(con.getAbility() == 1) {
            mem.setMeetingMemState(MeetingMem.MeetingMemState.MUTE);
        }else {
            mem.setMeetingMemState(MeetingMem.MeetingMemState.NORMAL);
        }

        mem.setMemberId(con.getAppInfo());
        mem.setMemName(con.getMemberName());
        mem.setPhoneNum(con.getTel());
        return mem;
    }

    private void refreshMemState() {
        // Only retCode "0" refreshes the list; if the refresh throws, the screen closes. "-4" also
        // closes it and clears the circle state. Request failures are ignored, and the 20 s loop
        // simply tries again.
        HttpRequestService.requestMemberList(ctx, confId, mgrPwd, new HttpRequestService.MemberListRespListener() {

            @Override
            public void onSuccess(ConferenceMemberListResp response) {
                if (response != null) {
                    String retCode = response.getRetCode();
                    if (retCode.equals("0")) {
                        try {
                            refreshStateData(response.getContent());
                        } catch (Exception e) 	{
                            stopRefresh();
                            finish();
                        }

                    } else if(retCode.equals("-4")) {
                        //会议已结束
                        stopRefresh();
                        finish();
                        HuiyiFloatManager.getInstance().setCirclestate(false);
                    }
                }
            }

            @Override
            public void onFailure(int errorCode, String errMsg) {

            }
        });
    }

    private void sendMainBroadIntent() {
        // Broadcast with TYPE 1, sent only after the conference was successfully destroyed.
        Intent intent = new Intent("com.roasoft.anhui.huiyilibrary.view.activity.MeetingActivity");
        intent.putExtra("TYPE", 1);//主界面广播
        sendBroadcast(intent);
    }

    /**
     * 返回会议界面是否已创建
     */
    public static boolean mEetingisRunning() {
        return isCreate;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
