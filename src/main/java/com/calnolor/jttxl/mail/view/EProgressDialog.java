/*
 * Modal spinner dialog that shows itself as soon as it is constructed and starts a looping
 * rotation on its progress image. A dismiss listener records whether the dialog has been closed.
 * Back presses and outside touches cannot cancel it, so callers dismiss it and may poll
 * isDismissed.
 */
package com.calnolor.jttxl.mail.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.calnolor.jttxl.R;

public class EProgressDialog extends Dialog {
	private TextView messageView;
	private View progressView;
	private boolean dismissed;
	
	public EProgressDialog(Context context) {
		super(context, R.style.dialog_nobackground);
		setContentView(R.layout.view_progress);
		setCancelable(false);
		setCanceledOnTouchOutside(false);
		show();
		
		messageView = (TextView) findViewById(R.id.tv_message);

		// 旋转动画
		Animation rotateProgressAnimation = AnimationUtils.loadAnimation(context, R.anim.rotate_progress_loop);
		progressView = findViewById(R.id.iv_progress);
		progressView.startAnimation(rotateProgressAnimation);
		
		// Calling setOnDismissListener elsewhere replaces this listener, and isDismissed would
		// then stay false.
		setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				dismissed = true; 
			}
		});
	}
	
	public boolean isDismissed() {
		return dismissed;
	}

	public void setMessage(String message) {
		messageView.setText(message);
		messageView.setVisibility(View.VISIBLE);
	}
}
