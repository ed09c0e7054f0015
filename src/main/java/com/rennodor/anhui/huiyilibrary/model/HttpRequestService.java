/*
 * Wraps server calls for conferences, voice notices and their records in static methods. Each
 * method builds request parameters, mostly through RequestParamBuilder, and sends them through
 * RequestHttpClient. It returns at once; the async callback parses the reply with Gson or org.json
 * and hands the result to a per-call listener interface declared at the end of the class. A null
 * listener means the reply is dropped unparsed. uploadFile, requestNoticeRecord and
 * requestNotifySendSms read InterfaceService's listener, so InterfaceService.setListener must run
 * before them. The class keeps no fields; user ids come from CommonUtil's static fields.
 */
package com.rennodor.anhui.huiyilibrary.model;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.rennodor.anhui.huiyilibrary.model.to.request.Member;
import com.rennodor.anhui.huiyilibrary.model.to.request.NotifySendSmsReqBody;
import com.rennodor.anhui.huiyilibrary.model.to.request.SendNotifyReq;
import com.rennodor.anhui.huiyilibrary.model.to.response.ConferenceMemberListResp;
import com.rennodor.anhui.huiyilibrary.model.to.response.CreateConferenceResp;
import com.rennodor.anhui.huiyilibrary.model.to.response.DelRecordResp;
import com.rennodor.anhui.huiyilibrary.model.to.response.DestoryConferenceResp;
import com.rennodor.anhui.huiyilibrary.model.to.response.EntResQueryResp;
import com.rennodor.anhui.huiyilibrary.model.to.response.ManualStartResp;
import com.rennodor.anhui.huiyilibrary.model.to.response.Meeting;
import com.rennodor.anhui.huiyilibrary.model.to.response.MeetingListResp;
import com.rennodor.anhui.huiyilibrary.model.to.response.MemberAbilityResp;
import com.rennodor.anhui.huiyilibrary.model.to.response.MemberJoinResp;
import com.rennodor.anhui.huiyilibrary.model.to.response.MemberRemoveResp;
import com.rennodor.anhui.huiyilibrary.model.to.response.RecordResp;
import com.rennodor.anhui.huiyilibrary.model.to.response.ReportNotifyResp;
import com.rennodor.anhui.huiyilibrary.model.to.response.SendNotifyResp;
import com.rennodor.anhui.huiyilibrary.model.to.response.UploadVocfileResp;
import com.rennodor.anhui.huiyilibrary.net.RequestHttpClient;
import com.rennodor.anhui.huiyilibrary.net.RequestParamBuilder;
import com.rennodor.anhui.huiyilibrary.view.util.GetTimeUtil;
import com.rennodor.anhui.huiyilibrary.voicenotice.bean.NoticeDetailResp;

import java.io.File;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * HTTP
 */
public class HttpRequestService {

    /**
     * 上传文件 获取fileId
     */
    public static void uploadFile(final String voiceName, String voicePath, final SendNotifyRespListener listener) throws java.io.FileNotFoundException {
        // The upload metadata travels as one JSON string in the "param" part next to the file
        // part, and the map keys become the JSON field names verbatim, so renaming a key changes
        // the request.
        Map<String,String> map = new HashMap<>();
        // A new FId is generated on every call, so retrying an upload sends a different FId each
        // time.
        map.put("FId", GetTimeUtil.generateFId());
        // getListener() returns null until InterfaceService.setListener has been called, and this
        // line would then throw NullPointerException before anything is sent.
        String entId = InterfaceService.getListener().getEntId();
        // A null or empty enterprise id falls back to "0", so Ent_Id is always present with a
        // non-empty value.
        if(entId == null || (entId!=null&&entId.length()==0)){
            entId = "0";
        }
        map.put("Ent_Id", entId);
        // UserId here is CommonUtil.curMemberId, whereas requestNoticeRecord sends curUserPhoneNum
        // under the same key; keep the two sources apart when editing either method.
        map.put("UserId", CommonUtil.curMemberId);
        map.put("FileName",voiceName);
        Gson gson = new GsonBuilder().create();
        String paramValue = gson .toJson(map);
        // RequestParams.put with a File throws FileNotFoundException for a missing path, which is
        // why the method declares it; in that case the exception surfaces to the caller before any
        // request starts.
        File file =new File(voicePath);
        RequestParams params = new RequestParams();
        params.put("uploadfile",file);
        params.put("param", paramValue);
        // The upload reply is parsed as SendNotifyResp, the same type requestSendNotify produces,
        // so one SendNotifyRespListener implementation can serve both calls.
        RequestHttpClient.post("http://203.0.113.1:8010/Api/UploadVocfile", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String content) {
                // With a listener present, the body must be JSON that Gson can map onto
                // SendNotifyResp, because fromJson errors are not caught in this handler or in
                // most handlers below; without a listener the body is never parsed.
                super.onSuccess(statusCode, content);
                if(listener!=null){
                    Gson gson = new GsonBuilder().create();
                    SendNotifyResp resp = gson.fromJson(content, SendNotifyResp.class);
                    listener.onSuccess(resp);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String arg3) {
                // Transport and HTTP errors reach the listener as the status code and the response
                // body string only; the headers and the Throwable are not passed on.
                super.onFailure(statusCode, headers, throwable, arg3);
                if(listener!=null){
                    listener.onFailure(statusCode, arg3);
                }
            }


        });
    }

    /**
     * 发送语音通告请求
     * @param context
     * @param fileId
     * @param respListener
     */
    public static void requestSendNotify(Context context,String sendNum,String notifyTitle,String fileId,
                                         List<com.rennodor.anhui.huiyilibrary.model.to.request.Object> objects,
                                         int sendType,int ringTimes,int repeatTimes,int ttsType,
                                         String paramStr,int date_length,
                                         final SendNotifyRespListener respListener){
        // All arguments go straight to buildSendNotifyParams, but in a different order from this
        // method's signature: sendType, ringTimes and repeatTimes come first, then sendNum,
        // notifyTitle and fileId, with date_length last.
        RequestHttpClient.post(context,
                "http://203.0.113.1:8010/Api/SendNotify",
                RequestParamBuilder.buildSendNotifyParams(sendType,ringTimes,repeatTimes,sendNum,notifyTitle,fileId,objects,ttsType,paramStr,date_length),
                new AsyncHttpResponseHandler(){
                    @Override
                    public void onSuccess(int statusCode,String content){
                        super.onSuccess(statusCode,content);
                        if(respListener!=null) {
                            Gson gson = new GsonBuilder().create();
                            SendNotifyResp resp = gson.fromJson(content, SendNotifyResp.class);
                            respListener.onSuccess(resp);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, String arg3) {
                        super.onFailure(statusCode, headers, throwable, arg3);
                        if(respListener!=null){
                            respListener.onFailure(statusCode, arg3);
                        }
                    }
                });

    }

    /**
     * 请求发送语音通告记录
     */
    public static void requestNoticeRecord(final ReportNotifyRecordListener respListener){
        // This sends a GET with query parameters to the same path that requestSendNotify POSTs to;
        // only the HTTP method and the parameters differ.
        RequestParams params = new RequestParams();
        String entId = InterfaceService.getListener().getEntId();
        if(entId == null || (entId!=null&&entId.length()==0)){
            entId = "0";
        }
        params.put("Ent_Id",entId);
        // UserId is the phone number from CommonUtil.curUserPhoneNum here, not the member id that
        // uploadFile sends.
        params.put("UserId", CommonUtil.curUserPhoneNum);
        RequestHttpClient.get("http://203.0.113.1:8010/Api/SendNotify", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int arg0, String arg1) {
                super.onSuccess(arg0, arg1);

                if(respListener!=null){
                    Gson gson = new GsonBuilder().create();
                    // The body must be a top-level JSON array, since getAsJsonArray throws
                    // IllegalStateException otherwise. An empty array still ends in onSuccess with
                    // an empty list.
                    JsonArray records = new JsonParser().parse(arg1).getAsJsonArray();
                    ArrayList<SendNotifyReq> recordList = new ArrayList<SendNotifyReq>();
                    for(JsonElement record:records){
                        SendNotifyReq report = gson.fromJson(record,SendNotifyReq.class);
                        // replace swaps every "T" in the string for a space, so a value shaped
                        // yyyy-MM-ddTHH:mm:ss becomes yyyy-MM-dd HH:mm:ss; each record must carry
                        // a non-null Notify_Time for this call to succeed.
                        report.setNotify_Time(report.getNotify_Time().replace("T"," "));
                        recordList.add(report);
                    }
                    //此处需要排序
                    Collections.sort(recordList);
                    // The list handed over has been sorted in place by Collections.sort, which
                    // requires SendNotifyReq to be Comparable; the resulting order is whatever its
                    // compareTo defines.
                    respListener.onSuccess(recordList);
                }

            }

            @Override
            public void onFailure(int arg0, Header[] arg1, Throwable arg2,
                                  String arg3) {
                super.onFailure(arg0, arg1, arg2, arg3);
                if(respListener!=null){
                    respListener.onFailure(arg0, arg3);
                }
            }

        });
    }

    /**
     * 请求发送语音通告记录
     */
    public static void requestNoticeRecordDetail(String uid,final ReportNotifyDetailListener respListener){
        RequestParams params = new RequestParams();
        // Only task_id, taken from the caller's uid, is sent, so unlike requestNoticeRecord this
        // call does not consult InterfaceService or CommonUtil.
        params.put("task_id",uid);
        RequestHttpClient.get("http://203.0.113.1:8010/Api/NotiResult", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int arg0, String arg1) {
                super.onSuccess(arg0, arg1);
                if(respListener!=null){
                    Gson gson = new GsonBuilder().create();
                    // The array-to-list parsing matches requestNoticeRecord but without timestamp
                    // rewriting or sorting, so records keep the order in which the body lists
                    // them.
                    JsonArray records = new JsonParser().parse(arg1).getAsJsonArray();
                    ArrayList<com.rennodor.anhui.huiyilibrary.voicenotice.bean.NoticeDetailResp> recordList = new ArrayList<com.rennodor.anhui.huiyilibrary.voicenotice.bean.NoticeDetailResp>();
                    for(JsonElement record:records){
                        com.rennodor.anhui.huiyilibrary.voicenotice.bean.NoticeDetailResp resp = gson.fromJson(record,com.rennodor.anhui.huiyilibrary.voicenotice.bean.NoticeDetailResp.class);
                        recordList.add(resp);
                    }
                    respListener.onSuccess(recordList);
                }
            }

            @Override
            public void onFailure(int arg0, Header[] arg1, Throwable arg2,
                                  String arg3) {
                super.onFailure(arg0, arg1, arg2, arg3);
                if(respListener!=null){
                    respListener.onFailure(arg0, arg3);
                }
            }

        });
    }


    /**
     * 报名
     * @param context
     *
     */
    public static void requestReportNotify(Context context, final ReportNotifyRespRespListener reportNotifyRespListener){
        // The parameters come from fixed literal values, not from arguments; only the context and
        // the listener vary between calls.
        RequestHttpClient.post(context,
                "http://203.0.113.1:8010/Api/Report/Notify",
                RequestParamBuilder.buildReportNotifyParams("13901234567","23456789",30,null,1,"2016-07-01 10:20"),
                new AsyncHttpResponseHandler(){
                    @Override
                    public void onSuccess(int statusCode,String content){
                        super.onSuccess(statusCode,content);
                        if(reportNotifyRespListener!=null){
                            Gson gson = new GsonBuilder().create();
                            ReportNotifyResp resp = gson.fromJson(content,ReportNotifyResp.class);
                            reportNotifyRespListener.onSuccess(resp);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, String arg3) {
                        super.onFailure(statusCode, headers, throwable, arg3);
                        if(reportNotifyRespListener!=null){
                            reportNotifyRespListener.onFailure(statusCode, arg3);
                        }
                    }
                });
    }

    /**
     * 预约会议请求
     *
     */
    public static void RequestyuyueConference(Context context,
                                              String conferenceName,
                                              int conferenceType,
                                              String userId,
                                              int subject_length,
                                              int member_number,
                                              String joinPwd,
                                              String subject,
                                              int recordType,
                                              int notifyType,
                                              String mediumId,
                                              int isCall,
                                              String mgrPwd,
                                              String startTime,
                                              List<com.rennodor.anhui.huiyilibrary.model.to.request.Member> members,
                                              final CreateConferenceRespRespListener createConferenceRespListener){
        // This posts to the same path as requestCreateConference but builds with
        // buildCreateConferenceParams2, which also takes a start time. A null or empty startTime
        // is replaced by the device's current time in yyyy-MM-dd HH:mm form, so a call at 14:07:55
        // sends a value ending in "14:07", with the seconds dropped.
        RequestHttpClient.post(context,
                "http://203.0.113.1:8010/Api/PT/Conference/Create",
                RequestParamBuilder.buildCreateConferenceParams2(conferenceName,conferenceType,userId,subject_length,member_number,joinPwd,subject,recordType,notifyType,mediumId,isCall,mgrPwd, members,startTime!=null&&startTime.length()!=0 ? startTime : new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date())),
                new AsyncHttpResponseHandler(){
                    @Override
                    public void onSuccess(int statusCode,String content){
                        super.onSuccess(statusCode,content);
                        if(createConferenceRespListener!=null){
                            Gson gson = new GsonBuilder().create();
                            CreateConferenceResp resp = gson.fromJson(content,CreateConferenceResp.class);
                            createConferenceRespListener.onSuccess(resp);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, String arg3) {
                        super.onFailure(statusCode, headers, throwable, arg3);
                        if(createConferenceRespListener!=null){
                            createConferenceRespListener.onFailure(statusCode, arg3);
                        }
                    }
                });
    }

    /**
     * 创建会议请求
     *
     */
    public static void requestCreateConference(Context context,
                                               String conferenceName,
                                               int conferenceType,
                                               String userId,
                                               int subject_length,
                                               int member_number,
                                               String joinPwd,
                                               String subject,
                                               int recordType,
                                               int notifyType,
                                               String mediumId,
                                               int isCall,
                                               String mgrPwd,
                                               List<com.rennodor.anhui.huiyilibrary.model.to.request.Member> members,
                                               final CreateConferenceRespRespListener createConferenceRespListener){
        // The arguments reach buildCreateConferenceParams in the same order they are declared
        // here, and no start time is sent, unlike RequestyuyueConference.
        RequestHttpClient.post(context,
                "http://203.0.113.1:8010/Api/PT/Conference/Create",
                RequestParamBuilder.buildCreateConferenceParams(conferenceName,conferenceType,userId,subject_length,member_number,joinPwd,subject,recordType,notifyType,mediumId,isCall,mgrPwd, members),
                new AsyncHttpResponseHandler(){
                    @Override
                    public void onSuccess(int statusCode,String content){
                        super.onSuccess(statusCode,content);
                        if(createConferenceRespListener!=null){
                            Gson gson = new GsonBuilder().create();
                            CreateConferenceResp resp = gson.fromJson(content,CreateConferenceResp.class);
                            createConferenceRespListener.onSuccess(resp);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, String arg3) {
                        super.onFailure(statusCode, headers, throwable, arg3);
                        if(createConferenceRespListener!=null){
                            createConferenceRespListener.onFailure(statusCode, arg3);
                        }
                    }
                });
    }

    /**
     * 销毁会议请求
     *
     */
    public static void requestDestoryConference(Context context,
                                                String conferenceId,
                                                String userId,
                                                final DestoryConferenceRespRespListener respRespListener){
        // Only the conference id and the requesting user id are sent; the reply is parsed as
        // DestoryConferenceResp.
        RequestHttpClient.post(context,
                "http://203.0.113.1:8010/Api/PT/Conference/Destory",
                RequestParamBuilder.buildDestoryConferenceParams(conferenceId,userId),
                new AsyncHttpResponseHandler(){
                    @Override
                    public void onSuccess(int statusCode,String content){
                        super.onSuccess(statusCode,content);
                        if(respRespListener!=null){
                            Gson gson = new GsonBuilder().create();
                            DestoryConferenceResp resp = gson.fromJson(content,DestoryConferenceResp.class);
                            respRespListener.onSuccess(resp);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, String arg3) {
                        super.onFailure(statusCode, headers, throwable, arg3);
                        if(respRespListener!=null){
                            respRespListener.onFailure(statusCode, arg3);
                        }
                    }
                });
    }

    /**
     * 召开会议请求
     * @param context
     * @param conferenceId
     * @param userId
     * @param respListener
     */
    public static void requestRecordConference(Context context,
                                               String conferenceId,
                                               String userId,
                                               int pageSize,
                                               final RecordConferenceRespListener respListener){
        // pageSize goes to buildRecordParams as its third argument after the conference and user
        // ids, and the reply is parsed as a single RecordResp.
        RequestHttpClient.post(context,
                "http://203.0.113.1:8010/Api/PT/Conference/Record",
                RequestParamBuilder.buildRecordParams(conferenceId,userId,pageSize),
                new AsyncHttpResponseHandler(){
                    @Override
                    public void onSuccess(int statusCode,String content){
                        super.onSuccess(statusCode,content);
                        if(respListener!=null) {
                            Gson gson = new GsonBuilder().create();
                            RecordResp resp = gson.fromJson(content, RecordResp.class);
                            respListener.onSuccess(resp);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, String arg3) {
                        super.onFailure(statusCode, headers, throwable, arg3);
                        if(respListener!=null){
                            respListener.onFailure(statusCode, arg3);
                        }
                    }
                });
    }

    /**
     * 与会者加入会议请求
     * @param context
     * @param conferenceId
     * @param userId
     * @param respListener
     */
    public static void requestMemberJoinConference(Context context,
                                                   String conferenceId,
                                                   String userId,
                                                   String phoneNumber,
                                                   String name,
                                                   String joinPwd,
                                                   final MemberJoinConferenceRespListener respListener){
        // The builder receives a fixed 3 as its last argument after joinPwd, so callers cannot
        // change that value through this method.
        RequestHttpClient.post(context,
                "http://203.0.113.1:8010/Api/PT/Conference/MemberJoin",
                RequestParamBuilder.buildMemberJoinParams(conferenceId,userId,phoneNumber,name,joinPwd,3),
                new AsyncHttpResponseHandler(){
                    @Override
                    public void onSuccess(int statusCode,String content){
                        super.onSuccess(statusCode,content);
                        if(respListener!=null){
                            Gson gson = new GsonBuilder().create();
                            MemberJoinResp resp = gson.fromJson(content,MemberJoinResp.class);
                            respListener.onSuccess(resp);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, String arg3) {
                        super.onFailure(statusCode, headers, throwable, arg3);
                        if(respListener!=null){
                            respListener.onFailure(statusCode, arg3);
                        }
                    }
                });
    }

    /**
     * 移除与会者请求
     * @param context
     * @param conferenceId
     * @param memberId
     * @param respListener
     */
    public static void requestMemberRemoveConference(Context context,
                                                     String conferenceId,
                                                     String memberId,
                                                     String hostId,
                                                     final MemberRemoveConferenceRespListener respListener){
        // buildMemberRemoveParams takes the host id before the member id, the reverse of this
        // method's parameter order; the arguments are swapped here on purpose to match, so keep
        // them as they are.
        RequestHttpClient.post(context,
                "http://203.0.113.1:8010/Api/PT/Conference/Remove",
                RequestParamBuilder.buildMemberRemoveParams(conferenceId,hostId,memberId),
                new AsyncHttpResponseHandler(){
                    @Override
                    public void onSuccess(int statusCode,String content){
                        super.onSuccess(statusCode,content);
                        if(respListener!=null){
                            Gson gson = new GsonBuilder().create();
                            MemberRemoveResp resp = gson.fromJson(content,MemberRemoveResp.class);
                            respListener.onSuccess(resp);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, String arg3) {
                        super.onFailure(statusCode, headers, throwable, arg3);
                        if(respListener!=null){
                            respListener.onFailure(statusCode, arg3);
                        }
                    }
                });
    }

    /**
     * 与会者权限设置请求
     * @param context
     * @param hostId
     * @param conferenceId
     * @param memberId
     * @param ability
     * @param respListener
     */
    public static void requestMemberAbility(Context context,
                                            String hostId,
                                            String conferenceId,
                                            String memberId,
                                            int ability,
                                            final MemberAbilityRespListener respListener){
        // The builder takes the conference id first and the host id second, while this method
        // declares hostId first; the arguments are reordered here to match the builder.
        RequestHttpClient.post(context,
                "http://203.0.113.1:8010/Api/PT/Conference/MemberAbility",
                RequestParamBuilder.buildMemberAbilityParams(conferenceId,hostId,memberId,ability),
                new AsyncHttpResponseHandler(){
                    @Override
                    public void onSuccess(int statusCode,String content){
                        super.onSuccess(statusCode,content);
                        if(respListener!=null){
                            Gson gson = new GsonBuilder().create();
                            MemberAbilityResp resp = gson.fromJson(content,MemberAbilityResp.class);
                            respListener.onSuccess(resp);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, String arg3) {
                        super.onFailure(statusCode, headers, throwable, arg3);
                        if(respListener!=null){
                            respListener.onFailure(statusCode, arg3);
                        }
                    }
                });
    }

    /**
     * 手动执行会议呼叫请求
     * @param context
     * @param conferenceId
     * @param hostId
     * @param respListener
     */
    public static void requestManualStartConference(Context context,
                                                    String conferenceId,
                                                    String hostId,
                                                    final ManualStartRespListener respListener){
        // Only the conference id and the host id are sent; the reply is parsed as ManualStartResp.
        RequestHttpClient.post(context,
                "http://203.0.113.1:8010/Api/PT/Conference/ManualStart",
                RequestParamBuilder.buildManualStartParams(conferenceId,hostId),
                new AsyncHttpResponseHandler(){
                    @Override
                    public void onSuccess(int statusCode,String content){
                        super.onSuccess(statusCode,content);
                        if(respListener!=null){
                            Gson gson = new GsonBuilder().create();
                            ManualStartResp resp = gson.fromJson(content,ManualStartResp.class);
                            respListener.onSuccess(resp);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, String arg3) {
                        super.onFailure(statusCode, headers, throwable, arg3);
                        if(respListener!=null){
                            respListener.onFailure(statusCode, arg3);
                        }
                    }
                });
    }

    /**
     * 会中与会者列表查询请求
     * @param context
     * @param conferenceId
     * @param userId
     * @param respListener
     */
    public static void requestMemberList(Context context,
                                         String conferenceId,
                                         String userId,
                                         final MemberListRespListener respListener){
        RequestHttpClient.post(context,
                "http://203.0.113.1:8010/Api/PT/Search/MemberList",
                RequestParamBuilder.buildConferenceMemberListParams(conferenceId,userId),
                new AsyncHttpResponseHandler(){
                    @Override
                    public void onSuccess(int statusCode,String content){
                        super.onSuccess(statusCode,content);
                        if(respListener!=null){
                            Gson gson = new GsonBuilder().create();
                            // Unlike most handlers here, a Gson parse error is caught and reported
                            // through onFailure with the HTTP success code and the raw body.
                            // Because respListener.onSuccess is also inside the try, an exception
                            // thrown by the listener's own onSuccess lands here too, and onFailure
                            // then runs after it.
                            try {
                                ConferenceMemberListResp resp = gson.fromJson(content, ConferenceMemberListResp.class);
                                respListener.onSuccess(resp);
                            }catch(Exception e){
                                e.printStackTrace();
                                respListener.onFailure(statusCode,content);
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, String arg3) {
                        super.onFailure(statusCode, headers, throwable, arg3);
                        if(respListener!=null){
                            respListener.onFailure(statusCode, arg3);
                        }
                    }
                });
    }

    /**
     * 会议/语音通告记录查询请求
     * @param context
     * @param queryType
     * @param respListener
     */
    public static void requestMeetingList(Context context ,int queryType,
                                          final MeetingListRespListener respListener){
        // Both ends of the query window are formatted to minute precision with this per-call
        // formatter, in the device's default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

        Date endDate_test = new Date(System.currentTimeMillis());
        // The deprecated Date.setHours normalizes hours past 23, so adding 24 moves the end to the
        // same clock time on the next day; a call at 10:30 gives an end of 10:30 tomorrow.
        endDate_test.setHours(endDate_test.getHours()+24);

        String endTime = sdf.format(endDate_test);
        // The window start is GetTimeUtil.getDateBefore applied to that end time with 14, and the
        // end is the formatted end time; queryType is passed through unchanged.
        RequestHttpClient.post(context,
                "http://203.0.113.1:8010/Api/MeetingList",
                RequestParamBuilder.buildMeetingListParams(queryType, sdf.format(GetTimeUtil.getDateBefore(endDate_test,14)), endTime),
                new AsyncHttpResponseHandler(){
                    @Override
                    public void onSuccess(int statusCode,String content){
                        super.onSuccess(statusCode,content);
                        if(respListener!=null){
                            MeetingListResp resp = null;
                            List<Meeting> meetings = new ArrayList<Meeting>();
                            try {
                                // The body must be a top-level JSON array. Each element is
                                // serialized back to text and mapped by Gson onto Meeting's
                                // fields.
                                JSONArray arrayMeetiongs = new JSONArray(content);
                                int len = arrayMeetiongs.length();
                                for(int ix = 0; ix < len; ix++){
                                    JSONObject meetingObj = arrayMeetiongs.getJSONObject(ix);
                                    String mtStr = meetingObj.toString();
                                    Meeting meeting = new GsonBuilder().create().fromJson(mtStr,Meeting.class);
                                    meetings.add(meeting);
                                }
                                // resp is created only after every element has been parsed, so a
                                // JSONException anywhere leaves it null and the listener's
                                // onSuccess then receives null; an empty array gives a response
                                // holding an empty list.
                                resp = new MeetingListResp();
                                resp.setMeetings(meetings);
                            }catch (JSONException e){
                                e.printStackTrace();
                            }
                            respListener.onSuccess(resp);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, String arg3) {
                        super.onFailure(statusCode, headers, throwable, arg3);
                        if(respListener!=null){
                            respListener.onFailure(statusCode, arg3);
                        }
                    }
                });
    }

    /**
     * 企业可用资源查询请求
     * @param context
     * @param respListener
     */
    public static void requestEntResQuery(Context context ,
                                          final EntResQueryRespListener respListener){
        RequestHttpClient.post(context,
                "http://203.0.113.1:8010/Api/EntResQuery",
                RequestParamBuilder.buildEntResQueryParams(),
                new AsyncHttpResponseHandler(){
                    @Override
                    public void onSuccess(int statusCode,String content){
                        super.onSuccess(statusCode,content);
                        if(respListener!=null){
                            Gson gson = new GsonBuilder().create();
                            // The TypeToken captures the generic List<EntResQueryResp> type, which
                            // a plain class literal cannot express, so Gson can build a typed
                            // list.
                            Type type = new TypeToken<List<EntResQueryResp>>(){}.getType();
                            List<EntResQueryResp> meetings = gson.fromJson(content,type);
                            // Only the first element is delivered. An empty array, or a null from
                            // Gson for an empty body, goes to onFailure with -1, a code no HTTP
                            // status uses, together with a fixed message.
                            if(meetings != null && meetings.size()>0) {
                                respListener.onSuccess(meetings.get(0));
                            }else{
                                respListener.onFailure(-1,"没有数据");
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, String arg3) {
                        super.onFailure(statusCode, headers, throwable, arg3);
                        if(respListener!=null){
                            respListener.onFailure(statusCode, arg3);
                        }
                    }
                });
    }

    /**
     * 上传语音文件
     * @param context
     * @param userId
     * @param respListener
     */
    public static void requestUploadVocfile(Context context ,String userId,
                                            final UploadVocfileRespListener respListener){
        // The builder gets a fixed name literal and the caller's userId. No file is attached here,
        // unlike uploadFile, which sends the file itself as a part.
        RequestHttpClient.post(context,
                "http://203.0.113.1:8010/Api/MeetingList",
                RequestParamBuilder.buildUploadVocfileParams("张三",userId),
                new AsyncHttpResponseHandler(){
                    @Override
                    public void onSuccess(int statusCode,String content){
                        super.onSuccess(statusCode,content);
                        if(respListener!=null){
                            UploadVocfileResp resp = null;
                            Gson gson = new GsonBuilder().create();
                            resp = gson.fromJson(content, UploadVocfileResp.class);
                            respListener.onSuccess(resp);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, String arg3) {
                        super.onFailure(statusCode, headers, throwable, arg3);
                        if(respListener!=null){
                            respListener.onFailure(statusCode, arg3);
                        }
                    }
                });
    }

    /**
     * 删除历史记录
     * @param context
     * @param conferenceId
     * @param respListener
     */
    public static void requestDelRecordConference(Context context ,String conferenceId,
                                                  final DelConferenceRespListener respListener){
        // Only the conference id is sent, with no user or enterprise id; the reply is parsed as
        // DelRecordResp.
        RequestHttpClient.post(context,
                "http://203.0.113.1:8010/Api/MeetingHistoryDelete",
                RequestParamBuilder.buildDelHistoryRecordParams(conferenceId),
                new AsyncHttpResponseHandler(){
                    @Override
                    public void onSuccess(int statusCode,String content){
                        super.onSuccess(statusCode,content);
                        if(respListener!=null){
                            Gson gson = new GsonBuilder().create();
                            DelRecordResp resp = gson.fromJson(content, DelRecordResp.class);
                            respListener.onSuccess(resp);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, String arg3) {
                        super.onFailure(statusCode, headers, throwable, arg3);
                        if(respListener!=null){
                            respListener.onFailure(statusCode, arg3);
                        }
                    }
                });
    }

    //只发短信不做任何操作
    //未调用召开会议接口
    public static void requestNotifySendSms(
            final String meetingId, final String moderatorId,
            final String personIds, final String mgrPwd, final String joinPwd){
        // The work runs on a fresh thread, so the caller returns at once. No listener exists for
        // this call: the result is only logged, and an unset InterfaceService listener throws
        // inside that thread, not in the caller.
        new Thread(new Runnable() {
            @Override
            public void run() {

                // The request body is filled with the caller's values unchanged; personIds travels
                // as one string, however many ids it holds.
                NotifySendSmsReqBody body = new NotifySendSmsReqBody();
                body.setMeetingId(meetingId);
                body.setModeratorId(moderatorId);
                body.setPersonIds(personIds);
                body.setMgrPwd(mgrPwd);
                body.setJoinPwd(joinPwd);
                // notifySendSms is given a fixed code string together with the body, and its
                // return value is only written to the log under the tag "str--->".
                String s = InterfaceService.getListener().notifySendSms("15001", body);
                Log.i("str--->", "" + s);

            }
        }).start();



    }

    /**
     * sendNotify
     */
    public interface SendNotifyRespListener {
        /**
         * This listener receives the replies of both uploadFile and requestSendNotify, since both
         * parse into SendNotifyResp.
         */
        public void onSuccess(SendNotifyResp resp);
        public void onFailure(int errorNo, String msg);
    }

    /**
     * ReportNotify
     */
    public interface ReportNotifyRespRespListener {
        public void onSuccess(ReportNotifyResp resp);
        public void onFailure(int errorNo, String msg);
    }

    /**
     * CreateConference
     */
    public interface CreateConferenceRespRespListener {
        /**
         * This listener is shared by RequestyuyueConference and requestCreateConference, which
         * post to the same path and both parse CreateConferenceResp.
         */
        public void onSuccess(CreateConferenceResp resp);
        public void onFailure(int errorNo, String msg);
    }

    /**
     * DestoryConference
     */
    public interface DestoryConferenceRespRespListener {
        public void onSuccess(DestoryConferenceResp resp);
        public void onFailure(int errorNo, String msg);
    }

    public interface ReportNotifyRecordListener {
        /**
         * onSuccess receives the list already sorted and with each Notify_Time's "T" replaced by a
         * space.
         */
        public void onSuccess(ArrayList<SendNotifyReq> sendNotifyReqs);
        public void onFailure(int errorNo, String msg);
    }

    public interface ReportNotifyDetailListener {
        /**
         * onSuccess receives the records in the order the reply lists them; an empty list means an
         * empty array came back.
         */
        public void onSuccess(ArrayList<NoticeDetailResp> records);
        public void onFailure(int errorNo, String msg);
    }

    public interface RecordConferenceRespListener {
        public void onSuccess(RecordResp resp);
        public void onFailure(int errorNo, String msg);
    }

    public interface MemberJoinConferenceRespListener {
        public void onSuccess(MemberJoinResp resp);
        public void onFailure(int errorNo, String msg);
    }

    public interface MemberRemoveConferenceRespListener {
        public void onSuccess(MemberRemoveResp resp);
        public void onFailure(int errorNo, String msg);
    }

    public interface MemberAbilityRespListener {
        public void onSuccess(MemberAbilityResp resp);
        public void onFailure(int errorNo, String msg);
    }

    public interface ManualStartRespListener {
        public void onSuccess(ManualStartResp resp);
        public void onFailure(int errorNo, String msg);
    }

    public interface MemberListRespListener {
        public void onSuccess(ConferenceMemberListResp resp);
        /**
         * onFailure also receives Gson parse errors, and errors thrown from onSuccess, with the
         * success status code and the raw body.
         */
        public void onFailure(int errorNo, String msg);
    }

    public interface MeetingListRespListener {
        /**
         * onSuccess may receive null when the reply could not be read as a JSON array of meetings,
         * so implementations must check for it.
         */
        public void onSuccess(MeetingListResp resp);
        public void onFailure(int errorNo, String msg);
    }

    public interface EntResQueryRespListener {
        public void onSuccess(EntResQueryResp resp);
        /**
         * onSuccess gets only the first entry of the reply's array; errorNo -1 in onFailure means
         * the array was empty or missing.
         */
        public void onFailure(int errorNo, String msg);
    }

    public interface UploadVocfileRespListener {
        public void onSuccess(UploadVocfileResp resp);
        public void onFailure(int errorNo, String msg);
    }

    public interface DelConferenceRespListener {
        public void onSuccess(DelRecordResp resp);
        public void onFailure(int errorNo, String msg);
    }

}
