/*
 * Share screen that shows a QR code for a share link and offers QQ, WeChat, WeChat moments and SMS
 * sharing. onCreate starts QR generation on a plain thread and, at the same time, fetchShareInfo,
 * which posts an AES request and decrypts the reply into the title, content, download link, SMS
 * template and page link. Each share button first checks that the fetched text exists and sets
 * shareType. If the fetch has finished, it calls shareWithLink right away; while fetching is true
 * it shows loadingDialog instead, and the fetch's completion then starts the share. shareWithLink
 * shortens the download link and passes the short link, or the original link if shortening fails,
 * to ShareUtil or the SMS composer.
 */
package com.calnolor.jttxl.ui.setting;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.rennodor.libzxing.zxing.encoding.EncodingUtils;
import com.rennodor.utils.StringUtils;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.VWeChatApplication;
import com.calnolor.jttxl.createcompany.bean.HttpResponse;
import com.calnolor.jttxl.netty.util.ChatUtil;
import com.calnolor.jttxl.ui.BaseActivity;
import com.calnolor.jttxl.ui.common.CommonReq;
import com.calnolor.jttxl.ui.im.announcement.util.AESUtil;
import com.calnolor.jttxl.ui.im.work.LoadingDialog;
import com.calnolor.jttxl.ui.setting.subscribe.util.ShareUtil;
import com.calnolor.jttxl.util.AllUtil;
import com.calnolor.jttxl.util.HttpUtil;
import com.calnolor.jttxl.util.ToastUtils;
import com.calnolor.jttxl.util.URLConnect;

import java.util.HashMap;

public class ShareInfoActivity extends BaseActivity implements View.OnClickListener,
		IWXAPIEventHandler {

	private ImageView qrCodeView;
	private LinearLayout weixinLayout;
	private LinearLayout workCircleLayout;
	private LinearLayout sendMsgLayout, qqLayout;
	private TextView titleView;
	private LoadingDialog shareDialog;
	private LoadingDialog loadingDialog;
	/** 分享的类型，qq：1，微信：2，圈：3，短信：4 */
	private int shareType;

	/**
	 * These start as empty strings, so the isBlank guards in onClick refuse to share until a fetch
	 * has filled them.
	 */
	private String contentValue = "", downloadUrl = "", pageUrl = "",

	titleText = "", smsText = "";

	/**
	 * True from the start of fetchShareInfo until its onPostExecute; every branch there resets it
	 * to false.
	 */
	private boolean fetching = false;
	String baseUrl = "";
	Context context = this;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_info_activity);
		
		baseUrl = URLConnect.getShareUrl(this);
		loadingDialog = new LoadingDialog(this, R.style.dialogNeed, "正在获取分享信息...");
		// loadQrCode runs before initViews assigns qrCodeView. This works because the bitmap is
		// set through runOnUiThread from the worker thread, which queues the Runnable until after
		// onCreate has returned.
		loadQrCode();
		initViews();

	}

	private void loadQrCode() {
		
		// Appends the literal "6" to the base share URL.
		String url =  baseUrl+"6";
		
		// When isPackageSignAlt is true, a fixed address replaces the URL built above.
		final String qrUrl =  VWeChatApplication.getInstance().isPackageSignAlt(
				ShareInfoActivity.this)?"http://qrcode.example/campus":url;
			
		new Thread(new Runnable() {

			@Override
			public void run() {
				if (VWeChatApplication.getInstance().isPackageSign(context)) {
				}
				// Encodes qrUrl as a 1000 by 1000 pixel bitmap off the main thread.
				final Bitmap bitmap = EncodingUtils.createQRCode(qrUrl, 1000,
						1000, null);
				if (bitmap != null) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							qrCodeView.setImageBitmap(bitmap);
						}
					});
				} else {
					showToast("二维码生成失败！");
				}
			}
		}).start();
		// Starts the share-info fetch while the QR thread may still be running; neither waits for
		// the other.
		fetchShareInfo();
	}

	private void fetchShareInfo() {

		fetching = true;

		new AsyncTask<Void, Void, String>() {

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				if (StringUtils.isNotBlank(result)) {

					HttpResponse response = JSON.parseObject(result,
							HttpResponse.class);
					// Only the response code "0000" counts as success; any other code just clears
					// fetching.
					if ("0000".equals(response.getResponseCode())) {
						if (StringUtils
								.isNotEmpty(response.getResponseBody())) {
							// The body is decrypted with the key AESUtil.getAesKey returns for the
							// logged-in user name.
							JSONObject json = AllUtil.decryptJson(AESUtil
									.getAesKey(ShareInfoActivity.this,
											LoginUtil
													.getUserName(ShareInfoActivity.this)),
									response.getResponseBody());

							if (json != null) {

								// Fields are assigned in order, and any exception stops the
								// sequence silently; fields set before the failure keep their new
								// values.
								try {
									// "%1" in the title template becomes the app name, so a
									// template "Join %1" reads "Join " followed by the app name.
									titleText = json.getString("titleValue")
											.replace(
													"%1",
													getResources().getString(
															R.string.app_name));// 分享标题
									contentValue = json
											.getString("contentValue");// 分享内容
									downloadUrl = json.getString("download");// 分享下载页链接地址
									// In the SMS template, %1 becomes the user name, and %2 and %4
									// become the app name. %3 is left for sendSmsInvite to fill
									// with the link.
									smsText = json
											.getString("smsValue")
											.replace(
													"%1",
													LoginUtil
															.getVwtUsername(ShareInfoActivity.this))
											.replace(
													"%2",
													getResources().getString(
															R.string.app_name))
											.replace(
													"%4",
													getResources().getString(
															R.string.app_name));// 分享短信内容
									pageUrl = json.getString("page");// 分享回调地址
								} catch (Exception e) {

								}
								// A showing loadingDialog means a share button was tapped while
								// fetching, so the pending share finishes here. Type 1 takes the
								// non-SMS branch of shareWithLink, and shareType 4 takes the SMS
								// branch.
								if(loadingDialog.isShowing()){
							
								if (shareType != 4) {
									shareWithLink(downloadUrl, 1);
									loadingDialog.dismiss();
								} else {
									shareWithLink(downloadUrl,
											R.id.share_sendmsg);
								}
							}
								fetching = false;
							} else {
								fetching = false;
							}
						} else {
							fetching = false;
						}
					} else {
						fetching = false;
					}
				} else {
					fetching = false;
				}

			}

			// Posts dataId "1" and the platform tag through HttpUtil.requestAes; a null or blank
			// result makes onPostExecute only clear fetching.
			protected String doInBackground(Void... params) {

				HashMap<String, String> postMap = new HashMap<String, String>();
				postMap.put("dataId", "1");
				postMap.put("platform", getPlatform());

				return HttpUtil.getInstance().requestAes(postMap, "21007");
			}
		}.execute();

	}

	/**
	 * Returns "zhxy" when isPackageSignAlt is true for the application context, otherwise "hzl".
	 */
	public static String getPlatform() {

		String platform;

		if (VWeChatApplication.getInstance().isPackageSignAlt(
				VWeChatApplication.getAppContext())) {
			platform = "zhxy";
		} else {
			platform = "hzl";
		}

		return platform;

	}

	private void initViews() {

		// 二维码布局部分
		qrCodeView = (ImageView) this.findViewById(R.id.share_qr_code);

		sendMsgLayout = (LinearLayout) findViewById(R.id.share_sendmsg);
		weixinLayout = (LinearLayout) this.findViewById(R.id.weixin);
		workCircleLayout = (LinearLayout) this
				.findViewById(R.id.weixin_workcircle);
		qqLayout = (LinearLayout) this.findViewById(R.id.qq_layout);
		titleView = (TextView) this.findViewById(R.id.txt_title);
		titleView.setText("分享");
		this.findViewById(R.id.ll_more).setVisibility(View.GONE);
		this.findViewById(R.id.ll_cancel).setOnClickListener(this);
		weixinLayout.setOnClickListener(this);
		workCircleLayout.setOnClickListener(this);
		qqLayout.setOnClickListener(this);
		sendMsgLayout.setOnClickListener(this);

	}

	private void sendSmsInvite(String shortUrl) {
		// Replaces %3 with the link plus a space, so a short link S becomes "S ". smsText itself
		// is overwritten, so a later SMS share finds no %3 left and reuses the first link.
		smsText = smsText.replace("%3", shortUrl + " ");
		sendSms(smsText);
	}

	/**
	 * Shows a dialog while the URL is shortened. Both callbacks dismiss it and route by type:
	 * R.id.share_sendmsg goes to SMS, and any other value goes to ShareUtil with the current
	 * shareType.
	 */
	public void shareWithLink(final String url, final int type) {
		shareDialog = new LoadingDialog(this, R.style.dialogNeed, "正在生成邀请链接...");
		shareDialog.show();
		HttpUtil.getInstance().shortenUrl(url, new ChatUtil.ResultCallback() {

			@Override
			public void onSuccess(String result) {
				shareDialog.dismiss();
				switch (type) {
				case R.id.share_sendmsg:
					sendSmsInvite(result);
					break;
				default:
					ShareUtil.share(ShareInfoActivity.this, result, shareType,
							titleText, contentValue, pageUrl);
					break;
				}
			}

			@Override
			public void onFailure(int httpStatusCode, String error) {
				shareDialog.dismiss();
				switch (type) {
				case R.id.share_sendmsg:
					sendSmsInvite(url);
					break;
				default:
					ShareUtil.share(ShareInfoActivity.this, url, shareType,
							titleText, contentValue, pageUrl);
					break;
				}
			}
		});
	}

	/** * 获取微信分享后的交互结果 */
	@Override
	public void onReq(BaseReq req) {
	}

	/**
	 * Maps the WeChat SDK error code to a toast; codes not listed here show nothing.
	 */
	@Override
	public void onResp(BaseResp resp) {
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			showToast("分享成功");
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			showToast("取消分享");
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			showToast("分享被拒绝");
			break;
		}
	}

	public void sendSms(String content) {
		// An ACTION_VIEW intent with the SMS MIME type and the "sms_body" extra opens the SMS
		// composer with the text filled in.
		Intent sendIntent = new Intent(Intent.ACTION_VIEW);
		sendIntent.putExtra("sms_body", content);
		sendIntent.setType("vnd.android-dir/mms-sms");
		startActivity(sendIntent);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.ll_cancel:
			this.finish();
			break;

		case R.id.qq_layout:

			// Both the title and the content must be non-blank, or nothing is shared and no module
			// log is sent.
			if (StringUtils.isBlank(titleText)
					|| StringUtils.isBlank(contentValue)) {
				new ToastUtils(this).show("未获取到分享信息，请检查网络");
				return;
			}

			if (!this.fetching) {
				shareType = 1;
				// R.id.weixin here only selects the non-SMS branch of shareWithLink; shareType is
				// what ShareUtil receives.
				shareWithLink(downloadUrl, R.id.weixin);
			} else {
				shareType = 1;
				loadingDialog.show();
			}

			// The module log is sent whether the share starts now or waits for the fetch.
			CommonReq.getInstance(this).sendModuleLog("13");

			break;
		case R.id.weixin:

			if (StringUtils.isBlank(titleText)
					|| StringUtils.isBlank(contentValue)) {
				new ToastUtils(this).show("未获取到分享信息，请检查网络");
				return;
			}

			if (!this.fetching) {
				shareType = 2;
				shareWithLink(downloadUrl, R.id.weixin);
			} else {
				shareType = 2;
				loadingDialog.show();
			}

			CommonReq.getInstance(this).sendModuleLog("11");

			break;

		case R.id.weixin_workcircle:

			if (StringUtils.isBlank(titleText)
					|| StringUtils.isBlank(contentValue)) {
				new ToastUtils(this).show("未获取到分享信息，请检查网络");
				return;
			}
			if (!this.fetching) {
				shareType = 3;
				shareWithLink(downloadUrl, R.id.weixin);
			} else {
				shareType = 3;
				loadingDialog.show();
			}

			CommonReq.getInstance(this).sendModuleLog("12");

			break;

		case R.id.share_sendmsg:

			// SMS sharing checks only smsText. Because this branch does not return, the module log
			// below is sent even when the toast is shown.
			if (StringUtils.isBlank(smsText)) {
				new ToastUtils(this).show("未获取到分享信息，请检查网络");
			} else if (!this.fetching) {
				shareWithLink(downloadUrl, R.id.share_sendmsg);
			} else {
				// shareType 4 tells the fetch's onPostExecute to finish this pending share through
				// the SMS branch.
				shareType = 4;
				loadingDialog.show();
			}

			CommonReq.getInstance(this).sendModuleLog("10");

			break;
		default:
			break;
		}
	}
}
