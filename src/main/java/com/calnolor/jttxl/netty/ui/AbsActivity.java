/*
 * Base activity that sets up a context reference, a progress dialog and the application object in
 * onCreate. Subclasses get shared helpers: a network check that falls back to an error dialog, a
 * storage check dialog, a loading dialog, a warning dialog and a reused toast. The network and
 * storage dialogs track their visibility in boolean flags. Each flag is set when its dialog is
 * built and cleared by either button or by any key event. onDestroy dismisses a loading dialog
 * still showing.
 */
package com.calnolor.jttxl.netty.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.widget.Toast;

import com.calnolor.jttxl.R;
import com.calnolor.jttxl.VWeChatApplication;
import com.calnolor.jttxl.netty.util.LogFileUtil;
import com.calnolor.jttxl.ui.dialog.MyAlertDialog;
import com.calnolor.jttxl.ui.im.work.LoadingDialog;

/**
 * Activity基类
 * 处理网络连接异常
 * 显示网络错误对话框
 * 取出应用程序的Application对象。
 */
public abstract class AbsActivity extends FragmentActivity {

	/*---------------------------------------变量定义 --------------------------------------- */
	/**当前上下文*/
	protected Context context = null;
	/**进度框*/
	protected ProgressDialog progressDialog = null;
	
	/**网络不通提示框是否现实*/
	protected boolean networkDialogShowing = false;
	/**存储不通提示框是否现实*/
	protected boolean storageDialogShowing = false;
	/**应用程序的Application对象*/
	protected VWeChatApplication application;
	/**
	 * Static, so one value is shared by every instance; nothing in this class reads or changes it.
	 */
	public static int visibleCount = 0;
	
	private LoadingDialog loadingDialog;

	/**
     * 吐司的封装
     *
     * @category AbsActivity
     */
    private Toast toast = null;

	/*---------------------------------------- 父类的重载方法  --------------------------------------- */

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The helpers below rely on context and application, so they are usable only after this
		// onCreate has run.
		context = this;
		progressDialog =  new ProgressDialog(context);
		application = (VWeChatApplication) getApplication();
		
	}

	@Override
	protected void onStart() {
		super.onStart();
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		
	}

	@Override
	protected void onPause() {
		super.onPause();
		
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Runs after super.onDestroy. dismissLoadingDialog tolerates a null or hidden dialog.
		dismissLoadingDialog();
	}
	/*---------------------------------------公共的方法  --------------------------------------- */

	/**
	 * 检查网络是否连接
	 */
	public boolean isNetworkConnected() {
		ConnectivityManager connectivity = (ConnectivityManager) getSystemService(  
				Context.CONNECTIVITY_SERVICE);   
		// A missing connectivity service counts as no network: the error dialog is shown and false
		// is returned.
		if (connectivity == null) { 
			showNetworkErrorDialog();
			return false; 
		} else {   
			// Returns true on the first network whose state is CONNECTED. If none is, or the array
			// is null, it falls through to the error dialog and returns false.
			NetworkInfo[] info = connectivity.getAllNetworkInfo();  
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true; 
					}
				} 
			}
			showNetworkErrorDialog();
			return false; 
		}  
	
	}
	
	/**
	 * 显示加载等待框
	 * 
	 * @param title
	 */
	public void showLoadingDialog(String title){
		try {
			// Each call builds a new dialog and overwrites the field, so dismissLoadingDialog
			// reaches only the latest one. Errors while creating or showing it are swallowed.
			loadingDialog = new LoadingDialog(this, R.style.dialogNeed, title);
			loadingDialog.show();
		} catch (IllegalArgumentException  e) {
		} catch (Exception e) { 
		}
	}
	
	/**
	 * 关闭 对话框
	 */
	public void dismissLoadingDialog(){
	 if(loadingDialog!=null&&loadingDialog.isShowing()){
		 loadingDialog.dismiss();
	    }
	 // Cleared in every case, so the next show starts from a null field.
	 loadingDialog = null;
	}
	
	/**
	 * 显示网络错误对话框，支持点击设置连接。
	 */
	public void showNetworkErrorDialog() {
		AlertDialog.Builder builder = new MyAlertDialog.Builder(this);  
		// Set here and cleared by either button or by any key event reaching the dialog.
		networkDialogShowing = true;
		builder
				.setTitle("提示")
				.setMessage("无可用网络连接，请检查网络设置")
				.setPositiveButton("设置", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						networkDialogShowing = false;
						try {
							Intent intent = new Intent(
									android.provider.Settings.ACTION_WIRELESS_SETTINGS);
							startActivity(intent);
						} catch (Exception e) { 
							LogFileUtil.getInstance().handleException(e);
						}
					}
				}).setNegativeButton("关闭", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						networkDialogShowing = false;
					}
				});
		builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				networkDialogShowing = false;
				// Returning false leaves the key unhandled, so normal key handling such as back
				// still applies to the dialog.
				return false;
			}
		});
		if(!isFinishing()){
			builder.show();
		}
	}


	/**
	 * 显示存储错误对话框，支持点击设置存储。
	 */
	public void showStorageErrorDialog() {
		// The dialog appears only when external storage is not mounted; otherwise the method does
		// nothing.
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			AlertDialog.Builder builder = new MyAlertDialog.Builder(this);  
			storageDialogShowing = true;
			builder
					.setTitle("提示")
					.setMessage("请检查内存卡")
					.setPositiveButton("设置", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
							storageDialogShowing = false;
							Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);    
							startActivity(intent);  
						}
					}).setNegativeButton("退出", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
							storageDialogShowing = false;
							// The exit choice also finishes the current activity.
							finish();
						}
					});
			builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					storageDialogShowing = false;
					return false;
				}
			});
			builder.show();
		}
	}


	/**
     * 显示提示对话框
	 */
	protected void showWarningDialog(String msg){
		AlertDialog.Builder builder = new MyAlertDialog.Builder(this); 
		builder.setTitle("温馨提示");
		builder.setMessage(msg);
		// With a null listener the button simply closes the dialog.
		builder.setPositiveButton("关闭", null);
		if (!isFinishing()) {
			builder.show();
		} 
	}

    /**
     * 显示Toast提示，确保后显示的Toast比先前的先消失
     * @param text
     *
     * @category AbsActivity
     */
    public void showToast2(String text) {
        // One Toast is created lazily and then reused. A new text replaces the one on screen
        // instead of queueing behind it.
        if (toast == null) {
            (toast = Toast.makeText(this, text,Toast.LENGTH_SHORT)).show();
        } else {
            toast.setText(text);
            toast.show();
        }
    }

}
