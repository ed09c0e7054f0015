/*
 * Shows a modal wait dialog with a text label and a frame-animated spinner from the
 * activity_wait_dialog_new layout. Every constructor first chains to the two-argument one, which
 * inflates that layout and starts the spinner; the longer ones then store the text, inflate and
 * bind again so the label shows it, and may hide and stop the spinner and choose whether the
 * dialog can be cancelled.
 */
package com.rennodor.anhui.huiyilibrary.view.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.rennodor.anhui.huiyilibrary.R;

public class NewLoadingDialog extends Dialog  implements DialogInterface{

	TextView txt_desc;
	/**
	 * Empty by default, so the two-argument constructor shows a blank label.
	 */
	String txt_descStr = "";
	AnimationDrawable ad;
	private ImageView wLoading;
	Context context;


	public NewLoadingDialog(Context context, int themeResId)
	{
		super(context, themeResId);
		setContentView(R.layout.activity_wait_dialog_new);
		initView();
	}
	
	/**
	 * 
	 * @param context      context
	 * @param themeResId
	 * @param descStr    dialog  文字
	 */
	public NewLoadingDialog(Context context, int themeResId,String descStr)
	{
		this(context,themeResId);
		txt_descStr = descStr;
		this.context = context;
		// Inflating again after descStr is stored lets the following initView put it into the
		// label.
		setContentView(R.layout.activity_wait_dialog_new);
		setCanceledOnTouchOutside(false);
		initView();
	}
	
	/**
	 * 不传None
	 * @param context     context
	 * @param themeResId
	 * @param descStr      dialog 文字
	 * @param None   
	 */
	public NewLoadingDialog(Context context, int themeResId,String descStr,String None)
	{
		// None is never read; passing it selects the text-only variant with the spinner hidden.
		this(context,themeResId);
		txt_descStr = descStr;
		this.context = context;
		setContentView(R.layout.activity_wait_dialog_new);
		setCanceledOnTouchOutside(false);
		initView();
		wLoading.setVisibility(View.GONE);
		if(ad != null)
		{
			ad.stop();
		}
	}
	
	/**
	 * 
	 * @param context
	 * @param themeResId
	 * @param descStr	文本提示问题
	 * @param None
	 * @param isCanCancel	是否可取消
	 */
	public NewLoadingDialog(Context context, int themeResId,String descStr,String None,boolean isCanCancel)
	{
		this(context,themeResId);
		txt_descStr = descStr;
		this.context = context;
		setContentView(R.layout.activity_wait_dialog_new);
		initView();
		wLoading.setVisibility(View.GONE);
		// Touch-outside cancelling is left at its default here; setCancelable(false) also blocks
		// the back key.
		setCancelable(isCanCancel);
		if(ad != null)
		{
			ad.stop();
		}
	}
	
	
	
	private void initView() {
		txt_desc = (TextView)findViewById(R.id.txt_desc);
		txt_desc.setText(txt_descStr);
		wLoading = (ImageView) findViewById(  R.id.welcomeLoading);    
      // The background must be an AnimationDrawable, otherwise this cast throws.
      ad =(AnimationDrawable)  wLoading.getBackground();
     ad.start();
	}
	
	public void setText(String desc)
	{
		// Updates the visible label only; txt_descStr keeps its old value.
		txt_desc.setText(desc);
	}
	

	


}
