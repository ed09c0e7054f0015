package com.calnolor.jttxl.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * 应用统一的提示框，用法同 AlertDialog：new MyAlertDialog.Builder(context).setTitle(..)...show()
 * 主题固定为设备默认的浅色对话框主题，使各处弹框外观一致。
 * Builder 另有几组应用里沿用的写法（setTitleText、setMessageText、setPositiveText 等），作用同对应的 AlertDialog.Builder 方法。
 */
public class MyAlertDialog extends AlertDialog {

	protected MyAlertDialog(Context context) {
		super(context, THEME);
	}

	protected MyAlertDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Shared by the no-theme constructor and Builder(Context) so dialogs look alike; the
	 * constructors that take a theme ignore it.
	 */
	private static final int THEME = android.R.style.Theme_DeviceDefault_Light_Dialog_Alert;

	/**
	 * Each alias returns this Builder, not AlertDialog.Builder, so chains can mix aliases. After a
	 * plain setTitle or setMessage call the chain has only the AlertDialog.Builder type.
	 */
	public static class Builder extends AlertDialog.Builder {

		/** 列表模式：只显示列表项（setListItems），不显示提示文字 */
		private boolean listMode;

		public Builder(Context context) {
			super(context, THEME);
		}

		public Builder(Context context, int theme) {
			super(context, theme);
		}

		/** 同 setTitle */
		public Builder setTitleText(CharSequence title) {
			setTitle(title);
			return this;
		}

		/** 同 setTitle */
		public Builder title(CharSequence title) {
			setTitle(title);
			return this;
		}

		/** 同 setMessage（列表模式下不显示） */
		public Builder setMessageText(CharSequence message) {
			// listMode is read when the message is set, so setListMode(true) must come first; a
			// message set earlier stays shown.
			if (!listMode) {
				setMessage(message);
			}
			return this;
		}

		/** 同 setMessage */
		public Builder setContentText(CharSequence message) {
			// Goes through setMessageText so list mode applies to every message alias.
			return setMessageText(message);
		}

		/** 同 setMessage */
		public Builder message(CharSequence message) {
			return setMessageText(message);
		}

		/** 同 setPositiveButton */
		public Builder setPositiveText(CharSequence text, DialogInterface.OnClickListener listener) {
			setPositiveButton(text, listener);
			return this;
		}

		/** 同 setPositiveButton */
		public Builder setConfirmButton(CharSequence text, DialogInterface.OnClickListener listener) {
			setPositiveButton(text, listener);
			return this;
		}

		/** 同 setPositiveButton */
		public Builder positiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
			setPositiveButton(text, listener);
			return this;
		}

		/** 同 setNegativeButton */
		public Builder setCancelButton(CharSequence text, DialogInterface.OnClickListener listener) {
			setNegativeButton(text, listener);
			return this;
		}

		/** 同 setNegativeButton */
		public Builder setNegativeText(CharSequence text, DialogInterface.OnClickListener listener) {
			setNegativeButton(text, listener);
			return this;
		}

		/** 同 setView */
		public Builder setContentView(View view) {
			setView(view);
			return this;
		}

		/**
		 * 只显示内容视图（不加标题和按钮）：AlertDialog 本来就只显示设置过的部分，无需另外处理
		 */
		public Builder setContentOnly(boolean contentOnly) {
			return this;
		}

		public Builder setListMode(boolean listMode) {
			this.listMode = listMode;
			return this;
		}

		/** 同 setItems */
		public Builder setListItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
			setItems(items, listener);
			return this;
		}
	}
}
