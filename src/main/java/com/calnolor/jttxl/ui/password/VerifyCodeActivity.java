/*
 * Shows the screen where a user enters an SMS verification code and a password: registration when
 * type is "1", password reset otherwise. onCreate reads the phone number and type from the
 * launching Intent, builds the views and wires the listeners. It also registers an SmsObserver on
 * the SMS provider, so incoming messages fill the code field through readVerifyCodeFromSms.
 * Tapping the get-code view starts a GetCodeTask, and messageHandler then starts the TimeCount
 * countdown or shows a dialog. Submitting validates the password and runs VerifyCodeTask, which
 * posts phone, code and encrypted password, then opens CreateCompanyActivity or returns the
 * credentials with result code 1002.
 */
package com.calnolor.jttxl.ui.password;

import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.VWeChatApplication;
import com.calnolor.jttxl.createcompany.presenter.AutoLoginPresenter;
import com.calnolor.jttxl.createcompany.presenter.IAutoLoginPresenter;
import com.calnolor.jttxl.createcompany.view.CreateCompanyActivity;
import com.calnolor.jttxl.netty.util.ACache;
import com.calnolor.jttxl.netty.util.LogFileUtil;
import com.calnolor.jttxl.network.view.INetworkView;
import com.calnolor.jttxl.ui.applicationSequare.EyouthTools;
import com.calnolor.jttxl.ui.im.work.LoadingDialog;
import com.calnolor.jttxl.util.DeviceUtil;
import com.calnolor.jttxl.util.HttpUtil;
import com.calnolor.jttxl.util.PwdCheckUtil;
import com.calnolor.jttxl.util.UIHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
* @Description: 验证码界面
 */
public class VerifyCodeActivity extends BaseLoginActivity implements TextWatcher,INetworkView{

	/**
	 * Whether the password field shows plain text; it starts false to match the masked default,
	 * and the eye button flips it.
	 */
	private boolean passwordVisible;
	/**
	 * Root of the SMS content provider, used both to register the observer with descendants and to
	 * query unread messages.
	 */
	private Uri smsUri = Uri.parse("content://sms/");
	/**
	 * Countdown length in seconds, parsed from a string resource in onCreate and multiplied by
	 * 1000 when TimeCount is built.
	 */
	private int countdownSeconds;
	private TextView getCodeView, titleView, rightButtonView, telTipView;
	private EditText getCodeEdit, phoneEdit, passwordEdit;
	private String phoneNum;
	private Button submitButton;
	private ImageView eyeImage;
	private SharedPreferences prefs;
	/**
	 * Flow selector from the Intent; "1" means registration, and any other value gets the reset
	 * layout and picks the request code in VerifyCodeTask.
	 */
	private String type;
	private TimeCount timeCount;
	private SmsObserver smsObserver;
	ACache cache;
	/**
	 * Progress dialog shared by showLoading, hideLoading and VerifyCodeTask; each VerifyCodeTask
	 * construction replaces it with a new instance.
	 */
	LoadingDialog loadingDialog9;
	private Context context;
	private IAutoLoginPresenter autoLoginPresenter;

	Handler handler = new Handler();
	/**
	 * Receives get-code outcomes: what 1 with obj "2" starts the countdown, what 2 shows obj as a
	 * message, and any other what shows a generic failure. Case 1 returns before the re-enable
	 * line; the other cases make the get-code view clickable again.
	 */
	public Handler messageHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String state = (String) msg.obj;
			switch (msg.what) {
			case 1:
				if ("2".equals(state)) {
					// Example: a resource value of 60 gives a 60000 ms timer that ticks every 1000
					// ms.
					timeCount = new TimeCount(countdownSeconds * 1000, 1000);
					timeCount.start();
				}
				return;
			case 2:
				String isActiviced = (String) msg.obj;
				showAlertDialog(isActiviced);
				break;
			default:
				showAlertDialog("获取验证码失败");
				break;
			}
			getCodeView.setEnabled(true);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_verifycode);
		cache = ACache.get(this);
		context = this;
		// The resource must hold a plain integer, or parseInt throws and onCreate fails.
		countdownSeconds = Integer.parseInt(getString(R.string.activiced_count));
		prefs = getSharedPreferences("first", Context.MODE_PRIVATE);
		// readIntent has to run before initViews, because initViews branches on type.
		readIntent();
		initViews();
		bindListeners();
		// The observer is built with messageHandler, so onChange callbacks are posted through that
		// handler; passing true registers for every URI under smsUri.
		smsObserver = new SmsObserver(this, messageHandler);
		this.getContentResolver().registerContentObserver(smsUri, true, smsObserver);
		if (!EyouthTools.getInstance().isNetworkConnected(this)) {
			showAlertDialog("连接异常，请检查网络！");
		} else {
			// The presenter is created only when a network is available at startup, so
			// autoLoginPresenter stays null otherwise.
			autoLoginPresenter = new AutoLoginPresenter(this,this);
		}
	}

	/**
	 * Launch helper; the extra keys must match the ones read in readIntent and initViews.
	 */
	public static final void start(Context context, String phoneNum, String type) {
		Intent intent = new Intent(context, VerifyCodeActivity.class);
		intent.putExtra("phone_num", phoneNum);
		intent.putExtra("type", type); // type为1 注册， 0 找回密码
		context.startActivity(intent);
	}

	@Override
	public void hideLoading() {
		loadingDialog9.dismiss();
	}

	@Override
	public void showLoading(String loading) {
		if (loadingDialog9 == null) {
			loadingDialog9 = new LoadingDialog(this, R.style.dialogNeed, "请稍候...");
		}
		loadingDialog9.show();
	}

	@Override
	public void showToast3(String msg) {
		showAlertDialog(msg);
	}

	private void bindListeners() {
		phoneEdit.addTextChangedListener(this);
		getCodeEdit.addTextChangedListener(this);
		passwordEdit.addTextChangedListener(this);
		rightButtonView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Reads the city list cached under "cities" as a JSON string array and passes it
				// to CreateCompanyActivity with the phone text and the application's temporary
				// text.
				String regionInfo = cache.getAsString("cities");
				List<String> city = JSON.parseArray(regionInfo, String.class);
				CreateCompanyActivity.start(VerifyCodeActivity.this, phoneEdit.getText().toString(), VWeChatApplication.getInstance().getTemporaryText(), (ArrayList<String>) city);
			}
		});
		findViewById(R.id.reset_pwd_eye_ll).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (passwordVisible) {
					eyeImage.setBackgroundResource(R.drawable.pwd_invisible_img);
					passwordVisible = false;
					passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
				} else {
					eyeImage.setBackgroundResource(R.drawable.pwd_visible_img);
					passwordVisible = true;
					passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				}
				// Moves the cursor back to the end of the text after the transformation method
				// changes.
				passwordEdit.setSelection(passwordEdit.getText().toString().length());
			}
		});
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (validatePassword()) {
					// Constructing the task runs its field initializers here on the UI thread,
					// capturing the code and the encrypted password before the background work
					// starts.
					new VerifyCodeTask(VerifyCodeActivity.this).execute(new String[0]);
				}
			}
		});
		findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				VerifyCodeActivity.this.finish();
			}
		});
		getCodeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!EyouthTools.getInstance().isNetworkConnected(VerifyCodeActivity.this)) {
					showAlertDialog("连接异常，请检查网络！");
				} else {
					// Stays disabled until messageHandler or the countdown turns it back on, so
					// repeated taps don't start extra requests.
					getCodeView.setEnabled(false);
					new GetCodeTask(VerifyCodeActivity.this,phoneEdit.getText().toString().trim(),messageHandler,"2").execute(new String[]{""});
				}
			}
		});
	}
	
	/**
	 * Checks the trimmed password in order: fewer than 8 characters fails first, then
	 * PwdCheckUtil.isLetterDigit must accept it. Each failure shows a long toast and returns
	 * false; for example, "abc12345" passes the length check with 8 characters and then goes to
	 * the letter-digit check.
	 */
	private boolean validatePassword() {
		String pass = passwordEdit.getText().toString().trim();
		if (pass.length() < 8) {
			Toast.makeText(VerifyCodeActivity.this, "密码不能小于8位", Toast.LENGTH_LONG).show();
			return false;
		} else if (!PwdCheckUtil.isLetterDigit(pass)) {
			Toast.makeText(VerifyCodeActivity.this, "密码必须包含数字和字母", Toast.LENGTH_LONG).show();
			return false;
		}
		return true;
	}

	private void readIntent() {
		Intent intent = getIntent();
		phoneNum = intent.getStringExtra("phone_num");
		type = intent.getStringExtra("type");

	}

	private void initViews() {
		getCodeView = (TextView) findViewById(R.id.getcode_tv);
		getCodeEdit = (EditText) findViewById(R.id.getcode_et);
		telTipView = (TextView) findViewById(R.id.tip_tel_tv);
		eyeImage = (ImageView) findViewById(R.id.reset_pwd_eye_iv);
		titleView = (TextView) findViewById(R.id.title);
		rightButtonView = (TextView) findViewById(R.id.txt_right_btn);
		submitButton = (Button) findViewById(R.id.submit_btn);
		passwordEdit = (EditText) findViewById(R.id.querypsw_et);
		phoneEdit = (EditText) findViewById(R.id.newpsw_et);
		phoneEdit.setText(getIntent().getStringExtra("phone_num"));
		telTipView.setText(getIntent().getStringExtra("phone_num"));

		// Any type other than "1" gets the reset layout (title, hidden right button, visible
		// get-code row, reset label on submit); registration instead locks the phone field.
		if (!"1".equals(type)) { // 用于找回密码使用
			titleView.setText("忘记密码");
			rightButtonView.setVisibility(View.GONE);
			findViewById(R.id.get_code_ll).setVisibility(View.VISIBLE);
			findViewById(R.id.get_code_line).setVisibility(View.VISIBLE);
			submitButton.setText("确认重置");
			findViewById(R.id.tip_content_ll).setVisibility(View.GONE);
			findViewById(R.id.divider_ll).setVisibility(View.VISIBLE);
		} else {
			phoneEdit.setEnabled(false);
		}
	}

	/**
	 * 提交密码修改
	 */
	class VerifyCodeTask extends AsyncTask {
		/**
		 * These initializers run when the task is constructed on the UI thread, so the views are
		 * read there rather than in doInBackground.
		 */
		String code = getCodeEdit.getText().toString();
		String password = EyouthTools.encryptPassword(passwordEdit.getText().toString().trim());
		
		public VerifyCodeTask(Context context) {
			loadingDialog9 = new LoadingDialog(VerifyCodeActivity.this, R.style.dialogNeed, "请稍候...");
			loadingDialog9.show();
		}
		
		@Override
		protected Object doInBackground(Object[] params) {
			return requestVerify((String[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			handleResponse((String) result);
		}

		/**
		 * Runs on the background thread. Type "1" uses request code 6033 and adds the device IMEI
		 * plus the application's temporary text as sessionId; type "0" uses 6036. Any other type
		 * keeps the initial 6033 without the extra fields.
		 */
		protected String requestVerify(String... paramss) {
			HashMap<String, String> paramsMap = new HashMap<String, String>();
			paramsMap.put("telNum", phoneEdit.getText().toString().trim());
			paramsMap.put("verifyCode", code);
			paramsMap.put("password", password);
			String statusCode = "6033";
			if (TextUtils.equals("1", type)) { // type为1 注册， 0 修改密码
				statusCode = "6033";
				paramsMap.put("imei", DeviceUtil.getImei(VerifyCodeActivity.this));
				paramsMap.put("sessionId", VWeChatApplication.getInstance().getTemporaryText());
			} else if (TextUtils.equals("0", type)) {
				statusCode = "6036";
			}
			String result = HttpUtil.getInstance().requestSafely(paramsMap, statusCode);
			return result;
		}

		/**
		 * Runs on the UI thread with the server reply. A null or empty reply shows the network
		 * toast. Response code 0000 either opens CreateCompanyActivity with the regionInfo list
		 * from response_body (registration) or returns phone and password with result 1002 and
		 * finishes. Any other code shows tipInfo from response_body.
		 */
		protected void handleResponse(String resultTemp) {
			try {
				if (!isNetworkAvailable(VerifyCodeActivity.this)) {
					return;
				}
				if ("".equals(resultTemp) || resultTemp == null) {
					UIHelper.showToast(VerifyCodeActivity.this, "连接异常，请检查网络！");
					return;
				}
				// Malformed JSON or a missing key lands in the catch below, which only prints the
				// stack trace.
				JSONObject jsonObj = new JSONObject(resultTemp);
				if (jsonObj.getString("response_code").equals("0000")) {
					if ("1".equals(type)) {
						com.alibaba.fastjson.JSONObject regionInfo = JSON.parseObject(jsonObj.getString("response_body"));
						List<String> city = JSON.parseArray(regionInfo.getString("regionInfo"), String.class);
						CreateCompanyActivity.start(context, phoneNum, passwordEdit.getText().toString().trim(), (ArrayList<String>) city);
					} else {
						Intent intent = new Intent();
						intent.putExtra("phone_num", phoneEdit.getText().toString().trim());
						intent.putExtra("phone_pwd", passwordEdit.getText().toString().trim());
						setResult(1002, intent);
						VerifyCodeActivity.this.finish();
					}
				} else {
					com.alibaba.fastjson.JSONObject tipInfo = JSON.parseObject(jsonObj.getString("response_body"));
					String resultContent = tipInfo.getString("tipInfo");
					UIHelper.showToast(VerifyCodeActivity.this, resultContent);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// The finally block covers every path, including the early returns; the dialog is
				// left alone once the activity is finishing.
				if (!VerifyCodeActivity.this.isFinishing()) {
					loadingDialog9.dismiss();
				}
			}
		}
	}

	// 从短信中读取验证码
	public void readVerifyCodeFromSms() {
		// Queries unread messages from one fixed sender address, newest first, and reads only the
		// first row.
		ContentResolver cr = this.getContentResolver();
		String[] projection = new String[] { "_id", "address", "body", "read" };
		String where = "address=? and read=?";
		String sort = "date desc";
		Cursor cur = null;
		try {
			cur = cr.query(smsUri, projection, where, new String[] { "106500000", "0" }, sort);
		} catch (Exception e) {
			LogFileUtil.getInstance().handleException(e);
		}
		if (cur != null && cur.moveToNext()) {
			String body = cur.getString(cur.getColumnIndex("body")); // 短信内容
			// Takes the first run of digits in the body and keeps it only when it has exactly 4
			// digits. For example, a body with 4821 before 30 yields 4821, while one whose first
			// digits are 123456 fills nothing.
			Pattern pattern = Pattern.compile("\\d+");
			Matcher matcher = pattern.matcher(body);
			if (matcher.find()) {
				String verifyCode = matcher.group();
				if (verifyCode.length() == 4) {
					getCodeEdit.setText(verifyCode);
				}
			}
		}
		// The cursor is closed whether or not a code was found; a failed query leaves it null and
		// skips this.
		if (cur != null) {
			cur.close();
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	/**
	* @Description: 获取验证码倒计时
	 */
	class TimeCount extends CountDownTimer {

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// Makes the get-code view clickable again and restores its label once the countdown
			// ends.
			getCodeView.setEnabled(true);
			getCodeView.setText("获取验证码");
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Shows whole seconds left through integer division; for example, 59400 ms remaining
			// displays 59s.
			getCodeView.setText("获取中(" + millisUntilFinished / 1000 + "s)");
			getCodeView.setEnabled(false);
		}
	}

	/**
	* @Description: 短信监听
	 */
	class SmsObserver extends ContentObserver {

		public SmsObserver(Context context, Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			// Each change under smsUri triggers a fresh read of the newest unread message from the
			// sender.
			readVerifyCodeFromSms();
		}
	}

	/**
	* @Description: 按返回键关闭当前界面
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the initial back key event finishes the activity and is consumed; repeats from a
		// held key fall through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// Unregisters the observer added in onCreate so the provider stops calling into the
		// destroyed activity.
		if (smsObserver != null) {
			this.getContentResolver().unregisterContentObserver(smsObserver);
		}
		super.onDestroy();
	}

	// 点击后关闭验证码界面
	static class FinishClickListener implements DialogInterface.OnClickListener {

		/**
		 * Has to be assigned before the listener is used, since onClick finishes this activity.
		 */
		VerifyCodeActivity activity;

		@Override
		public void onClick(DialogInterface dialog, int which) {
			activity.finish();
		}
	}

}
