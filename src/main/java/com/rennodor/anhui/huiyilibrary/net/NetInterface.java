/*
 * Holds the server endpoint URLs as string constants, each made by appending a path to one private
 * base address; no request logic lives here. The conference and message-queue operations sit under
 * the /PT/ path, and the rest hang directly off the base. INVITEMSG and GET_INVITEMSG build the
 * same URL from separate expressions, so editing one path leaves the other unchanged.
 */
package com.rennodor.anhui.huiyilibrary.net;

public class NetInterface {

    /**
     * Every endpoint is a compile-time constant expression built from this base, so Java inlines
     * the full strings into any class that reads them. Changing the base therefore needs those
     * classes recompiled as well, not just this one.
     */
    private static final String SERVER = "http://203.0.113.10:8010/Api";
    /**
     * 获取requestToken
     */
    public static final String GET_GETTOKEN = SERVER + "/GetToken";
    /**
     * 获取监控权限
     */
    public static final String GET_LISTENRECORD = SERVER + "/ListenRecord";
    /**
     * 创建会议
     */
    public static final String CONFERENCE_CREATE = SERVER + "/PT/Conference/Create";
    /**
     * 释放会议
     */
    public static final String CONFERENCE_DESTORY = SERVER + "/PT/Conference/Destory";
    /**
     * 手动开会
     */
    public static final String CONFERENCE_MANUALSTART = SERVER + "/PT/Conference/ManualStart";
    /**
     * 加入会议
     */
    public static final String CONFERENCE_MEMBERJOIN = SERVER + "/PT/Conference/MemberJoin";
    /**
     * 踢出会议
     */
    public static final String CONFERENCE_REMOVE = SERVER + "/PT/Conference/Remove";
    /**
     * 开关录音
     */
    public static final String CONFERENCE_RECORD = SERVER + "/PT/Conference/Record";
    /**
     * 会议中人员开放口令编辑
     */
    public static final String CONFERENCE_MEMBERABILITY = SERVER + "/PT/Conference/MemberAbility";
    /**
     * 会议成员列表
     */
    public static final String CONFERENCE_MEMBERLIST = SERVER + "/PT/Search/MemberList";
    /**
     * 会议消息通知
     */
    public static final String INVITEMSG = SERVER + "/InviteMsg";
    /**
     * 通知结果
     */
    public static final String NotiResut = SERVER + "/NotiResult";
    /**
     * 群组人员列表
     */
    public static final String MSGQUEUE_MEMBERLIST = SERVER + "/PT/MsgQueue/MemberList";
    /**
     * 上传语音文件
     */
    public static final String UPLOADVOCFILE = SERVER + "/UploadVocfile";
    /**
     * 查询微会议列表
     */
    public static final String MEETINGLIST = SERVER + "/MeetingList";
    /**
     *
     * 发送短信邮件通知
     */
    public static final String SENDNOTIFY = SERVER + "/SendNotify";
    /**
     * 通知结果上报
     */
    public static final String REPORT_NOTIFY = SERVER + "/Report/Notify";
    /**
     * 微会议资源查询
     */
    public static final String ENT_RES_QUERY = SERVER + "/EntResQuery";
    /**
     * 校验密码
     */
    public static final String VERIFYPASSWORD = SERVER + "/VerifyPassword";
    /**
     * 获取会议邀请消息
     */
    public static final String GET_INVITEMSG = SERVER + "/InviteMsg";
    /**
     * 删除会议记录
     */
    public static final String DEL_HISTORY_RECODR = SERVER + "/MeetingHistoryDelete";
}
