/*
 * Shows which number is bound to the user's 139 mail account and lets the user rebind, unbind or
 * retry the lookup. The number comes from the bindingNum intent extra when present. Otherwise
 * VerifyPhoneNumTask posts the login user name to a mail-account endpoint whose base URL is read
 * from the ACache entry VFCURL. Both inner AsyncTasks show the shared loadingDialog in their
 * constructor and dismiss it in a finally block after parsing a JSON reply, where a result of
 * "200" means success. A successful unbind broadcasts under the ServiceBrowserActivity class name
 * and closes the screen.
 */
package com.calnolor.jttxl.ui.setting.subscribe;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bramero.library_tbs.view.ServiceBrowserActivity;
import com.rennodor.utils.StringUtils;
import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.netty.util.ACache;
import com.calnolor.jttxl.netty.util.URLClientUtil;
import com.calnolor.jttxl.ui.BaseActivity;
import com.calnolor.jttxl.ui.dialog.MyAlertDialog;
import com.calnolor.jttxl.ui.im.work.LoadingDialog;
import com.calnolor.jttxl.util.UIHelper;

import java.util.HashMap;

import org.json.JSONObject;

public class AlreadyBinding139Activity extends BaseActivity{
	private Button rebindButton;
	private Button clearBindingButton;
	private Button retryButton;
	private TextView bindingNumView;
	private ACache cache;
	/**
	 * Shared by both tasks: each task's constructor replaces it with a newly shown dialog, and its
	 * result handler dismisses whatever dialog the field holds at that moment.
	 */
	LoadingDialog loadingDialog;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_abinding_by139);
		// Must be set before any task runs, since both request methods read the VFCURL base
		// address from it.
		cache = ACache.get(this);
		bindViews();
		bindListeners();
		//绑定号码存在则直接显示，否则取新的号码
		if (StringUtils.isEmpty(this.getIntent().getStringExtra("bindingNum"))) {
			// Constructing the task shows the loading dialog at once on the UI thread, before the
			// background post starts.
			new VerifyPhoneNumTask(this).execute();
		} else {
			String bindingnum = this.getIntent().getStringExtra("bindingNum");
			// With a number already supplied, the retry button is hidden and the number is shown
			// without any network call.
			retryButton.setVisibility(View.GONE);
			bindingNumView.setVisibility(View.VISIBLE);
			bindingNumView.setText(bindingnum);
		}

	}
	
	private void bindListeners()
	{
		this.findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		rebindButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				android.app.AlertDialog.Builder builder = new MyAlertDialog.Builder(
						AlreadyBinding139Activity.this);
				builder.setMessage("请确认是否切换139邮箱的账号绑定？").setCancelable(false).setPositiveButton("确认", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						Intent intent = new Intent();
						// Hands off to the verification screen with operIsAdd false and reOperate
						// true, then finishes so back does not return here.
						intent.setClass( AlreadyBinding139Activity.this, VerifyPhoneNum139Activity.class);
						intent.putExtra("operIsAdd", false);
						//用一个标记位来标识这个页面是显示139邮箱的绑定页面还是139邮箱的重绑页面 true为重绑
						intent.putExtra("reOperate", true);
						startActivity(intent);
						 finish();
					}

				}).setNegativeButton("取消", null);
				android.app.AlertDialog alert = builder.create();
				alert.show();
				 
			}
		});
		
		clearBindingButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				android.app.AlertDialog.Builder builder = new MyAlertDialog.Builder(
						AlreadyBinding139Activity.this);
				builder.setMessage("请确认是否取消139邮箱的账号绑定？").setCancelable(false).setPositiveButton("确认", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Unbinding starts only after the user confirms in a dialog that cannot be
						// cancelled by back or an outside tap.
						new clearBindingTask(AlreadyBinding139Activity.this).execute();
					}

				}).setNegativeButton("取消", null);
				android.app.AlertDialog alert = builder.create();
				alert.show();
			}
		});
		
		retryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Runs the same lookup as onCreate; handleBindingNumber makes this button visible
				// after a failed lookup.
				new VerifyPhoneNumTask(AlreadyBinding139Activity.this).execute();
			}
		});
	}
	
	
	
	
	class VerifyPhoneNumTask extends AsyncTask<String, Object, String> {

		public VerifyPhoneNumTask(Context context) {
			loadingDialog = new LoadingDialog(AlreadyBinding139Activity.this, R.style.dialogNeed, "请稍候...");
			loadingDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			// Runs on a worker thread; params are passed along, but the request builds its form
			// without them.
			return requestBindingNumber(params);
		}

		@Override
		protected void onPostExecute(String result) {
			handleBindingNumber(result);
		}

		protected String requestBindingNumber(String... param) {
			HashMap<String, String> postMap = new HashMap<String, String>();
			String url = cache.getAsString("VFCURL");
			String requestUrl = "";
			// When no VFCURL is cached, the request URL stays empty and postForm is called with it
			// unchanged.
			if(url == null){
				requestUrl = "";
			}else{
				requestUrl = url+"/VFC/mail/getMailAccount";
			}
			// The login user name, sent as vwtTel, is the only form field.
			postMap.put("vwtTel", LoginUtil.getUserName(AlreadyBinding139Activity.this));
			return URLClientUtil.postForm(postMap, requestUrl);
		}

		protected void handleBindingNumber(String result) {
			try {
				// If detect returns false, the method leaves without touching the views, and the
				// finally block still dismisses the dialog.
				if (!detect(AlreadyBinding139Activity.this)) {
					return;
				}
				// An empty or null reply counts as a network failure: a toast, the retry button
				// shown and the number hidden.
				if ("".equals(result) || result == null) {
					UIHelper.showToast(AlreadyBinding139Activity.this, "连接异常，请检查网络！");
					retryButton.setVisibility(View.VISIBLE);
					bindingNumView.setVisibility(View.GONE);
					return;
				} else {
					JSONObject resultJson = new JSONObject(result);
					// Only a result of "200" counts as success and any other value shows
					// resultMsg; a missing field throws JSONException, which the catch below
					// handles.
					if (resultJson.getString("result").equals("200")) {
						String bindingNum = resultJson.getString("mailtel");
						retryButton.setVisibility(View.GONE);
						bindingNumView.setVisibility(View.VISIBLE);
						bindingNumView.setText(bindingNum);
					} else {
						String errString = resultJson.getString("resultMsg");
						UIHelper.showToast(AlreadyBinding139Activity.this, errString);
						retryButton.setVisibility(View.VISIBLE);
						bindingNumView.setVisibility(View.GONE);
					}
				}
			} catch (Exception e) {
				// Parse errors fall back to the same retry state as a failed request.
				e.printStackTrace();
				retryButton.setVisibility(View.VISIBLE);
				bindingNumView.setVisibility(View.GONE);
			} finally {
				// Runs on every path, including the early returns above.
				loadingDialog.dismiss();
			}

		}
	}


	class clearBindingTask extends AsyncTask<String, Object, String> {

		public clearBindingTask(Context context) {
			loadingDialog = new LoadingDialog(AlreadyBinding139Activity.this, R.style.dialogNeed, "请稍候...");
			loadingDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			return requestUnbinding(params);
		}

		@Override
		protected void onPostExecute(String result) {
			handleUnbindingResult(result);
		}

		protected String requestUnbinding(String... param) {
			HashMap<String, String> postMap = new HashMap<String, String>();
			String url = cache.getAsString("VFCURL");
			String requestUrl = "";
			if(url == null){
				requestUrl = "";
			}else{
				// Uses the same base address and form as the lookup, but targets the unbinding
				// endpoint.
				requestUrl = url+"/VFC/mail/unbunding";
			}
			postMap.put("vwtTel", LoginUtil.getUserName(AlreadyBinding139Activity.this));
			return URLClientUtil.postForm(postMap, requestUrl);
		}

		protected void handleUnbindingResult(String result) {
			try {
				if (!detect(AlreadyBinding139Activity.this)) {
					return;
				}
				// A failed request only shows a toast, leaving the screen open so the user can try
				// again.
				if ("".equals(result) || result == null) {
					UIHelper.showToast(AlreadyBinding139Activity.this, "连接异常，请检查网络！");
					return;
				} else {
					JSONObject resultJson = new JSONObject(result);
					if (resultJson.getString("result").equals("200")) {
						//发广播通知 ServiceBrowserActivity
						Intent intent = new Intent(ServiceBrowserActivity.class.getName());
						// Receivers registered for the ServiceBrowserActivity class-name action
						// get this isQuite flag set to true.
						intent.putExtra("isQuite", true);
						sendBroadcast(intent);
						// The screen closes only after a 200 reply.
						finish();
					} else {
						String errString = resultJson.getString("resultMsg");
						UIHelper.showToast(AlreadyBinding139Activity.this, errString);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				loadingDialog.dismiss();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event finishes the screen, and held-key repeats are ignored;
		// returning false for every key leaves the event unconsumed.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
		}
		return false;
	}
	 
	/**
	 * Must run before bindListeners and before any task result arrives, since both use these
	 * fields.
	 */
	private void bindViews(){
		rebindButton = (Button)findViewById(R.id.to_rebanding_btn);
		clearBindingButton =  (Button)findViewById(R.id.to_clear_banding);
		retryButton = (Button)findViewById(R.id.retry_btn);
		bindingNumView =(TextView)findViewById(R.id.binding_num_tv); 
	}
}
