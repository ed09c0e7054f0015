/*
 * Shows centered toasts through one shared instance, either in the platform style or with a custom
 * inflated layout.
 */
package com.zentezo.yellowpage.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zentezo.yellowpage.main.R;

public class CenterToast {

	private Context context;
	
	private static CenterToast instance = null;
	
	private CenterToast(Context context){
		this.context = context;
	}
	
	/**
	 * Creates the single instance lazily; the context from the first call is kept, and later
	 * arguments are ignored.
	 */
	public static CenterToast getInstance(Context context){
		if(instance == null){
			instance = new CenterToast(context);
		}
		return instance;
	}
	
	public void showCustomToast(String message){
		// The custom layout must contain tv_toast_content, which receives the message.
		View layout = LayoutInflater.from(context).inflate(R.layout.asp_yp_custom_toast, null);
		TextView toastText = (TextView) layout.findViewById(R.id.tv_toast_content);
		toastText.setText(message);
		Toast toast = new Toast(context);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setView(layout);
		toast.show();
	}

	public void showToast(String message){
		Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
}
