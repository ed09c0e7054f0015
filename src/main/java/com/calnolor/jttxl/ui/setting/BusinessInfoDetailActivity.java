/*
 * Shows one BusinessInfo passed as the serializable "businessInfo" extra, the key
 * BusinessInfoActivity uses. Title, content and time go to text views. The reserve2 field is
 * treated as an image URL: it is loaded over a placeholder, or the image view is hidden when it
 * fails the emptiness check. A V2 broadcast with type 13 is sent on every resume and on back.
 */
package com.calnolor.jttxl.ui.setting;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rennodor.utils.StringUtils;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.entity.BusinessInfo;
import com.calnolor.jttxl.ui.BaseActivity;
import com.calnolor.jttxl.util.URLConnect;
import com.calnolor.jttxl.util.image.ImageLoaderUtil;

public class BusinessInfoDetailActivity extends BaseActivity implements View.OnClickListener {
	public TextView titleTextView;
	public TextView contentTextView;
	public TextView timeTextView;
	public ImageView imageView;
	public String time;
	public String title;
	public String content;
	public String imageUrl;
	private LinearLayout leftButton;
	LinearLayout rightButtonLayout;
	public TextView titleText;
	int screenWidth = 480;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.businessinfo_image_detail);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		
		// readIntent must run before fillData. Without the extra, the fields stay null and the
		// text views receive null.
		readIntent();
		initViews();
		bindEvents();
		fillData();
		
	}
	Bitmap bitmap = null;
	private void readIntent() {
		Intent intent = getIntent();
		if(intent!= null){
			BusinessInfo businessInfo = (BusinessInfo) intent.getSerializableExtra("businessInfo");
			if(businessInfo!= null){
				content = businessInfo.getContent();
				// The image address comes from the reserve2 field, not a dedicated image property.
				imageUrl = businessInfo.getReserve2();
				time = businessInfo.getTime();
				title = businessInfo.getTitle();
			}
		}
	}
	private void bindEvents() {
		leftButton.setOnClickListener(this);;
	}
	private void initViews() {
		leftButton = (LinearLayout) findViewById(R.id.a_topbar_left_btn);
		rightButtonLayout = (LinearLayout) findViewById(R.id.a_topbar_right_btn);
		rightButtonLayout.setVisibility(View.INVISIBLE);
		titleText = (TextView) findViewById(R.id.a_topbar_title_text);
		titleText.setText("业务信息详情");
		titleTextView = (TextView) findViewById(R.id.titleTextView);
		contentTextView =(TextView) findViewById(R.id.contentTextView);
		timeTextView = (TextView) findViewById(R.id.timeTextView);
		imageView =(ImageView) findViewById(R.id.imageImageView);
	}
	private void fillData() {
		titleTextView.setText(title);
		contentTextView.setText(content);
		timeTextView.setText(time);
		// A URL that passes the check gets the landscape placeholder first, then the resolved URL
		// is loaded into the same view. Otherwise the view is removed from the layout.
		if(!"".equals(StringUtils.defaultIfEmpty(imageUrl))){
			imageView.setImageResource(R.drawable.picture_of_a_landscape);
			ImageLoaderUtil.displayImage(URLConnect.resolveUrl(imageUrl), imageView);
		}else{
			imageView.setVisibility(View.GONE);
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.a_topbar_left_btn:
			finish();
		  break;
		}
	}
	
	
	@Override
	protected void onResume() {
		// Sent on every resume, so listeners refresh whenever this screen becomes active again.
		sendRefreshBroadcast();
		super.onResume();
	}
	
	void sendRefreshBroadcast(){
		Intent intent = new Intent("com.calnolor.jttxl.V2");
		intent.putExtra("type", 13);
		sendBroadcast(intent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back sends the same broadcast before finishing. Every key returns false.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			sendRefreshBroadcast();
			finish();
		}
		return false;
	}
	
	
}
