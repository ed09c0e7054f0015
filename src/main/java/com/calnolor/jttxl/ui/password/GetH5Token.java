/*
 * Fetches an SDK access token for the logged-in user on a new thread. The one-argument constructor
 * saves the token with LoginUtil.saveH5Token on code 102000 and calls LoginUtil.handleTokenFailure
 * on every other outcome. The listener constructor first starts that same request, then issues a
 * second one keyed by the stored login name, and always reports a token to the listener, possibly
 * empty.
 */
package com.calnolor.jttxl.ui.password;

import android.content.Context;

import com.cmcc.hysso.sdk.auth.AuthnHelper;
import com.cmcc.hysso.sdk.auth.TokenListener;
import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.VWeChatApplication;
import com.calnolor.jttxl.util.AllUtil;

import org.json.JSONObject;

/**
 * 获取token
 */
public class GetH5Token {

	public GetH5Token(final Context context) {

		new Thread(new Runnable() {
			@Override
			public void run() {
				AuthnHelper authnHelper = new AuthnHelper(context);
				authnHelper.getAccessToken(AllUtil.appId,
						AllUtil.aesKey, LoginUtil.getCurrentUser().toString(), "default", new TokenListener() {
					@Override
					public void onResult(JSONObject obj) {
						try{
							if(!"".equals(obj.toString()) && obj.toString() != null){
								//resultCode为102000时说明获取成功，取得resultCode的值解析相应的结果，其他的resultCode相应的是失败。
								int resultCode = obj.getInt("resultCode");
								if(resultCode==102000){
									//获取到sdk返回的token，进行相应的处理
									String token = obj.getString("token");
									LoginUtil.saveH5Token(token);
								}else if(resultCode==102101){
									// 102101 and all other non-success codes get identical
									// handling.
									LoginUtil.handleTokenFailure(context);
								}else{
									LoginUtil.handleTokenFailure(context);
								}
							}else{
								LoginUtil.handleTokenFailure(context);
							}
						}catch(Exception e){
							LoginUtil.handleTokenFailure(context);
						}
					}
				});
			}
		}).start();
	}

	public GetH5Token(final Context context, final GetTokenListener listener) {
		// This starts an independent request that saves the token or handles failure on its own.
		// It runs concurrently with the request below, so one call here triggers two SDK token
		// requests.
		new GetH5Token(context);
		new Thread(new Runnable() {
			@Override
			public void run() {
				AuthnHelper authnHelper = new AuthnHelper(VWeChatApplication.getInstance());
				authnHelper.getAccessToken(AllUtil.appId,
						AllUtil.aesKey, LoginUtil.getLoginName(VWeChatApplication.getInstance()), "default", new TokenListener() {
					// Starts empty, so the listener receives "" unless the code is 102000 and the
					// token field is read without error.
					private String token = "";
					@Override
					public void onResult(JSONObject obj) {
						try{
							if(!"".equals(obj.toString()) && obj.toString() != null){
								//resultCode为102000时说明获取成功，取得resultCode的值解析相应的结果，其他的resultCode相应的是失败。
								int resultCode = obj.getInt("resultCode");
								if(resultCode==102000){
									//获取到sdk返回的token，进行相应的处理
									token = obj.getString("token");
								}
							}
						}catch(Exception e){
						}finally {
							// Runs in finally, so the listener is called exactly once per result
							// even when parsing throws.
							listener.onTokenReceived(token);
						}
					}
				});
			}
		}).start();
	}

	/**
	 * Called from inside the SDK's TokenListener callback; nothing here switches to the main
	 * thread before invoking it.
	 */
	public interface GetTokenListener{

		void onTokenReceived(String token);
	}
}
