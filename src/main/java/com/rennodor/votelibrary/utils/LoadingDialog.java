/*
 * Wait dialog showing a text line above an animated image. Every constructor first chains to the
 * two-argument one, which sets the layout and runs initView with an empty text. The longer
 * constructors then store the text and run setContentView and initView again, so their text
 * appears. The four- and five-argument versions also hide the image and stop its animation.
 */
package com.rennodor.votelibrary.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.rennodor.votelibrary.R;

/**
 * 自定义等待框
 */
public class LoadingDialog extends Dialog implements DialogInterface {

	TextView txt_desc;
	String txt_descStr = "";

	private ImageView wLoading;
	AnimationDrawable animation;
	Context context;

	public LoadingDialog(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.activity_wait_dialog);
		initView();
	}

	public LoadingDialog(Context context, int theme, String string) {
		// At this point the views built by the chained constructor show an empty text. Rebuilding
		// them after txt_descStr is set makes the given string appear.
		this(context, theme);
		txt_descStr = string;
		this.context = context;
		setContentView(R.layout.activity_wait_dialog);
		setCanceledOnTouchOutside(false);
		initView();
	}

	public LoadingDialog(Context context, int theme, String string, String opration) {
		this(context, theme);
		txt_descStr = string;
		this.context = context;
		setContentView(R.layout.activity_wait_dialog);
		setCanceledOnTouchOutside(false);
		initView();
		wLoading.setVisibility(View.GONE);
		if (null != animation) {
			animation.stop();
		}
	}

	/**
	 * @param isCancelable 是否可撤销；false为不可撤销
	 */
	public LoadingDialog(Context context, int theme, String string, String opration, boolean isCancelable) {
		this(context, theme);
		txt_descStr = string;
		this.context = context;
		setContentView(R.layout.activity_wait_dialog);
		initView();
		wLoading.setVisibility(View.GONE);
		setCancelable(isCancelable);
		if (null != animation) {
			animation.stop();
		}
	}

	/**
	 * The layout must contain txt_desc and welcomeLoading, and welcomeLoading's background must be
	 * an AnimationDrawable.
	 */
	private void initView() {
		txt_desc = (TextView) findViewById(R.id.txt_desc);
		txt_desc.setText(txt_descStr);
		wLoading = (ImageView) findViewById(R.id.welcomeLoading);
		animation = (AnimationDrawable) wLoading.getBackground();
		animation.start();
	}

	/**
	 * Changes only the view, not txt_descStr.
	 */
	public void setText(String text) {
		txt_desc.setText(text);
	}

}
