/*
 * Queries the SMS signature and send permission for a user and corp on a new background thread and
 * reports the outcome through ResultListener. The response JSON is parsed with Gson into
 * QuerySignResult, and the signature is stored in Common.smsSignatures. The listener then gets
 * either the parsed values or a failure message.
 */
package com.rennodor.officesms.model.tool;

import android.util.Log;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.rennodor.officesms.model.Common;
import com.rennodor.officesms.model.OfficeSmsInterfaceService;
import com.rennodor.officesms.model.bean.to.req.QuerySignReqBody;
import com.rennodor.officesms.model.bean.to.resp.QuerySignResult;

public class SignPermissionCheckTool {
	
	public void querySign(final String userId,final String corpId,final ResultListener listener){
		// Each call starts its own thread and returns at once; both callbacks run on that thread,
		// not the caller's.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
			    QuerySignReqBody body = new QuerySignReqBody();
			    body.setUserId(userId);
			    body.setCorpId(corpId);
			    // 14002 is the same code as ReqFunction.QUERY_SMS_SIGN.
			    String respStr = OfficeSmsInterfaceService.getListener().querySign("14002", body);
			    Log.i("respStr--->", ""+respStr);
			    // A null or empty response counts as failure, and nothing is cached.
			    if(respStr == null || (respStr != null && respStr.length() == 0)){
			    	if(listener != null){
			    		listener.onFail("查询失败");
			    	}
			    }else{
			    	QuerySignResult result;
			    	try {
			    		result = new GsonBuilder().create().fromJson(respStr, QuerySignResult.class);
			    	} catch (JsonParseException e) {
			    		if(listener != null){
			    			listener.onFail("查询失败");
			    		}
			    		return;
			    	}
			    	// The signature is cached globally before the listener is called. A JSON parse
			    	// error is reported through onFail.
			    	Common.smsSignatures = result.getSmsSignatures();
			    	result.getPermissions();
			    	if(listener != null){
			    		listener.onSuccess(result.getPermissions(),result.getSmsSignatures(),result.getAdminName(),result.getAdminTelNum());
			    	}
			    }
			}
		}).start();
		
	}
	
	public interface ResultListener{
		public void onSuccess(long permission,String smsSignatures,String adminName,String adminTelNum);
		public void onFail(String msg);
	}
}
