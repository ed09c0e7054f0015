/*
 * Lets the user apply for one of two VoIP services, chosen by the "voipfuns" extra, after ticking
 * an agreement checkbox. onCreate runs initViews first, which reads the extras into fields and may
 * switch straight to an error panel. bindListeners then wires the back area, the checkbox gate and
 * the agreement link, and adds the submit action only when there is no error code. Submitting
 * posts in the background, and the reply picks one of the show* panels. Each panel hides the
 * agreement row and rebinds the single button, either to close or, on success, to return
 * RESULT_OK.
 */
package com.calnolor.jttxl.ui.im.workplatform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calnolor.jttxl.R;
import com.calnolor.jttxl.ui.im.work.LoadingDialog;
import com.calnolor.jttxl.util.HttpUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CommitRegActivity extends Activity {
	LinearLayout backLayout, bottomLayout, regCheckLayout;
	TextView okButton, firstMsgText, secondMsgText, agreementText;
	ImageView msgImage, msgImage2;
	CheckBox agreeCheckBox;
	LoadingDialog loadingDialog;
	Context context = this;
	/**
	 * Error code from the "msgerror" extra, set to "" when absent so later equals checks never see
	 * null. An empty value means the normal apply flow, while "notqiye" and "wrongnum" open an
	 * explanation panel straight away.
	 */
	private String errorMsg = "";
	/**
	 * Service selector from the "voipfuns" extra, also set to "" when absent. Only "vwtIpMeeting"
	 * and "vwtIpCall" change the title, images and messages; any other value keeps the layout
	 * defaults.
	 */
	private String voipFunction = "";
	private String serviceName = "";

	/** Called when the activity is first created. */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.commit_reg_voip);
		initViews();
		bindListeners();
	}

	private void initViews() {
		errorMsg = getIntent().getStringExtra("msgerror");
		if(errorMsg == null){
			errorMsg = "";
		}
		voipFunction = getIntent().getStringExtra("voipfuns");
		if(voipFunction == null){
			voipFunction = "";
		}
		if(voipFunction.equals("vwtIpMeeting")){
			serviceName = "电话会议";
			((TextView)findViewById(R.id.toptxt)).setText("申请电话会议");
		}else if(voipFunction.equals("vwtIpCall")){
			serviceName = "IP商务电话";
			((TextView)findViewById(R.id.toptxt)).setText("申请IP商务电话");
		}
		backLayout = (LinearLayout) findViewById(R.id.llback);
		bottomLayout = (LinearLayout) findViewById(R.id.laybtm1);
		regCheckLayout = (LinearLayout) findViewById(R.id.layregcheck);
		okButton = (TextView)findViewById(R.id.pok);
		agreeCheckBox = ((CheckBox)findViewById(R.id.checkBox1));
		agreeCheckBox.setButtonDrawable(R.drawable.form_checkbox_2);
		agreementText = ((TextView)findViewById(R.id.checkBox1Txt));
		// The submit button starts disabled and grey, and only the agreement checkbox listener
		// enables it.
		okButton.setClickable(false);
		okButton.setBackgroundColor(Color.parseColor("#e6e6e6"));
		okButton.setTextColor(Color.parseColor("#000000"));
		firstMsgText = (TextView) findViewById(R.id.txtmsg1);
		secondMsgText = (TextView) findViewById(R.id.txtmsg2);
		msgImage = (ImageView) findViewById(R.id.imgmsg);
		msgImage2 = (ImageView) findViewById(R.id.imgmsg2);
		if(voipFunction.equals("vwtIpMeeting")){
			msgImage.setBackgroundResource(R.drawable.unregistered_meet_pic);
		}else if(voipFunction.equals("vwtIpCall")){
			msgImage.setBackgroundResource(R.drawable.unregistered_ip_pic);
		}
		// Starts in the apply state, showing only the service image, the agreement row and the
		// apply button. The show* panels later hide the agreement row and reveal the two message
		// texts.
		msgImage2.setVisibility(View.GONE);
		firstMsgText.setVisibility(View.GONE);
		secondMsgText.setVisibility(View.GONE);
		okButton.setText("立即申请");
		regCheckLayout.setVisibility(View.VISIBLE);
		// These panels run inside initViews and install their own close listener on the button.
		// Because errorMsg is then non-empty, bindListeners skips the submit listener and that
		// close listener stays.
		if(errorMsg.equals("notqiye")){
			showNotEnterpriseUser();
		}else if(errorMsg.equals("wrongnum")){
			showUnsupportedCarrier();
		}
	}

	private void bindListeners() {
		backLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				CommitRegActivity.this.finish();
			}
		});
        
		// Ticking enables and recolours the submit button, and unticking restores the disabled
		// grey look set in initViews.
		agreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					agreeCheckBox.setButtonDrawable(R.drawable.form_checkbox_1);
					okButton.setClickable(true);
					okButton.setBackgroundColor(Color.parseColor("#4271e2"));
					okButton.setTextColor(Color.parseColor("#ffffff"));
				}else{
					agreeCheckBox.setButtonDrawable(R.drawable.form_checkbox_2);
					okButton.setClickable(false);
					okButton.setBackgroundColor(Color.parseColor("#e6e6e6"));
					okButton.setTextColor(Color.parseColor("#000000"));
				}
			}
		});
		
		agreementText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CommitRegActivity.this, VoipProtocolActivity.class);
				startActivity(intent);
			}
		});
        
		if(errorMsg.equals("")){
			okButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					submitRegistration();
				}
			});
			// setOnClickListener makes a View clickable, so clickable is reset here. Otherwise the
			// button could submit before the agreement is ticked.
			okButton.setClickable(false);
		}
	}
	/**
	 * Shows a loading dialog, then posts the request off the main thread. onPostExecute runs
	 * handleResponse back on the UI thread, which closes the dialog and swaps in a result panel.
	 */
	private void submitRegistration() {
		loadingDialog = new LoadingDialog(this, R.style.dialogNeed,
				"正在申请，请稍候");
		loadingDialog.show();
		new AsyncTask() {
			@Override
			protected Object doInBackground(Object[] params) {
				return requestRegistration((Void[]) params);
			}

			@Override
			protected void onPostExecute(Object result) {
				handleResponse((String) result);
			}

			protected String requestRegistration(Void... unused) {
				HashMap params = new HashMap<>();
				// Posts an empty parameter map with the code "2302". The returned string is parsed
				// as JSON below, and a null or empty string counts as a connection failure.
				return HttpUtil.getInstance().postSafely(params, "2302");
			}

			protected void handleResponse(String json) {
				// Closed before parsing, so every outcome below, including the exception toast,
				// starts with the dialog gone.
				loadingDialog.dismiss();
				try {
					if(json != null && !"".equals(json)) {
						JSONObject jsonObject = new JSONObject(json);
						// "0000" shows success, "-1008" or "-1007" show the server's response_body
						// text, and any other code shows the generic failure panel. A body without
						// response_code makes getString throw JSONException, which ends in the
						// failure toast.
						if (jsonObject.getString("response_code").equals("0000")) {
							showRegisteredSuccess();
						} else if(jsonObject.getString("response_code").equals("-1008") || jsonObject.getString("response_code").equals("-1007")){
							showErrorResponse(jsonObject.getString("response_body"));
						} else{
							showRegisterFailure();
						}
					} else {
						Toast.makeText(context, "连接异常，请检查网络！", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					Toast.makeText(context, "提交失败！", Toast.LENGTH_SHORT).show();
				}
			}
		}.execute(new Void[0]);
	}

	/**
	 * Swaps in the registered image and texts for the selected service. The button is rebound to
	 * set RESULT_OK with an intent naming WorkGridActivity and then finish.
	 */
	private void showRegisteredSuccess(){
		if(voipFunction.equals("vwtIpMeeting")){
			msgImage.setBackgroundResource(R.drawable.registered_meet_pic);
			firstMsgText.setText("恭喜您！已成功申请电话会议服务");
			secondMsgText.setText("快点击体验");
		}else if(voipFunction.equals("vwtIpCall")){
			msgImage.setBackgroundResource(R.drawable.registered_ip_pic);
			firstMsgText.setText("恭喜您！已成功申请商务电话服务");
			secondMsgText.setText("快点击体验");
		}
		msgImage2.setVisibility(View.GONE);
		msgImage2.setBackgroundResource(R.drawable.hand_pic);
		firstMsgText.setVisibility(View.VISIBLE);
		secondMsgText.setVisibility(View.VISIBLE);
		regCheckLayout.setVisibility(View.GONE);
		okButton.setClickable(true);
		okButton.setBackgroundColor(Color.parseColor("#4271e2"));
		okButton.setTextColor(Color.parseColor("#ffffff"));
		okButton.setText("立即体验");
		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CommitRegActivity.this, WorkGridActivity.class);
				CommitRegActivity.this.setResult(RESULT_OK,intent);
				CommitRegActivity.this.finish();
			}
		});
	}
	
	/**
	 * Failure panel for unrecognised response codes, with a button that only finishes the
	 * activity.
	 */
	private void showRegisterFailure(){
		if(voipFunction.equals("vwtIpMeeting")){
			msgImage.setBackgroundResource(R.drawable.meet_failure_pic);
		}else if(voipFunction.equals("vwtIpCall")){
			msgImage.setBackgroundResource(R.drawable.top_up_pic);
		}
		msgImage2.setVisibility(View.GONE);
		firstMsgText.setVisibility(View.VISIBLE);
		secondMsgText.setVisibility(View.VISIBLE);
		firstMsgText.setText("注册失败，请稍后再试");
		secondMsgText.setText("");
		regCheckLayout.setVisibility(View.GONE);
		okButton.setClickable(true);
		okButton.setBackgroundColor(Color.parseColor("#4271e2"));
		okButton.setTextColor(Color.parseColor("#ffffff"));
		okButton.setText("关闭");
		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CommitRegActivity.this.finish();
			}
		});
	}
	/**
	 * Splits the server message on "#": the first part goes to the first line and the second part
	 * to the second line, so "A#B" shows A and B. With no "#", index 1 throws and the catch puts
	 * the whole message on the second line as well, so "A" shows A twice. A null msg falls back to
	 * both built-in texts.
	 */
	private void showErrorResponse(String msg){
		if(voipFunction.equals("vwtIpMeeting")){
			msgImage.setBackgroundResource(R.drawable.meet_failure_pic);
		}else if(voipFunction.equals("vwtIpCall")){
			msgImage.setBackgroundResource(R.drawable.top_up_pic);
		}
		msgImage2.setVisibility(View.GONE);
		firstMsgText.setVisibility(View.VISIBLE);
		secondMsgText.setVisibility(View.VISIBLE);
		if(msg != null && msg.split("#")[0] != null){
			firstMsgText.setText(msg.split("#")[0]);
		}else{
			firstMsgText.setText("对不起，每月体验名额已被抢光了");
		}
		try{
			if(msg != null &&  msg.split("#")[1] != null){
				secondMsgText.setText(msg.split("#")[1]);
			}else{
				secondMsgText.setText("(每个月1号开抢)");
			}
		}catch(Exception ex){
			secondMsgText.setText(msg);
		}
		secondMsgText.setTextSize(16);
		secondMsgText.setTextColor(Color.parseColor("#1a458c"));
		regCheckLayout.setVisibility(View.GONE);
		okButton.setClickable(true);
		okButton.setBackgroundColor(Color.parseColor("#4271e2"));
		okButton.setTextColor(Color.parseColor("#ffffff"));
		okButton.setText("关闭");
		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CommitRegActivity.this.finish();
			}
		});
	}
	/**
	 * Shown when initViews receives "notqiye". The first line embeds the app_name string resource.
	 */
	private void showNotEnterpriseUser(){
		if(voipFunction.equals("vwtIpMeeting")){
			msgImage.setBackgroundResource(R.drawable.meet_failure_pic);
		}else if(voipFunction.equals("vwtIpCall")){
			msgImage.setBackgroundResource(R.drawable.top_up_pic);
		}
		msgImage2.setVisibility(View.GONE);
		firstMsgText.setVisibility(View.VISIBLE);
		secondMsgText.setVisibility(View.VISIBLE);
		firstMsgText.setText("您还不是"+ getResources().getString(R.string.app_name) +"企业用户，");
		secondMsgText.setText("请先加入企业哦！");
		regCheckLayout.setVisibility(View.GONE);
		okButton.setClickable(true);
		okButton.setBackgroundColor(Color.parseColor("#4271e2"));
		okButton.setTextColor(Color.parseColor("#ffffff"));
		okButton.setText("关闭");
		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CommitRegActivity.this.finish();
			}
		});
	}
	/**
	 * Shown when initViews receives "wrongnum". The first line names the selected service and the
	 * second states the regional limit.
	 */
	private void showUnsupportedCarrier(){
		if(voipFunction.equals("vwtIpMeeting")){
			msgImage.setBackgroundResource(R.drawable.meet_failure_pic);
		}else if(voipFunction.equals("vwtIpCall")){
			msgImage.setBackgroundResource(R.drawable.top_up_pic);
		}
		msgImage2.setVisibility(View.GONE);
		firstMsgText.setVisibility(View.VISIBLE);
		secondMsgText.setVisibility(View.VISIBLE);
		if(voipFunction.equals("vwtIpMeeting")){
			firstMsgText.setText("对不起，电话会议服务");
		}else if(voipFunction.equals("vwtIpCall")){
			firstMsgText.setText("对不起，商务电话服务");
		}
		secondMsgText.setText("仅支持安徽移动用户");
		regCheckLayout.setVisibility(View.GONE);
		okButton.setClickable(true);
		okButton.setBackgroundColor(Color.parseColor("#4271e2"));
		okButton.setTextColor(Color.parseColor("#ffffff"));
		okButton.setText("关闭");
		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CommitRegActivity.this.finish();
			}
		});
	}
}
