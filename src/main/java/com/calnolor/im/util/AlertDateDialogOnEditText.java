/*
 * Touch listener that returns false, so touches stay unconsumed.
 */
package com.calnolor.im.util;

import android.view.MotionEvent;
import android.view.View;

public class AlertDateDialogOnEditText implements View.OnTouchListener {

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		return false;
	}
}
