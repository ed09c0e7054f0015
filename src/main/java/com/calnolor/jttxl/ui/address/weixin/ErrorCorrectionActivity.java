/*
 * Lets the user report wrong directory details for one member. onCreate loads the layout, looks up
 * the views, installs the click handlers and then reads the four required extras, closing the
 * screen when any of them is missing. The description built from those extras needs descView, so
 * findViews must run first. Submitting non-empty text sends the sender's id, the member's id and
 * the text through HttpUtil on an AsyncTask, and the response's result field decides between
 * success with closing or a failure message.
 */
package com.calnolor.jttxl.ui.address.weixin;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rennodor.utils.StringUtils;
import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.netty.util.ACache;
import com.calnolor.jttxl.ui.im.work.LoadingDialog;
import com.calnolor.jttxl.util.HttpUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通讯录纠错
 */
public class ErrorCorrectionActivity extends com.calnolor.jttxl.ui.BaseActivity {

	LinearLayout leftButton, rightButton;
	TextView titleView, descView;

	ACache cache;

	EditText contentEdit;

	Button submitButton;

	String department;
	String name;
	String telephone;
	String memberId;

	LoadingDialog loadingDialog;

	String userPhone = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.error_correction);

		cache = ACache.get(this);

		userPhone = LoginUtil.getMemberId(this );

		findViews();

		setListeners();

		readIntentData();
	}

	private void readIntentData() {
		Intent intent = getIntent();
		department = intent.getStringExtra("department");
		name = intent.getStringExtra("name");
		telephone = intent.getStringExtra("telephone");
		memberId = intent.getStringExtra("memberId");

		if (StringUtils.isEmpty(department) || StringUtils.isEmpty(name)
				|| StringUtils.isEmpty(telephone) || StringUtils.isEmpty(memberId)) {
			finish();
			return;
		}

		// Keeps the segment after the last slash, so 'A/B/C' becomes 'C'. With no slash,
		// lastIndexOf gives -1, so the whole string stays.
		department = department.substring(department.lastIndexOf("/") + 1, department.length());

		// Department and name go into the HTML unescaped, so any markup in them is rendered.
		Spanned desc = Html.fromHtml("\t\t今发现公司 " + "<u><font color='red'>" + department + "</font></u>" + " 员工 " + "<u><font color='red'>" + name + "</font></u> 通讯录信息不准确，内容如下：");
		descView.setText(desc);
	}

	private void findViews() {
		leftButton = (LinearLayout) findViewById(R.id.a_topbar_left_btn);
		rightButton = (LinearLayout) findViewById(R.id.a_topbar_right_btn);
		rightButton.setVisibility(View.INVISIBLE);
		titleView = (TextView) findViewById(R.id.a_topbar_title_text);
		titleView.setText("我要纠错");
		titleView.getPaint().setFakeBoldText(true);

		descView = (TextView) findViewById(R.id.tv_des_basic);
		contentEdit = (EditText) findViewById(R.id.et_more_content);

		submitButton = (Button) findViewById(R.id.btn_submit);
	}

	private void setListeners() {
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		submitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (StringUtils.isEmpty(contentEdit.getText() + "")) {
					showToast("请输入纠错内容");
				} else {
					submitCorrection();
				}
			}
		});
	}

	/**
	 * 提交纠错信息到后台
	 */
	private void submitCorrection() {
		// Each submit makes a new LoadingDialog, which replaces the field that handleResponse
		// reads.
		loadingDialog = new LoadingDialog(this, R.style.dialogNeed, "请稍候...");
		loadingDialog.show();
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				return requestInBackground(params);
			}

			@Override
			protected void onPostExecute(String result) {
				handleResponse(result);
			}

			protected String requestInBackground(Void... params) {
				HashMap<String, String> map = new HashMap<String, String>();
				// Appending an empty string turns a null value into the text 'null' instead of a
				// null map entry.
				map.put("sendTelNum", userPhone + "");
				map.put("updateTelNum", memberId + "");
				map.put("sendContent", contentEdit.getText() + "");

				String result = HttpUtil.getInstance().requestPlain(map, "6013");
				return result;
			}

			protected void handleResponse(String result) {
				// A screen destroyed meanwhile has already lost the dialog's window.
				if (!ErrorCorrectionActivity.this.isDestroyed()) {
					loadingDialog.dismiss();
				}
				try {
					// The result is examined only when detect returns true; otherwise only the
					// dialog is dismissed.
					if(detect(ErrorCorrectionActivity.this)){
						if (result == null || "".equals(result)) {
							showToast("连接异常，请检查网络！");
						} else {
							JSONObject jo = new JSONObject(result);
							// getString throws JSONException when the key is missing, and the
							// catch below reports that as a failed submit. Example:
							// {"result":"200"} shows success and closes the screen, while
							// {"result":"500"} shows failure.
							String code = jo.getString("result");

							if (code.equals("200")) {
								showToast("提交成功！");
								ErrorCorrectionActivity.this.finish();
							} else {
								showToast("提交失败！");
							}
						}
					}
				} catch (JSONException e) {
					showToast("提交失败！");
				}
			}
		}.execute();
	}
}
