package com.calnolor.jttxl.ui.im.workCircle.imageWatch;

import android.view.View;
import android.widget.PopupWindow;

/**
 * Dismisses popup when the view is clicked. popup must be set before use.
 */
class H5CommonLayout$2 implements View.OnClickListener {
	PopupWindow popup;

	@Override
	public void onClick(View arg0) {
		popup.dismiss();
	}
}
