/*
 * Shows a download progress dialog that the user cannot dismiss by touching outside it or pressing
 * back. The constructor inflates the layout, looks up its views, hides the cancel button, and
 * fills in the file name and title. Progress changes are sent as messages to a Handler, which is
 * the only place the bar is set.
 */
package com.calnolor.jttxl.ui.address.adpater;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.calnolor.jttxl.R;
import com.calnolor.jttxl.util.MyProgressBar;

public class MyDownloadDialog extends Dialog implements
		DialogInterface {
	/**
	 * 进度条
	 */
	private MyProgressBar progressBar;
	Context context;
	TextView leftResultText;
	TextView rightResultText;
	TextView fileNameText;
	TextView titleText;
	Button cancelButton;
	String tag = "";

	public MyDownloadDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * setContentView must run before initViews, because findViewById only finds views once the
	 * layout is inflated. The bar's maximum is fixed at 100.
	 */
	public MyDownloadDialog(Context context, String fileName, String title) {
		this(context, R.style.dialogNeed);
		this.context = context;
		setContentView(R.layout.a_my_download_dialog);
		this.setCanceledOnTouchOutside(false);
		this.setCancelable(false);
		initViews(100);
		bindListeners();
		fileNameText.setText(fileName);
		titleText.setText(title);
	}

	private void initViews(int max) {
		cancelButton = (Button) findViewById(R.id.button1);
		cancelButton.setVisibility(View.GONE);
		leftResultText = (TextView) findViewById(R.id.resultLeft);
		rightResultText = (TextView) findViewById(R.id.resultRight);
		fileNameText = (TextView) findViewById(R.id.file_name);
		titleText = (TextView) findViewById(R.id.title);
		progressBar = (MyProgressBar) findViewById(R.id.uploadbar);
		progressBar.setMax(max);
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that builds the dialog. what 1
	 * sets the bar to arg1, what 2 closes the dialog, and what 3 closes it and shows a failure
	 * toast.
	 */
	private Handler progressHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				int size = (Integer) msg.arg1;
				progressBar.setProgress(size);

				if (progressBar.getProgress() == progressBar.getMax()) {
				}
				break;

			case 2:
				MyDownloadDialog.this.dismiss();
				MyDownloadDialog.this.cancel();
				break;

			case 3:
				MyDownloadDialog.this.dismiss();
				MyDownloadDialog.this.cancel();
				Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
				
				break;
			}
		}
	};

	/**
	 * A message is queued only when the value differs from the bar's current progress. For
	 * example, if the bar shows 40, calling with 40 sends nothing.
	 */
	public void updateProgress(int current) {
		int progress = current;
		if (progress != progressBar.getProgress()) {
			Message msg = new Message();
			msg.what = 1;
			msg.arg1 = progress;
			progressHandler.sendMessage(msg);
		}
	}
	public int getProgress() {
		return progressBar.getProgress();
	}
	/**
	 * initViews hides the button, so this close path runs only after the button is made visible.
	 */
	private void bindListeners() {
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MyDownloadDialog.this.dismiss();
				MyDownloadDialog.this.cancel();
			}
		});
	}
}
