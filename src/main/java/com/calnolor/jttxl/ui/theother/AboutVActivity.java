/*
 * About screen that shows the app name with its version and refreshes a version badge whenever it
 * resumes. Taps are routed as follows: back closes the screen, and the update row runs a version
 * check behind a loading dialog. The agreement row and the protocols text both open the same
 * agreement page in ServiceBrowserActivity, the first with a title and the second with an empty
 * one.
 */
package com.calnolor.jttxl.ui.theother;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bramero.library_tbs.view.ServiceBrowserActivity;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.ui.BaseActivity;
import com.calnolor.jttxl.ui.im.work.LoadingDialog;
import com.calnolor.jttxl.ui.im.workCircle.util.WorkUtil;
import com.calnolor.jttxl.util.URLConnect;
import com.calnolor.jttxl.util.Weixin_Tools;
import com.calnolor.jttxl.util.newVersion.VersionCheck;

public class AboutVActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Created in onCreate after initViews. checkVersion relies on it already existing when the
	 * update row is tapped.
	 */
	VersionCheck versionCheck;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_v);
		initViews();
		versionCheck=new VersionCheck(this);
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		findViewById(R.id.address_update_rl).setOnClickListener(this);// 检查更新
		findViewById(R.id.service_agreement_rl).setOnClickListener(this);// 服务协议
		findViewById(R.id.more_back_btn).setOnClickListener(this);
		findViewById(R.id.services_protocols_tv).setOnClickListener(this);
		TextView versionNameTextView = (TextView) findViewById(R.id.versionNameTextView);
		String str = getResources().getString(R.string.app_name)+" v"+Weixin_Tools.getInstance().getVersionName(this);
		versionNameTextView.setText(str);
	}

	@Override
	protected void onResume() {
		// Re-evaluates the version indicator view each time this screen comes to the foreground.
		WorkUtil.updateVersionTag(ctx, findViewById(R.id.show_icon_version));
		super.onResume();
	}
	private LoadingDialog loadingDialog;
	/**
	 * The dialog is shown on the UI thread. The background step waits one second and then calls
	 * startCheckVersionNeeddialog(true) off the UI thread. onPostExecute dismisses the dialog back
	 * on the UI thread. The result is always null and is ignored. Each tap creates a new dialog
	 * and a new task.
	 */
	private void checkVersion() {
		loadingDialog=new LoadingDialog(this, R.style.dialogNeed,"正在检测新版本");
		loadingDialog.show();
		AsyncTask<Void, Void, String> checkVersion=new AsyncTask<Void, Void, String>(){

			@Override
			protected void onPostExecute(String result) {
				dismissLoadingDialog(result);
			}

			@Override
			protected String doInBackground(Void... params) {
				try {
					Thread.sleep(1000);// 默认给予1秒的延时
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				versionCheck.startCheckVersionNeeddialog(true);
				return null;
			}
			protected void dismissLoadingDialog(String result) {
				loadingDialog.dismiss();
			}
		};
		checkVersion.execute();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Only the service-agreement branch uses this Intent; its target class is set in that
		// branch.
		Intent i=new Intent();
		switch (id) {
		case R.id.more_back_btn:
			finish();
			break;
		case R.id.address_update_rl:// 检查更新
			checkVersion();
			break;
		case R.id.service_agreement_rl:// 服务协议
			i.setClass(this, ServiceBrowserActivity.class);
			i.putExtra("app_name", "服务协议");
			i.putExtra("url",URLConnect.buildUniqueUrl("/h5/html/agreeMent/index.html"));
			i.putExtra("hideRight", true);
			startActivity(i);
			break;
		// Same agreement URL as the row above, opened with an empty title instead of one.
		case R.id.services_protocols_tv:
			String url=URLConnect.buildUniqueUrl("/h5/html/agreeMent/index.html");
			Intent intent = new Intent(this, ServiceBrowserActivity.class);
			intent.putExtra("app_name", "");
			intent.putExtra("url", url);
			intent.putExtra("hideRight", true);
			startActivity(intent);
			break;
		default:
			break;
		}
		
	}



}
