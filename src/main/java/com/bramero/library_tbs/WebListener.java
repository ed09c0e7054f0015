package com.bramero.library_tbs;

import android.app.Activity;

import com.tencent.smtt.sdk.WebView;

import java.util.List;

/**
 * Request codes passed as the type argument of the getAppInfo and informApp methods, which let
 * library pages call into the host app. Each code must stay unique across the whole list, because
 * the groups are not in numeric order: 9 to 35, 36 to 80, 81 to 89, 90 to 95, then 96 to 108.
 */
public interface WebListener {

    /** 获取离线包存储路径--文件(apk版本号)*/
    int Module_GetCag = 36;
    /** 获取离线包默认key--文件(apk版本号)*/
    int Module_GetAes = 37;
    /** 获取离线包存储路径--文件(离线包版本号)*/
    int Module_GetVersion = 38;
    /** 生成密钥文件*/
    int Module_EncodeAES = 39;
    /** 获取密钥文件*/
    int Module_DecodeAES = 40;
    /** 获取密钥文件--解密密文文件*/
    int Module_DecodeAESNew = 41;
    /** RSA加密算法--生成密钥文件*/
    int Module_EncodeRSA = 42;
    /** RSA解密算法--获取密钥文件*/
    int Module_DecodeRSA = 43;
    /** 获取app信息*/
    int Module_GetAppInfo = 44;
    /** 获取文件路径*/
    int Module_GetFilePath = 45;
    /** 获取应用安装路径*/
    int Module_GetRootPath = 46;
    /**
     * 上传语音
     * ！！需要callback, 不调用getAppInfoNeedCallBack会报错
     * willWork 返回boolean
     */
    int Module_UploadVoice = 47;
    /** 共享文档-员工环*/
    int Module_Shared_WorkerMen = 48;
    /** 共享文档-同事圈*/
    int Module_Shared_WorkerCircle = 49;
    /**
     * 获取公告详情地址
     * 需要bulletinId
     */
    int Module_Get_GG_Url = 50;
    /**
     * 显示loadingDialog
     * boolean Show
     */
    int Module_Show_LoadingDialog = 51;
    /** 设置阅读数 String BulletinId*/
    int Module_SetReadNum = 52;
    /** 获取公告信息*/
    int Module_GetGGInfo = 53;
    /** 刷新列表  设置阅读数之后调用*/
    int Module_UpdateData = 54;
    /** 获取PROFILE_URI */
    int Module_GetPROFILE_URI = 55;
    /**
     * 获取用户信息(id  手机号)
     * ！！需要callback
     */
    int Module_CustomerInfo = 56;
    /**
     * Has no doc comment; the parameters and return value depend only on the host implementation.
     */
    int Module_RegisterEventBus = 57;
    int Module_UnregisterEventBus = 58;
    /** 判断是在哪个环境下,true 外网, false 内网*/
    int Module_Is_OL = 59;
    /**
     * 获取公告详情相关,aesstr
     * ！！需要callback
     */
    int Module_GetHtml5Param = 60;
    /** 跳转app设置页*/
    int Module_GoToParamSet = 61;
    /**String ggID*/
    int Module_GoToApp_Detail = 62;
    /** ！！需要callback*/
    int Module_Bound139 = 63;
    /** ！！需要callback*/
    int Module_ImsUtils = 64;
    /** ！！需要callback*/
    int Module_ShareWXFriend = 65;
    /** ！！需要callback*/
    int Module_ShareWXCircle = 66;
    /** ！！需要callback*/
    int Module_ShareWBo = 67;
    /** ！！需要callback*/
    int Module_Service_DataUpdate = 68;
    /** ！！需要callback*/
    int Module_Service_DataUpdateWithoutDialog = 69;
    /** 设置阅读数*/
    int Module_ServiceSetReadNum = 70;
    /** ！！需要callback*/
    int Module_ServiceGet139Info = 71;
    /** 获取邮箱绑定信息*/
    int Module_H5_GetMailboxBindingInfo = 72;
    /** 获取会议报名信息*/
    int Module_H5_GetMeetingRegistration = 73;
    /** 获取邀请信息*/
    int Module_H5_GetInviteInfo = 74;
    /** 返回用户信息*/
    int Module_H5_BackUserInfo = 75;
    /** 网络信息*/
    int Module_H5_Net_Info = 76;
    /** 返回用户联系信息*/
    int Module_H5_BackUserContactInfo = 77;
    /** 跳转人员详情*/
    int Module_To_People_Detail = 78;
    /** 多选人员*/
    int Module_Multiple_Choice_People = 79;
    /** 单选人员*/
    int Module_Single_Choice_People = 80;
//----------------------变量--------------------------------------------------
    /** 获取cookie*/
    int Module_GetmCookie = 23;
    /** 保存要打开的下载文件的id*/
    int Module_SaveDownloadId = 21;
    /** 查看附件*/
    int Module_OpenFile = 22;
    /** 开始录音 */
    int Module_StartRecord = 24;
    /** 停止录音*/
    int Module_StopRecord = 25;
    /** 写入日志*/
    int Module_WriteLog = 26;
    /** 语音录制组件*/
    int Module_RecordFixedLengthVoice = 27;
    /** 初始化定位*/
    int Module_Init_LocationClient = 28;
    /** 二维码扫描*/
    int Module_ScanQRCode = 29;
    /** 获取设备id*/
    int Module_GetDeviceId = 30;
    /** Init_LingXiCloud*/
    int Module_Init_LingXiCloud = 31;
    /** 判断是否有邮箱功能和相应的权限*/
    int Module_MailBound = 32;
    /** 获取手机号码*/
    int Module_GetPhoneNum = 33;
    /** 获取用户名*/
    int Module_GetMemberId = 34;
    /** 获取URL*/
    int Module_GetURL = 35;

    //---------------------------------------------------------
    /** 获取某张图片一个标志位--标志位为String，--appid_imageid*/
    int IMAGE_FLAG =96 ;
    /**缓存草稿箱完成后通知跳转回h5*/
    int RN_LUYOU = 97;
    /**分享跳转的时候的参数*/
    int H5_BANNER_SHARE = 98;
    /**跳转去我的意见反馈页*/
    int GOTO_MY_FEED_BACK = 99;
    /**跳转意见反馈页 需要保存草稿箱*/
    int GOTO_FEED_BACK = 100;
    /**判断是否有拨打电话的权限*/
    int HAVE_PHONE_POWER = 101;
    /**选择部门获取人员数据(多选 或者 单选single_dept)*/
    int Module_Choice_DEPART = 102;
    /**通知父页面关闭编辑页面*/
    int Module_SELECT_CORPS = 103;
    /**分享功能*/
    int Module_SHARES = 104;
    /**根据spaceId查询任务详情*/
    int Module_TO_TASK = 105;
    /**根据spaceId查询工作圈*/
    int Module_TO_WORKCIRCLE = 106;
    /**待办原型跳转各自应用*/
    int Module_TO_BGYX = 107;
    int Module_TO_SIGN = 108;


    //---------------------------------------------------------
    /**
     * 收藏所需参数
     */
    int Module_Save_News_Label = 90;

    /**
     * 获取收藏所需参数
     */
    int Module_get_News_Label = 91;

    /**
     * 获取ticket
     */
    int Module_get_ticket = 92;
    /**
     * 设置cookie
     */
    int Module_set_cookies = 93;

    /**
     * 初始化session
     */
    int Module_init_session = 94;


    /**
     * selectPerson   选择人
     */
    int RN_SELECT = 95;


    //---------------------------------------------------------

    int Module_Init = 10;
    /**
     * Has no doc comment, like Module_Start_Share; the parameters it expects are defined only by
     * the host.
     */
    int Module_ShowSafety = 9;
    /**
     * 录音 返回 msg
     */
    int Module_Record = 11;
    int Module_Start_Share = 12;
    /**
     * 获取appId
     */
    int Module_Decode_appId = 13;
    /**
     * 打开图片
     * path name
     */
    int Module_OpenImage = 14;
    /**
     * setCookie（参数为url，cookie）
     * 设置cookie
     * url tag
     */
    int Module_SetmCookie = 15;
    /**
     * 清除历史
     */
    int Module_ClearHistory = 16;
    /**
     * 改变字体
     * 字体大小百分比float int
     */
    int Module_Finish_FontSize = 17;
    /**
     * 操作记录
     * 将 user member log msg存入数据库
     */
    int Module_OperateLog = 18;
    /**
     * 网络是否可用
     */
    int Module_IsNetworkConnected = 19;
    /**
     * 文件路径
     */
    int Module_WebViewFileSavePath = 20;

    //---------------------------------------------------------
    /**
     * 获取深信服 token
     * String member
     */
    int Module_get_token = 81;
    /**
     * 邀请好友
     * shareCode为陌生人的邀请code
     * shareType为分享方式（微信好友，微信朋友圈，生成二维码）
     * 0:返回邀请码查询信息
     * 1.分享微信好友,需返回resultJson
     * 2.分享微信朋友圈需返回resultJson
     * 3.生成二位码需返回shareUrl
     */
    int Module_invitate_worker = 82;
    /**
     * 安徽判断是否是公司
     */
    int Module_anhui_distinct = 84;
    /**
     * 舆情分享
     * 微信好友/朋友圈/微博word com_tag article
     */
    int Module_share = 83;
    /**
     * 1.生成二维码
     * String json:"{url:xxx,address:""}"
     * 返回字符串base64
     */
    int Module_Invitate_QRCode = 85;
    /**
     * 获取当前用户所在城市
     */
    int Module_getCurrentCity = 86;
    /**
     * @ 跳转选人
     */
    int Module_selectMembers = 87;
    /**
     * 选择单人
     */
    int Module_selectSingleMember = 88;
    /**
     * 跳转到公告子部门
     */
    int Module_gotoSubOrg = 89;

    /**
     * The type argument is one of the Module codes above. The varargs carry request-specific
     * string arguments, such as the bulletin id for Module_Get_GG_Url.
     */
    boolean getAppInfoBoolean(int type, String... parameters);

    String getAppInfoString(int type, Activity activity, String... parameters);

    List<String> getAppInfoList(int type, String... parameters);

    int getAppInfoInt(int type, String... parameters);

    /**
     * Used for codes marked as needing a callback; the result comes back through callback.willWork
     * rather than as a return value.
     */
    void getAppInfoNeedCallBack(int type, Activity activity, WebCallback callback, String... parameters);

    /**
     * Like getAppInfoNeedCallBack, but the callback also receives an int flag that tells result
     * kinds apart.
     */
    void getAppInfoNeedFlagCallBack(int type, Activity activity, WebFlagCallback callback, String... parameters);

    /**
     * One-way notifications to the host; the overloads differ only in which UI objects are passed
     * along.
     */
    void informApp(int type, String... parameters);

    void informApp(int type, WebView webView, Activity activity, String... parameters);

    void informApp(int type, Activity activity, String... parameters);
}
