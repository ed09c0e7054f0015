package com.calnolor.jttxl.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;

/**
 * 应用统一的提示框，用法同 AlertDialog：new MyAlertDialog.Builder(context).setTitle(..)...show()
 * 主题固定为设备默认的浅色对话框主题，使各处弹框外观一致。
 */
public class MyAlertDialog extends AlertDialog {

	protected MyAlertDialog(Context context) {
		super(context, THEME);
	}

	protected MyAlertDialog(Context context, int theme) {
		super(context, theme);
	}

	private static final int THEME = android.R.style.Theme_DeviceDefault_Light_Dialog_Alert;

	public static class Builder extends AlertDialog.Builder {

		public Builder(Context context) {
			super(context, THEME);
		}

		public Builder(Context context, int theme) {
			super(context, theme);
		}
	}
}
