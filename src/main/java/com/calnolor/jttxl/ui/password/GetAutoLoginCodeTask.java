/*
 * Asks the AuthnHelper SDK to send an SMS code to telNum on a new thread that the constructor
 * starts at once. The result reaches the handler as a Message whose what is 1 on success, 2 on a
 * generic failure, or 3 with a user-facing text in obj.
 */
package com.calnolor.jttxl.ui.password;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cmcc.hysso.sdk.auth.AuthnHelper;
import com.cmcc.hysso.sdk.auth.TokenListener;
import com.calnolor.jttxl.util.AllUtil;

import org.json.JSONObject;

/**
 * 请求自动登录短信验证码，结果通过handler返回
 */
public class GetAutoLoginCodeTask {

	public GetAutoLoginCodeTask(final Context context, final String telNum,
			final Handler handler) {

		new Thread(new Runnable() {

			@Override
			public void run() {
				AuthnHelper authnHelper = new AuthnHelper(context);
				authnHelper.getSmsCode(AllUtil.appId,
						AllUtil.aesKey, telNum, "3", new TokenListener(){
							@Override
							public void onResult(JSONObject obj) {
								try{
									// An empty JSON text is treated like a connection failure and
									// reported as what 3.
									if(!"".equals(obj.toString()) && obj.toString() != null){
										//resultCode为102000时说明获取成功，取得resultCode的值解析相应的结果，其他的resultCode相应的是失败。
										int resultCode = obj.getInt("resultCode");
										// Code 102000 maps to what 1. Codes 102101 and 103901 map
										// to what 3 with their own message, and every other code
										// maps to what 2.
										if(resultCode==102000){
											Message message = new Message();
											message.what = 1;
											handler.sendMessage(message);
										}else if(resultCode==102101){
											Message message = new Message();
											message.what = 3;
											message.obj = "连接异常，请检查网络！";
											handler.sendMessage(message);
										}else if(resultCode==103901){
											Message message = new Message();
											message.what = 3;
											message.obj = "短信验证码下发次数已达上限！";
											handler.sendMessage(message);
										}else{
											Message message = new Message();
											message.what = 2;
											handler.sendMessage(message);
										}
									}else{
										Message message = new Message();
										message.what = 3;
										message.obj = "连接异常，请检查网络！";
										handler.sendMessage(message);
									}
								}catch(Exception e){
									// Any parsing failure, such as a missing resultCode or a null
									// result, is reported as the generic failure 2.
									Message message = new Message();
									message.what = 2;
									handler.sendMessage(message);
								}
							}
				});
			}
		}).start();
	}

}
