/*
 * Asks the user whether to install a new version and shows its version number and change notes.
 * The four-argument constructor stores the listener, the force flag and the UpdateInfo before
 * initView reads them. Confirming calls the listener's refreshPriorityUI and then dismisses the
 * dialog. Declining only dismisses it, unless the update is forced: then the cancel button is
 * hidden, the IM connection is stopped, and the cancel path would log out and kill the process.
 */
package com.calnolor.jttxl.util.newVersion;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rennodor.utils.AppUtils;
import com.rennodor.utils.StringUtils;
import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.netty.util.ACache;
import com.calnolor.jttxl.ui.ActivityManager;

/**
 * 版本更新dialog 
 */
public class MyVersionDialog extends Dialog implements DialogInterface {
	private UpdateInfo updateInfo;
	private PriorityListener listener;
	LinearLayout linearOk,linearCancel;
	TextView soft_update_des,soft_update_info;
	/**
	 * When true the user has no way to skip the update.
	 */
	boolean isForce=false;
	Context context;
	ACache aCache;

	/**
	 * 版本更新dialog
	 * @param context
	 * @param theme 主题样式
	 */
	public MyVersionDialog(Context context, int theme) {
		super(context, theme);
		setCancelable(false);
	}

	/**
	 * 版本更新dialog
	 * @param context
	 * @param listener	更新监听器
	 * @param isForceUpdate 是否强制更新
	 * @param updateInfo 版本更新数据
	 */
	public MyVersionDialog(Context context, PriorityListener listener, boolean isForceUpdate, UpdateInfo updateInfo) {
		// The layout must be set before initView looks up its views.
		this(context, R.style.dialogNeed);
		setContentView(R.layout.new_a_version_selector);
		this.context=context;
		aCache= ACache.get(context);
		this.listener = listener;
		this.isForce=isForceUpdate;
		this.updateInfo=updateInfo;
		initView();
		initListener();
	}

	private void initView() {

		linearOk = (LinearLayout) findViewById(R.id.ll_button_ok);
		linearCancel = (LinearLayout) findViewById(R.id.ll_button_cancel);
		soft_update_des=(TextView)findViewById(R.id.soft_update_des);
		soft_update_des.setMovementMethod(ScrollingMovementMethod.getInstance());
		soft_update_info=(TextView)findViewById(R.id.soft_update_info);
		if(isForce){
			// A forced update drops the IM connection as soon as the prompt is built.
			LoginUtil.stopImConnection(context);
			linearCancel.setVisibility(View.GONE);
			soft_update_info.setVisibility(View.VISIBLE);
			soft_update_des.setVisibility(View.VISIBLE);
			soft_update_info.setText("更新内容如下：");
			// In force mode the notes are shown even when they are empty.
			soft_update_des.setText(updateInfo.getDescs());
		}
		else{

			// When the notes are empty, the heading and the notes are hidden together; otherwise
			// the heading keeps its layout visibility.
			if(StringUtils.isEmpty(updateInfo.getDescs())){
				soft_update_info.setVisibility(View.GONE);
				soft_update_des.setVisibility(View.GONE);
			}else {
				soft_update_des.setVisibility(View.VISIBLE);
				soft_update_info.setText("更新内容如下：");
				soft_update_des.setText(updateInfo.getDescs());
			}
		}
		TextView soft_update_title = (TextView) findViewById(R.id.soft_update_title);
		// For example, ver "2.3.1" is shown as "V2.3.1".
		soft_update_title.setText("V"+updateInfo.getVer());

	}

	private void initListener() {

		linearOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				 // The dialog starts nothing itself; it only notifies the listener and closes.
				 listener.refreshPriorityUI();
				 MyVersionDialog.this.dismiss();
			}
		});

		linearCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isForce){
					// Same exit as DownloadDialog.quit: log out, close all activities, kill the
					// process.
					LoginUtil.logoutWithTip(new String[] { "no" });
					ActivityManager.finishAll();
					android.os.Process.killProcess(android.os.Process.myPid());
				}
				else
					setUpdateLater();
			}
		});
		
	}

	/**
	 * 暂不更新
	 */
	private void setUpdateLater() {
		dismiss();
	}

	private String getVersionName(){
		return AppUtils.getVersionName(context);
	}

	/**
	 * 更新监听器
	 */
	public interface PriorityListener {
		public void refreshPriorityUI();
	}
}
