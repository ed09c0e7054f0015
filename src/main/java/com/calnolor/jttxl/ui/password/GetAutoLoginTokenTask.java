/*
 * Exchanges a phone number and SMS code for an SDK token on a new thread started by the
 * constructor. On code 102000 the token goes to activity.loginWithToken(false, token). Every
 * failure path instead shows a toast and calls activity.hideLoading, so the activity's loading
 * state is cleared either way.
 */
package com.calnolor.jttxl.ui.password;

import com.cmcc.hysso.sdk.auth.AuthnHelper;
import com.cmcc.hysso.sdk.auth.TokenListener;
import com.calnolor.jttxl.LoginActivity;
import com.calnolor.jttxl.mail.utils.CommonUtils;
import com.calnolor.jttxl.util.AllUtil;

import org.json.JSONObject;

/**
 * 获取token
 */
public class GetAutoLoginTokenTask {

	public GetAutoLoginTokenTask(final LoginActivity activity, final String telNum,
			final String smsCode) {

		new Thread(new Runnable() {

			@Override
			public void run() {
				AuthnHelper authnHelper = new AuthnHelper(activity);
				authnHelper.getAccessTokenByCondition(AllUtil.appId,
						AllUtil.aesKey, 3, telNum, smsCode,new TokenListener() {
					@Override
					public void onResult(JSONObject obj) {
						try{
							if(!"".equals(obj.toString()) && obj.toString() != null){
								//resultCode为102000时说明获取成功，取得resultCode的值解析相应的结果，其他的resultCode相应的是失败。
								int resultCode = obj.getInt("resultCode");
								// Only 102000 counts as success. 102101 is reported as a
								// connection problem, and any other code as a wrong verification
								// code.
								if(resultCode==102000){
									//获取到sdk返回的token，进行相应的处理
									String token = obj.getString("token");
									activity.loginWithToken(false,token);
								}else if(resultCode==102101){
									CommonUtils.showToast(activity,"连接异常，请检查网络！");
									activity.hideLoading();
								}else{
									CommonUtils.showToast(activity,"验证码错误！");
									activity.hideLoading();
								}
							}else{
								CommonUtils.showToast(activity,"连接异常，请检查网络！");
								activity.hideLoading();
							}
						}catch(Exception e){
							e.printStackTrace();
							// Only this exception path posts its toast and hideLoading to the UI
							// thread with runOnUiThread. The other branches call them directly
							// from the SDK callback.
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									CommonUtils.showToast(activity,"连接异常，请检查网络！");
									activity.hideLoading();
								}
							});
						}
					}
				});
			}
		}).start();
	}

}
