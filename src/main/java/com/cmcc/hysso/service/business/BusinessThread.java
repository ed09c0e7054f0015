/*
 * Runs authentication requests one at a time on a single worker thread. submitRequest wraps a
 * Bundle and its ResultCallback into a BusinessRequest and puts it on a bounded queue. run takes
 * one request, stores its bundle and callback in the fields requestBundle and callback, and
 * dispatches on "commandid". Every handler reads from and writes into those shared fields, and
 * reports through sendResult, finishWithCode or callbackWithToken, which all end in
 * finishCallback; finishCallback delivers the bundle and clears busy so the next request can be
 * taken. Logins try a cached user and locally signed token first, then fall back to network tasks
 * whose HandshakeCallback stores the user and signs the token.
 */
package com.cmcc.hysso.service.business;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;

import com.cmcc.hysso.sdk.AuthSdk;
import com.cmcc.hysso.auth.AppInfoStore;
import com.cmcc.hysso.auth.AppSignQueryTask;
import com.cmcc.hysso.auth.BaseAuth;
import com.cmcc.hysso.auth.ChangePasswordAuth;
import com.cmcc.hysso.auth.CodeLoginTask;
import com.cmcc.hysso.auth.DigestAuth;
import com.cmcc.hysso.auth.DualSimSmsAuth;
import com.cmcc.hysso.auth.ImsiLoginTask;
import com.cmcc.hysso.auth.KeyHandlerNative;
import com.cmcc.hysso.auth.LtAuth;
import com.cmcc.hysso.auth.ResultMessages;
import com.cmcc.hysso.auth.ServicePasswordLoginTask;
import com.cmcc.hysso.auth.SimSlotLoginTask;
import com.cmcc.hysso.auth.SimSmsLoginTask;
import com.cmcc.hysso.auth.SmsCertAuth;
import com.cmcc.hysso.auth.SmsCodeLoginTask;
import com.cmcc.hysso.auth.TokenRefreshTask;
import com.cmcc.hysso.auth.UserInfoStore;
import com.cmcc.hysso.auth.UserManageVcAuth;
import com.cmcc.hysso.auth.ValidcodeLoginTask;
import com.cmcc.hysso.request.BusinessRequest;
import com.cmcc.hysso.request.CrashReporter;
import com.cmcc.hysso.request.SubscriptionInfo;
import com.cmcc.hysso.service.BusinessService;
import com.cmcc.hysso.service.ResultCallback;
import com.cmcc.hysso.util.AppKeyUtil;
import com.cmcc.hysso.util.CommonUtils2;
import com.cmcc.hysso.util.DeviceInfo;
import com.cmcc.hysso.util.LogCache;
import com.cmcc.hysso.util.LogUploader;
import com.cmcc.hysso.util.Logger;
import com.cmcc.hysso.util.Md5Util;
import com.cmcc.hysso.util.PackageSignatureUtil;
import com.cmcc.hysso.util.PrefsUtil;

import java.util.Date;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Worker thread and service facade in one object. The fields requestBundle and callback belong to
 * whichever request run took last, and asynchronous task callbacks write into them later. That is
 * only sound because busy keeps run from taking a new request until finishCallback has run, so any
 * new path must end in finishCallback or resubmit and clear busy itself.
 */
public class BusinessThread extends CrashReporter implements BusinessService {
    /**
     * 请求队列，存放所有request对象
     */
    private BlockingQueue<BusinessRequest> requestQueue = new LinkedBlockingQueue<BusinessRequest>(30);
    /**
     * 判断处理循环 是否一直进行
     */
    private boolean running = true;
    /**
     * 判断 当前 有没有 请求 正在执行
     */
    private boolean busy = false;
    /**
     * 回调对象
     */
    private ResultCallback callback;
    /**
     * 请求数据
     */
    private Bundle requestBundle;
    /**
     * appId
     */
    private String appId;

    /**
     * Static, so it is shared by all instances. startLogUpload starts a new upload thread only
     * when this one is null or no longer alive; otherwise the freshly cached log waits for the
     * running thread or a later upload.
     */
    private static Thread logUploadThread = null;

    public BusinessThread(Context context) {
        super(context);
        Logger.debug("businessthread created...");
    }

    /**
     * Sends an upload request with a null log array, so the server can return its upload
     * configuration. The result goes through handleLogUploadResult, which stores the returned
     * "config" before it looks at the result code.
     */
    private void checkUploadConfig() {
        LogUploader update = new LogUploader(context, null);
        update.upload(new BaseAuth.Callback() {

            @Override
            public void onResult(Bundle data) {
                handleLogUploadResult(data, null);
            }
        });
    }

    /**
     * 获取SignToken
     * @param mContext 
     * @param username  
     * @param sqn  
     * @param appkey  
     * @param issipApp
     * @param authnType 登陆方式
     * @return 获取SignToken
     */
    private String obtainSignToken(Context mContext,String username, long sqn, String appkey, String issipApp, String authnType) {
        
        // Has three outcomes that callers must tell apart. It returns a token signed locally by
        // KeyHandlerNative.a when the key update time is on the same day. It returns null, after
        // resetting the passid, when no stored btid exists for the user. It returns the marker
        // "updateKsResult" when a TokenRefreshTask was started instead; in that case
        // HandshakeCallback finishes the request later, so callers must return at once without
        // reporting anything.
        String traceId = requestBundle.getString("traceid");

        long ksUpdateTime = UserInfoStore.getKsUpdateTime(mContext, UserInfoStore.getPassidByUser(mContext, username));
        Logger.debug("last update ks time: " + ksUpdateTime);
        
        String signToken;
        // The stored update time is passed to isSameDay as a decimal string. A user that has never
        // refreshed gets whatever getKsUpdateTime returns for a missing entry, and that value
        // decides this branch.
        if(CommonUtils2.isSameDay(ksUpdateTime + "")) {
            Logger.debug("last time sing token is in 1 day, skip updateks");
            
            signToken = KeyHandlerNative.a(mContext, username, appkey, sqn, traceId);
        }else {
            Logger.debug("last new version check time is more than 1 day ago, run updateks");
            
            String appId = requestBundle.getString("appid");
            String passid = UserInfoStore.getPassidByUser(mContext, username);
            String cfk = UserInfoStore.getBtidByPassid(mContext, passid);
            if (TextUtils.isEmpty(cfk)) {
                UserInfoStore.resetPassid(mContext, UserInfoStore.getPassidByUser(mContext, username));
                signToken = null;
            } else {
                // The refresh is asynchronous. Its HandshakeCallback carries the username as
                // requestUsername and the stored authnType as the channel, so a successful refresh
                // signs the token for this same user with the server-returned sequence.
                new TokenRefreshTask(context, issipApp, appId, username,cfk, sqn, traceId).start(new HandshakeCallback(appkey, issipApp, username, authnType));
                signToken = "updateKsResult";
            }
        }
        return signToken;
    }

    /**
     * Returns checkType unchanged only when both checkType and the bundle's "logintype" are
     * non-empty and "logintype" contains checkType as a substring. Every other path yields the
     * empty string. For example, with checkType "datasms" and logintype "datasms,mannal" the
     * result is "datasms"; with logintype "mannal" it is the empty string.
     */
    private String resolveLoginType(String checkType) {
        String userChannels = requestBundle
                .getString("logintype");

        Logger.info("check LoginType is " + checkType);
        Logger.info("User choose Channel is " + userChannels);

        if (!TextUtils.isEmpty(checkType) && !TextUtils.isEmpty(userChannels)) {
            // 用户未选择该登陆类型
            if (userChannels.indexOf(checkType) == -1) {
                if ("".equals(checkType)) {
                    if (userChannels.indexOf("") != -1) {
                        checkType = "";
                    } else {
                        checkType = "";
                    }
                } else {
                    if ("".equals(checkType)) {
                        if (userChannels.indexOf("datasms") != -1) {
                            return "";
                        }
                        if (userChannels.indexOf("mannal") != -1) {
                            return "";
                        }
                    } else if ("".equals(checkType)) {
                        if (userChannels.indexOf("datasms") != -1) {
                            return "";
                        }
                        if (userChannels.indexOf("mannal") != -1) {
                            return "";
                        }
                    } else if ("datasms".equals(checkType) && userChannels.indexOf("mannal") != -1) {
                        return "";
                    }
                    checkType = "";
                }
            }
        } else {
            checkType = "";
        }

        return checkType;
    }

    /**
     * 根据命令 id 转发请求给处理函数
     * @param commandid
     */
    private void dispatchCommand(int commandid) {
        // Commands that start a network task return right away and finish later from the task
        // callback. HandshakeCallback can also call this method again with the same id after a key
        // update. Ids that are not listed report 102299; a bundle with no "commandid" reads as 0
        // and ends up here.
        switch (commandid) {
        case 1:
            // app注册
            break;
        case 2:
            // APP签名校验
            procAppSignCheck();
            break;
        case 3:
            // 获取token，自动选择登录方式
            procStartGetToken();
            break;
        case 4:
            // 根据用户列表获取用户token
            procGetTokenBySelected();
            break;
        case 5:
            // 获取token，指定密码登录
            if (!isCommandDisabled(commandid)) {
                procGetTokenByPassword();
            }
            break;
        case 6:
            // 获取token：验证码登录
            if (!isCommandDisabled(commandid)) {
                procGetTokenBySmsCode();
            }
            break;
        case 7:
            // 获取用户列表
        	sendResult(102000, UserInfoStore.getUserInfoJson(context), 0L);
            break;
        case 8:
            // 删除用户列表中用户
        	procRemoveUserFromList();
            break;
        case 9:
            // 清除sso单点登录状态
        	procCleanSso();
            break;
        case 14:
        	finishWithCode(102301);
            break;
        case 13:
    		procGetBusinessCode();
    		break;
        case 10:
    		procLoginWithPasswordAndCode();
    		break;
        case 11:
    		procLoginWithPasswordOnly();
    		break;
        case 12:
    		procChangePassword();
    		break;
        case 17:
    		procGetCertificate();
    		break;
        case 18:
    		procLoginWithPasswordAndSms();
    		break;
        case 19:
    		procLoginWithValidCode();
    		break;
        case 33:
            // 手动设置短信网关的信息
        	AuthSdk.setSmsGateway(requestBundle.getString("connectUrl"), 
        			requestBundle.getString("connectUrl"), 
        			requestBundle.getString("connectSmsPort"));
            break;
        case 36:
            // 获取token，指定登录服务密码登录
            if (!isCommandDisabled(commandid)) {
                procGetTokenByServicePassword();
            }
            break;
        case 37:
            // 获取token，and密码登录
            if (!isCommandDisabled(commandid)) {
                procGetTokenByAndPassword();
            }
            break;
        case 38:
            // 获取token，咪咕密码登录
            if (!isCommandDisabled(commandid)) {
                procGetTokenByMiguPassword();
            }
            break;
        case 39:
            // 获取SIM卡信息
            getSimInfo();
            break;
        case 40:
            // 根据指定simId获取token
            getAccessTokenBySimId();
            break;
        default:
            finishWithCode(102299);
            break;
        }
    }
    
    /**
     * 完成回调 -> 开启 日志上传 线程
     * 任务执行完成，开始取下一个任务
     * @param bundle
     */
    private synchronized void finishCallback(Bundle bundle) {
        // Synchronized because task callbacks call it from other threads. The order matters: log
        // upload is started from the bundle first, the client callback runs next, and busy is
        // cleared last. That way run cannot take the next request and overwrite requestBundle or
        // callback before this result has been delivered. A RemoteException from the client is
        // only printed, so busy is still cleared.
        Logger.info("starting callback with bundle");
        startLogUpload(bundle);
        if (null != callback) {
            try {
                callback.onResult(bundle);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        Logger.info("starting processing next request command");
        busy = false;
    }

    /**
     * 处理日志上传结果，保存上传配置，失败时恢复日志
     * @param data
     * @param uploadLogs
     */
    private void handleLogUploadResult(Bundle data, JSONArray uploadLogs) {
        // The returned config is saved in every case. When the result has "checkuploadconfig",
        // nothing else happens. On 103000, the count of uploaded logs is recorded when the network
        // type is 4. If normal logging is still enabled, procUploadLogs runs again, which chains
        // batches until the cache is empty. Any other code hands the logs back to
        // LogCache.restoreLogs so they can be sent again later.
        int networkType = DeviceInfo.getNetworkType(context);
        int resultCode = data.getInt("resultCode");
        Logger.debug("LOG UPLOAD RESULT: " + resultCode);
        
        LogCache.saveUploadConfig(context, data.getString("config"));
      
        if (data.containsKey("checkuploadconfig")) {
            Logger.debug("Check upload config finished.... ");
        } else if (103000 == resultCode) {
            if (networkType == 4) {
                LogCache.recordUploadedInMobile(context, uploadLogs.length());
            }
            
            if (LogCache.isNorLogEnabled(context)) {
                procUploadLogs();
            }
            
        } else {
            // 上传失败，重新启用日志文件
            LogCache.restoreLogs(context, uploadLogs);
        }
    }

    /**
     * 添加 请求 到 队列中
     * @param request
     */
    private void enqueueRequest(BusinessRequest request) {
        // put blocks while 30 requests are waiting. If the caller thread is interrupted, the
        // 102299 report goes through requestBundle and callback, which hold the request the worker
        // is currently processing, not the one that could not be queued.
        try {
            requestQueue.put(request);
        } catch (InterruptedException e1) {
            e1.printStackTrace();
            finishWithCode(102299);
        }
    }

    /**
     * 握手 操作，根据登陆渠道选择不同的认证任务
     * @param appkey
     * @param issipApp
     * @param requestUsername
     * @param loginChannel
     */
    private void handleHandshake(String appkey, String issipApp,String requestUsername,  String loginChannel) {
        // Chooses an authentication task from the channel and writes the SIM slot it uses into
        // "simno" before starting the task. HandshakeCallback later reads "simno" (default -1) to
        // save the user against that slot and return it as simId.
        Logger.info("key handleShake start, loginChannel is [" + loginChannel + "].");
        
        String traceId = requestBundle.getString("traceid");
        
        if ("".equals(loginChannel)) {
        
        	// 获取数据卡槽位
            int simId = DeviceInfo.getDataSimId(context);

            Logger.debug("getSimIdForWapLogin sim slot " + simId);
            requestBundle.putInt("simno", simId);
        
            new SimSlotLoginTask(context, issipApp, requestBundle.getString("appid"),
                    simId, traceId).start(new HandshakeCallback(appkey, issipApp, requestUsername,loginChannel));
        
        } else if ("".equals(loginChannel)) {
            
        	// 移除simno 【slotno】
            requestBundle.remove("simno");
        	
            int simId = DeviceInfo.getDataSimId(context);
            requestBundle.putInt("simno", simId);
        
            new ImsiLoginTask(context, issipApp, requestBundle.getString("appid"),
                            simId, traceId).connect(new HandshakeCallback(appkey, issipApp, requestUsername, loginChannel));
        
        } else if ("datasms".equals(loginChannel)) {
        
            // 获取用来发送短信 的卡槽位 
            int simId = DeviceInfo.getDataSimSlot(context);
            Logger.debug("getSimIdForSmsLogin sim slot " + simId);
            requestBundle.putInt("simno", simId);
            
            // getDataSimSlot decides the SMS path. A value of 0 uses the single-SIM SMS task; a
            // positive value uses DualSimSmsAuth with that slot and the "datasms" channel. A
            // negative value reports the 102201 user-list result with no list, which leaves the
            // choice to the caller.
            if (simId == 0) {
                new SimSmsLoginTask(context, issipApp, requestBundle.getString("appid"), traceId)
                        .start(new HandshakeCallback(appkey, issipApp, requestUsername, loginChannel));
            } else if (simId > 0) {
                new DualSimSmsAuth(context, issipApp, requestBundle.getString("appid"),
                        simId, traceId).start(new HandshakeCallback(appkey, issipApp, requestUsername,
                        "datasms"));
            } else {
                // 直接返回用户列表 手机号登陆
                returnUserList(null);
            }
        } else if ("mannal".equals(loginChannel)) {
        
            // 返回用户列表 用户名密码登陆
            returnUserList(UserInfoStore.getUserInfoJson(context));
        
        }
    }

    /**
     * 处理回调内容，根据不同情况，处理不同的参数
     * @param username
     * @param password
     * @param passid
     * @param token
     * @param simno
     */
    private void callbackWithToken(String username, String password, String passid, String token,
            int simno) {
        // Reports success by adding username, passid, token and simId to the request's own bundle.
        // The client therefore gets back everything it sent plus these fields. The password
        // argument is not written into the bundle.
        requestBundle.putInt("resultCode", 102000);
        requestBundle.putString("username", username);
        requestBundle.putString("passid", passid);
        requestBundle.putString("token", token);
        requestBundle.putInt("simId", simno);

        finishCallback(requestBundle);
    }

    /**
     * 验证 是否 存在appInfo
     * @param appInfo
     * @return
     */
    private boolean hasAppInfo(String[] appInfo) {
        // Finishes the request with 102299 when appInfo is null. A false result means the request
        // is already answered, so callers must not report anything further.
        boolean hasInfo = true;

        if (null == appInfo) {
            Logger.info("appinfo is null.");
            finishWithCode(102299);
            hasInfo = false;
        }

        return hasInfo;
    }

    /**
     * 根据用户名，  获取token
     * @param appInfo
     * @param username
     */
    private void procGetTokenByUsername(String[] appInfo, String username) {
        // Has two entry cases. With a username, it uses that cached user. Without one, it picks
        // the user tied to the data SIM via selectUserForSignToken. In both cases a stored
        // sequence above 0 is incremented and used to sign locally. Only when that token is
        // non-empty are the new sequence and last username saved, before the callback runs. For
        // example, stored sqn 7 signs with 8 and stores 8, so the next call signs with 9. When no
        // token results, control falls through to a network handshake.
        String checkName = username;

        if (!TextUtils.isEmpty(checkName)) {
            JSONObject userObj = UserInfoStore.getUserByName(context, checkName);
            long sqn = UserInfoStore.getSqnByUser(context, checkName);
            if (null != userObj && sqn > 0) {
                sqn = sqn + 1;
                String authnType = userObj.optString("logintype");
                String signToken = obtainSignToken(context, checkName, sqn, appInfo[0], "", authnType);
                if ("updateKsResult".equals(signToken)) {
                    return;
                }

                if (!TextUtils.isEmpty(signToken)) {
                    UserInfoStore.saveSqnByUser(context, checkName, sqn);
                    UserInfoStore.saveLastUsername(context, checkName);
                    String passid = userObj.optString("passid");
                    int simno = UserInfoStore.parseSimId(userObj);
                    callbackWithToken(checkName, null, passid, signToken, simno);
                    return;
                }
            } else {
                // The named user has no cache entry or has sequence 0. If the cached data-network
                // user has a different name, a network login would authenticate that other number.
                // So the code answers with the user list (102201) when the client allows "mannal"
                // logins, and with 102210 otherwise.
                JSONObject mobileNetwork = UserInfoStore.getMobileNetworkInfo(context);
                if (null != mobileNetwork) {
                    String mobileUserName = mobileNetwork.optString("username");
                    if (!TextUtils.isEmpty(mobileUserName) && !mobileUserName.equals(checkName)) {
                        String usertypeforuplogin = requestBundle
                                .getString("logintype");
                        if (!TextUtils.isEmpty(usertypeforuplogin)
                                && usertypeforuplogin.indexOf("mannal") != -1) {
                            returnUserList(null);
                        } else {
                            finishWithCode(102210);
                        }
                        return;
                    }
                }
            }
        } else {
            // 选出数据网络的用户为默认用户进行cfk
            JSONObject mobileNetwork = selectUserForSignToken();
            // Here the request named no user. The chosen cached user also needs a non-empty
            // logintype and a positive sequence before a local token is attempted.
            if (null != mobileNetwork) {
                String passid = mobileNetwork.optString("passid");
                checkName = mobileNetwork.optString("username");
                String authnType = mobileNetwork.optString("logintype");
                long sqn = UserInfoStore.getSqnByUser(context, checkName);
                if (!TextUtils.isEmpty(checkName) && !"".equals(authnType) && sqn > 0) {
                    sqn = sqn + 1;
                    String signToken = obtainSignToken(context, checkName, sqn, appInfo[0], "", authnType);
                    if ("updateKsResult".equals(signToken)) {
                        return;
                    }

                    if (!TextUtils.isEmpty(signToken)) {
                        UserInfoStore.saveSqnByUser(context, checkName, sqn);
                        UserInfoStore.saveLastUsername(context, checkName);
                        int simno = UserInfoStore.parseSimId(mobileNetwork);
                        callbackWithToken(checkName, null, passid, signToken, simno);
                        return;
                    }
                }
            }
        }
        // Reached whenever no local token was produced and no result was sent above.
        // getSupportLoginType may itself report 102101 or 102205 before it returns.
        String loginType = getSupportLoginType();
        handleHandshake(appInfo[0], appInfo[1], checkName, loginType);
    }

    /**
     * 检测 客户端的包名和签名
     * @param packageName  加密的客户端包名
     * @param appsign 加密的客户端签名
     * @return
     */
    private boolean checkAppSign(String packageName, String appsign) {
        // Passes only when both checks match. First, the packageName decrypted with the request's
        // "appkey" must equal the request's "packagename". Second, the MD5 hex of that installed
        // package's signature, encrypted with the same appkey, must equal appsign, compared
        // ignoring case. A package with no readable signature fails.
        boolean checkPass = false;

        String appkey = requestBundle.getString("appkey");
        String requestPkg = requestBundle.getString("packagename");

        String realPgkName = AppKeyUtil.decrypt(appkey, packageName);

        if (!requestPkg.equals(realPgkName)) {
            Logger.info("checkAppSign, package is error.");
        } else {
            byte[] signByte = PackageSignatureUtil.getAppSignature(context, realPgkName);

            if (null == signByte) {
                Logger.info("checkAppSign, signByte is null.");
            } else {
                String sign = Md5Util.md5HexBytes(signByte);

                String newSign = AppKeyUtil.encrypt(appkey, sign);
                if (!newSign.equalsIgnoreCase(appsign)) {
                    Logger.info("checkAppSign, sign is error.");
                } else {
                    Logger.info(" app ckeck ok.");
                    checkPass = true;
                }
            }
        }
        return checkPass;
    }

    /**
     * 开启日志上传线程
     * 1、读取日志上传配置
     * 2、缓存日志
     * 3、开启线程 upload logs
     * @param data
     */
    private void startLogUpload(final Bundle data) {
        // 是否允许发送日志
        String configVal = PrefsUtil.getLogValue(context, "support_logreport");
        
        // Reporting is on by default for app ids starting with "131": it is skipped only when the
        // stored flag is exactly "0", so a missing flag still reports. All other app ids report
        // only when the flag is exactly "1". For example, a missing flag with appId "1310..."
        // continues, but with appId "2000..." it returns.
        if(appId != null && appId.startsWith("131")) {
            if (!TextUtils.isEmpty(configVal) && "0".equals(configVal)) {
                return ;
            }
        } else {
            if (TextUtils.isEmpty(configVal) || !"1".equals(configVal)) {
                return ;
            }
        }
        
        // A failure to load the upload limits is only logged; the log entry is still built and the
        // upload thread may still start.
        try {
            LogCache.loadLimits(context);
        } catch (Exception e) {
            Logger.warn("read log upload config failed....");
        }

        new CrashReporter(context, new Runnable() {

            public void run() {
                // 缓存 日志文件
                LogCache.buildLog(context, data);

                // Runs on its own thread, so finishCallback is not held up by building the log.
                // The bundle it logs is the same requestBundle object, read after the callback has
                // been handed off.
                if (null != logUploadThread && logUploadThread.isAlive()) {
                    Logger.info("upload log thread is running...");
                } else {
                    // 开启线程 上传logs
                    Logger.info("starting upload log thread...");
                    logUploadThread = new CrashReporter(context, new Runnable() {

                        public void run() {
                            if (LogCache.isNorLogEnabled(context)) {
                                procUploadLogs();
                            } else if (LogCache.shouldCheckUploadConfig(context)) {
                                Logger.debug("starting check upload config...");
                                checkUploadConfig();
                            }
                        }
                    });
                    logUploadThread.start();
                }
            }
        }).start();
    }

    /**
     * 返回用户列表
     * @param userList
     */
    private void returnUserList(String userList) {
        // Uses 102201 with the given list; with a null or empty list, sendResult adds no
        // "userlist" key.
        sendResult(102201, userList, 0L);
    }

    /** 判断 命令id 是否 禁用   true 禁用  false 开启 */
    private boolean isCommandDisabled(final int commandId) {
        return false;
    }

    /**
     * 发送结果
     * @param resultCode 执行完成的结果码
     */
    private void finishWithCode(int resultCode) {
        sendResult(resultCode, null, 0);
    }

    /**
     * 检测 sdk version 是否匹配
     */
    private void checkSdkVersion() {
        // Applies only to clients that send no "sdkVersion". It sets "isdefault" to false and
        // copies "username" into "showuname" when one is present. The command id read here is only
        // logged.
        String sdkVersion = requestBundle.getString("sdkVersion");
        Logger.info("excuteVersionCheck() sdkVersion: " + sdkVersion);
        
        // old
        if (sdkVersion == null || sdkVersion.length() <= 0) {
            Logger.info("++++++++++OLD VERSION : starting process... ");
            requestBundle.putBoolean("isdefault", false);
            String username = requestBundle.getString("username");
            if (!TextUtils.isEmpty(username)) {
                requestBundle.putString("showuname", username);
            }
            int cmd = requestBundle.getInt("commandid");
            Logger.info("excuteVersionCheck(), commandid = " + cmd);
        }

    }

    /**
     * app签名校验
     * 回调 需要注意 api 的版本
     */
    private void procAppSignCheck() {
        // Uses the cached app record first: index 2 and 3 hold the encrypted package and sign that
        // checkAppSign verifies. If there is no record or the local check fails, the sign is
        // queried from the network; that needs connectivity, otherwise the result is 102101.
        Logger.info("procAppSignCheck start");
        
        final String appId = requestBundle.getString("appid");
        String[] appInfo = AppInfoStore.getAppInfo(context, appId);
        if (null != appInfo) {
            Logger.info("procAppSignCheck, not first login.");
            if (checkAppSign(appInfo[2], appInfo[3])) {
                String sdkVersion = requestBundle.getString("sdkVersion");
                Logger.info("SSO Local sign check success, sdkVersion: " + sdkVersion);
                // Clients that send "sdkVersion" get no callback here. The same bundle is
                // re-queued with "nextcommandid" as its command, and busy is cleared without
                // finishCallback, so the chained command delivers the one result. Clients without
                // "sdkVersion" get 102000 right away.
                if (sdkVersion != null && sdkVersion.length() > 0) {
                    Logger.info("++++++++App Sign Check NEW VERSION starting next process");
                    requestBundle.putInt("commandid",
                            requestBundle.getInt("nextcommandid"));
                    submitRequest(requestBundle, callback);
                    busy = false;
                } else {
                    Logger.info("++++++++App Sign Check OLD VERSION starting callback");
                    finishWithCode(102000);
                }
                return;
            } else {
                Logger.info("procAppSignCheck, loacl app check sign failed, go network check.");
            }
        }

        Logger.info("procAppSignCheck, first login.");

        if ( !DeviceInfo.isNetworkAvailable(context)) {
            Logger.info("procAppSignCheck, network unavailable.");
            finishWithCode(102101);
            return;
        }
        
        String traceId = requestBundle.getString("traceid");
        AppSignQueryTask task = new AppSignQueryTask(context, appId, traceId);
        task.start(new BaseAuth.Callback() {

            @Override
            public void onResult(Bundle data) {
                int resultCode = data.getInt("resultCode");
                // On 103000 the server's encrypted package and sign are checked and then cached
                // with "sourceid" and "issipapp", so later requests pass the local check. A
                // mismatch reports 102202. Any other task code is passed to the client unchanged.
                if (103000 == resultCode) {
                    String pkgName = data.getString("epackage");
                    String appsign = data.getString("esign");
                    if (checkAppSign(pkgName, appsign)) {
                        AppInfoStore.saveAppInfo(context, appId, data.getString("sourceid"),
                                data.getString("issipapp"), pkgName, appsign);
                        String sdkVersion = requestBundle
                                .getString("sdkVersion");
                        Logger.info("SSO online sign check success, sdkVersion: "
                                + sdkVersion);
                        if (sdkVersion != null && sdkVersion.length() > 0) {
                            Logger.info("++++++++App Sign Check NEW VERSION starting next process");
                            requestBundle
                                    .putInt("commandid",
                                            requestBundle
                                                    .getInt("nextcommandid"));
                            submitRequest(requestBundle, callback);
                            busy = false;
                        } else {
                            Logger.info("++++++++App Sign Check OLD VERSION starting callback");
                            finishWithCode(102000);
                        }
                    } else {
                        finishWithCode(102202);
                    }

                } else { 
                    finishWithCode(resultCode);
                }

            }
        });
    }

    /**
     * start get token
     * 调用 procGetTokenByUsername();
     */
    private void procStartGetToken() {
        Logger.info("startGetToken start");
        
        // Runs before the cache is read: if the SIM ids changed, all cached users are wiped, so no
        // stale user can get a local token.
        checkSimStateChange();
        final String appId = requestBundle.getString("appid");
        String[] appInfo = AppInfoStore.getAppInfo(context, appId);
        if (hasAppInfo(appInfo)) {
            final String username = requestBundle.getString("username");
            String issipApp = requestBundle.getString("issipapp");

            // An app whose cached index 1 is "2" goes on only when the request's "issipapp" is
            // "1". A missing value is set to "2" in the bundle and reported as 102207, as is any
            // other value.
            if (!"2".equals(appInfo[1])) {
                procGetTokenByUsername(appInfo, username);
            } else {
                if ("1".equals(issipApp)) {
                    procGetTokenByUsername(appInfo, username);
                } else if(TextUtils.isEmpty(issipApp)){
					// 未返回issipapp参数时设为"2"
					requestBundle.putString("issipapp", "2");
					finishWithCode(102207);
				} else {
					finishWithCode(102207);
				}
            }
        }
    }

   /**
    * 选出数据网络的用户为默认用户进行cfk 
    * 优先选择 卡槽位一致的用户
    * @return
    */
    private JSONObject selectUserForSignToken() {
        // Prefers the cached user bound to the default data SIM slot and falls back to the single
        // cached data-network user. Returns null when neither exists.
        Logger.debug("proc select User ForSignToken ");

        JSONObject mobileNetwork = null;

        int netSimId = DeviceInfo.getDefaultDataSimSlot(context);
        Logger.debug("getMobileNetworkSimId " + netSimId);

        mobileNetwork = UserInfoStore.getMasterInfoBySimId(context, netSimId);
        Logger.debug("get masterObj from cache by net simId " + netSimId
                + (null == mobileNetwork ? " null" : mobileNetwork.toString()));

        if (null == mobileNetwork) {
            mobileNetwork = UserInfoStore.getMobileNetworkInfo(context);
            Logger.debug("get masterObj from cache choose one "
                    + (null == mobileNetwork ? "null" : mobileNetwork.toString()));
        }

        return mobileNetwork;
    }
    
    /**
     * 获取当前可用网络的监测支持的登陆类型  this. resolveLoginType()
     * 1、不支持联网，不进行登陆
     * @return
     */
    private String getSupportLoginType() {
        // Both failure paths report the result themselves (102101 with no network, 102205 when the
        // resolved type is "disabled") and return an empty string.
        String checkType;
        checkType = UserInfoStore.getNetworkType(context);
        Logger.info("support LoginType is " + checkType);

        if ("disabled".equals(checkType)) {
            // 不支持联网，不进行登陆
            Logger.info("no network.");
            finishWithCode(102101);
            return "";
        } else {
            checkType = resolveLoginType(checkType);
            if ("disabled".equals(checkType)) {
                finishWithCode(102205);
                return "";
            } 
        }
        return checkType;
    }
    
    /**
     * 清空与 上次 登陆 不同 sim 状态，  this. cleanAllUserInfo()
     * 1、  获取 所有 sim 卡的 imsi
     * 2、  与 本地存储的 imsi 对比
     */
    private void checkSimStateChange() {
        // Compares the concatenated SIM ids with the value stored under "ALL_IMSI". Cached users
        // are wiped only when a non-empty stored value differs; the first run just stores the
        // current value. For example, stored "A" and current "AB" clears the cache; stored null
        // does not. If reading the ids throws, the cache is wiped and the stored value is left
        // unchanged.
        Logger.info("check all Sim state start...");
        
        String currentImsiAll;
        try {
            currentImsiAll = DeviceInfo.getSimIds(context);
        } catch (Exception e) {
            Logger.error("WARN: read phone state privilidge not granted, clearing cache...");
            e.printStackTrace();
            UserInfoStore.cleanAllUserInfo(context);
            return;
        }
        
        if (TextUtils.isEmpty(currentImsiAll)) {
            
            currentImsiAll = "";
        }
        
        String oldImsiAll = PrefsUtil.getString2(context, "ALL_IMSI", null);

        Logger.info("old imsi all: " + oldImsiAll);

        if (!currentImsiAll.equals(oldImsiAll) && !TextUtils.isEmpty(oldImsiAll)) {
            Logger.info("local simcard all is changed, imsi [" + oldImsiAll + "" + currentImsiAll
                    + " ].");
            UserInfoStore.cleanAllUserInfo(context);
        }
        
        Logger.info("checkSimSame result same.");
        PrefsUtil.putString(context, "ALL_IMSI", currentImsiAll);
    }

    /**
     * 根据用户 列表获取用户 token 
     */
    private void procGetTokenBySelected() {
        // Needs the app record, a cached entry for the name, and a non-zero sequence; otherwise it
        // reports 102299. Unlike procStartGetToken there is no network fallback: a null token
        // reports 102206.
        Logger.info("procGetTokenBySelected start");
        
        final String appId = requestBundle.getString("appid");
        String requestName = requestBundle.getString("username");
        String checkName = requestName;
        
        String[] appInfo = AppInfoStore.getAppInfo(context, appId);
        JSONObject userObj = UserInfoStore.getUserByName(context, checkName);
        long sqn = UserInfoStore.getSqnByUser(context, checkName);
        if (null == appInfo || null == userObj || sqn == 0) {
            Logger.info("appinfo is null or sqn is 0 or username is no exist.");

            finishWithCode(102299);
            return;
        }
        
        if ("2".equals(appInfo[1])) {
            Logger.info("sip app not support selected login type.");
            finishWithCode(102207);
            return;
        }

        sqn = sqn + 1;
        String authnType = userObj.optString("logintype");
        String signToken = obtainSignToken(context, checkName, sqn, appInfo[0], "", authnType);

        if ("updateKsResult".equals(signToken)) {
            return;
        }
        
        if (null != signToken) {
            UserInfoStore.saveSqnByUser(context, checkName, sqn);
            UserInfoStore.saveLastUsername(context, checkName);
            
            String pwd = null;
            String passid = userObj.optString("passid");
            
            // Anything other than slot 0, 1 or 2 is reported as -1. A user stored without "simId"
            // reads as 0 through optInt and is reported as slot 0.
            int simno = userObj.optInt("simId");
            if (simno != 1 && simno != 2 && simno != 0) {
                simno = -1;
            } 
            
            callbackWithToken(checkName, pwd, passid, signToken, simno);
            return;
        } else {
            finishWithCode(102206);
            return;
        }
    }

    // procGetTokenByPassword
    private void procGetTokenByPassword() {
        Logger.info("procGetTokenByPassword start");
        
        final String appId = requestBundle.getString("appid");
        final String username = requestBundle.getString("username");
        String password = requestBundle.getString("password");
        String issipApp = requestBundle.getString("issipapp");
        String usertypeforuplogin = requestBundle
                .getString("usertypeforuplogin");
        String traceId = requestBundle.getString("traceid");
        
        String[] appInfo = AppInfoStore.getAppInfo(context, appId);
        if (null == appInfo) {
            Logger.info("appinfo is null.");
            finishWithCode(102299);
            return;
        }

        // Failures of this command are counted in the "validate" preference by HandshakeCallback,
        // and that counter is reset to 0 after a successful token. The "mannal" channel sends
        // retries through resolveLoginType.
        DigestAuth task = new DigestAuth(context, username, password, appInfo[1], usertypeforuplogin,
                requestBundle.getString("appid"), traceId);
        task.start(new HandshakeCallback(appInfo[0], issipApp, username,
                "mannal"));
    }

    // procGetTokenBySmsCode
    private void procGetTokenBySmsCode() {
        Logger.info("procGetTokenBySmsCode start");
        
        final String appId = requestBundle.getString("appid");
        final String username = requestBundle.getString("username");
        String smscode = requestBundle.getString("validcode");
        String issipApp = requestBundle.getString("issipapp");
        String traceId = requestBundle.getString("traceid");
        String[] appInfo = AppInfoStore.getAppInfo(context, appId);
        if (null == appInfo) {
            Logger.info("appinfo is null.");
            finishWithCode(102299);
            return;
        }

        // Same handshake as the password command, but the credential is the SMS code from
        // "validcode". It also counts toward "validate" on failure.
        SmsCodeLoginTask task = new SmsCodeLoginTask(context, username, smscode, appInfo[1],
                requestBundle.getString("appid"), traceId);
        task.start(new HandshakeCallback(appInfo[0], issipApp, username,
                "mannal"));
    }

    /**
     * procGetTokenByServicePassword 根据服务密码获取用户 token
     * 1、根据appId 获取 appInfo
     * 2、 创建 ServicePasswordLoginTask 任务，调用 task.start()
    */
    private void procGetTokenByServicePassword() {
        Logger.info("procGetTokenByServicePassword start");

        final String appId = requestBundle.getString("appid");
        final String username = requestBundle.getString("username");
        String servicePassword = requestBundle
                .getString("servicepassword");
        String provinceCmd = requestBundle.getString("province");
        String issipApp = requestBundle.getString("issipapp");
        String traceId = requestBundle.getString("traceid");
        String[] appInfo = AppInfoStore.getAppInfo(context, appId);
        if (null == appInfo) {
            Logger.info("appinfo is null.");
            finishWithCode(102299);
            return;
        }

        ServicePasswordLoginTask task = new ServicePasswordLoginTask(context, username,
                servicePassword, provinceCmd, appInfo[1], appId, traceId);
        // This is the same string literal that HandshakeCallback compares with ==. Because Java
        // interns literals, the reference check matches, so a failure here is reported directly
        // instead of switching channel.
        task.start(new HandshakeCallback(appInfo[0], issipApp, username,
                "servicepassword"));
    }

    /**
     * and密码登陆，获取用户token
     */
    private void procGetTokenByAndPassword() {
        Logger.info("procGetTokenByAndPassword start");

        final String appId = requestBundle.getString("appid");
        final String username = requestBundle.getString("username");
        String password = requestBundle.getString("andpassword");
        String issipApp = requestBundle.getString("issipapp");
        String usertypeforuplogin = requestBundle
                .getString("usertypeforuplogin");
        String traceId = requestBundle.getString("traceid");

        String[] appInfo = AppInfoStore.getAppInfo(context, appId);
        if (null == appInfo) {
            Logger.info("appinfo is null.");
            finishWithCode(102299);
            return;
        }

        // Same DigestAuth flow as procGetTokenByPassword; only the bundle key the password is read
        // from differs. Command 37 is not among the ids counted in "validate".
        DigestAuth task = new DigestAuth(context, username, password, appInfo[1], usertypeforuplogin,
                requestBundle.getString("appid"), traceId);
        task.start(new HandshakeCallback(appInfo[0], issipApp, username,
                "mannal"));
    }
    
    /**
     * 咪咕 密码登陆
     */
    private void procGetTokenByMiguPassword() {
        Logger.info("procGetTokenByMiguPassword start");

        final String appId = requestBundle.getString("appid");
        final String username = requestBundle.getString("username");
        String password = requestBundle.getString("migupassword");
        String issipApp = requestBundle.getString("issipapp");
        String usertypeforuplogin = requestBundle
                .getString("usertypeforuplogin");
        String traceId = requestBundle.getString("traceid");

        String[] appInfo = AppInfoStore.getAppInfo(context, appId);
        if (null == appInfo) {
            Logger.info("appinfo is null.");
            finishWithCode(102299);
            return;
        }

        // Same DigestAuth flow as procGetTokenByPassword with the password read from its own
        // bundle key. Command 38 does not update "validate".
        DigestAuth task = new DigestAuth(context, username, password, appInfo[1], usertypeforuplogin,
                requestBundle.getString("appid"), traceId);
        task.start(new HandshakeCallback(appInfo[0], issipApp, username,
                "mannal"));
    }

    /**
     * procCleanSso 清除ssoToken
     * new LtAuth()处理退出操作
     */
    private void procCleanSso() {
        final String appId = requestBundle.getString("appid");
        final String traceId = requestBundle.getString("traceid");
        final String passid = requestBundle.getString("passid");
        
        // With no passid there is no session to end, so success is reported without a network
        // call.
        if (TextUtils.isEmpty(passid)) {
            finishWithCode(102000);
            return;
        }
        Logger.debug("startCleanSSO, appid = " + appId + "   passid= " + passid);
        LtAuth auth = new LtAuth(context, passid, appId, traceId);
        auth.start(new BaseAuth.Callback() {
            
            @Override
            public void onResult(Bundle data) {
                if (data != null) {
                    int resultCode = data.getInt("resultCode");
                    // Codes in the 102xxx range are passed to the client. Any other code except
                    // 103000 also resets the local passid, and then 102000 is reported. For
                    // example, 104001 resets and then reports 102000, while 102101 is passed
                    // through. A null result also reports 102000.
                    if (("" + resultCode).startsWith("102")) {
                        finishWithCode(resultCode);
                        return;
                    }
                    
                    if (resultCode != 103000) {
                        UserInfoStore.resetPassid(context, passid);
                    }
                }
                
                finishWithCode(102000);
            }
        });
    }
    
    /**
     * 获取协议通用接口 ，发送验证码 短信
     */
    private void procGetBusinessCode() {
    	// Shared by the following SMS and password helpers. A username that fails the phone-number
    	// check gets 103106 without a task. The task's 103000 is mapped to 102000, and any other
    	// code is passed to the client unchanged.
    	String username = requestBundle.getString("username");
		String verifyType = requestBundle.getString("busitype");
		String traceId = requestBundle.getString("traceid");
    	
		if(!Md5Util.isPhoneNumber(username)) {
			finishWithCode(103106);
			return;
		}
		
		UserManageVcAuth task = new UserManageVcAuth(context, username, verifyType, 
				requestBundle.getString("appid"), traceId);
			task.start(new BaseAuth.Callback() {
				
				@Override
				public void onResult(Bundle data) {
					int resultCode = data.getInt("resultCode");
					
					if(103000 == resultCode) {
						resultCode = 102000;
					} 
		            
					finishWithCode(resultCode);
				}
				
			});
    }
    
    /**
     * 获取证书
     */
    private void procGetCertificate() {
    	String username = requestBundle.getString("username");
    	String vcode = requestBundle.getString("validcode");
    	String verifyType = requestBundle.getString("busitype");
    	String traceId = requestBundle.getString("traceid");
    	
    	SmsCertAuth task = new SmsCertAuth(context, username, vcode, verifyType, 
    					requestBundle.getString("appid"), traceId);
			task.start(new BaseAuth.Callback() {
				
				@Override
				public void onResult(Bundle data) {
					int resultCode = data.getInt("resultCode");
					
					if(103000 == resultCode) {
						resultCode = 102000;
						String cert = data.getString("cert");
						// The certificate is put into the shared bundle before finishWithCode so
						// it reaches the client with the 102000 result. This command does not
						// check the phone number first.
						requestBundle.putString("cert", cert);
					} 
		            
					finishWithCode(resultCode);
				}
				
			});
    }
    
    /**
     * procLoginWithPasswordAndCode 密码+验证码登陆
     */
    private void procLoginWithPasswordAndCode() {
    	String username = requestBundle.getString("username");
    	String pwd = requestBundle.getString("password");
    	String code = requestBundle.getString("validcode");
    	String traceId = requestBundle.getString("traceid");
    	if(!Md5Util.isPhoneNumber(username)) {
			finishWithCode(103106);
			return;
		}
    	
    	// The code goes in the fourth argument; procLoginWithPasswordAndSms passes the same value
    	// in the fifth instead, and that position is the only difference between the two commands.
    	ValidcodeLoginTask task = new ValidcodeLoginTask(context, username, pwd, code, null, requestBundle.getString("appid"), traceId);
			task.start(new BaseAuth.Callback() {
				
				@Override
				public void onResult(Bundle data) {
					int resultCode = data.getInt("resultCode");
					
					if(103000 == resultCode) {
						resultCode = 102000;
					} 
		            
					finishWithCode(resultCode);
				}
				
			});
    }
    
    /**
     * procLoginWithPasswordAndSms
     */
    private void procLoginWithPasswordAndSms() {
    	String username = requestBundle.getString("username");
    	String pwd = requestBundle.getString("password");
    	String code = requestBundle.getString("validcode");
    	String traceId = requestBundle.getString("traceid");
    	if(!Md5Util.isPhoneNumber(username)) {
			finishWithCode(103106);
			return;
		}
    	
    	// Mirror of procLoginWithPasswordAndCode, with "validcode" in the fifth ValidcodeLoginTask
    	// argument and null in the fourth.
    	ValidcodeLoginTask task = new ValidcodeLoginTask(context, username, pwd, null, code, requestBundle.getString("appid"), traceId);
			task.start(new BaseAuth.Callback() {
				
				@Override
				public void onResult(Bundle data) {
					int resultCode = data.getInt("resultCode");
					
					if(103000 == resultCode) {
						resultCode = 102000;
					} 
		            
					finishWithCode(resultCode);
				}
				
			});
    }
    
    /**
     * 密码+验证码登陆（CodeLoginTask）
     */
    private void procLoginWithPasswordOnly() {
    	String username = requestBundle.getString("username");
    	String pwd = requestBundle.getString("password");
    	String code = requestBundle.getString("validcode");
    	String traceId = requestBundle.getString("traceid");
    	if(!Md5Util.isPhoneNumber(username)) {
			finishWithCode(103106);
			return;
		}
    	
    	// Uses CodeLoginTask with the code in the fourth argument; procLoginWithValidCode uses the
    	// fifth. Result mapping is the same as the other helpers.
    	CodeLoginTask task = new CodeLoginTask(context, username, pwd, code, null, requestBundle.getString("appid"), traceId);
			task.start(new BaseAuth.Callback() {
				
				@Override
				public void onResult(Bundle data) {
					int resultCode = data.getInt("resultCode");
					
					if(103000 == resultCode) {
						resultCode = 102000;
					} 
		            
					finishWithCode(resultCode);
				}
				
			});
    }
    
    /**
     * procLoginWithValidCode 验证码登陆
     */
    private void procLoginWithValidCode() {
    	String username = requestBundle.getString("username");
    	String pwd = requestBundle.getString("password");
    	String code = requestBundle.getString("validcode");
    	String traceId = requestBundle.getString("traceid");
    	
    	if(!Md5Util.isPhoneNumber(username)) {
			finishWithCode(103106);
			return;
		}
    	
    	// Code in the fifth CodeLoginTask argument; the password from the bundle is passed along
    	// as well.
    	CodeLoginTask task = new CodeLoginTask(context, username, pwd, null, code, requestBundle.getString("appid"), traceId);
			task.start(new BaseAuth.Callback() {
				
				@Override
				public void onResult(Bundle data) {
					int resultCode = data.getInt("resultCode");
					
					if(103000 == resultCode) {
						resultCode = 102000;
					} 
		            
					finishWithCode(resultCode);
				}
				
			});
    }
    
    /**
     * procChangePassword 修改密码
     */
    private void procChangePassword() {
    	// The phone-number check runs before the trace id is read; an invalid name gets 103106 and
    	// starts no task.
    	String username = requestBundle.getString("username");
    	String pwd = requestBundle.getString("password");
    	String pwdNew = requestBundle.getString("newpassword");
		
    	if(!Md5Util.isPhoneNumber(username)) {
			finishWithCode(103106);
			return;
		}
    	
    	String traceId = requestBundle.getString("traceid");
    	ChangePasswordAuth task = new ChangePasswordAuth(context, username, pwd, pwdNew
    			, requestBundle.getString("appid"), traceId);
			task.start(new BaseAuth.Callback() {
				
				@Override
				public void onResult(Bundle data) {
					int resultCode = data.getInt("resultCode");
					
					if(103000 == resultCode) {
						resultCode = 102000;
					} 
		            
					finishWithCode(resultCode);
				}
				
			});
    }


    /**
     * 移除 缓存中的 用户列表
     * 根据 name 销毁用户
     */
    private void procRemoveUserFromList() {
        // contains is only a substring pre-check; the exact match happens on each entry's
        // "username". The filtered list is returned with 102000. If parsing fails, the unfiltered
        // list is returned.
        String userlist = UserInfoStore.getUserInfoJson(context);

        String checkName = requestBundle.getString("username");

        // 如果 用户列表 符合条件，移除计划中的name 对应的用户
        if (!TextUtils.isEmpty(userlist) && !TextUtils.isEmpty(checkName)
                && userlist.contains(checkName)) {
            try {
                JSONArray temp = new JSONArray();
                JSONArray userArr = new JSONArray(userlist);
                for (int i = 0; i < userArr.length(); i++) {
                    JSONObject jobj = userArr.getJSONObject(i);
                    if (!jobj.optString("username", "").equals(checkName)) {
                        temp.put(jobj);
                    }
                }
                // Removing the last user leaves an empty string, so sendResult adds no "userlist"
                // key at all.
                userlist = "";
                if (temp.length() > 0) {
                    userlist = temp.toString();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        sendResult(102000, userlist, 0);
    }

    /** 上传 日志*/
    private void procUploadLogs() {
        // Network type 4 uses the remaining mobile quota, capped at 5 logs per batch (quota 12
        // asks for 5). If that yields nothing, logs marked for forced upload are sent instead.
        // Type 2 asks for up to 5 logs with no quota. Other types upload nothing.
        JSONArray uploadLogs = null;
        int networkType = DeviceInfo.getNetworkType(context);
        boolean shouldUpload = false;

        // 4 为移动网络
        if (networkType == 4) {
            int canUpload = LogCache.getUploadedInMobile(context);
            Logger.debug("allow upload today in mobile net: " + canUpload);
            if (canUpload > 0) {
                if (canUpload > 5) {
                    canUpload = 5;
                }
                uploadLogs = LogCache.getCachedLogs(context, canUpload, false, new Date());
                shouldUpload = true;
            }
            if (uploadLogs == null || uploadLogs.length() <= 0) {
                JSONArray forceLogs = LogCache.getLogsToUpload(context);
                if (forceLogs != null && forceLogs.length() > 0) {
                    Logger.debug("starting force uploading...");
                    shouldUpload = true;
                    uploadLogs = forceLogs;
                }
            }
        } else if (networkType == 2) {
            uploadLogs = LogCache.getCachedLogs(context, 5,
                    false, null);
            shouldUpload = true;
        }

        if (!shouldUpload) {
            Logger.debug("log upload condition is not reached..., network type: " + networkType);
        } else {
            Logger.debug("log count for upload: " + uploadLogs.length());

            if (uploadLogs.length() > 0) {
                final JSONArray tmpUploadLogs = uploadLogs;
                LogUploader update = new LogUploader(context, uploadLogs);
                update.upload(new BaseAuth.Callback() {

                    @Override
                    public void onResult(Bundle data) {
                        handleLogUploadResult(data, tmpUploadLogs);
                    }
                });
            }
        }
    }

    /**
     * 停止 工作线程工作
     */
    @Override
    public void shutdown() {
        // Only clears the loop flag. run checks it after each request is dispatched, and while
        // idle it waits in take, so the thread stops only after one more request arrives.
        running = false;
    }
    
    
    /**
     * 发送结果  
     */
    public void sendResult(int errCode, String userlist, long seq) {

        // resultString is added for every code except 102000. The list is added only when
        // non-empty. "randomsso" is added only for a positive seq, and every caller in this class
        // passes 0.
        requestBundle.putInt("resultCode", errCode);
        if (102000 != errCode) {
            requestBundle.putString("resultString",
                    ResultMessages.getMessage(errCode));
        }

        if (!TextUtils.isEmpty(userlist)) {
            requestBundle.putString("userlist", userlist);
        }

        if (seq > 0) {
            requestBundle.putLong("randomsso", seq);
        }
        
        finishCallback(requestBundle);
    }

    // 初始化并启动工作线程
    @Override
    public void registerCrashHandler(Context context) {
        // Must be called once to start the worker. submitRequest can queue before that, but
        // nothing is processed until this thread starts. It also replaces the context given to the
        // constructor and initializes the native key handler.
        this.context = context;
        KeyHandlerNative.a(this.context);
        // 启动工作 线程
        this.start();
    }

    // 提交 请求
    @Override
    public void submitRequest(Bundle requestBundle, ResultCallback resultCallback) {
        // Any caller thread can use this; it may block when 30 requests are already queued.
        BusinessRequest request = new BusinessRequest(requestBundle, resultCallback);
        enqueueRequest(request);
    }


    /** 获取SIM卡信息*/
    public void getSimInfo() {
        Bundle bundle = requestBundle;
        List<SubscriptionInfo> infos = DeviceInfo.getSimInfoList(context);
        if (infos.size() <= 0) {
            bundle.putInt("simCount", 0);
            bundle.putInt("resultCode", 102000);
            bundle.putInt("sdkVersion", DeviceInfo.getSdkInt());
            finishCallback(bundle);
        } else {
            JSONArray jarr = new JSONArray();

            for (int i = 0; i < infos.size(); i++) {
                JSONObject jobj = new JSONObject();
                try {
                    // Slot numbers follow the convention used for "simno": with more than one SIM
                    // they are 1-based, and a single SIM is slot 0. Two cards give 1 and 2; one
                    // card gives 0.
                    int simId = (infos.size() > 1 ? (i + 1) : i);
                    jobj.put("simId", simId);
                    jobj.put("imsi", infos.get(i).getImsi());
                    jobj.put("subId", infos.get(i).getSubId());
                    jobj.put("operator", DeviceInfo.getOperatorName(context, infos.get(i).getImsi()));
                } catch (JSONException e) {
                    e.printStackTrace();
                    finishWithCode(102299);
                    return;
                }
                jarr.put(jobj);
            }

            bundle.putInt("resultCode", 102000);
            bundle.putInt("simCount", infos.size());
            bundle.putInt("defaultDataSimId", DeviceInfo.getDefaultDataSimSlot(context));
            bundle.putInt("sdkVersion", DeviceInfo.getSdkInt());
            bundle.putString("simInfo", jarr.toString());
            finishCallback(bundle);
        }
    }

    public void getAccessTokenBySimId() {
        // Per-slot login only runs on API level 22 or higher and with more than one SIM; otherwise
        // it falls back to procStartGetToken, which includes the SIM change check.
        Logger.info("getAccessTokenBySimId start");

        // 验证 当前 sdk 版本
        if (DeviceInfo.getSdkInt() < 22) {
            Logger.debug("sdk version below 5.1, using default process...");
            procStartGetToken();
            return;
        }

        // 验证 当前 simno
        int simId = requestBundle.getInt("simno");
        Logger.debug("specified simId: " + simId);

        int count = DeviceInfo.getSimCount(context);
        Logger.debug("total sim card count: " + count);

        // A missing "simno" reads as 0. The slot must be 0, 1 or 2 and no larger than the SIM
        // count. For example, with two cards slot 2 passes; with one card it gets 102203.
        if (count < 1 || simId > count
                || !(simId == 0 || simId == 1 || simId == 2)) {
            finishWithCode(102203);
            return;
        }

        if (count == 1) {
            procStartGetToken();
            return;
        }

        // 手动触发SIM状态检查
        checkSimStateChange();

        // 使用指定simno 登录 使用该simno 对应的用户列表
        final String appId = requestBundle.getString("appid");
        String traceId = requestBundle.getString("traceid");

        String[] appInfo = AppInfoStore.getAppInfo(context, appId);
        String appKey = appInfo[0];
        String issipApp = appInfo[1];

        // 尝试使用simno 对应的用户自动登录
        if (tryLoginByCache(appKey, simId)) {
            // true means the request is already answered or a key refresh is running, so nothing
            // more may be started.
            return;
        }

        // 获取 用来上网 卡槽位
        int dataSimId = DeviceInfo.getDataSimId(context);

        // 卡槽位一致
        if (dataSimId == simId || simId == 0) {
            // The requested slot matches the data SIM, or slot 0 defers to it. Then a wap network
            // uses the slot-based task and wifi wap uses the IMSI task, both recording the data
            // SIM in "simno". If neither applies, control falls through to SMS.
            if (UserInfoStore.isWapNetwork(context)) {
                // 当前网络可用，认为该卡在支持上网
                requestBundle.putInt("simno", dataSimId);
                new SimSlotLoginTask(context, issipApp,
                        requestBundle.getString("appid"), dataSimId,
                        traceId).start(new HandshakeCallback(appKey, issipApp, null,
                        ""));
                return;
            } else if (UserInfoStore.isWifiWap(context)) {
                requestBundle.putInt("simno", dataSimId);
                new ImsiLoginTask(context, issipApp, appId, dataSimId, traceId).connect(
                        new HandshakeCallback(appKey, issipApp, null, ""));
                return;
            }
        }

        // 使用短信登录该卡
        if (simId == 0) {
            // SMS login uses the requested slot; slot 0 is replaced by the SIM slot that
            // getDataSimSlot reports.
            int smsSimId = DeviceInfo.getDataSimSlot(context);

            new DualSimSmsAuth(context, issipApp, requestBundle.getString("appid"),
                    smsSimId, traceId).start(new HandshakeCallback(appKey, issipApp, null,
                    "datasms"));
        } else {
            new DualSimSmsAuth(context, issipApp, requestBundle.getString("appid"),
                    simId, traceId).start(new HandshakeCallback(appKey, issipApp, null,
                    "datasms"));
        }
    }

    /**
     * 尝试使用该卡槽位对应的缓存用户登陆
     * @param appKey
     * @param simId
     * @return
     */
    private boolean tryLoginByCache(String appKey, int simId) {
        // Signs a local token for the cached user bound to simId, using the stored sequence plus
        // 1. It saves the sequence only on success, as procGetTokenByUsername does. The refresh
        // marker also returns true because HandshakeCallback will answer. An empty token returns
        // false so the caller goes on with network login.
        boolean logined = false;

        JSONObject userObj = UserInfoStore.getUserBySimId(context, simId);
        if (null != userObj) {
            String username = userObj.optString("username");
            long sqn = UserInfoStore.getSqnByUser(context, username);

            String authnType = userObj.optString("logintype");
            if (!TextUtils.isEmpty(username) && sqn > 0) {
                sqn = sqn + 1;
                String signToken = obtainSignToken(context, username, sqn, appKey, "", authnType);
                if ("updateKsResult".equals(signToken)) {
                    return true;
                }

                String passid = UserInfoStore.getPassidByUser(context, username);
                if (!TextUtils.isEmpty(signToken)) {
                    logined = true;

                    UserInfoStore.saveSqnByUser(context, username, sqn);
                    UserInfoStore.saveLastUsername(context, username);

                    String pwd = null;
                    callbackWithToken(username, pwd, passid, signToken, simId);

                    return logined;
                }
            }
        }

        return logined;
    }

    // 线程处理
    @Override
    public void run() {
        Logger.info("BusinessThread start.");
        while (running) {
            try {
                int loopCount = 0;
                // Polls every 100 ms while the previous request is unfinished and logs roughly
                // once per second (every tenth pass). Asynchronous handlers leave this flag set
                // until their callback reaches finishCallback.
                while (busy) {
                    if (loopCount % 10 == 0) {
                        Logger.info("waiting other command finishing...");
                    }
                    loopCount++;
                    Thread.sleep(100);
                }

                // Blocks until a request is queued. Only after that are the shared fields
                // replaced, which is why the busy wait comes first.
                BusinessRequest bsRequest = requestQueue.take();
                requestBundle = bsRequest.getBundle();
                callback = bsRequest.getCallback();// callback绑定

                int commandid = requestBundle.getInt("commandid");

                // A negative id leaves busy false and sends no callback; the loop moves straight
                // on to the next request.
                if (commandid >= 0) {
                    busy = true;

                    Logger.info("commandid = " + commandid);

                    // 获取appid
                    appId = requestBundle.getString("appid");

                    Logger.info("appid  = " + appId);

                    // Log output is switched per request: "logEnabled" falls back to
                    // Logger.isLogOverridden when the key is absent.
                    if (!requestBundle.getBoolean("logEnabled", Logger.isLogOverridden())) {
                        Logger.disableLog();
                    } else {
                        Logger.restoreLogLevel();
                    }

                    AuthSdk.prepare();

                    // 检测 SDK version
                    checkSdkVersion();

                    // 按不同的命令 执行
                    dispatchCommand(commandid);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 握手回调
     */
    private class HandshakeCallback implements BaseAuth.Callback {
        // 验证 参数
        private String appKey;
        private String issipApp;
        private String requestUsername;
        /**
         * May be replaced in onResult by the server's "authntype" when it starts out empty. That
         * stored value then decides both the saved login type and any retry channel.
         */
        private String loginChannel;

        /**
         * 设置 构造函数 参数
         */
        public HandshakeCallback(String appKey, String issipApp,String requestUsername, String loginChannel) {
            this.appKey = appKey;
            this.issipApp = issipApp;
            this.requestUsername = requestUsername;
            this.loginChannel = loginChannel;
        }
        
         /**
          * 切换 到另一个 登陆渠道操作
          * @param opLogType 当前 登陆方式
          * @param credentialCode 失败的结果码
          */
        private void retryWithChannel(String opLogType, int credentialCode) {
                
            // A retry calls handleHandshake again, which starts a new task with a new
            // HandshakeCallback, and returns without reporting. When no branch starts a retry, as
            // for "datasms" or when both fallbacks resolve to "disabled", the original failure
            // code is reported.
            if ("".equals(opLogType)) {

                String retryChannel = resolveLoginType("datasms");
                if (!"disabled".equals(retryChannel)) {
                	handleHandshake(appKey, issipApp, requestUsername, retryChannel);
                    return;
                } else {
                    retryChannel = resolveLoginType("mannal");
                    
                    if (!"disabled".equals(retryChannel)) {
                    	handleHandshake(appKey, issipApp, requestUsername, retryChannel);
                        return;
                    }
                }

            } else if ("".equals(opLogType)) {
                String retryChannel = resolveLoginType("datasms");
                if (!"disabled".equals(retryChannel)) {
                	handleHandshake(appKey, issipApp, requestUsername, retryChannel);
                    return;
                } else {
                    retryChannel = resolveLoginType("mannal");
                    if (!"disabled".equals(retryChannel)) {
                    	handleHandshake(appKey, issipApp, requestUsername, retryChannel);
                        return;
                    }
                }
            
            } else if ("datasms".equals(opLogType)) {
                
               
                finishWithCode(credentialCode);
                return;
            
            }
            finishWithCode(credentialCode);
        }
       
        /**
         * 根据认证结果 保存用户信息并计算token，失败时重试或返回错误
         * @param data
         *      验证结果的 数据
         */
        @Override
        public void onResult(Bundle data) {
            // Runs on whatever thread the auth task calls back on and always ends the request in
            // one of three ways: by signing a token, by reporting a code, or by starting a retry
            // or rerun.
            int credentialCode = data.getInt("resultCode");
            Logger.info("HandshakeCallback result codoe " + credentialCode);

            if (103000 == credentialCode) {
                // 认证成功 流程  获取 验证参数

                String username = data.getString("username");
                String returnUserName = data.getString("");
                String email = data.getString("email");
                if (TextUtils.isEmpty(loginChannel)) {
                    loginChannel = data.getString("authntype");
                }
                Logger.debug("request username =  " + requestUsername + ",return  username =  " + username);
                // 未返回用户名时，切换登陆方式重试
                if (TextUtils.isEmpty(username)) {
                    // A successful response without a username cannot be stored or signed, so it
                    // is treated as failure 102223 and another channel is tried.
                    retryWithChannel(loginChannel, 102223);
                } else {
                    String passid = data.getString("passid");
                    UserInfoStore.saveKsUpdateTime(context, passid);
                    // The server authenticated a different account than the client asked for. The
                    // result is the user list (102201) when the client allows "mannal", otherwise
                    // 102210; nothing is saved for the returned account in either case.
                    if ((!TextUtils.isEmpty(requestUsername) && !username.equals(requestUsername))) {
                        String usertypeforuplogin = requestBundle
                                .getString("logintype");
                        if (!TextUtils.isEmpty(usertypeforuplogin)
                                && usertypeforuplogin.indexOf("mannal") != -1) {
                            returnUserList(UserInfoStore.getUserInfoJson(context));
                        } else {
                            finishWithCode(102210);
                        }
                        return;
                    }
                    // The sequence from the result is incremented once. The same value is saved
                    // for the user and any aliases and then used to sign, so the stored sequence
                    // and the token agree.
                    long sqn = data.getLong("");
                    sqn = sqn + 1;
                    
                    boolean isDataNetworkLogin = UserInfoStore.isDataNetworkType(loginChannel);
                    
                    int simno = requestBundle.getInt("simno", -1);

                    // 同时保存主用户和附用户信息， 防止主用户登录后，替换了附用户的数据
                    UserInfoStore.saveUserInfo(context, username, passid, isDataNetworkLogin, 
                            simno, loginChannel);
                    UserInfoStore.saveLastUsername(context, username);
                    UserInfoStore.saveSqnByUser(context, username, sqn);

                    // The alternate name and the email are saved as separate entries with the same
                    // passid and sequence when they are present, not the text "null", and not
                    // equal to the username. That lets a later request by either name find a
                    // cached user.
                    if (!TextUtils.isEmpty(returnUserName)
                            && !"null".equalsIgnoreCase(returnUserName)
                            && !returnUserName.equals(username)) {
                        UserInfoStore.saveUserInfo(context, returnUserName, passid, false,
                                simno, loginChannel);
                        UserInfoStore.saveSqnByUser(context, returnUserName, sqn);
                    }
                    if (!TextUtils.isEmpty(email)
                            && !"null".equalsIgnoreCase(email)
                            && !email.equals(username)) {
                        UserInfoStore.saveUserInfo(context, email, passid, false,
                                simno, loginChannel);
                        UserInfoStore.saveSqnByUser(context, email, sqn);
                    }
                    String traceId = requestBundle.getString("traceid");
                    // 获取 token的位置
                    String signToken = KeyHandlerNative.a(context, username, appKey, sqn, traceId);
                    // On success the "validate" failure counter is reset to 0 after the token is
                    // delivered. An empty signed token reports 102299 instead.
                    if (TextUtils.isEmpty(signToken)) {
                        finishWithCode(102299);
                    } else {
                        callbackWithToken(username, null, passid, signToken, simno);
                        PrefsUtil.putLong(context, "validate", 0L);
                    }
                }
                
            } else {
                // 验证异常 处理流程
                int cmdId = requestBundle.getInt("commandid");
                // 更新密钥
                if (103200 == credentialCode) {
                       
                    // Records the key update time for the requested user's passid and reruns the
                    // same command from the start on this callback thread, without reporting a
                    // result here.
                    UserInfoStore.saveKsUpdateTime(context,
                            UserInfoStore.getPassidByUser(context, requestUsername));
                    dispatchCommand(cmdId);
                    return;
                }

                // 手动登陆失败时累计验证次数
                if (5 == cmdId
                        || 6 == cmdId
                        || 36 == cmdId) {
                    // Counts failed attempts for commands 5, 6 and 36 in the "validate"
                    // preference; a later successful token sets it back to 0.
                    long validateCount = PrefsUtil.getLong2(context,
                            "validate", 0L);
                    PrefsUtil.putLong(context, "validate", ++validateCount);
                }
                
                // 102101 is reported unchanged, and so is any failure on the "servicepassword"
                // channel. Retrying another channel would not help either case.
                if (102101 == credentialCode
                   || "servicepassword" == loginChannel) {
                    finishWithCode(credentialCode);
                    return;
                }
                
                // Every remaining failure goes to retryWithChannel, which either starts another
                // handshake or reports this code.
                retryWithChannel(loginChannel, credentialCode);
            }
        }
    }

}
