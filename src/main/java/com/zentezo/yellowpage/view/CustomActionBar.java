/*
 * Title bar built in code from global style settings. initView inflates either a centered-title or
 * a left-title layout, chosen by StytleConfig.styleType, then applies the configured background,
 * app name, text size and color. The setters later replace the title text or attach a back
 * handler.
 */
package com.zentezo.yellowpage.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentezo.yellowpage.config.StytleConfig;
import com.zentezo.yellowpage.main.R;

/**
 * 自定义标题栏
 */
public class CustomActionBar extends RelativeLayout {

	private Context context;
	private LayoutInflater inflater;
	private ViewGroup titleContent;
	private ImageView backButton;
	private TextView titleView;
	
	/**
	 * Only a Context constructor exists, so the bar can be created in code but not inflated from
	 * XML.
	 */
	public CustomActionBar(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	/**
	 * 初始化布局
	 */
	private void initView() {
		inflater = LayoutInflater.from(context);
		// styleType 0 selects the centered layout, and any other value selects the left-aligned
		// one. Both layouts must contain the ids looked up below.
		if(StytleConfig.styleType==0){
			inflater.inflate(R.layout.asp_yp_title_center_bar_layout_item, this);//采用中间标题
		}else{
			inflater.inflate(R.layout.asp_yp_title_bar_layout_item, this);//采用左侧标题
		}
		titleContent = (ViewGroup)findViewById(R.id.layout_title_content_layout);
		titleContent.setBackgroundColor(StytleConfig.primaryColor);
		backButton = (ImageView) findViewById(R.id.iv_back);
		titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText(StytleConfig.appName);
		titleView.setTextSize(StytleConfig.textSize);
		titleView.setTextColor(StytleConfig.titleColor);
	}
	
	/**
	 * 监听返回按钮事件
	 */
	public void setBackListener(View.OnClickListener listener){
		if(backButton != null){
			backButton.setOnClickListener(listener);
		}
	}
	
	public void setTextTitle(String title){
		if(titleView != null){
			titleView.setText(title);
		}
	}

}
