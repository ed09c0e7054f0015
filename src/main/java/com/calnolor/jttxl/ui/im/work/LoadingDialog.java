package com.calnolor.jttxl.ui.im.work;

import android.content.Context;

/**
 * 加载框：与 com.rennodor.library.view.LoadingDialog 是同一个对话框（同样的构造参数和布局），
 * 这里只是应用里沿用的名字。
 */
public class LoadingDialog extends com.rennodor.library.view.LoadingDialog {

	public LoadingDialog(Context context, int theme) {
		super(context, theme);
	}

	public LoadingDialog(Context context, int theme, String txt_descStr) {
		super(context, theme, txt_descStr);
	}

	public LoadingDialog(Context context, int theme, String txt_descStr, String desc) {
		super(context, theme, txt_descStr, desc);
	}

	public LoadingDialog(Context context, int theme, String txt_descStr, String desc, boolean flag) {
		super(context, theme, txt_descStr, desc, flag);
	}

	/**
	 * 显示中途更换提示文字
	 */
	public void setLoadingText(String text) {
		// This calls setText on the library dialog, so the text can change while the dialog is
		// showing.
		setText(text);
	}
}
