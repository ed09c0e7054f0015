/*
 * Builds an invite screen that shares a link through a QR code, WeChat chat, WeChat timeline or
 * SMS. On creation it reads a share base URL. It then starts a background thread that encodes that
 * URL plus a suffix into a 500×500 QR code with a centre logo, and wires the share buttons. The
 * two WeChat buttons go through shareWebpage, which sends a webpage message through the IWXAPI
 * created in generateQrCode, so generateQrCode must run before any share click. WeChat results
 * come back to onResp as toasts, and the SMS button confirms first, looks up the member's name and
 * opens a messaging app with a prefilled invite.
 */
package com.calnolor.jttxl.ui.setting;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rennodor.libzxing.zxing.encoding.EncodingUtils;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.VWeChatApplication;
import com.calnolor.jttxl.ui.BaseActivity;
import com.calnolor.jttxl.ui.address.weixin.service.WeixinService;
import com.calnolor.jttxl.ui.dialog.MyAlertDialog;
import com.calnolor.jttxl.util.URLConnect;

/**
 * Implements IWXAPIEventHandler so the WeChat API can hand requests and responses back to this
 * activity.
 */
public class TwoDimensionActivity extends BaseActivity implements IWXAPIEventHandler{
	private static final String WEIXIN_APP_ID = "YOUR_WEIXIN_APP_ID";
	private ImageView qrCodeImage;
	private ImageView weixinShareImage;
	private ImageView weixinTimelineImage;
	private ImageView weiboShareImage;
	private ImageView smsShareImage;
	private View smsShareView;
	private LinearLayout cancelLayout;
	private LinearLayout moreLayout;
	private TextView titleText;
	private IWXAPI wxApi;
	/**
	 * Resolved through the application singleton when the activity object is constructed, so the
	 * invite texts below can be built from it in field initializers.
	 */
	private String appName = VWeChatApplication.getInstance().getResources().getString(R.string.app_name);
	public final String inviteText = appName + "邀请有礼，流量红包任你领。您的好友正在参加" + appName + "邀请有礼活动 ，邀您一起注册" + appName + "！";

	public final String inviteTitle = appName + "邀请有礼";
	/**
	 * Empty until onCreate sets it; every share path appends its own suffix: 6 for the QR code, 1
	 * and 2 for WeChat chat and timeline, 4 for SMS.
	 */
	String baseUrl = "";
	/**
	 * Holds the activity itself so anonymous listeners and the thread can pass it where a Context
	 * is needed.
	 */
	Context context = this;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_info_activity);
		// Must come before generateQrCode, whose thread reads baseUrl.
		baseUrl = URLConnect.getShareUrl(this);
		generateQrCode();
		// Views are looked up before listeners are attached, since bindListeners dereferences
		// these fields.
		bindViews();
		bindListeners();
	}

	private void generateQrCode() {
		// Creating and registering the API here also prepares wxApi for shareWebpage.
		wxApi = WXAPIFactory.createWXAPI(this, WEIXIN_APP_ID, false);
		// Passes this activity as handler so a WeChat request or response carried by the launching
		// intent reaches onReq or onResp.
		wxApi.handleIntent(getIntent(), this);
		wxApi.registerApp(WEIXIN_APP_ID);

		new Thread(new Runnable() {
			@Override
			public void run() {
				if (VWeChatApplication.getInstance().isPackageSign(context)) {
				}
				Bitmap centerLogo = BitmapFactory.decodeResource(getResources(), R.drawable.icon_v);
				// Logo decoding and QR encoding run off the UI thread; a null bitmap means
				// encoding failed.
				Bitmap qrCodeBitmap = EncodingUtils.createQRCode(baseUrl + "6", 500, 500, centerLogo);
				if (qrCodeBitmap != null) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
						}
					});
				} else {
					showToast("二维码生成失败！");
				}
			}
		}).

		start();
	}

	private void bindViews() {
		qrCodeImage = (ImageView) findViewById(R.id.share_qr_code);
		weixinShareImage = (ImageView) findViewById(R.id.share_weixin1);
		weixinTimelineImage = (ImageView) findViewById(R.id.share_weixin2);
		weiboShareImage = (ImageView) findViewById(R.id.share_weibo);
		smsShareView = findViewById(R.id.share_sendmsg);
		cancelLayout = (LinearLayout) findViewById(R.id.ll_cancel);
		moreLayout = (LinearLayout) findViewById(R.id.ll_more);
		// The extra-options row is hidden on this screen.
		moreLayout.setVisibility(View.GONE);
		titleText = (TextView) findViewById(R.id.txt_title);
		titleText.setText("邀请好友");
	}

	private void bindListeners() {
		cancelLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		weixinShareImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				shareWebpage(SendMessageToWX.Req.WXSceneSession, baseUrl + 1);
			}
		});

		weixinTimelineImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				shareWebpage(SendMessageToWX.Req.WXSceneTimeline, baseUrl + 2);
			}
		});

		weiboShareImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
			}
		});

		smsShareView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The dialog is not cancelable, so the user must answer yes or no.
				AlertDialog.Builder builder = new MyAlertDialog.Builder(context);
				builder.setTitle("温馨提示");
				builder.setMessage("本次短信要收取短信通讯费,请您确认是否发送?").setCancelable(false)
						.setPositiveButton("是", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// Runs on the UI thread when yes is tapped, so the member-name
								// lookup finishes before the SMS text is assembled.
								String memberId = LoginUtil.getMemberId(context);
								WeixinService service = new WeixinService();
								String name = service.getMemberName(memberId, context);
								sendSms(
										"【示例通信　"+appName+"】您的好友【" + name
												+ "】正在参加"+appName+"邀请有礼活动，邀您一起注册"+appName+"，分享链接 "
												+ baseUrl + 4);
								dialog.dismiss();
							}

						}).setNegativeButton("否", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
								dialog.dismiss();
							}
						});
				AlertDialog alert = builder.create();
				alert.show();
			}
		});
	}

	private void shareWebpage(int shareType, String webpageUrl) {
		// Without the WeChat client nothing is sent and only a toast appears.
		if (!wxApi.isWXAppInstalled()){
			showToast("请安装微信客户端！");
		}else {
			WXWebpageObject webpage = new WXWebpageObject();

			webpage.webpageUrl = webpageUrl;

			WXMediaMessage msg = new WXMediaMessage(webpage);
			// Timeline shares use the long invite text as both title and description; chat shares
			// use the short title with the long text as description.
			if (shareType==SendMessageToWX.Req.WXSceneTimeline){
				msg.title = inviteText;
				msg.description = inviteText;
			}else {
				msg.title = inviteTitle;
				msg.description = inviteText;
			}

			Bitmap centerLogo = BitmapFactory.decodeResource(getResources(), R.drawable.icon_share);
			msg.setThumbImage(centerLogo);

			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// The current time in milliseconds gives each request its own transaction string.
			req.transaction = String.valueOf(System.currentTimeMillis());
			req.message = msg;
			// Session maps to scene 0; every other type, here only the timeline, maps to 1.
			req.scene = shareType == SendMessageToWX.Req.WXSceneSession ? 0 : 1;

			wxApi.sendReq(req);
		}
	}

	@Override
	public void onReq(BaseReq baseReq) {

	}

	@Override
	public void onResp(BaseResp baseResp) {
		// Error codes other than success, user cancel and auth denied produce no toast.
		switch (baseResp.errCode) {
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

	/**
	 * Opens a view intent typed for the SMS/MMS directory with the body prefilled, leaving the
	 * sending to the messaging app.
	 */
	public void sendSms(String smsBody) {
		Intent sendIntent = new Intent(Intent.ACTION_VIEW);
		sendIntent.putExtra("sms_body", smsBody);
		sendIntent.setType("vnd.android-dir/mms-sms");
		startActivity(sendIntent);
	}
}
