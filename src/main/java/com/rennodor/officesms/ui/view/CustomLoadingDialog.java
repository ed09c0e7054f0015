package com.rennodor.officesms.ui.view;

import android.content.Context;

import com.rennodor.anhui.huiyilibrary.view.util.NewLoadingDialog;

/**
 * 加载框：与慧议的NewLoadingDialog相同
 */
public class CustomLoadingDialog extends NewLoadingDialog {

	/**
	 * All arguments are passed to NewLoadingDialog unchanged.
	 */
	public CustomLoadingDialog(Context context, int themeResId, String descStr) {
		super(context, themeResId, descStr);
	}
}
