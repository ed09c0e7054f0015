/*
 * Shows the app's version label, a QR code for the share link and a button that runs a version
 * check. The QR bitmap is encoded on a plain background thread and handed to the UI thread with
 * runOnUiThread. The version check runs in an AsyncTask while a loading dialog is shown, and the
 * dialog is dismissed when the task finishes. A main-thread Handler shows toasts for file-deletion
 * results. deleteRecursively and ClearUserDataRunnable remove the current member's messages,
 * unread counts and local user folder, then send message 1 to that Handler.
 */
package com.calnolor.jttxl.ui.setting;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.rennodor.libzxing.zxing.encoding.EncodingUtils;
import com.calnolor.jttxl.Constant;
import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.VWeChatApplication;
import com.calnolor.jttxl.service.IMService;
import com.calnolor.jttxl.ui.BaseActivity;
import com.calnolor.jttxl.ui.im.db.MessageManager;
import com.calnolor.jttxl.ui.im.work.LoadingDialog;
import com.calnolor.jttxl.util.Toast;
import com.calnolor.jttxl.util.URLConnect;
import com.calnolor.jttxl.util.Weixin_Tools;
import com.calnolor.jttxl.util.newVersion.VersionCheck;

import java.io.File;

public class AboutActivity  extends BaseActivity{
	

	/**
	 * Obtained in onCreate. ClearUserDataRunnable uses it to delete the logged-in member's
	 * messages.
	 */
	MessageManager messageManager;
	private TextView versionNameText;
	private Button downLayoutButton ;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.setting_about);
		// Must be set before the QR thread starts, because that thread reads serverUrl to build
		// the encoded text.
		serverUrl = URLConnect.getShareUrl(AboutActivity.this);
		messageManager = MessageManager.getInstance(AboutActivity.this);
		initViews();
		setListeners();
		
		// Encoding a 500x500 bitmap is done off the main thread. Only the finished bitmap is
		// posted back, because views may only be touched on the UI thread.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				boolean isOwn = VWeChatApplication.getInstance().isPackageSign(ctx);
				if(isOwn){}
				// Encodes serverUrl with "6" appended, passing the icon_v drawable as the logo. A
				// null result is treated as an encoding failure and reported with a toast.
				Bitmap bmp = EncodingUtils.createQRCode(serverUrl+"6", 500,
						500, BitmapFactory.decodeResource(
								getResources(), R.drawable.icon_v));
				if (bmp != null) {
					// The final local lets the inner Runnable capture the bitmap.
					final Bitmap qrBitmap = bmp;
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							qrImage.setImageBitmap(qrBitmap);
							
						}
					});;
				}else{
					
					showToast("二维码生成失败！");
				}
				
				
			}
		}).start();
		// Created in onCreate, before any click can reach checkVersionInBackground, which calls
		// it.
		versionCheck = new VersionCheck(AboutActivity.this);
	}
	private void setListeners() {
		findViewById(R.id.more_back_btn).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						
						finish();
					}
				});
		
		downLayoutButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				checkVersionInBackground();
			}
		});
	}


	VersionCheck versionCheck;
	
	/**
	 * The dialog is shown on the UI thread. startCheckVersion(true) runs on the AsyncTask worker,
	 * and onPostExecute closes the dialog on the UI thread. The result passed along is always
	 * null.
	 */
	private void checkVersionInBackground() {
		loadingDialog = new LoadingDialog(AboutActivity.this, R.style.dialogNeed,"请稍候...");
		loadingDialog.show();
		new AsyncTask<Void, String, String>() {
			@Override
			protected String doInBackground(Void... params) {
				versionCheck.startCheckVersion(true);
				return null;
			}

			@Override
			protected void onPostExecute(String result) {
				onCheckDone(result);
			}

			protected void onCheckDone(String s) {
				loadingDialog.dismiss();
				
			}
		}.execute();
	}
	
	String serverUrl = "";

	/**
	 * Built as a field during construction on the main thread, so handleMessage runs there. what 0
	 * gives the "not found" toast and what 1 gives the "deleted" toast. Other codes are ignored.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 0:
					Toast.makeText(getApplicationContext(), "文件或文件夹不存在",
							Toast.DURATION_SHORT).show();

				break;
			case 1:
					Toast.makeText(getApplicationContext(), "删除成功！",
							Toast.DURATION_SHORT).show();
				break;
			}

		};
	};

	private void initViews() {
		
		downLayoutButton = (Button)findViewById(R.id.downLayout_btn);
		downLayoutButton.setVisibility(Button.VISIBLE);

		qrImage = (ImageView) findViewById(R.id.qr_image);
		versionNameText = (TextView) findViewById(R.id.versionNameTextView);
		// The label is the prefix plus "V" plus the version name, so version name "1.2.3" gives a
		// label ending in "V1.2.3".
		String vString = "版本号： "+"V"+Weixin_Tools.getInstance().getVersionName(this);
		
		versionNameText.setText(vString);

	}

	ImageView qrImage;
	
	LoadingDialog loadingDialog;

	
	
  	@Override
  	public boolean onKeyDown(int keyCode, KeyEvent event) {
  		// Only the first back press finishes the activity; repeats from a held key are skipped.
  		// Every other key returns false without calling super.
  		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
  			finish();
  			return true;
  		}
  		return false;
  	}
  	
  	/**
  	 * Deletes depth-first: children go before their parent, because File.delete fails on a
  	 * directory that still has entries. A missing path returns at once. A null listFiles result is
  	 * handled like an empty directory. The boolean results of delete are ignored, so a failed
  	 * delete is not reported.
  	 */
  	public void deleteRecursively(File file) {
		if (!file.exists())
			return;
		if(file.isFile()){  //如果是文件，删除
			file.delete();
		}else if(file.isDirectory()){
		File[] files = file.listFiles();
		if (files == null || files.length == 0) {
			file.delete();
		} else {
			for (File f : files) {
				deleteRecursively(f);
			}
			file.delete();
		}
		}
	}

	/**
	 * run clears messages first, then unread counts, then the user root folder. Only after that
	 * does it close the loading dialog and post what=1, so the success toast appears on the main
	 * thread.
	 */
	static class ClearUserDataRunnable implements Runnable
	{
		AboutActivity activity;

		@Override
		public void run()
		{
			// Clears the current user's messages, unread counts and local files
			activity.messageManager.deleteByLogin(LoginUtil.getMemberId(activity.ctx), activity.ctx);
			IMService.clearAllUnread(activity);
			activity.deleteRecursively(new File(Constant.getUserRootPath()));
			activity.loadingDialog.dismiss();
			activity.loadingDialog.cancel();
			// Posting through the handler moves the toast onto the activity's main-thread Handler.
			activity.handler.sendEmptyMessage(1);
		}
	}

}
