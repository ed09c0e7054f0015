/*
 * Collects a phone number and enables the next button only while UIHelper accepts the text as a
 * valid number. On next, after checking emptiness, format and network, it opens SmsCodeActivity
 * with the number under telNum. type comes from the Intent, with "0x10" mapped to "1", and "2"
 * selects the forgot-password title. The nested VerifyCodeTask posts the number with request code
 * 6001 or 6002 by type and routes the reply to VerifyCodeActivity or a toast. An options menu item
 * opens a dialog that stores a server address in ACache under sysUrl.
 */
package com.calnolor.jttxl.ui.password;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bramero.library_tbs.view.ServiceBrowserActivity;
import com.rennodor.utils.StringUtils;
import com.calnolor.jttxl.LoginActivity;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.TitleBar;
import com.calnolor.jttxl.netty.util.ACache;
import com.calnolor.jttxl.ui.applicationSequare.EyouthTools;
import com.calnolor.jttxl.ui.dialog.MyAlertDialog;
import com.calnolor.jttxl.ui.im.work.LoadingDialog;
import com.calnolor.jttxl.util.HttpUtil;
import com.calnolor.jttxl.util.UIHelper;
import com.calnolor.jttxl.util.URLConnect;

import java.util.HashMap;

import org.json.JSONObject;

public class VerifyPhoneNumActivity extends BaseLoginActivity {

	public EditText phoneEdit;
	public Button nextButton;
	/**
	 * Set from the Intent in initViews and may become null there; the checks below keep the
	 * literal on the left, so null simply matches nothing.
	 */
	private String type = "";
	/**
	 * Dismissed by VerifyCodeTask in its finally block.
	 */
	LoadingDialog loadingDialog7;
	private TextView titleView;
	private LinearLayout clearLayout;
	private SharedPreferences prefs;
	/**
	 * Input of the server dialog, kept as a field so the positive-button listener can read it.
	 */
	EditText serverUrlEdit;
	private ACache cache;
	private LinearLayout topLayout;
	private Context context;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_verifynum);
		cache = ACache.get(this);
		context = this;
		initViews();
		initPrefs();
		bindListeners();
	}

	private void bindListeners() {
		clearLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				phoneEdit.setText("");
			}
		});
		phoneEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The clear control is visible only while the field holds text.
				if (s.toString().length() == 0) {
					clearLayout.setVisibility(View.GONE);
				} else {
					clearLayout.setVisibility(View.VISIBLE);
				}
				// Re-checked on every edit, so the button's enabled state and background follow
				// the current text.
				if (UIHelper.isValidPhoneNumber(phoneEdit.getText().toString())) {
					nextButton.setEnabled(true);
					nextButton.setBackgroundResource(R.drawable.button_bg);
				} else {
					nextButton.setEnabled(false);
					nextButton.setBackgroundResource(R.drawable.btn_unable_bg);
				}
			}
		});
		findViewById(R.id.vwt_protocol_tv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Opens the agreement page in ServiceBrowserActivity with an empty app name and
				// the right-hand control hidden.
				String url = URLConnect.buildUniqueUrl("/h5/html/agreeMent/index.html");
				Intent intent = new Intent(VerifyPhoneNumActivity.this, ServiceBrowserActivity.class);
				intent.putExtra("app_name", "");
				intent.putExtra("url", url);
				intent.putExtra("hideRight",true);
				startActivity(intent);
			}
		});
		findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When isFirst is absent or false, LoginActivity is started before this screen
				// finishes, so the user lands on login.
				if (!getIntent().getBooleanExtra("isFirst",false)){
					startActivity(new Intent(VerifyPhoneNumActivity.this, LoginActivity.class));
				}
				VerifyPhoneNumActivity.this.finish();
			}
		});
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in order (empty, format, network), and SmsCodeActivity opens only
				// when all three pass.
				if (phoneEdit.getText().toString().equals("")) {
					showAlertDialog("请输入手机号码");
				} else if (!UIHelper.isValidPhoneNumber(phoneEdit.getText().toString())) {
					showAlertDialog("手机号码格式不正确，请重新输入");
				}else if (!EyouthTools.getInstance().isNetworkConnected(VerifyPhoneNumActivity.this)) {
					showAlertDialog("连接异常，请检查网络！");
				} else {
					Intent intent = new Intent(VerifyPhoneNumActivity.this, SmsCodeActivity.class);
					intent.putExtra("telNum", phoneEdit.getText().toString());
					startActivity(intent);
				}
			}
		});
	}

	private void initPrefs() {
		prefs = getSharedPreferences("first", Context.MODE_PRIVATE);
	}

	private void initViews() {
		type = getIntent().getStringExtra("type");
		// Maps "0x10" to "1", so every later check treats it as registration.
		if ("0x10".equals(type)){
			type = "1";
		}
		clearLayout = (LinearLayout) findViewById(R.id.login_delusername);
		topLayout = (LinearLayout) findViewById(R.id.top);
		titleView = (TextView) findViewById(R.id.title);
		nextButton = (Button) findViewById(R.id.to_verifycode_btn);
		phoneEdit = (EditText) findViewById(R.id.verify_phonenum_et);
		// Both branches set up the TitleBar; type "2" also sets the forgot-password title and
		// shows the top bar, and a login flag below overrides the title.
		if("2".equals(type)){
			new TitleBar().init(this);
			titleView.setText("忘记密码");
			topLayout.setVisibility(View.VISIBLE);
		}else{
			new TitleBar().init(this);
		}
		if ("login".equals(getIntent().getStringExtra("flag"))) {
			titleView.setText("输入手机号");
		}
	}

	class VerifyCodeTask extends AsyncTask {
		/**
		 * Outer activity whose fields the task reads and whose dialog it dismisses; it must be
		 * assigned before execute.
		 */
		VerifyPhoneNumActivity activity;

		@Override
		protected Object doInBackground(Object[] params) {
			return requestCode((String[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			handleResponse((String) result);
		}

		/**
		 * Runs on a background thread. Type "1" sends request code 6001 and "0" sends 6002; any
		 * other type sends nothing and returns the empty string.
		 */
		protected String requestCode(String... paramss) {
			HashMap<String, String> paramsMap = new HashMap<String, String>();
			paramsMap.put("telNum", activity.phoneEdit.getText().toString());
			String result = "";
			if (TextUtils.equals("1", activity.type)) { // type为1 注册， 0 修改密码
				result = HttpUtil.getInstance().requestSafely(paramsMap, "6001");
			} else if (TextUtils.equals("0", activity.type)) {
				result = HttpUtil.getInstance().requestSafely(paramsMap, "6002");
			}
			return result;
		}

		/**
		 * Runs on the UI thread; an empty result, including the one from an unmatched type, shows
		 * the network toast.
		 */
		protected void handleResponse(String resultTemp) {
			try {
				if (!activity.isNetworkAvailable(activity)) {
					return;
				}
				if ("".equals(resultTemp) || resultTemp == null) {
					UIHelper.showToast(activity, "连接异常，请检查网络！");
					return;
				}
				JSONObject jsonObj = new JSONObject(resultTemp);
				// Success counts only for types "1" and "0", and VerifyCodeActivity then opens
				// with the same number and type.
				if ("0000".equals(jsonObj.optString("response_code")) && ("1".equals(activity.type) || "0".equals(activity.type))) { // 请求成功，跳转验证码界面
					VerifyCodeActivity.start(activity.context, activity.phoneEdit.getText().toString(), activity.type);
				} else {
					// Error routing: -1013 or -1015 on reset and -1014 on registration show
					// tipInfo. -1013 on registration opens VerifyCodeActivity with type "0x10",
					// which that screen lays out as reset because it is not "1". Every other code
					// also shows tipInfo.
					if((jsonObj.getString("response_code").equals("-1013") || jsonObj.getString("response_code").equals("-1015")) && "0".equals(activity.type)){
						com.alibaba.fastjson.JSONObject tipInfo = JSON.parseObject(jsonObj.getString("response_body"));
						String resultContent = tipInfo.getString("tipInfo");
						UIHelper.showToast(activity, resultContent);
					}else if("1".equals(activity.type) && (jsonObj.getString("response_code").equals("-1013"))){
						VerifyCodeActivity.start(activity.context, activity.phoneEdit.getText().toString(), "0x10");
					} else if ("1".equals(activity.type) && (jsonObj.getString("response_code").equals("-1014"))) {
						com.alibaba.fastjson.JSONObject tipInfo = JSON.parseObject(jsonObj.getString("response_body"));
						String resultContent = tipInfo.getString("tipInfo");
						UIHelper.showToast(activity, resultContent);
					} else {
						com.alibaba.fastjson.JSONObject tipInfo = JSON.parseObject(jsonObj.getString("response_body"));
						String resultContent = tipInfo.getString("tipInfo");
						UIHelper.showToast(activity, resultContent);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Runs on every path, including the early returns, unless the activity is
				// finishing.
				if (!activity.isFinishing()) {
					activity.loadingDialog7.dismiss();
				}
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Finishes on the initial back event but returns false on every path, so the event is
		// never reported as consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			this.finish();
		}
		return false;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// Any menu selection opens the server dialog, whichever item was chosen.
		showServerSettingDialog();
		return true;
	}

	//显示服务器地址设置窗口
	protected void showServerSettingDialog() {
		View textEntryView = LayoutInflater.from(this).inflate(R.layout.login_dialog_text_entry, null);
		serverUrlEdit = (EditText) textEntryView.findViewById(R.id.ip_edit);
		// Pre-fills the field with the cached sysUrl, or with a built-in default when nothing is
		// cached.
		String ip = cache.getAsString("sysUrl");
		if (!StringUtils.isEmpty(ip)) {
			serverUrlEdit.setText(ip);
		} else {
			serverUrlEdit.setText("http://203.0.113.10:8081/");
		}
		new MyAlertDialog.Builder(this)
			.setTitle("网络设置")
			.setView(textEntryView)
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Confirming overwrites the cached sysUrl with the trimmed text; closing the
					// dialog any other way leaves the cache as it was.
					String ip = serverUrlEdit.getText().toString().trim();
					cache.put("sysUrl", ip);
				}
			})
			.create().show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Adds the single item that onMenuItemSelected responds to.
		menu.add("网络设置");
		return true;
	}
}
