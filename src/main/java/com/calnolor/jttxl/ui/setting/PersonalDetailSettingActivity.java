/*
 * Edits one field of the logged-in member's profile and sends it to the server. The field label
 * arrives in the "type" extra and the current value in "value"; the OK handler validates the text,
 * then picks syncBasicInfo or syncReserveInfo by matching the label. Each sync builds the full set
 * of fields for its group from the member record loaded in onCreate, overwrites the edited one,
 * and posts it in the background. A response_code of "0000" saves the record locally, broadcasts
 * "update_view" and closes the screen half a second later through the handler; other replies only
 * show a toast.
 */
package com.calnolor.jttxl.ui.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.rennodor.utils.StringUtils;
import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.TitleBar;
import com.calnolor.jttxl.ui.address.weixin.model.WeixinInfo;
import com.calnolor.jttxl.ui.address.weixin.service.WeixinService;
import com.calnolor.jttxl.ui.im.work.LoadingDialog;
import com.calnolor.jttxl.util.HttpUtil;
import com.calnolor.jttxl.util.UIHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PersonalDetailSettingActivity extends Activity {

	/**
	 * Label of the field being edited. It selects the sync method in the OK handler and the key to
	 * overwrite inside that method, so a label must match exactly in both places.
	 */
	private String itemType;
	private String itemValue;
	/**
	 * Loaded once in onCreate and changed by the background tasks before the reply arrives; it is
	 * saved locally only after a success response.
	 */
	private WeixinInfo weixinInfo;
	/**
	 * Built during construction, with the activity itself passed as the context.
	 */
	private WeixinService weixinService = new WeixinService(this);
	private Toast toast;
	private LoadingDialog loadingDialog;

	/**
	 * Only set in update_view, where it is sent as the broadcast's "update" extra.
	 */
	private boolean updated;
	/**
	 * Comes from the "isNumber" extra; it only switches the keyboard to digits and is not checked
	 * when OK is pressed.
	 */
	private boolean numberOnly;
	private boolean phoneNumOnly;    //判断电话号码格式

	private TextView nameTextView;
	private EditText contentEditText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TitleBar bar = new TitleBar();
		bar.init(this);
		setContentView(R.layout.personal_detail_setting);

		Intent intent = getIntent();
		itemType = intent.getStringExtra("type");
		itemValue = intent.getStringExtra("value");

		numberOnly = intent.getBooleanExtra("isNumber", false);
		phoneNumOnly = intent.getBooleanExtra("isPhoneNum", false);

		weixinInfo = weixinService.getMemberDetailWithPart(LoginUtil.getLoginId(), this);

		initViews();
	}

	private void initViews() {
		nameTextView = (TextView) findViewById(R.id.set_name);
		if (!StringUtils.isEmpty(itemType))
			nameTextView.setText(itemType);
		contentEditText = (EditText) findViewById(R.id.set_content);
		contentEditText.setText(itemValue);
		if (numberOnly) {
			contentEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
		}

		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Hides the soft keyboard using the window's token, then closes the screen without
				// sending anything.
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if(imm != null){
					imm.hideSoftInputFromWindow(PersonalDetailSettingActivity.this.getWindow().getDecorView().getWindowToken(), 0);
				}
				finish();
			}
		});
		findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Leading and trailing spaces are dropped. An empty result is passed through
				// StringUtils.defaultIfEmpty, and that value is what gets sent.
				String newContent = contentEditText.getText().toString().trim();
				if (StringUtils.isEmpty(newContent)) {
					newContent = StringUtils.defaultIfEmpty(newContent);
				}
				// 检查输入的其他手机号是否有效
				if (phoneNumOnly && newContent != null
						&& !newContent.equals("") && !UIHelper.isValidPhoneNumber(newContent)) {
					// The phone check applies only to non-empty input, so an empty value can still
					// be submitted. On invalid input the click returns without syncing.
					Toast.makeText(PersonalDetailSettingActivity.this,
							"请输入正确的其他手机号码", Toast.LENGTH_SHORT).show();
					return;
				}
				// Labels other than the eleven listed make the click do nothing.
				if (itemType.equals("姓名") || itemType.equals("手机短号")
						|| itemType.equals("固话长号")|| itemType.equals("固话短号")|| itemType.equals("邮箱")|| itemType.equals("其他手机号")) {
					syncBasicInfo(newContent);

				} else if (itemType.equals("QQ")) {
					syncReserveInfo(newContent);

				} else if (itemType.equals("学校")) {
					syncReserveInfo(newContent);

				} else if (itemType.equals("籍贯")) {
					syncReserveInfo(newContent);

				} else if (itemType.equals("专业")) {
					syncReserveInfo(newContent);

				} else if (itemType.equals("个性签名")) {
					syncReserveInfo(newContent);
				}
			}
		});

	}

	/**
	 * Message 1 is posted 500 ms after a successful sync and closes the screen.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				finish();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * 同步到服务器，并保存更新好的基本信息并返回前一页面
	 * 
	 * @param newContent 新的输入内容
	 */
	private void syncBasicInfo(final String newContent) {
		// If the dialog fails to show, the error is printed and the sync continues without it.
		loadingDialog = new LoadingDialog(this, R.style.dialogNeed, "正在同步到服务器...");
		
		try {
			loadingDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
		new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {
				Map<String, String> map = new HashMap<String, String>();
				// Blank stored fields are first run through defaultIfEmpty, so the normalised
				// value lands both in the record and in the request built from it.
				if (StringUtils.isEmpty(weixinInfo.getShortNum())) {
					// 手机短号为空时赋空值的空字符串
					weixinInfo.setShortNum(StringUtils.defaultIfEmpty(weixinInfo
							.getShortNum()));
				}
				if (StringUtils.isEmpty(weixinInfo.getMemberName())) {
					weixinInfo.setMemberName(StringUtils.defaultIfEmpty(weixinInfo
							.getMemberName()));
				}
				if (StringUtils.isEmpty(weixinInfo.getReserveField1())) {
					weixinInfo.setReserveField1(StringUtils.defaultIfEmpty(weixinInfo
							.getReserveField1()));
				}
				if (StringUtils.isEmpty(weixinInfo.getReserveField2())) {
					weixinInfo.setReserveField2(StringUtils.defaultIfEmpty(weixinInfo
							.getReserveField2()));
				}
				if (StringUtils.isEmpty(weixinInfo.getEmail())) {
					weixinInfo.setEmail(StringUtils.defaultIfEmpty(weixinInfo
							.getEmail()));
				}
				if (StringUtils.isEmpty(weixinInfo.getOtherNum())) {
					weixinInfo.setOtherNum(StringUtils.defaultIfEmpty(weixinInfo
							.getOtherNum()));
				}
				// Every basic field goes out on each request, not just the edited one; untouched
				// fields carry their stored values, and telNum is resent unchanged.
				map.put("memId", weixinInfo.getId());
				map.put("telNum", weixinInfo.getTelNum());// 不能修改
				map.put("memberName", weixinInfo.getMemberName());
				map.put("shortNum", weixinInfo.getShortNum());
				map.put("reserveField1", weixinInfo.getReserveField1());// 固定长号
				map.put("reserveField2", weixinInfo.getReserveField2());// 固定短号
				map.put("email", weixinInfo.getEmail());
				map.put("otherTel", weixinInfo.getOtherNum());
				map.put("employee_id", weixinInfo.getJobNum());
				map.put("headship_name", weixinInfo.getDuty());
				map.put("department_id", weixinInfo.getOrgNum());
				map.put("department_name", weixinInfo.getPartName());
				map.put("company_id", weixinInfo.getCorpId());
				switch (itemType) {
				case "姓名":
					map.put("memberName", newContent);
					weixinInfo.setMemberName(newContent);
					break;
				case "手机短号":
					map.put("shortNum", newContent);
					weixinInfo.setShortNum(newContent);
					break;
				case "固话长号":
					map.put("reserveField1", newContent);// 固定长号
					weixinInfo.setReserveField1(newContent);
					break;

				case "固话短号":
					map.put("reserveField2", newContent);// 固定短号
					weixinInfo.setReserveField2(newContent);
					break;

				case "邮箱":
					map.put("email", newContent);
					weixinInfo.setEmail(newContent);
					break;

				case "其他手机号":
					map.put("otherTel", newContent);
					weixinInfo.setOtherNum(newContent);
					break;
				}
				
				// Service code 10011 selects the basic-info update; a null or empty reply is
				// treated as a network failure in onPostExecute.
				return HttpUtil.getInstance().postSafely(map, "10011");
			}

			protected void onPostExecute(String results) {
				// Runs on the UI thread and dismisses the dialog first, whatever the outcome.
				loadingDialog.dismiss();
				if ( results != null && !"".equals(results)) {
					try {
						JSONObject result = new JSONObject(results);
						String resCode = result.getString("response_code");
						// Only 0000 counts as success; any other code shows the rejection toast. A
						// reply that is not valid JSON or lacks response_code is only printed,
						// with no toast.
						if (resCode.equals("0000")) {
							showToast("同步成功");
							// 更新并保存基本信息
							weixinService.updateMemberFields(
									weixinInfo.getId(), weixinInfo);
							update_view();
							// The local save and the broadcast both happen before this delayed
							// close.
							handler.sendEmptyMessageDelayed(1, 500);
						} else {
							showToast("审核未通过，请重新修改信息！");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					showToast("连接异常，请检查网络！");
				}
			};

		}.execute();
	}

	/**
	 * 同步到服务器，并保存更新好的保留信息并返回前一页面
	 * 
	 * @param newContent 新的输入内容
	 */
	private void syncReserveInfo(final String newContent) {
		// Same flow as syncBasicInfo, but for the profile's reserve fields and with service code
		// 10012.
		loadingDialog = new LoadingDialog(this, R.style.dialogNeed, "正在保存...");
		try {
			loadingDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
		new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {
				Map<String, String> map = new HashMap<String, String>();
				if (StringUtils.isEmpty(weixinInfo.getReserveField3())) {
					weixinInfo.setReserveField3(StringUtils.defaultIfEmpty(weixinInfo
							.getReserveField3()));
				}
				if (StringUtils.isEmpty(weixinInfo.getReserveField4())) {
					weixinInfo.setReserveField4(StringUtils.defaultIfEmpty(weixinInfo
							.getReserveField4()));
				}
				if (StringUtils.isEmpty(weixinInfo.getReserveField5())) {
					weixinInfo.setReserveField5(StringUtils.defaultIfEmpty(weixinInfo
							.getReserveField5()));
				}
				if (StringUtils.isEmpty(weixinInfo.getReserveField6())) {
					weixinInfo.setReserveField6(StringUtils.defaultIfEmpty(weixinInfo
							.getReserveField6()));
				}
				// 设置签名信息
				if(StringUtils.isEmpty(weixinInfo.getReserveField10())){
					weixinInfo.setReserveField10(StringUtils.defaultIfEmpty(weixinInfo
							.getReserveField10()));
				}
				// All five reserve fields go out on every request; the switch below then replaces
				// the edited one, for example 学校 sets reserveField6.
				map.put("memId", weixinInfo.getId());
				map.put("reserveField5", weixinInfo.getReserveField5());// QQ
				map.put("reserveField6", weixinInfo.getReserveField6());// 学校
				map.put("reserveField3", weixinInfo.getReserveField3());// 籍贯
				map.put("reserveField4", weixinInfo.getReserveField4());// 专业
				// 设置签名信息
				map.put("reserveField10", weixinInfo.getReserveField10());

				switch (itemType) {
				case "QQ":
					map.put("reserveField5", newContent);// QQ
					weixinInfo.setReserveField5(newContent);
					break;
				case "学校":
					map.put("reserveField6", newContent);// 学校
					weixinInfo.setReserveField6(newContent);
					break;
				case "籍贯":
					map.put("reserveField3", newContent);// 籍贯
					weixinInfo.setReserveField3(newContent);
					break;
				case "专业":
					map.put("reserveField4", newContent);// 专业
					weixinInfo.setReserveField4(newContent);
					break;
				case "个性签名":
					// 设置签名信息
					map.put("reserveField10", newContent);
					weixinInfo.setReserveField10(newContent);
					break;
				}

				return HttpUtil.getInstance().postSafely(map, "10012");
			}

			protected void onPostExecute(String results) {
				loadingDialog.dismiss();
				if ( results != null
						&& !"".equals(results)) {
					try {
						JSONObject result = new JSONObject(results);
						String resCode = result.getString("response_code");
						if (resCode.equals("0000")) {
							showToast("同步成功");
							// 更新并保存保留信息
							weixinService.updateMemberFields(
									weixinInfo.getId(), weixinInfo);
							update_view();
							handler.sendEmptyMessageDelayed(1, 500);
						} else {
							showToast("审核未通过，请重新修改信息！");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					showToast("连接异常，请检查网络！");
				}
			};
		}.execute();
	}

	private void update_view() {
		// Receivers of the "update_view" action get this flag in the "update" extra; it is always
		// true here.
		updated = true;
		Intent intent = new Intent("update_view");
		intent.putExtra("update", updated);
		sendBroadcast(intent);
	}

	private void showToast(CharSequence content) {
		// Skipped once the window is gone or the activity is finishing, since a server reply can
		// arrive after the user has left.
		if (getWindow() == null || isFinishing()) {
			return;
		}
		// One Toast is reused, so a new message replaces the text of the one already shown instead
		// of queueing a second.
		if (toast == null) {
			toast = Toast.makeText(this, content, Toast.LENGTH_SHORT);
		} else {
			toast.setText(content);
		}
		toast.show();
	}

}
