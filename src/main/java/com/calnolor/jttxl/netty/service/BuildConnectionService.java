/*
 * A short-lived service that fetches the chat server address and token over HTTP and starts the
 * netty connection with them. onCreate clears the first-login flag, then startConnect runs
 * requestReconnectInfo on a worker thread when the user is logged in and stops the service
 * afterwards. requestReconnectInfo posts a signed request, caches the heartbeat duration and white
 * flag, and on success sends a LoginParam to messageHandler as message 1. Codes -1024 and -1028
 * instead send message 2, which disconnects and logs out. Message 1 installs a fresh handler list
 * through setupHandlers and, unless a netty_server thread already exists, starts one that calls
 * ChatConnection.connect.
 */
package com.calnolor.jttxl.netty.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.rennodor.utils.StringUtils;
import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.netty.bean.LoginParam;
import com.calnolor.jttxl.netty.connection.ChatConnection;
import com.calnolor.jttxl.netty.hanlder.AddressAboutHandler;
import com.calnolor.jttxl.netty.hanlder.ExceptionHandler;
import com.calnolor.jttxl.netty.hanlder.GroupInfoHandler;
import com.calnolor.jttxl.netty.hanlder.HeartBeatHandler;
import com.calnolor.jttxl.netty.hanlder.LoginHandler;
import com.calnolor.jttxl.netty.hanlder.MsgInfoHandler;
import com.calnolor.jttxl.netty.hanlder.OtherActionHandler;
import com.calnolor.jttxl.netty.hanlder.OtherBusinessHandler;
import com.calnolor.jttxl.netty.hanlder.ServiceNoHandler;
import com.calnolor.jttxl.netty.hanlder.WorkCirclHandler;
import com.calnolor.jttxl.netty.sharepre.LoginSharedPre;
import com.calnolor.jttxl.netty.util.ACache;
import com.calnolor.jttxl.netty.util.ConnUtil;
import com.calnolor.jttxl.netty.util.LogFileUtil;
import com.calnolor.jttxl.ui.im.announcement.util.RSAUtil;
import com.calnolor.jttxl.util.HttpUtil;

import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.handler.timeout.IdleStateHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class BuildConnectionService extends Service {

	LoginSharedPre loginSharedPre;

	public BuildConnectionService() {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		loginSharedPre = new LoginSharedPre(serviceContext);
		// The first-login flag is cleared as soon as the service is created, so the next netty
		// login counts as a first login; startConnect then checks the logon state.
		loginSharedPre.clearFirstLogin();
		LogFileUtil.getInstance().log("BuildConnectionService...建立连接开始");
		ConnUtil.logDebug(" BuildConnectionService...建立连接开始");

		// 这里执行一次获取IP，端口和Token的线程。
		startConnect();
		super.onCreate();
	}


	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		try {
			LogFileUtil.getInstance().log("BuildConnectionService...建立连接已经开始：");
			ConnUtil.logDebug(" BuildConnectionService...建立连接已经开始：");
		} catch (Exception e) {
		}
		// Returns the framework's default start mode; the connection work is already under way
		// from onCreate.
		return super.onStartCommand(intent, flags, startId);
	}

	Context serviceContext = BuildConnectionService.this;

	public void startConnect() {
		// The HTTP request must stay off the main thread; finally stops the service whether the
		// user was logged out, the request failed or it succeeded, while any netty thread started
		// later keeps running on its own.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// 只有是登陆成功之后，断线的时候，才执行连接。
					// 如果没有成功登录，就不做连网处理
					if (loginSharedPre.isLogonState()) {
						LogFileUtil.getInstance().log(serviceContext.getClass().getName() + " Netty正在连接。。。。。。。。连接开始");
						ConnUtil.logDebug(" Netty正在连接。。。。。。。连接开始");
						requestReconnectInfo(serviceContext);
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					stopSelf();
				}
			}
		});
		thread.start();
	}

	/**
	 * Hands the parameters to messageHandler so setup and thread start happen on the handler's
	 * thread rather than the worker.
	 */
	private synchronized void sendLoginMessage(LoginParam loginParam) {
		Message message = new Message();
		message.what = 1;
		message.obj = loginParam;
		messageHandler.sendMessage(message);
	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that creates the service, so both
	 * messages are handled on the main thread.
	 */
	private Handler messageHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:

					final LoginParam loginParam = (LoginParam) msg.obj;
					loginParam.setCtx(serviceContext);

					// 对handler进行补充和重新设置建立连接
					setupHandlers(loginParam);

					// Handlers are replaced even when a netty_server thread is already alive; in
					// that case no second connect is started.
					boolean isNettyThreadAlive = isNettyThreadAlive();
					if (!isNettyThreadAlive) {
						Thread thread = new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									// 这是netty 连接
									try {
										// A failed connect sends the type-14 broadcast; the outer
										// catch swallows any Throwable, so the thread simply ends
										// and BaseConnectService's check will later see it gone.
										ChatConnection.getInstance().connect(loginParam);
									} catch (Exception e) {
										LoginUtil.sendV2BroadcastType14(serviceContext);
										Log.e("netty", "netty connection error");
									}
								} catch (Throwable t) {

								}
							}
						});
						// The name must be exactly netty_server for both isNettyThreadAlive
						// methods to find this thread.
						thread.setName("netty_server");
						thread.start();
					}

					break;
				case 2:// A端无操作被T下线，的登陆结果

					ConnUtil.logDebug(" 密码错误，请重新登陆客户端！");
					// Code 2 comes from the -1024 and -1028 response codes: the connection is
					// marked down and the user is logged out with a tip.
					ChatConnection.getInstance().onDisconnected(serviceContext);
					LoginUtil.logoutWithTip();
					Log.e("测试会话保留：：" + getPackageName(), getClass().toString());
					break;
			}
		}
	};

	// 在根线程组中查找名为netty_server的线程
	protected boolean isNettyThreadAlive() {
		// Same root-group scan as in BaseConnectService: buffer twice activeCount, copy only what
		// enumerate returns, stop at the first netty_server name.
		boolean found = false;
		Thread t = Thread.currentThread();
		ThreadGroup topthread = t.getThreadGroup();
		ThreadGroup topTG = topthread;
		while (topthread != null) {
			topTG = topthread;
			topthread = topthread.getParent();
		}
		int estimatedSize = topTG.activeCount() * 2;
		Thread[] slackList = new Thread[estimatedSize];

		// Copy into a list that is the exact size
		int actualSize = topTG.enumerate(slackList);
		Thread[] list = new Thread[actualSize];
		System.arraycopy(slackList, 0, list, 0, actualSize);

		for (Thread thread : list) {
			String name = thread.getName();
			if (name.equals("netty_server")) {
				found = true;
				break;
			}
		}
		if (!found) {
			return false;
		}
		return true;
	}


	/**
	 * 请求重连信息，成功后发起netty 连接
	 *
	 * @param serviceContext
	 */
	public void requestReconnectInfo(final Context serviceContext) {

		// Runs synchronously on the worker thread from startConnect; every failure path sends the
		// type-14 broadcast and returns without a message.
		ACache cache = ACache.get(serviceContext);
		String USER_NAME = LoginUtil.getUserName(serviceContext);

		LoginUtil.sendV2BroadcastType16IfOnline();

		// 请求IP，端口号和token:
		HashMap<String, String> mapObject = new HashMap<String, String>();

		String mobile = LoginUtil.getUserName(serviceContext);
		String userid = LoginUtil.getCurrentMemberId();
		mapObject.put("telNum", mobile);
		mapObject.put("userId", userid);

		// The signed text is telNum, userId and the current time in milliseconds joined by colons,
		// so the token differs on every call.
		String text = mobile + ":" + userid + ":" + System.currentTimeMillis();
		String token = RSAUtil.getKeyValue(serviceContext, text);
		mapObject.put("token", token);

		String strResult = HttpUtil.getInstance().requestPlain(mapObject, "9007");
		// A null or empty body is treated as a failed request.
		if (strResult == null || strResult.equals("")) {
			LogFileUtil.getInstance().log(serviceContext.getClass().getName() + "获取重连信息：连接失败");
			LogFileUtil.getInstance().logError();
			LoginUtil.sendV2BroadcastType14(serviceContext);
			return;
		}

		// 如果能取得IP与端口,并可以用来连接
		try {
			JSONObject jsonObject = JSON.parseObject(strResult);
			// A missing response_code makes getString return null and equals throw, which lands in
			// the outer catch as a failure.
			if (jsonObject.getString("response_code").equals("0000")) {
				// 通信信息类
				JSONObject jsonDataObject = JSON.parseObject(jsonObject.getString("response_body"));
				String ip = jsonDataObject.getString("imServerIp"); // 待连接IP
				int port = jsonDataObject.getIntValue("imServerPort"); // 待连接端口
				String Token = jsonDataObject.getString("token");// 连接用令牌

				// 获取心跳时间
				String Duration = "6000";
				try {
					Duration = jsonDataObject.getString("IMS_DURATION");
				} catch (JSONException e) {

				}
				cache.put("IMS_DURATION", StringUtils.isEmpty(Duration) ? "6000" : Duration);

				String isWhite = null;
				try {
					isWhite = jsonDataObject.getString("white");
				} catch (JSONException e) {
				}
				// The flag is cached per user name only when present, so an earlier value stays
				// when the key is missing; BaseConnectService reads it at 08:02.
				if (StringUtils.isNotEmpty(isWhite)) {
					cache.put("IS_WHITE" + LoginUtil.getCurrentUserName(), isWhite);
				}

				LoginParam loginParam = new LoginParam();
				loginParam.setCtx(serviceContext);
				loginParam.setUserName(USER_NAME);
				loginParam.setIp(ip);
				loginParam.setPort(port);
				loginParam.setToken(Token);
				// Reads the first-login flag that onCreate cleared before this request ran.
				loginParam.setLoginButton(loginSharedPre.isFirstLogin());
				loginParam.setRoleIds(LoginUtil.getMoreRoleAllMemberIds());
				sendLoginMessage(loginParam);

			} else if (jsonObject.getString("response_code").equals("-1024") ||
					jsonObject.getString("response_code").equals("-1028")) {
				messageHandler.sendEmptyMessage(2);
				LogFileUtil.getInstance().log("-1028被T下线");
				return;
			} else {
				LogFileUtil.getInstance().log(serviceContext.getClass().getName() + " 获取重连信息错误：" + jsonObject.getString("response_code"));
				ConnUtil.logDebug(" 获取重连信息错误：" + jsonObject.getString("response_code"));
				LoginUtil.sendV2BroadcastType14(serviceContext);
				return;
			}
		} catch (Exception e) {

			LogFileUtil.getInstance().log(serviceContext.getClass().getName() + " 获取重连信息异常：" + e.getMessage());
			ConnUtil.logDebug(" 获取重连信息异常：" + e.getMessage());
			LogFileUtil.getInstance().logError();
			LoginUtil.sendV2BroadcastType14(serviceContext);
			return;
		}
	}


	/**
	 * 设置netty 连接的handler
	 *
	 * @param loginParam 需要登陆的参数，登陆名就是到了IP，端口，和Token
	 */
	private void setupHandlers(LoginParam loginParam) {
		// The application context is used because it outlives this service, which stops itself
		// once startConnect finishes.
		Context serviceContext = loginParam.getCtx().getApplicationContext();

		// 定义接收数据后的处理方式
		HeartBeatHandler heartBeatHandler = new HeartBeatHandler();
		// 登录连接后的处理方式，包括验证
		LoginHandler loginHandler = new LoginHandler(loginParam);
		// 其他非业务相关的反馈处理方式
		OtherActionHandler otherActionHandler = new OtherActionHandler(serviceContext);
		// 完整消息的处理方式
		MsgInfoHandler msgInfoHandler = new MsgInfoHandler(serviceContext);
		// 群组信息的处理方式
		GroupInfoHandler groupInfoHandler = new GroupInfoHandler(serviceContext);
		// 服务号消息处理方式
		ServiceNoHandler serviceNoHandler = new ServiceNoHandler(serviceContext);
		// handler 异常处理
		ExceptionHandler exceptionHandler = new ExceptionHandler(serviceContext);
		// 先设定120 秒读写空闲
		IdleStateHandler idleStateHandler = new IdleStateHandler(0, 0, 120, TimeUnit.SECONDS);

		// A new list of fresh handler instances is built for every login message, and this order
		// is what ChatConnection.setHandlers receives.
		List<ChannelInboundHandlerAdapter> handlers = new ArrayList<ChannelInboundHandlerAdapter>();// 处理handler
		handlers.add(exceptionHandler);
		handlers.add(idleStateHandler);
		handlers.add(heartBeatHandler);
		handlers.add(loginHandler);
		handlers.add(msgInfoHandler);
		handlers.add(groupInfoHandler);
		handlers.add(serviceNoHandler);
		handlers.add(otherActionHandler);
		handlers.add(new AddressAboutHandler());// 地址簿操作类处理
		handlers.add(new WorkCirclHandler(serviceContext));//增加工作圈请求
		handlers.add(new OtherBusinessHandler(serviceContext));
		ChatConnection.getInstance().setHandlers(handlers);
	}
}
