/*
 * Wraps an AlertDialog that shows a custom two-button layout. Constructing it shows the dialog at
 * once and looks up its texts and buttons. Callers attach click handlers with setPositiveButton
 * and setNegativeButton and close the dialog with dismiss, because clicks on these views do not
 * close it by themselves.
 */
package com.calnolor.jttxl.ui.address.util;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.calnolor.jttxl.R;

public class AlertDialogUtil {

	private Context context;
	private AlertDialog dialog;
	private TextView hintView;
	private TextView hintContentView;
	private TextView cancelButton,confirmButton;
	public AlertDialogUtil(Context mContext) {
		this.context = mContext;
		dialog = new AlertDialog.Builder(context).create();
		// show() runs before initViews so the custom layout is set after the dialog has built its
		// own content; set earlier, that content would replace it.
		dialog.show();
		initViews();
	}
	private void initViews() {
		Window window = dialog.getWindow();
		window.setContentView(R.layout.layout_group_manager_dialog);
		hintView=(TextView)window.findViewById(R.id.group_manager_dialog_hint);
		hintContentView=(TextView)window.findViewById(R.id.group_manager_dialog_hint_content);
		cancelButton=(TextView)window.findViewById(R.id.group_manager_dialog_cancel);
		confirmButton=(TextView)window.findViewById(R.id.group_manager_dialog_confirm);
	}
	
	
	public void setPositiveButton(View.OnClickListener onClickListener) {
		confirmButton.setOnClickListener(onClickListener);
	}
	
	public void setNegativeButton(View.OnClickListener onClickListener) {
		cancelButton.setOnClickListener(onClickListener);
	}
	
	public void dismiss(){
		if(dialog!=null&&dialog.isShowing()){
			dialog.dismiss();
		}
	}

}
