/*
 * A wait dialog whose layout holds a text label and an image whose background frame animation is
 * started on setup. The longer constructors first run the two-argument one, then load the layout
 * and call initView again so the stored text reaches the label. The four- and five-argument forms
 * also hide the image and stop its animation. setText changes the label afterwards.
 */
package com.rennodor.library.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.rennodor.library.R;

public class  LoadingDialog extends Dialog implements DialogInterface {
	private ImageView wLoading;
	TextView txt_desc;
	String txt_descStr = "";
	Context context;

	public LoadingDialog(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.activity_wait_dialog);

		initView();
	}
	/**
	 * The chained constructor already ran initView with an empty string, so this second pass is
	 * what shows the given text.
	 */
	public LoadingDialog(Context context, int theme,String txt_descStr) {
		this(context, theme);
		this.txt_descStr = txt_descStr;
		this.context = context;
		setContentView(R.layout.activity_wait_dialog);
		this.setCanceledOnTouchOutside(false);
		initView();
	}

	public LoadingDialog(Context context, int theme,String txt_descStr,String desc) {
		this(context, theme);
		this.txt_descStr = txt_descStr;
		this.context = context;
		setContentView(R.layout.activity_wait_dialog);
		this.setCanceledOnTouchOutside(false);
		initView();
		wLoading.setVisibility(View.GONE);
		if(ad!=null){
			ad.stop();
		}

	}
	/**
	 * Unlike the four-argument form, touches outside keep their default, and cancelling is
	 * governed by flag.
	 */
	public LoadingDialog(Context context, int theme,String txt_descStr,String desc,boolean flag) {
		this(context, theme);
		this.txt_descStr = txt_descStr;
		this.context = context;
		setContentView(R.layout.activity_wait_dialog);
		initView();
		wLoading.setVisibility(View.GONE);
		this.setCancelable(flag);
		if(ad!=null){
			ad.stop();
		}

	}
	private void initView() {
		txt_desc = (TextView) findViewById(R.id.txt_desc);
		txt_desc.setText(txt_descStr);
		wLoading = (ImageView) findViewById(R.id.welcomeLoading);
		// The cast throws ClassCastException if the image's background is not an
		// AnimationDrawable.
		ad = (AnimationDrawable) wLoading.getBackground();
		ad.start();
	}
	AnimationDrawable ad;

	public void setText(String text) {
		txt_desc.setText(text);

	}


}
