/*
 * Shows a group's QR code screen with a title, a group name and an image view handed to
 * GroupQRCodeTask. The activity is also the task's INetworkView, so the task can show or hide the
 * loading dialog and report a message. Reporting a message through showToast3 also closes the
 * screen. The back key and the top-bar left button both leave the screen.
 */
package com.calnolor.jttxl.ui.im;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.rennodor.utils.StringUtils;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.network.view.INetworkView;
import com.calnolor.jttxl.qrcode.task.GroupQRCodeTask;
import com.calnolor.jttxl.ui.BaseActivity;
import com.calnolor.jttxl.ui.address.weixin.service.WeixinService;

import java.util.List;

/**
 * 二维码
 */
public class TwoDimensionalBarCodeActivity extends BaseActivity implements View.OnClickListener, INetworkView{
	private GroupQRCodeTask qrCodeTask;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.two_dimensional_bar_code);
		
		initViews();
	}

	private void initViews(){
		((TextView)findViewById(R.id.a_topbar_title_text)).setText(R.string.group_qrcode);
		findViewById(R.id.a_topbar_left_btn).setOnClickListener(this);
		findViewById(R.id.ll_upadte_tv).setVisibility(View.GONE);
		// With no groupName extra, a name is built from the "members" user-id list, which must
		// then be present in the intent.
		String groupName = getIntent().getStringExtra("groupName");
		if(StringUtils.isEmpty(groupName)){
			List<String> memberlist = getIntent().getStringArrayListExtra("members");
			String[] userIds = new String[memberlist.size()];
			memberlist.toArray(userIds);
			groupName=new WeixinService().getMemberNamesLimited(userIds);
		}
		((TextView)findViewById(R.id.groupNameTextView)).setText(groupName);
		ImageView twoDimImageView = (ImageView)findViewById(R.id.twoDimImageView);
		// The activity is passed twice, once as context and once as the network view receiving
		// loading and message callbacks.
		qrCodeTask = new GroupQRCodeTask(getIntent().getStringExtra("taskId"),twoDimImageView,this,this);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			setResult(RESULT_CANCELED,new Intent());
			finish();
			overridePendingTransition(R.anim.push_in, R.anim.push_out);
			return true;
		}
		return false;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only the reference is dropped here; nothing else on the task is called.
		if(qrCodeTask !=null){
			qrCodeTask=null;
		}
	}

	@Override
	public void showLoading(String message) {
		// The message text is ignored; only the shared loading dialog is shown.
		showLoadingDialog();
	}

	@Override
	public void hideLoading() {
		dismissLoadingDialog();
	}

	@Override
	public void showToast3(final String message) {
		// Posting to the UI thread lets the task call this from a background thread. The message
		// is shown, then the screen closes.
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				showToast(message);
				finish();
			}
		});
		
	}

	@Override
	public void onClick(View v) {
	    // Only the top-bar left button is registered with this listener, so any click means going
	    // back.
	    onBackPressed();
	}

}
