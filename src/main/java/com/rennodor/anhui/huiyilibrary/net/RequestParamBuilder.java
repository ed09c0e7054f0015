/*
 * Builds the JSON request bodies for the conference, meeting-list, notification, resource-query,
 * voice-upload and history-delete endpoints. Every method follows one pattern: it creates a
 * request object, fills it from its arguments and from shared static state, then serializes it
 * with a fresh default Gson and returns the string. The shared inputs are the current user's
 * number and name held in CommonUtil and the enterprise id from InterfaceService's listener. Those
 * must be in place before any builder that reads them is called. All builders but the resource
 * query also stamp a new FId from GetTimeUtil.
 */
package com.rennodor.anhui.huiyilibrary.net;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.rennodor.anhui.huiyilibrary.model.CommonUtil;
import com.rennodor.anhui.huiyilibrary.model.InterfaceService;
import com.rennodor.anhui.huiyilibrary.model.to.request.ConferenceMemberListReq;
import com.rennodor.anhui.huiyilibrary.model.to.request.CreateConferenceReq;
import com.rennodor.anhui.huiyilibrary.model.to.request.DelRecordReq;
import com.rennodor.anhui.huiyilibrary.model.to.request.DestoryConferenceReq;
import com.rennodor.anhui.huiyilibrary.model.to.request.EntResQuery;
import com.rennodor.anhui.huiyilibrary.model.to.request.ManualStartReq;
import com.rennodor.anhui.huiyilibrary.model.to.request.MeetingListReq;
import com.rennodor.anhui.huiyilibrary.model.to.request.Member;
import com.rennodor.anhui.huiyilibrary.model.to.request.MemberAbilityReq;
import com.rennodor.anhui.huiyilibrary.model.to.request.MemberJoinReq;
import com.rennodor.anhui.huiyilibrary.model.to.request.MemberRemoveReq;
import com.rennodor.anhui.huiyilibrary.model.to.request.RecordReq;
import com.rennodor.anhui.huiyilibrary.model.to.request.ReportNotifyReq;
import com.rennodor.anhui.huiyilibrary.model.to.request.SendNotifyReq;
import com.rennodor.anhui.huiyilibrary.model.to.request.UploadVocfileReq;
import com.rennodor.anhui.huiyilibrary.view.util.GetTimeUtil;

import java.util.List;

public class RequestParamBuilder {
    /**
     * 创建新会议参数
     */
    public static String buildCreateConferenceParams(String confName,
                                                     int maxMemberSum,
                                                     String reportURL,
                                                     int timeType,
                                                     int joinType,
                                                     String notifyFileId,
                                                     String notifyInfo,
                                                     int notifyType,
                                                     int num,
                                                     String confStartTime,
                                                     int confContinueTime,
                                                     String notifyMsg,
                                                     List<Member> memberList
    ) {

        // Both values are read from static fields at call time, so the body carries whoever is the
        // current user when the build runs. A null here is not rejected, and with Gson's default
        // settings it simply drops that key from the JSON.
        String myNumber = CommonUtil.curUserPhoneNum;
        String myName = CommonUtil.curUserName;

        CreateConferenceReq createConferenceReq = new CreateConferenceReq();
        // A new FId is requested on each build rather than reused, so rebuilding a body also
        // changes its FId.
        createConferenceReq.setFId(GetTimeUtil.generateFId());
        	// getListener() must return a non-null listener, otherwise this line throws
        	// NullPointerException before any field is set.
        	String entId = InterfaceService.getListener().getEntId();
            /**
             * 过虑空
             */
            if(entId==null
                    ||(entId!=null&&entId.length()==0)){
                // The || short-circuits, so length() is only reached for a non-null id. Both null
                // and "" become "0": an empty id sends Ent_Id "0", while "35" is sent unchanged.
                entId = "0";
            }
            createConferenceReq.setEnt_Id(entId);
        createConferenceReq.setUserId(myNumber);
        createConferenceReq.setUserName(myName);
        createConferenceReq.setConfName(confName);
        // The creation time comes from the device clock at build time;
        // buildCreateConferenceParams2 is the variant that takes it from the caller.
        createConferenceReq.setCreateTime(GetTimeUtil.getCurrentTime());//会议创建时间
        // The maxMemberSum argument is written to the DefaultJoinMode field. The MemberSum field
        // is derived from the member list further down instead.
        createConferenceReq.setDefaultJoinMode(maxMemberSum);//默认加入方式
        createConferenceReq.setReportUrl(reportURL);
        createConferenceReq.setTimeType(timeType);//转向周期
        createConferenceReq.setJoinType(joinType);
        createConferenceReq.setNotifyFileId(notifyFileId);
        createConferenceReq.setNotifyInfo(notifyInfo);
        createConferenceReq.setNotifyType(notifyType);
        // Argument names differ from the fields they fill: num fills NotifyTimes, confStartTime
        // fills Notify_Time and confContinueTime fills ValidDuration.
        createConferenceReq.setNotifyTimes(num);
        createConferenceReq.setNotify_Time(confStartTime);
        createConferenceReq.setValidDuration(confContinueTime);
        createConferenceReq.setInviteMsg(notifyMsg);
        // MemberSum always equals the list length, e.g. three Member entries give MemberSum 3. A
        // null memberList throws NullPointerException here, so callers pass an empty list when
        // there are no members.
        createConferenceReq.setMemberSum(memberList.size());

        createConferenceReq.setMembers(memberList);

        // A new Gson with default settings is built per call; null fields are left out of the
        // output rather than written as null.
        Gson gson = new GsonBuilder().create();
        return gson.toJson(createConferenceReq);
    }



    /**
     * 创建新会议参数
     */
    public static String buildCreateConferenceParams2(String confName,
                                                      int maxMemberSum,
                                                      String reportURL,
                                                      int timeType,
                                                      int joinType,
                                                      String notifyFileId,
                                                      String notifyInfo,
                                                      int notifyType,
                                                      int num,
                                                      String confStartTime,
                                                      int confContinueTime,
                                                      String notifyMsg,
                                                      List<Member> memberList,
                                                      String createTime
    ) {

        String myNumber = CommonUtil.curUserPhoneNum;
        String myName = CommonUtil.curUserName;

        CreateConferenceReq createConferenceReq = new CreateConferenceReq();
        createConferenceReq.setFId(GetTimeUtil.generateFId());
        // Like the first variant, this dereferences the listener, which therefore has to be
        // registered before the call.
        String entId = InterfaceService.getListener().getEntId();
        /**
         * 过虑空
         */
        if(entId==null
                ||(entId!=null&&entId.length()==0)){
            // Same rule as the first variant: a null or empty enterprise id is sent as "0".
            entId = "0";
        }
        createConferenceReq.setEnt_Id(entId);
        createConferenceReq.setUserId(myNumber);
        createConferenceReq.setUserName(myName);
        createConferenceReq.setConfName(confName);
        // This is the only field that differs from buildCreateConferenceParams: createTime is the
        // caller's string, stored as given without formatting or a null check. A null createTime
        // is therefore omitted from the JSON.
        createConferenceReq.setCreateTime(createTime);//会议创建时间
        createConferenceReq.setDefaultJoinMode(maxMemberSum);//默认加入方式
        createConferenceReq.setReportUrl(reportURL);
        createConferenceReq.setTimeType(timeType);//转向周期
        createConferenceReq.setJoinType(joinType);
        createConferenceReq.setNotifyFileId(notifyFileId);
        createConferenceReq.setNotifyInfo(notifyInfo);
        createConferenceReq.setNotifyType(notifyType);
        createConferenceReq.setNotifyTimes(num);
        createConferenceReq.setNotify_Time(confStartTime);
        createConferenceReq.setValidDuration(confContinueTime);
        createConferenceReq.setInviteMsg(notifyMsg);
        // Same derivation as the first variant: MemberSum is the list size, and a null list
        // throws. Keep the two builders in step if either changes.
        createConferenceReq.setMemberSum(memberList.size());

        createConferenceReq.setMembers(memberList);

        Gson gson = new GsonBuilder().create();
        return gson.toJson(createConferenceReq);
    }

    /**
     * 加入会议参数
     */
    public static String buildMemberJoinParams(String confId, String mgrPwd, String mgrName, String tel, String appInfo, int ability) {
        // Reads no enterprise id and no CommonUtil state, so this builder works even before the
        // listener is set. The mgrName argument is stored as MemberName, and ability is copied
        // without any range check.
        MemberJoinReq memberJoinReq = new MemberJoinReq();
        memberJoinReq.setMgrPwd(mgrPwd);
        memberJoinReq.setFId(GetTimeUtil.generateFId());
        memberJoinReq.setConfId(confId);
        memberJoinReq.setMemberName(mgrName);
        memberJoinReq.setTel(tel);
        memberJoinReq.setAbility(ability);
        memberJoinReq.setAppInfo(appInfo);

        Gson gson = new GsonBuilder().create();
        return gson.toJson(memberJoinReq);
    }

    /**
     * 手动开会参数
     */
    public static String buildManualStartParams(String confId, String creatorPwd) {
        // creatorPwd goes into the MgrPwd field, as it does in the remove, ability and destroy
        // builders.
        ManualStartReq manualStartReq = new ManualStartReq();
        manualStartReq.setMgrPwd(creatorPwd);
        manualStartReq.setFId(GetTimeUtil.generateFId());
        manualStartReq.setConfId(confId);

        Gson gson = new GsonBuilder().create();
        return gson.toJson(manualStartReq);
    }

    /**
     * 踢出会议参数
     */
    public static String buildMemberRemoveParams(String confId, String creatorPwd, String removeTel) {
        MemberRemoveReq memberRemoveReq = new MemberRemoveReq();
        memberRemoveReq.setMgrPwd(creatorPwd);
        memberRemoveReq.setFId(GetTimeUtil.generateFId());
        memberRemoveReq.setConfId(confId);
        // removeTel picks the member to remove by the phone number in Tel, alongside the
        // conference id and password.
        memberRemoveReq.setTel(removeTel);
        Gson gson = new GsonBuilder().create();
        return gson.toJson(memberRemoveReq);
    }


    /**
     * 会议中人员开放口令编辑 MemberAbility
     */
    public static String buildMemberAbilityParams(String confId, String creatorPwd, String tel, int ability) {
        MemberAbilityReq memberAbilityReq = new MemberAbilityReq();
        memberAbilityReq.setMgrPwd(creatorPwd);
        memberAbilityReq.setFId(GetTimeUtil.generateFId());
        memberAbilityReq.setConfId(confId);
        memberAbilityReq.setTel(tel);
        // ability is copied unchecked, so any int the caller passes reaches the JSON as is.
        memberAbilityReq.setAbility(ability);
        Gson gson = new GsonBuilder().create();
        return gson.toJson(memberAbilityReq);
    }

    /**
     * 释放会议参数
     */
    public static String buildDestoryConferenceParams(String confId, String creatorPwd) {
        DestoryConferenceReq destoryConferenceReq = new DestoryConferenceReq();
        destoryConferenceReq.setMgrPwd(creatorPwd);
        destoryConferenceReq.setFId(GetTimeUtil.generateFId());
        destoryConferenceReq.setConfId(confId);

        // Like the other conference-control builders, this needs only the id and password and
        // touches no shared user or enterprise state.
        Gson gson = new GsonBuilder().create();
        return gson.toJson(destoryConferenceReq);
    }

    /**
     * 开关录音参数
     */
    public static String buildRecordParams(String confId, String mgrPwd, int recordFlag) {
        RecordReq recordReq = new RecordReq();
        recordReq.setMgrPwd(mgrPwd);
        recordReq.setFId(GetTimeUtil.generateFId());
        recordReq.setConfId(confId);
        // recordFlag is copied unchecked; this builder does not restrict which values are sent.
        recordReq.setRecordFlag(recordFlag);
        Gson gson = new GsonBuilder().create();
        return gson.toJson(recordReq);
    }

    /**
     * 查询会议成员列表
     */
    public static String buildConferenceMemberListParams(String confId, String mgrPwd) {
        ConferenceMemberListReq conferenceMemberListReq = new ConferenceMemberListReq();
        // Unlike the other conference builders, the password goes into the Pwd field rather than
        // MgrPwd.
        conferenceMemberListReq.setPwd(mgrPwd);
        conferenceMemberListReq.setFId(GetTimeUtil.generateFId());
        conferenceMemberListReq.setConfId(confId);
        Gson gson = new GsonBuilder().create();
        return gson.toJson(conferenceMemberListReq);
    }

    /**
     * 查询微会议列表列表请求参数   /Api/MeetingList
     * @param type  0-待开始会议 1-历史会议
     * @param startTime 开始时间
     * @param endTime 结束时间
     */
    public static String buildMeetingListParams(int type, String startTime, String endTime) {
        MeetingListReq meetingListReq = new MeetingListReq();
        // The list is scoped to the current user's number, read from CommonUtil at call time; a
        // null number drops UserId from the JSON.
        String myNumber = CommonUtil.curUserPhoneNum;
        meetingListReq.setFId(GetTimeUtil.generateFId());
        String entId = InterfaceService.getListener().getEntId();
        /**
         * 过虑空
         */
        if(entId==null
                ||(entId!=null&&entId.length()==0)){
            // A null or empty enterprise id becomes "0", the same as in the create builders.
            entId = "0";
        }
        meetingListReq.setEnt_Id(entId);
        meetingListReq.setType(type);
        // type is not checked against the documented 0/1 values, and startTime/endTime are copied
        // as strings with no format check. Their format is therefore the caller's responsibility.
        meetingListReq.setStartTime(startTime);
        meetingListReq.setEndTime(endTime);
        meetingListReq.setUserId(myNumber);
        Gson gson = new GsonBuilder().create();
        return gson.toJson(meetingListReq);
    }

    /**
     * 发送通知短信请求json   SENDNOTIFY = "/Api/SendNotify";
     * @param accept_key key验证 1:短信 2：邮件
     * @param fail_interval 发送失败后间隔N分钟发送下一条短信
     * @param max_times 发送通知条数  一次性最多发500条  1-500
     * @param notify_time 定点发送时间（可传0）
     * @param notifyFileId 存放通知数据的文件    存放历史  暂用不了
     * @param notifyInfo 通知内容
     * @param notifyType 通知类型    1：短信，2：邮箱
     * @param reportURL 发送短信 http接口的返回结果接受地址
     */
    public static String buildSendNotifyParams(int accept_key, int fail_interval, int max_times, String notify_time, String notifyFileId,
                                               String notifyInfo, List<com.rennodor.anhui.huiyilibrary.model.to.request.Object> objects,
                                               int notifyType,String reportURL, int validDuration){
        // The sender is always the current user from CommonUtil; there is no parameter to override
        // it.
        String myNumber = CommonUtil.curUserPhoneNum;
        SendNotifyReq sendNotifyReq = new SendNotifyReq();
        sendNotifyReq.setFId(GetTimeUtil.generateFId());
        String entId = InterfaceService.getListener().getEntId();
        /**
         * 过虑空
         */
        if(entId==null
                ||(entId!=null&&entId.length()==0)){
            // A missing enterprise id is sent as "0", as elsewhere in this class.
            entId = "0";
        }
        sendNotifyReq.setEnt_Id(entId);
        sendNotifyReq.setAccept_Key(accept_key);
        sendNotifyReq.setFail_Interval(fail_interval);
        // max_times is passed through unchecked, so the documented 1-500 limit is not enforced
        // here.
        sendNotifyReq.setMax_Times(max_times);
        sendNotifyReq.setNotify_Time(notify_time);
        sendNotifyReq.setNotifyFileId(notifyFileId);
        sendNotifyReq.setNotifyInfo(notifyInfo);
        // Obj_Num always equals the list length, e.g. 20 recipients give Obj_Num 20. A null
        // objects list throws NullPointerException at this point.
        sendNotifyReq.setObj_Num(objects.size());
        sendNotifyReq.setNotifyType(notifyType);
        sendNotifyReq.setObjects(objects);
        sendNotifyReq.setReport_URL(reportURL);
        sendNotifyReq.setUserId(myNumber);
        // validDuration is a parameter the field-level doc above leaves out; it is copied as
        // given.
        sendNotifyReq.setValidDuration(validDuration);
        Gson gson = new GsonBuilder().create();
        return gson.toJson(sendNotifyReq);
    }

    /**
     * 发送短信后调用此接口  REPORT_NOTIFY = "/Api/Report/Notify"
     * @param userId ---发送者  必填
     * @param tel ---接收方电话号码
     * @param callTimes ---呼叫次数
     * @param keys ---KEY值
     * @param result ---0呼叫成功 1呼叫失败
     * @param endTime ----呼叫结束事件
     */
    public static String buildReportNotifyParams(String userId, String tel, int callTimes, String keys, int result, String endTime){
        // Unlike the send builder, the sender comes from the userId argument, not from CommonUtil,
        // so a report can be built for any user id passed in.
        ReportNotifyReq reportNotifyReq = new ReportNotifyReq();
        reportNotifyReq.setFId(GetTimeUtil.generateFId());
        String entId = InterfaceService.getListener().getEntId();
        /**
         * 过虑空
         */
        if(entId==null
                ||(entId!=null&&entId.length()==0)){
            // A missing enterprise id is sent as "0" here too.
            entId = "0";
        }
        reportNotifyReq.setEnt_Id(entId);
        reportNotifyReq.setUserId(userId);
        reportNotifyReq.setTel(tel);
        reportNotifyReq.setCallTimes(callTimes);
        reportNotifyReq.setKeys(keys);
        // result and callTimes are copied without checks, so a value outside the documented 0/1
        // result codes still reaches the JSON.
        reportNotifyReq.setResult(result);
        reportNotifyReq.setEnd_Time(endTime);
        Gson gson = new GsonBuilder().create();
        return gson.toJson(reportNotifyReq);
    }

    /**
     * 请求微会议资源查询接口    ENT_RES_QUERY = "/Api/EntResQuery"
     */
    public static String buildEntResQueryParams(){
        // This is the only builder that sets no FId: it fills just the enterprise id, after the
        // usual null/empty-to-"0" rule.
        EntResQuery entResQuery = new EntResQuery();
        String entId = InterfaceService.getListener().getEntId();
        /**
         * 过虑空
         */
        if(entId==null
                ||(entId!=null&&entId.length()==0)){
            entId = "0";
        }
        entResQuery.setEnt_Id(entId);
        Gson gson = new GsonBuilder().create();
        return gson.toJson(entResQuery);
    }

    /**
     * 请求语音文件上传接口   UPLOADVOCFILE = "/Api/UploadVocfile"
     * @param userId 发起人ID
     * @param fileName 语音对应得文件名
     */
    public static String buildUploadVocfileParams(String userId, String fileName){
        // userId and fileName are caller-supplied; only the enterprise id comes from shared state,
        // so the listener must still be set.
        UploadVocfileReq uploadVocfileReq = new UploadVocfileReq();
        uploadVocfileReq.setFId(GetTimeUtil.generateFId());
        String entId = InterfaceService.getListener().getEntId();
        /**
         * 过虑空
         */
        if(entId==null
                ||(entId!=null&&entId.length()==0)){
            // A null or empty enterprise id is sent as "0", matching the other builders.
            entId = "0";
        }
        uploadVocfileReq.setEnt_Id(entId);
        uploadVocfileReq.setUserId(userId);
        uploadVocfileReq.setFileName(fileName);

        Gson gson = new GsonBuilder().create();
        return gson.toJson(uploadVocfileReq);
    }

    /**
     * 删除历史会议记录   DEL_HISTORY_RECODR = "/Api/MeetingHistoryDelete"
     * @param confId 会议ID
     */
    public static String buildDelHistoryRecordParams(String confId){
        // Sets only FId and ConfId and reads neither the listener nor CommonUtil, so it can run
        // before either is initialized.
        DelRecordReq recordReq = new DelRecordReq();
        recordReq.setFId(GetTimeUtil.generateFId());
        recordReq.setConfId(confId);
        Gson gson = new GsonBuilder().create();
        return gson.toJson(recordReq);
    }
}
