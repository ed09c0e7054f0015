/*
 * Runs SSO commands one at a time against the SsoService bound inside the caller's own app. The
 * public methods check their input and fill a Bundle, and submitRequest hands it to a four-thread
 * pool, which stamps it and queues it as a CommandBundle. processNextRequest takes the processing
 * flag, removes one request, binds the service, and onServiceConnected calls sendRequest, which
 * arms a timeout, tags a request number and calls execute. The reply reaches responseCallback and
 * then handleResult; a timeout, bind failure, binder failure or disconnect goes to failWithCode
 * instead. Both paths end in finishRequest, which unbinds, notifies the listener, clears the flag
 * and starts the next request. The queue and passId are static and shared by all instances, while
 * the processing flag belongs to each instance.
 */
package com.cmcc.hysso.sdk.auth;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import com.cmcc.hysso.sdk.AuthSdk;
import com.cmcc.hysso.request.CommandBundle;
import com.cmcc.hysso.request.RequestMessage;
import com.cmcc.hysso.service.ISsoService;
import com.cmcc.hysso.service.ResultCallback;
import com.cmcc.hysso.util.CommonUtil2;
import com.cmcc.hysso.util.Logger;

import java.util.LinkedList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * 异步任务辅助切换类
 */

public class AuthnHelper {
	/**
	 * SDK版本信息
	 */
    private static final String SDK_VERSION = AuthSdk.getVersion();
    /**
     * 固定4线程线程池
     */
    private static final ExecutorService executor = Executors.newFixedThreadPool(4);
    
    /**
     *
     * 请求队列
     */
    private static final List<CommandBundle> requestQueue = new LinkedList<CommandBundle>();
    /**
     *
     * 服务绑定
     */
    private ISsoService ssoService = null;
    
    /**
     * Set by each fillCommandBundle call and reused by cleanSSO, which takes no appId argument of
     * its own.
     */
    private String appId;
    /**
     * Static, so a passid captured from any instance's successful result is sent by cleanSSO of
     * every instance.
     */
    private static String passId;
    /**
     *
     * 上下文
     */
    public Context appContext;
    
    /**
     *
     * 包名
     */
    private String packageName;
    
    /**
     *
     * 绑定
     */
    private SsoServiceConnection serviceConnection = null;
    
    
    /**
     * Listener of the request now in flight, set in processNextRequest; finishRequest delivers the
     * final JSON only to it.
     */
    private TokenListener tokenListener;
    /**
     *
     * 是否在进行中
     */
    private boolean processing = false;
    
    /**
     *
     * 锁对象，保障处理处于等待锁状态
     */
    private final Object lock = new Object();
    
    
    /**
     * Request removed from the queue by the latest processNextRequest; its bundle and listener
     * drive the bind and the callback.
     */
    private CommandBundle currentRequest = null;
    /**
     * Service是否已经绑定
     */
    private volatile boolean serviceBound = false;
    /**
     * 请求编号
     */
    private long requestNumber = 0L;
    
    /**
     *
     * 进行中计时器，移除后才会继续进行
     */
    private Timer overdueTimer = null;
    
    /**
     * Becomes true after the first result with code 102000 in this instance; until then cleanSSO
     * answers 102202.
     */
    private boolean signChecked = false;
    
    /**
     * Private and only read by startGetToken when the default login type list is chosen.
     */
    private boolean defaultLoginTypeAllowed = false;
    
    
    /**
     * 返回参看 - ResultCallback
     *
     * <p>步骤：</p>
     * <p>- 校验请求编号requestNumber</p>
     * <p>- 结束进度</p>
     * <p>- 结果处理</p>
     */
    private ResultCallback responseCallback = new ResultCallback.SsoCallbackStub(){
    	/**
    	 * 校验请求编号requestNumber
    	 * 结束进度
    	 * 结果处理
    	 */
        @Override
        public synchronized void onResult(Bundle bundle){
            // The service echoes the number that sendRequest stored under the same key; a reply
            // for an older or timed-out request no longer matches and is dropped.
            long reqId = bundle.getLong("reqestNumber");
            if(reqId != requestNumber){
            	Logger.warn("SDK CALLBACK: invalid request number[" + reqId + "], ignored ");
            	return ;
            }
            // Reset to -1 so a second reply carrying the same number is also ignored; the timeout
            // task resets it the same way.
            requestNumber = -1L;
            handleResult(bundle);
        }
    };
    /**
     * Keeps the application context, so the service binding does not hold the caller's Activity;
     * the package name is used to bind SsoService in this same app.
     */
    public AuthnHelper(Context context){
        this.appContext = context.getApplicationContext();
        this.packageName = context.getPackageName();
        
    }
    
    /**
     * Builds an error JSON and ends the current request through finishRequest, so the queue moves
     * on; used for timeout, bind and binder failures.
     */
    private void failWithCode(int resultCode){
        JSONObject json = ResultJsonBuilder.errorJson(resultCode);
        finishRequest(json);
    }
    
    /**
     * 异常错误回调
     * @param resultCode
     * @param listener
     */
    private void callbackErrorCode(int resultCode, TokenListener listener){
        // Unlike failWithCode, this answers the given listener directly and does not touch the
        // queue or the processing flag, so it suits failures found before a request is submitted.
        JSONObject json = ResultJsonBuilder.errorJson(resultCode);
        if(listener != null){
        	Logger.debug(json.toString());
            listener.onResult(json);
        }
    }
    
    /**
     * The bundle is completed and queued on a pool thread, so the caller returns at once and its
     * listener is called later from another thread.
     */
    private synchronized void submitRequest(final Bundle reqBundle, final TokenListener listener){
        executor.execute(new Runnable(){
            @Override
            public void run(){
                reqBundle.putString("sdkVersion", AuthnHelper.SDK_VERSION);
                reqBundle.putBoolean("logEnabled", Logger.isLogOverridden());
                // A fresh per-request trace id, later copied into the RequestMessage log by
                // processNextRequest.
                reqBundle.putString("traceid", CommonUtil2.generateDeviceId());
                CommandBundle request = new CommandBundle(reqBundle, listener);
                enqueueRequest(request);
            }
        });
    }
    
    
    private void fillCommandBundle(Bundle bundle,String appId,String key,int commandId){
    	bundle.putInt("commandid", commandId);
    	// 检查应用签名
        this.appId = appId;
        // commandid ends as 2, the app check step, while the requested command travels as
        // nextcommandid; for a password login the bundle carries 2 and 4.
        bundle.putInt("commandid", 2);
        bundle.putInt("nextcommandid", commandId);
        bundle.putString("appkey", key);
        // 检测应用接口中添加所需参数
        bundle.putString("packagename", appContext.getPackageName());

        Logger.info("procCheckApp, the app packagename is " + appContext.getPackageName());
        bundle.putString("appid", this.appId);
    }
    
    /**
     * Adds under the queue lock and starts processing only if nothing is in flight; otherwise
     * finishRequest picks the request up later. A null request is ignored.
     */
    private synchronized void enqueueRequest(CommandBundle request){
        synchronized (requestQueue){
            if (request != null){
                requestQueue.add(request);
                Logger.info("request received, insert to list, current size: " + requestQueue.size());
                if (!isProcessing()){
                    processNextRequest();
                }
            }
        }
    }
    
    
    /**
     * Maps authn types 1 to 6 to command ids and credential keys. A null listener returns with no
     * callback, and a bad type or missing appId, key or userName answers 102203.
     */
    private void startTokenByCondition(String appId,String key,int type,String userName
    		,String userParam,String province,String platform,TokenListener listener)
    {
    	Logger.info("startGetTokenByCondition start.");
    	if(listener == null)
        {
             Logger.error("startGetTokenByCondition, listener is null.");
             return;
        }
    	
    	// Null or zero-length values fail here; the trimmed check below also rejects values made
    	// only of spaces, such as "  " for userName.
    	if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(key)
                || TextUtils.isEmpty(userName))
        {
            Logger.info("startGetTokenByCondition, input param is null.");
            callbackErrorCode(102203, listener);
            return;
        }
    	
    	/* 去除两边空格后，若为空则报输入参数有误 */
        if ((TextUtils.isEmpty(appId.trim()))
                || (TextUtils.isEmpty(key.trim()))
                || (TextUtils.isEmpty(userName.trim())))
        {
        	Logger.error("startGetTokenByCondition,appid appkey is null.");
        	callbackErrorCode(102203, listener);
            return;
        }
    	
    	Bundle bundle = new Bundle();
    	
    	// Only a default: each valid case sets its own id, and any other type returns before the
    	// id is used.
    	int commandId = 4;
    	switch(type)
    	{
    		case 1:
    			commandId=4;// 密码登录
    			bundle.putString("password", userParam);
    			break;
    		case 2:
    			commandId=5;// 动态密码登录
    			bundle.putString("usertypeforuplogin", "");
    			bundle.putString("password", userParam);
    			break;
    		case 3:
    			commandId=6;// 验证码登录
    			bundle.putString("validcode", userParam);
    			break;
    		case 4:
    			commandId=36;// 服务密码登录
    			// province is filled only for type 4; the public getAccessTokenByCondition always
    			// passes null here.
    			bundle.putString("province", province);
    			bundle.putString("servicepassword", userParam);
    			break;
    		case 5:
    			commandId=37;// 号簿管家密码登录
    			bundle.putString("usertypeforuplogin", "UPAnd");
    			bundle.putString("andpassword", userParam);
    			break;
    		case 6:
    			commandId=38;// 咪咕密码登录
    			bundle.putString("usertypeforuplogin", "UP_MIGU");
    			bundle.putString("migupassword", userParam);
    			break;
    		default:
    			Logger.info("startGetTokenByCondition, authnType is [" + type + "].");
    			callbackErrorCode(102203, listener);
                return;
    	}
    	bundle.putString("username", userName);
        bundle.putString("showuname", userName);
        // Both public entry points pass "1" as the platform.
        bundle.putString("issipapp", platform);
        
        fillCommandBundle(bundle,appId,key,commandId);
        submitRequest(bundle, listener);
    }
    
    
    /**
     * Unlike startTokenByCondition, this trims appId and appKey before putting them in the bundle.
     */
    private void startGetToken(String appId, String appKey, String userName, String loginType, String platform, TokenListener listener){
        Logger.info("startGetToken start.");
        
        if(!checkListener(listener)){
            return;
        }
        
        if(!checkAppCredentials(appId,appKey,listener))
        {
            return;
        }
       
        // 填写配置值，结果回调
        if(TextUtils.isEmpty(loginType)|| (loginType.indexOf("default") != -1))
        {
        	// A null or empty loginType, or any value containing "default" (for example
        	// "default,wap"), becomes this full list; because it contains datasms,
        	// startOverdueTimer later adds 10 s.
        	loginType = "gba,wap,datasms,mannal";
        	if(!defaultLoginTypeAllowed)
        	{
        		loginType+="";
        	}
        }
        Bundle bundle = new Bundle();
        bundle.putString("logintype", loginType);
        bundle.putString("issipapp", platform);
        bundle.putString("username", userName);
        bundle.putString("showuname", userName);
       
        fillCommandBundle(bundle,appId.trim(),appKey.trim(),3);
        submitRequest(bundle, listener);
    }
    
    /**
     * Order matters: unbinding first also cancels the timer, the listener is then notified, and
     * processing is cleared before processNextRequest, whose tryStartProcessing would otherwise
     * return at once.
     */
    private void finishRequest(JSONObject retJson){
        releaseService();
        if(tokenListener != null)
        {
        	Logger.debug(retJson.toString());
            tokenListener.onResult(retJson);
        }
        
        setProcessing(false);
        Logger.debug("request process finished, starting process next request...");
        processNextRequest();
    }
    
    /**
     * Writes under the same monitor that tryStartProcessing and isProcessing use, so the
     * check-and-set there sees a consistent value.
     */
    private void setProcessing(boolean status){
        synchronized (lock){
            processing = status;
        }
    }
    
	/**
	 * 取消超时计时器
	 */
    private synchronized void cancelOverdueTimer()
    {
        Logger.debug("clearOverdueTimer called!");
        // The timer may already be null, for example after the timeout task cleared it; the
        // exception is swallowed and the field reset so startOverdueTimer can arm a new one.
        try{
            overdueTimer.cancel();
        }catch (Exception e){
        	Logger.debug("cancel timer failed, ignoring...");
        }
        overdueTimer = null;
    }
    
    /**
     * Returns false while a timer is still armed, which sendRequest reports as 102204. A token
     * command (commandid or nextcommandid 3) whose logintype contains datasms waits 55 + 10 = 65
     * s; every other case waits 55 s.
     */
    private synchronized boolean startOverdueTimer(Bundle bundle){
        if(overdueTimer != null){
            return false;
        }
        long timeout = 55000L;
        int cmdId = bundle.getInt("commandid");
        int nextId = bundle.getInt("nextcommandid");
        if(cmdId == 3 || 3 == nextId)
        {
            String loginType = bundle.getString("logintype");

            if(!TextUtils.isEmpty(loginType) && loginType.contains("datasms"))
            	timeout += 10 * 1000L; 
        }
        
        overdueTimer = new Timer();
        // On expiry the task clears the timer, sets requestNumber to -1 so a late reply is dropped
        // in onResult, and fails the request with 102005.
        overdueTimer.schedule(new TimerTask(){
            @Override
            public void run()
            {
                Logger.error("call sso service overdued!");
                cancelOverdueTimer();
                requestNumber = -1L;
                failWithCode(102005);
            }
        }, timeout);
        
        Logger.debug("overdue timer prepared: " + timeout + "");
        return true;
    }
    
    private boolean checkListener(TokenListener listener)
    {
    	if(listener == null)
    	{
    		Logger.error("startGetToken, listener is null.");
    		return false;
    	}
    	return true;
    }
    
    private boolean checkAppCredentials(String appId,String appKey,TokenListener listener)
    {
    	if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey))
        {
        	Logger.error("startGetToken, appid or appkey is null.");
            callbackErrorCode(102203, listener);
            return false;
        }
    	
    	if (TextUtils.isEmpty(appId.trim()) || TextUtils.isEmpty(appKey.trim()))
        {
            Logger.error("startGetToken, appid or appkey contains only space.");
            callbackErrorCode(102203, listener);
            return false;
        }
        
        return true;
    }
    
    /**
     * Called from onServiceConnected once ssoService is set; it arms the timeout before the call
     * so a hung service still ends the request.
     */
    private void sendRequest(Bundle reqBundle){
    	// 发送请求，启动计时器
        if (!startOverdueTimer(reqBundle)) {
            failWithCode(102204);
            return;
        }
        
        // Tells bindSsoService that this connection must be unbound before the next bind.
        serviceBound = true;
        // A new number for each send; the service echoes it and responseCallback checks it.
        requestNumber = generateRequestNumber();
        reqBundle.putLong("reqestNumber", requestNumber);
        try{
            // The service answers later through responseCallback; if this call throws, the request
            // ends with 102006 and finishRequest cancels the timer.
            ssoService.execute(reqBundle, responseCallback);
        }catch(Exception e){
            e.printStackTrace();
            failWithCode(102006);
        }
    }
    
    private boolean isProcessing(){
        synchronized (lock) {
            return processing;
        }
    }
    
    /**
     * <p> Service绑定 </p>
     * <p> - ServiceConnection ： binder </p>
     * @param reqBundle - 通知消息
     */
    private void bindSsoService(Bundle reqBundle){
    	// 解绑旧的连接
        if(null != serviceConnection && serviceBound){
            // Marks the old connection inactive before unbinding, so its onServiceDisconnected
            // does not fail the new request with 102004.
            serviceConnection.setActive(false);
            
            // 解绑失败时忽略
            try{
                appContext.getApplicationContext().unbindService(serviceConnection);
            }catch (Exception e){
                e.printStackTrace();
                Logger.debug("unbind old service failed, ignoring...");
            }
            ssoService = null;
        }
       
        Logger.info("ServiceConnection, cmcc-hysso.jar version[" + AuthnHelper.SDK_VERSION + "].");
        
        Intent it = new Intent();

        // 直接绑定本应用内的Service
        it.setClassName(packageName, "com.cmcc.hysso.service.SsoService");
        
        // binder当前App的Service服务
        boolean binded = appContext.getApplicationContext().bindService(it, serviceConnection, Context.BIND_AUTO_CREATE);
        if(!binded){
            Logger.error("bind current app service failed.");
            // A failed bind ends the request at once with 102001, which unbinds, notifies the
            // listener and moves on to the next request.
            failWithCode(102001);
        }
        Logger.debug("bind service[" + packageName + "] SUCCESS.");
    }
    
    /**
     * Atomic check-and-set under lock: returns false if a request is already running, otherwise
     * claims the processing flag for the caller.
     */
    private boolean tryStartProcessing(){
        synchronized (lock)
        {
            if (this.processing)
            {
                return false;
            }
            this.processing = true;
        }
        return true;
    }

    /**
     * <p> 请求队列处理 </P>
     * <p> - requestQueue ： 待处理队列</p>
     * <p> - commandbundle : Bundle && TokenListener </p>
     * <p> - bindService ： 绑定 </p>
     */
    private synchronized void processNextRequest()
    {
       // Claims the flag first; each early return below releases it with setProcessing(false) so
       // later enqueues can start processing again.
       if(!tryStartProcessing()){
            Logger.info("processing is running, pause to process next request...");
            return;
        }
        
        // Read outside the queue lock; the removal loop below checks the size again under the
        // lock.
        int iReqCount = requestQueue.size();
        if(iReqCount <= 0){
            Logger.info("request size is empty, stoping process...");
            setProcessing(false);
            return;
        }
        Logger.info("processing request, current size: " + requestQueue.size());
        currentRequest = null;
        synchronized (requestQueue){
            // Skips null entries until it finds a request or the queue is empty.
            while(currentRequest == null && requestQueue.size() > 0){
                currentRequest = requestQueue.remove(0);
            }
        }
        
        if(currentRequest == null){
            Logger.warn("request readed from list is null, stoping process...");
            setProcessing(false);
            return;
        }
        
        // commandbundle : Bundle && TokenListener
        Bundle reqBundle = currentRequest.getBundle();
        
        RequestMessage reqMessage = new RequestMessage();
        
        reqMessage.setTraceId(reqBundle.getString("traceid"));
        reqMessage.setRequestTime("" + System.currentTimeMillis());
        reqMessage.setAppid("" + reqBundle.get("appid"));
        
        reqMessage.handleCommand(appContext, currentRequest);
        String requestJson = "";
        try
        {
            requestJson = reqMessage.toJson().toString();
        }catch(Exception e){
            e.printStackTrace();
        }
        Logger.debug("REQUEST LOG: " + requestJson);
        // The JSON log travels to the service in the request bundle; if toJson throws, requestJson
        // keeps its initial value.
        reqBundle.putString("logforupload", requestJson);
        
        // 处理中
        setProcessing(true);
        
        this.tokenListener = currentRequest.getListener();
        // Each request gets its own connection holding its bundle, which onServiceConnected sends.
        serviceConnection = new SsoServiceConnection(reqBundle);
        bindSsoService(reqBundle);
    }
    
    
    /** 
     * <p> 结果处理 </p>
     * <p> json封装处理 </p>
     * @param bundle - 请求结果
     */
    private synchronized void handleResult(Bundle bundle){
        // 102000 is the success code: it marks the sign as checked, builds the command result and
        // remembers passid for cleanSSO; any other code builds an error result from resultString.
        int resultCode = bundle.getInt("resultCode");
        JSONObject retJson;
        if (102000 == resultCode){
            signChecked = true;
            retJson = ResultJsonBuilder.commandResult(bundle);
            if(retJson.has("passid")){
                passId = retJson.optString("passid");
                Logger.debug("set passid: " + passId);
            }
        }else{
            String traceId = bundle.getString("resultString");
            retJson = ResultJsonBuilder.buildResult(resultCode, traceId);
        }
        
        Logger.info(retJson.toString());
        finishRequest(retJson);
    }

    /** 
     * <p> Service请求编号 </p>
     * <p> 当前时间加随机数 </p>
     * @return requestId - 随机ID
     */
    private long generateRequestNumber(){
        long requestNumber = System.currentTimeMillis();
        // The seed is the same millisecond value, so the offset depends only on the time; the
        // result lies between now and now + 999 ms.
        Random random = new Random(requestNumber);
        requestNumber += random.nextInt(1000);
        return requestNumber;
    }
    
    /** 
     * <p> Service解除绑定 </p>
     * <p> - 取消超时计时器 </p>
     * <p> - ISsoService ： binder接口 </p>
     * <p> - Context ： 上下文 </p>
     */
    private void releaseService(){
        // Runs on every completion path through finishRequest. The connection field is cleared
        // only when the unbind succeeds.
        cancelOverdueTimer();
        if(serviceConnection != null){
            try{
                appContext.getApplicationContext().unbindService(serviceConnection);
                serviceConnection = null;
            }
            catch (Exception e){
                Logger.debug("unbind service failed, ignoring...");
                e.printStackTrace();
            }
        }
        serviceBound = false;
        ssoService = null;
    }
    
    /** 
     * <p> Service连接 </p>
     * <p> binder方法 </p>
     */
    private class SsoServiceConnection implements ServiceConnection{
        private Bundle bundle = null;
        /**
         * Cleared by bindSsoService before it unbinds this connection, so the resulting disconnect
         * is not reported as a failure.
         */
        private boolean active = true;
        
        SsoServiceConnection(Bundle bundle){
            this.bundle = bundle;
        }
        
        void setActive(boolean flag) {
            this.active = flag;
        }
        
        boolean isActive(){
            return this.active;
        }

		/** 
		 * <p> Service连接 </p>
		 * <p> 
		 *  binder之后的操作, 指向ISsoService
		 *  sendRequest方法发送请求
		 * </p>
		 * @param arg0 - 组件名
		 * @param binder - 服务binder
		 */
        @Override
        public void onServiceConnected(ComponentName arg0, IBinder binder){
            // Turns the binder into the service interface; a null result fails with 102003,
            // otherwise the bundle stored at construction is sent.
            ssoService = ISsoService.SsoServiceStub.asInterface(binder);
            if(ssoService == null){
                Logger.info("com.cmcc.hysso.service.SsoService get token, mIService = null.");
                failWithCode(102003);
            }else{
                sendRequest(bundle);  
            }
        }
        
        @Override
        public void onServiceDisconnected(ComponentName arg0){
            Logger.info("com.cmcc.hysso.service.SsoService onServiceDisconnected() called.");
            // 连接仍有效时断开则返回错误
            if(isActive()){
                failWithCode(102004);
            }
        }
    }
    
    /** 
     * <p> 请求Token </p>
     * @param appId - 应用ID
     * @param appKey - 应用KEY
     * @param authnType - 验证方式
     * @param userName - 用户名
     * @param userParam- 用户验证码 
     * @param tokenListener- 通知
     */
    public void getAccessTokenByCondition(String appId, String appKey,int authnType,String userName,String userParam
    		, TokenListener tokenListener) {
    	Logger.info("getAccessTokenByCondition start.");
    	// Passes a null province and platform "1"; bad input reaches the listener as 102203 before
    	// anything is queued.
    	startTokenByCondition(appId,appKey,authnType,userName,userParam,null,"1",tokenListener);   	
    }
    
    /** 
     * <p> 请求Token </p>
     * @param appId - 应用ID
     * @param appKey - 应用KEY
     * @param userName - 用户名
     * @param loginType- 登录方式 
     * @param tokenListener- 通知
     */
    public void getAccessToken(String appId, String appKey, String userName, String loginType, TokenListener tokenListener)
    {	
    	Logger.info("getAccessToken start.");
        // Passes platform "1"; validation and the default login type list are applied in
        // startGetToken.
        startGetToken(appId, appKey, userName, loginType, "1", tokenListener);
    }
    
    /** 
     * <p> 请求验证码 </p>
     * @param appId - 应用ID
     * @param appKey - 应用KEY
     * @param userName - 用户名
     * @param busiType - 业务类型
     * @param listener- 通知
     */
    public void getSmsCode(String appId, String appKey, String userName, String busiType, TokenListener listener){
    	Logger.info("getSmsCode start.");
    	// A null listener is only logged; the request still proceeds, and callbackErrorCode skips
    	// a null listener.
    	if(listener == null)
        {
             Logger.info("getSmsCode, listener is null.");
        }
        
    	// 参数检查
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)
                || TextUtils.isEmpty(userName))
        {
            Logger.info("getSmsCode, input param is null.");
            callbackErrorCode(102203, listener);
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("username", userName);
        bundle.putString("busitype", busiType);
        // Sends command 13 as nextcommandid behind the app check step.
        fillCommandBundle(bundle,appId,appKey,13);
        submitRequest(bundle, listener);                 
    }
    
    /** 
     * <p> 清除Token </p>
     * <p> 失败 : 102202 </p>
     * @param listener
     */
    public void cleanSSO(TokenListener listener){
    	Logger.info("cleanSSO start.");
    	if(listener == null)
        {
             Logger.info("changAccount, listener is null.");
        }
        
    	// Requires an earlier successful result in this instance.
    	if(!signChecked)
    	{
    		Logger.info("cleanSSO, check app sign first please.");
    		callbackErrorCode(102202, listener);
            return;
    	}
    	Bundle bundle = new Bundle();
        // fillCommandBundle is not called, so commandid stays 9 with no appkey; appId and passId
        // come from earlier requests and may still be null.
        bundle.putInt("commandid", 9);
        bundle.putString("appid", appId);
        bundle.putString("passid", passId);

        submitRequest(bundle, listener);
    }
}
