/*
 * Dialog button listener whose click handler does nothing, so a button given it takes no action of
 * its own.
 */
package com.calnolor.jttxl.netty.ui;

import android.content.DialogInterface;

/*
 * 什么也不干的点击事件
 */
class NoOpClickListener implements DialogInterface.OnClickListener {

	@Override
	public void onClick(DialogInterface dialog, int which) {

	}
}
