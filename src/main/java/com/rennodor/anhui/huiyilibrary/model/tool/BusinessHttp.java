/*
 * Wraps the conference-call HTTP requests of HttpRequestService behind one lazily created shared
 * instance, and shows a LoadingDialog while most of those requests run. createConference,
 * requestManualStartConference and cancleMeeting each come in two overloads. The Activity overload
 * reacts itself, with toasts, finish() or by opening MeetingActivity. The Context overload reports
 * to an HttpMvpModel through loadSucess or loadError, passing a PHONESTATE object that carries a
 * message. The meeting list is delivered by broadcast rather than to the caller, and
 * toMeetingActivity fetches the member list before opening MeetingActivity directly or through
 * StartNotifyService. The methods that show a dialog store it in the one shared loadingDialog
 * field, replacing whatever an earlier call left there.
 */
package com.rennodor.anhui.huiyilibrary.model.tool;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.rennodor.anhui.huiyilibrary.R;
import com.rennodor.anhui.huiyilibrary.model.CommonUtil;
import com.rennodor.anhui.huiyilibrary.model.HttpRequestService;
import com.rennodor.anhui.huiyilibrary.model.InterfaceService;
import com.rennodor.anhui.huiyilibrary.model.MemberBasicModel;
import com.rennodor.anhui.huiyilibrary.model.to.request.Member;
import com.rennodor.anhui.huiyilibrary.model.to.response.ConferenceMember;
import com.rennodor.anhui.huiyilibrary.model.to.response.ConferenceMemberListResp;
import com.rennodor.anhui.huiyilibrary.model.to.response.CreateConferenceResp;
import com.rennodor.anhui.huiyilibrary.model.to.response.DestoryConferenceResp;
import com.rennodor.anhui.huiyilibrary.model.to.response.EntResQueryResp;
import com.rennodor.anhui.huiyilibrary.model.to.response.ManualStartResp;
import com.rennodor.anhui.huiyilibrary.model.to.response.MeetingListResp;
import com.rennodor.anhui.huiyilibrary.view.activity.MeetingActivity;
import com.rennodor.anhui.huiyilibrary.view.activity.model.HttpMvpModel;
import com.rennodor.anhui.huiyilibrary.view.activity.model.requestbean.MvpAction;
import com.rennodor.anhui.huiyilibrary.view.activity.model.requestbean.MvpCancleMeeting;
import com.rennodor.anhui.huiyilibrary.view.activity.model.requestbean.MvpCreate;
import com.rennodor.anhui.huiyilibrary.view.activity.view.BaseDetailHolder;
import com.rennodor.anhui.huiyilibrary.view.activity.view.BaseDetailHolder.PHONESTATE;
import com.rennodor.anhui.huiyilibrary.view.util.LoadingDialog;
import com.rennodor.anhui.huiyilibrary.view.util.ToastUtils;
import com.rennodor.anhui.huiyilibrary.view.util.service.StartNotifyService;

import java.util.ArrayList;
import java.util.List;

public class BusinessHttp {

    private static volatile BusinessHttp httpUtils = null;
    /**
     * Holds the dialog of the most recent call that showed one. Callbacks that read this field
     * when their response arrives dismiss whichever dialog it holds at that moment.
     */
    private LoadingDialog loadingDialog;


    private BusinessHttp() {

    }

    /**
     * Double-checked locking: the unsynchronized check skips the lock once the instance exists,
     * and the second check inside the lock stops two threads that both saw null from each creating
     * an instance. volatile makes the fully built instance visible to other threads.
     */
    public static BusinessHttp getInstance() {
        if (httpUtils == null) {
            synchronized (BusinessHttp.class) {
                if (httpUtils == null) {
                    httpUtils = new BusinessHttp();
                }
            }
        }
        return httpUtils;
    }

    /**
     * A null list does nothing at all: no dialog, no request, no feedback. On success, timeType
     * picks the outcome: 0 opens MeetingActivity with the display names in membersData and the
     * response, while 2 and every other value show a toast and close activity. A nonzero retCode,
     * a null response or a failed request gives a long failure toast and leaves the activity open.
     */
    public void createConference(final Activity activity, final ToastUtils toast, final ArrayList<String> membersData,
                                 final List<Member> list, final int timeType, final String notifyTime){
        if (list!=null){
            loadingDialog = new LoadingDialog(activity, R.style.DialogStyle, "正在创建会议...");
            loadingDialog.show();
            // notifyTime is passed both where the MVP overload passes getNotify_Time and where it
            // passes getCreate_Time.
            HttpRequestService.RequestyuyueConference(activity, "电话会议", 3, null, timeType, 2,
                    null, null, 9, 1, notifyTime, 60, "",notifyTime, list,
                    new HttpRequestService.CreateConferenceRespRespListener() {
                        @Override
                        public void onSuccess(CreateConferenceResp resp) {
                            // Dismisses whatever dialog the shared field holds when the response
                            // arrives.
                            loadingDialog.dismiss();
                            if (resp != null && resp.getRetCode() == 0) {
                                if (timeType == 0) {
                                    toast.showToast("创建会议成功", activity);
                                    Intent intent = new Intent(activity, MeetingActivity.class);
                                    intent.putStringArrayListExtra("sendNames", membersData);
                                    intent.putExtra("resp", resp);
                                    activity.startActivity(intent);
                                } else if (timeType == 2) {
                                    toast.showToast("已为您成功创建会议", activity);
                                    activity.finish();
                                } else {
                                    toast.showToast("已为您成功创建会议", activity);
                                    activity.finish();
                                }
                            } else {
                                Toast.makeText(activity, "创建会议失败", Toast.LENGTH_LONG)
                                        .show();
                            }
                        }

                        @Override
                        public void onFailure(int retCode, String failure) {
                            loadingDialog.dismiss();
                            Toast.makeText(activity, "创建会议失败", Toast.LENGTH_LONG)
                                    .show();
                        }
                    });
        }
    }
    /**
     * MVP overload: results go to hmm instead of the activity. The dialog shown here is kept in a
     * local so the callbacks dismiss this call's own dialog.
     */
    public void createConference(final Context activity, final MvpCreate mc, final HttpMvpModel hmm){
        // A null member list skips the request, and hmm is never called.
        if (mc.getMembers()!=null){
            final LoadingDialog dialog = new LoadingDialog(activity, R.style.DialogStyle, "正在创建会议...");
            // Also stored in the shared field, like the dialogs of the other methods.
            loadingDialog = dialog;
            dialog.show();
            HttpRequestService.RequestyuyueConference(activity, "电话会议", 3, null, mc.getTimeType(), 2,
                    null, null, 9, 1, mc.getNotify_Time(), 60, "",mc.getCreate_Time(), mc.getMembers(),
                    new HttpRequestService.CreateConferenceRespRespListener() {
                        @Override
                        public void onSuccess(CreateConferenceResp resp) {
                            // Dismisses the dialog shown by this call.
                            dialog.dismiss();
                            if (resp != null && resp.getRetCode() == 0) {
                                // timeType 0 hands mc, now carrying the response, to hmm under
                                // ACTION_PHONE.
                                if (mc.getTimeType() == 0) {
                                    mc.setResp(resp);
                                    hmm.loadSucess(PHONESTATE.ACTION_PHONE,mc);
                                } else if (mc.getTimeType() == 2) {
                                    // setValue changes the object held in the static
                                    // PHONESTATE.ACTION_PHONE itself, so the message stays on it
                                    // for any later reader until it is set again.
                                    PHONESTATE phonestate = PHONESTATE.ACTION_PHONE;
                                    phonestate.setValue("已为您成功创建会议");
                                    hmm.loadSucess(phonestate,null);
                                } else {
                                    PHONESTATE phonestate = PHONESTATE.ACTION_PHONE;
                                    phonestate.setValue("已为您成功创建会议");
                                    hmm.loadSucess(phonestate,null);
                                    String confId = resp.getConfId();
                                    String password = resp.getMgrPwd();
                                    String appId = CommonUtil.curMemberId;
                                    String phone = "";
                                    for (Member m : mc.getMembers()) {
                                        phone = phone + m.getAppInfo() + ",";
                                    }
                                }
                            } else {
                                // A null response or a nonzero retCode is still reported through
                                // loadSucess, with a failure message; only onFailure uses
                                // loadError.
                                PHONESTATE phonestate = PHONESTATE.ACTION_PHONE;
                                phonestate.setValue("创建会议失败");
                                hmm.loadSucess(phonestate,null);

                            }
                        }

                        @Override
                        public void onFailure(int retCode, String failure) {
                            dialog.dismiss();
                            PHONESTATE phonestate = PHONESTATE.ACTION_PHONE;
                            phonestate.setValue("创建会议失败");
                            hmm.loadError(phonestate,null);
                        }
                    });
        }
    }

    /**
     * 方法描述：即时会议，手动呼叫  调用
     */
    public void requestManualStartConference(final Activity activity, final CreateConferenceResp meetingResp, final ArrayList<String> membersData) {
        loadingDialog = new LoadingDialog(activity, R.style.DialogStyle, "正在创建会议...");
        loadingDialog.show();
        // meetingResp must be non-null, since its confId and mgrPwd identify the conference to
        // start.
        HttpRequestService.requestManualStartConference(activity, meetingResp.getConfId(), meetingResp.getMgrPwd(), new HttpRequestService.ManualStartRespListener() {

            @Override
            public void onSuccess(ManualStartResp resp) {
                loadingDialog.dismiss();

                if (resp != null && resp.getRetCode() == 0) {
                    //跳转至会议页
                    Intent intent = new Intent(activity, MeetingActivity.class);
                    intent.putStringArrayListExtra("sendNames", membersData);
                    // MeetingActivity receives the original creation response, not the
                    // ManualStartResp.
                    intent.putExtra("resp", meetingResp);
                    activity.startActivity(intent);
                } else {
                    // A refused start and a failed request both show a long toast and then close
                    // activity.
                    Toast.makeText(activity, "会议失败", Toast.LENGTH_LONG)
                            .show();
                    activity.finish();
                }
            }

            @Override
            public void onFailure(int retCode, String failure) {
                loadingDialog.dismiss();
                Toast.makeText(activity, "会议失败", Toast.LENGTH_LONG)
                        .show();
                activity.finish();
            }
        });
    }
    /**
     * 方法描述：即时会议，手动呼叫  调用
     */
    public void requestManualStartConference(final Context activity, final MvpAction mvp, final HttpMvpModel hmm) {
        loadingDialog = new LoadingDialog(activity, R.style.DialogStyle, "正在创建会议...");
        loadingDialog.show();
        // mvp.getMeetingResp() must be non-null; its confId and mgrPwd identify the conference.
        HttpRequestService.requestManualStartConference(activity, mvp.getMeetingResp().getConfId(), mvp.getMeetingResp().getMgrPwd(), new HttpRequestService.ManualStartRespListener() {

            @Override
            public void onSuccess(ManualStartResp resp) {
                loadingDialog.dismiss();

                if (resp != null && resp.getRetCode() == 0) {
                    PHONESTATE phonestate = PHONESTATE.ACTION_PHONE2;
                    // On success mvp is passed back unchanged with ACTION_PHONE2. Both error paths
                    // pass null data and set no message.
                    hmm.loadSucess(phonestate,mvp);
                } else {
                    PHONESTATE phonestate = PHONESTATE.ACTION_PHONE2;
                    hmm.loadError(phonestate, null);
                }
            }

            @Override
            public void onFailure(int retCode, String failure) {
                loadingDialog.dismiss();
                PHONESTATE phonestate = PHONESTATE.ACTION_PHONE2;
                hmm.loadError(phonestate, null);
            }
        });
    }

    /**
     * 方法描述：取消会议请求接口
     */
    public void cancleMeeting(final Activity activity, final ToastUtils toast,String confId,String mgrPwd) {
        // Shows no loading dialog. All feedback comes from toasts in the callbacks below.
        HttpRequestService.requestDestoryConference(activity, confId, mgrPwd,
                new HttpRequestService.DestoryConferenceRespRespListener() {
                    @Override
                    public void onSuccess(DestoryConferenceResp resp) {
                        if (resp != null) {
                            switch (resp.getRetCode()) {
                                case 0:
                                    // With retCode 0 the activity closes only when msg is not the
                                    // text "0". A msg of "0" leaves the screen as it is, with no
                                    // toast.
                                    if (!"0".equals(resp.getMsg())) {
                                        toast.showToast("已为您成功取消了会议", activity);
                                        activity.finish();
                                    }
                                    break;

                                // A null response, or any retCode other than 0, -1 and -2,
                                // produces no feedback.
                                case -1:
                                    toast.showToast("请求失败", activity);
                                    break;

                                case -2:
                                    toast.showToast("请求失败", activity);
                                    break;
                            }
                        }
                    }

                    @Override
                    public void onFailure(int retCode, String failure) {
                        toast.showToast("取消失败", activity);
                    }
                });
    }
    /**
     * 方法描述：取消会议请求接口
     */
    public void cancleMeeting(final Context activity,final MvpCancleMeeting meeting, final HttpMvpModel hmm) {
        HttpRequestService.requestDestoryConference(activity, meeting.getConfId(), meeting.getMgrPwd(),
                new HttpRequestService.DestoryConferenceRespRespListener() {
                    @Override
                    public void onSuccess(DestoryConferenceResp resp) {
                        // Each outcome sets its own message on CANCLE_PHONE before handing it to
                        // hmm.
                        PHONESTATE phonestate = PHONESTATE.CANCLE_PHONE;
                        // A null response reaches hmm with no call, so the receiver gets no
                        // result in that case.
                        if (resp != null) {
                            switch (resp.getRetCode()) {
                                // Only retCode 0 counts as success; -1, -2 and every other code go
                                // to loadError with the same message.
                                case 0:
                                    phonestate.setValue("已为您成功取消了会议");
                                    hmm.loadSucess(phonestate,null);
                                    break;

                                case -1:
                                    phonestate.setValue("请求失败");
                                    hmm.loadError(phonestate, null);
                                    break;

                                case -2:
                                    phonestate.setValue("请求失败");
                                    hmm.loadError(phonestate, null);
                                    break;
                                default:
                                    phonestate.setValue("请求失败");
                                    hmm.loadError(phonestate, null);
                                    break;
                            }
                        }
                    }

                    @Override
                    public void onFailure(int retCode, String failure) {
                        PHONESTATE phonestate = PHONESTATE.CANCLE_PHONE;
                        phonestate.setValue("取消失败");
                        hmm.loadError(phonestate, null);
                    }
                });
    }

    /**
     * Results are not returned to the caller; they are broadcast with the "load_data" action, a
     * phone_meeting flag and the response, for the app's own registered receivers.
     */
    public void getPhoneMeetingList(final Activity activity) {
        loadingDialog = new LoadingDialog(activity, R.style.dialogNeed, "正在加载数据...");
        loadingDialog.show();
        // requestMeetingList is an instance method, so a fresh HttpRequestService is made for each
        // call, unlike the static calls elsewhere.
        HttpRequestService mHttpRequestService = new HttpRequestService();
        mHttpRequestService.requestMeetingList(activity, 1,
                new HttpRequestService.MeetingListRespListener() {

                    @Override
                    public void onSuccess(MeetingListResp resp) {
                        resp.getMeetings();

                        Intent in = new Intent("load_data");
                        in.setPackage(activity.getPackageName());
                        in.putExtra("phone_meeting", true);
                        in.putExtra("data", resp);
                        activity.sendBroadcast(in);
                        // The dialog is dismissed only after the broadcast is sent. A failure
                        // dismisses it and shows a short toast instead of broadcasting.
                        loadingDialog.dismiss();
                    }

                    @Override
                    public void onFailure(int retCode, String failure) {
                        loadingDialog.dismiss();
                        Toast.makeText(activity, "数据加载失败，请检查网路！", Toast.LENGTH_SHORT).show();
                    }

                });
    }

    /**
     * Works like the Activity overload: the list goes out in the same package-scoped "load_data"
     * broadcast, and a failure shows a short toast.
     */
    public void getPhoneMeetingList(final Context activity, final HttpMvpModel model) {
        loadingDialog = new LoadingDialog(activity, R.style.dialogNeed, "正在加载数据...");
        loadingDialog.show();
        HttpRequestService mHttpRequestService = new HttpRequestService();
        mHttpRequestService.requestMeetingList(activity, 1,
                new HttpRequestService.MeetingListRespListener() {

                    @Override
                    public void onSuccess(MeetingListResp resp) {
                        resp.getMeetings();

                        Intent in = new Intent("load_data");
                        in.setPackage(activity.getPackageName());
                        in.putExtra("phone_meeting", true);
                        in.putExtra("data", resp);
                        activity.sendBroadcast(in);
                        loadingDialog.dismiss();
                    }

                    @Override
                    public void onFailure(int retCode, String failure) {
                        loadingDialog.dismiss();
                        Toast.makeText(activity, "数据加载失败，请检查网路！", Toast.LENGTH_SHORT).show();
                    }

                });
    }

    /**
     * Wraps the caller's listener so the loading dialog is dismissed before the result or failure
     * is forwarded unchanged.
     */
    public void getPackageMessage(Context mContext, final HttpRequestService.EntResQueryRespListener listneer) {
        loadingDialog = new LoadingDialog(mContext, R.style.dialogNeed, "正在加载数据...");
        loadingDialog.show();
        HttpRequestService mRequest = new HttpRequestService();
        mRequest.requestEntResQuery(mContext, new HttpRequestService.EntResQueryRespListener() {
            @Override
            public void onSuccess(EntResQueryResp resp) {
                loadingDialog.dismiss();
                listneer.onSuccess(resp);
            }

            @Override
            public void onFailure(int retCode, String failure) {
                loadingDialog.dismiss();
                listneer.onFailure(retCode, failure);
            }
        });
    }

    ;

    /**
     * Fetches the conference's member list and turns it into display strings. While isLead is
     * false it opens MeetingActivity with mIsNotDominant set; with isLead true the list is still
     * fetched but nothing is opened. isForground decides whether the activity starts at once or
     * its intent goes to StartNotifyService. A failed request only shows a long toast.
     */
    public void toMeetingActivity(final Context mContext, final String confId, final String pwd, final boolean isLead, final boolean isForground) {
        HttpRequestService.requestMemberList(mContext, confId, pwd,
                new HttpRequestService.MemberListRespListener() {
                    @Override
                    public void onSuccess(ConferenceMemberListResp resp) {
                        ArrayList<String> memberData = new ArrayList<>();
                        for (ConferenceMember model : resp.getContent()) {
                            // Members without appInfo are left out of memberData. For the rest,
                            // account info from the registered InterfaceService listener is parsed
                            // by BaseDetailHolder.parseModel. When that info is empty, a model of
                            // five empty strings is used, so every listed member still adds an
                            // entry.
                            if (!TextUtils.isEmpty(model.getAppInfo())) {
                                String memberId = model.getAppInfo();
                                String attachInfo = InterfaceService.getListener().getAccountInfoByMemberId(memberId);
                                MemberBasicModel memberBasicModel = new MemberBasicModel("", "", "", "", "");
                                if (!TextUtils.isEmpty(attachInfo)) {
                                    memberBasicModel = BaseDetailHolder.parseModel(attachInfo);
                                }
                                memberData.add(memberBasicModel.toMeetingAcitivityString());
                            }
                        }
                        // Only confId and mgrPwd are set on this response, and that is all
                        // MeetingActivity gets from it here.
                        CreateConferenceResp meetingResp = new CreateConferenceResp();
                        meetingResp.setConfId(confId);
                        meetingResp.setMgrPwd(pwd);
                        //前台时直接打开会议页，后台时交给通知服务
                        if (!isLead && isForground)
                            startMeetingActivity(mContext, meetingResp, memberData);
                        else if (!isLead && !isForground) {
                            Intent intent = new Intent(mContext, StartNotifyService.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // The meeting intent reaches the service through the static
                            // StartNotifyService.intent field, which is set before startService is
                            // called.
                            StartNotifyService.intent = getIntentMeeting(mContext, meetingResp, memberData);
                            mContext.startService(intent);
                        }
                    }

                    @Override
                    public void onFailure(int i, String s) {
                        Toast.makeText(mContext, "异常", Toast.LENGTH_LONG).show();
                    }
                });
    }
    /**
     * Does nothing while MeetingActivity reports itself running, so no second meeting screen is
     * started. FLAG_ACTIVITY_NEW_TASK is needed because mContext may be a non-Activity Context,
     * and Android requires that flag to start an activity from one.
     */
    private void startMeetingActivity(Context mContext, CreateConferenceResp meetingResp, ArrayList<String> memberData) {
        if (!MeetingActivity.mEetingisRunning()) {
            Intent intent2Meeting = new Intent(mContext, MeetingActivity.class);
            intent2Meeting.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent2Meeting.putExtra("resp", meetingResp);
            intent2Meeting.putExtra("sendNames", memberData);
            intent2Meeting.putExtra("mIsNotDominant", true);
            mContext.startActivity(intent2Meeting);
        }
    }
    /**
     * Builds the same intent as startMeetingActivity but skips the running check;
     * toMeetingActivity hands it to StartNotifyService.
     */
    private Intent getIntentMeeting(Context mContext, CreateConferenceResp meetingResp, ArrayList<String> memberData) {
        Intent intent2Meeting = new Intent(mContext, MeetingActivity.class);
        intent2Meeting.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent2Meeting.putExtra("resp", meetingResp);
        intent2Meeting.putExtra("sendNames", memberData);
        intent2Meeting.putExtra("mIsNotDominant", true);

        return intent2Meeting;
    }
}
