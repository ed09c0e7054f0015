/*
 * Static helpers for sharing a web link to QQ or WeChat, building invite URLs and QR codes,
 * opening the contact selector and composing an invite SMS. State is shared through static fields.
 * share stores the Activity in context, which qqListener, shareToQq and the WeChat thumbnail
 * loader later read. inviteCode is set by openAddressSelector or InviteCodeCallback and read by
 * sendInviteSms, and InviteCodeCallback dismisses loadingDialog. Several fields are initialised at
 * class load from VWeChatApplication, so the application instance must exist before this class is
 * first used.
 */
package com.calnolor.jttxl.ui.setting.subscribe.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Telephony;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.bumptech.glide.Glide;
import com.rennodor.libzxing.zxing.encoding.EncodingUtils;
import com.rennodor.utils.ImageUtils;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.open.utils.ThreadManager;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.VWeChatApplication;
import com.calnolor.jttxl.ui.address.selector.AddressMainSelectorActivity;
import com.calnolor.jttxl.ui.im.util.Base64;
import com.calnolor.jttxl.ui.im.work.LoadingDialog;
import com.calnolor.jttxl.ui.im.workplatform.util.ApkUtil;
import com.calnolor.jttxl.util.ToastUtils;
import com.calnolor.jttxl.util.URLConnect;

import java.util.List;

public class ShareUtil {
    /**
     * Set only by share and kept afterwards, so it holds the Activity from the most recent share
     * call.
     */
    private static Context context;
    private static Tencent tencent;
    public static String shareTitle = VWeChatApplication.getInstance().getResources().getString(R.string.app_name) + "轻享移动办公！";

    public static String shareContent = "同事号码随时查询，工作状态实时分享，办公会议一键发起，审批流程简单清晰！";
    public static String shareImagePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/V_WeChat/" + "shareqqlogo.png";

    /**
     * Replaced on every shareToWeChat call and also read from the thumbnail thread.
     */
    private static IWXAPI wxApi;
    private static String wxAppId = VWeChatApplication.getAppContext().getResources().getString(R.string.wxshare_appid);
    private static String qqAppId = VWeChatApplication.getAppContext().getResources().getString(R.string.qqshare_appid);

    private static String logTag = "share";


    /**
     * @param context
     * @param type 1 QQ好友,2 微信好友,3朋友圈
     * @param shareUrl 分享地址
     * @param title 分享标题
     * @param summary 分享内容
     * @param desPicUrl 分享图片地址
     */
    public static void share(Activity context, String shareUrl, int type, String title, String summary, String desPicUrl) {
        ShareUtil.context = context;
        String tempUrl = shareUrl;
        // A URL containing the fixed server prefix gets that prefix swapped for the share portal
        // prefix, keeping the rest of the path.
        if (shareUrl.contains("http://203.0.113.2:8081/")) {
            tempUrl = shareUrl.replace("http://203.0.113.2:8081/", "http://share-portal.example/");
        }
        switch (type) {
            case 1:
                // QQ availability is checked here, while WeChat availability is checked inside
                // shareToWeChat.
                if (ApkUtil.isAppInstalled(context, "com.tencent.mobileqq")) {
                    shareToQq(context, tempUrl, title, summary, desPicUrl);
                } else {
                    new ToastUtils(context).show("您的设备没有安装QQ");
                }
                break;

            case 2:
                shareToWeChat(context, tempUrl, type, title, summary, desPicUrl);
                break;
            case 3:
                shareToWeChat(context, tempUrl, type, title, summary, desPicUrl);
                break;
        }
    }

    /**
     * Encodes sysUrl + des into a 500x500 QR code and returns its PNG bytes as Base64. Unlike
     * share, the prefix is swapped only when it matches the whole sysUrl exactly.
     */
    public static String createQrCodeBase64(String des) {
        String sysUrl = URLConnect.getSysUrl(VWeChatApplication.getAppContext());
        if ("http://203.0.113.2:8081/".equals(sysUrl)) {
            sysUrl = "http://share-portal.example/";
        }
        Bitmap b = EncodingUtils.createQRCode(sysUrl + des, 500, 500, null);
        return Base64.encodeBytes(ImageUtils.bitmap2Bytes(b, Bitmap.CompressFormat.PNG));
    }

    /**
     * MIME类型对应的文件后缀（不带点），如"image/png"为"png"；系统不认识的类型取"/"后的部分
     */
    public static String mimeTypeToSuffixName(String mimeType) {
        if (mimeType == null || mimeType.length() == 0) {
            return "";
        }
        // The lookup uses the trimmed, lower-case type, but the fallback cuts the original string;
        // an unknown "application/X-Foo" yields "X-Foo", and "foo" without a slash yields "foo".
        String suffix = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType.trim().toLowerCase());
        if (suffix == null) {
            int index = mimeType.lastIndexOf('/');
            suffix = index >= 0 ? mimeType.substring(index + 1) : mimeType;
        }
        return suffix;
    }

    public static String getAppFlavor() {
        // The returned code becomes the apptype value in getInviteUrl.
        return VWeChatApplication.getInstance().isPackageSignAlt(VWeChatApplication.getAppContext()) ? "ZHXY" : "HZL";
    }

    /**
     * Each toast uses the static context, which is the Activity from the most recent share call.
     */
    public static IUiListener qqListener = new IUiListener() {
        @Override
        public void onComplete(Object o) {
            Log.i(logTag, "onComplete");
            new ToastUtils(context).show("分享成功");
        }

        @Override
        public void onError(UiError uiError) {
            new ToastUtils(context).show("分享失败");
            Log.i(logTag, "onError");
        }

        @Override
        public void onCancel() {
            new ToastUtils(context).show("分享取消");
            Log.i(logTag, "onCancel");
        }
    };

    // 弹出地址选择器，选择联系人
    public static void openAddressSelector(Activity context, String inviteCode) {
        // Stored so a later sendInviteSms call puts it in the message body.
        ShareUtil.inviteCode = inviteCode;
        Intent intent = new Intent(context, AddressMainSelectorActivity.class);
        // The extras configure the selector: multi-select, no preselected count, groups hidden,
        // and 50 for both tishi and personCount.
        intent.putExtra("isWorkerInvicate", true);
        intent.putExtra("isSingle", false);
        intent.putExtra("initCount", 0);
        intent.putExtra("hideGroup", true);
        intent.putExtra("tishi", 50);
        intent.putExtra("personCount", 50);
        intent.putExtra("isAllDepart", true);
        context.startActivity(intent);
    }

    /**
     * InviteCodeCallback dismisses this, so it must be non-null when that callback fires.
     */
    static LoadingDialog loadingDialog;

    public static String getInviteUrl() {
        String sysUrl = URLConnect.getSysUrl(VWeChatApplication.getAppContext());
        // The fixed server prefix is replaced by the full portal page address; any other sysUrl
        // must end with a slash for the page path to join correctly.
        if (sysUrl.equals("http://203.0.113.2:8081/")) {
            sysUrl = "http://share-portal.example/h5/html/invitefriends/homepage.html?";
        } else {
            sysUrl += "h5/html/invitefriends/homepage.html?";
        }
        String memid = "memid=" + LoginUtil.getMemberId(VWeChatApplication.getAppContext());
        String sharetype = "sharetype=" + 5;
        String apptype = "apptype=" + getAppFlavor();
        String tel = "tel=" + LoginUtil.getUserName(VWeChatApplication.getAppContext());
        // Everything after "?" is the Base64 of "memid=..&sharetype=5&apptype=..&tel=..", not a
        // readable query string.
        return sysUrl + Base64.encodeBytes((memid + "&" + sharetype + "&" + apptype + "&" + tel).getBytes());
    }

    static String inviteCode = "";

    public static  void sendInviteSms(Activity context, List<String> list) {
        String vwt = LoginUtil.getVwtUsername(context);
        String app = context.getResources().getString(R.string.app_name);
        String body = "";
        // The body embeds inviteCode, so it should be set before this call.
        body = "同事" + vwt + "邀请您加入示例通信和助理，点击" + inviteCode + " 领取500M流量。【示例通信 " + app + "】";
        StringBuffer sbPerson = new StringBuffer();
        for (String s : list) {
            // Each entry must hold a recipient after its first '#', ending at any next '#';
            // ["a#123", "b#456"] gives "123;456;". An entry with no '#', or nothing after it,
            // throws ArrayIndexOutOfBoundsException.
            sbPerson.append(s.split("#")[1]).append(";");
        }
        Intent intent = null;//新建一个Intent用于跳转到系统短信页面
        //获取到默认短信的包名
        if (Build.VERSION.SDK_INT >= 19) {
            String appPackageName = Telephony.Sms.getDefaultSmsPackage(context); // 获取当前短信APP包名
            intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + Uri.encode(sbPerson.toString())));
            intent.putExtra("sms_body", body);  // 短信内容
            if (appPackageName != null) {
                intent.setPackage(appPackageName);
            }
        } else {
            // Older devices get the legacy SMS view intent, with the recipients passed in the
            // address extra.
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setType("vnd.android-dir/mms-sms");
            intent.putExtra("address", sbPerson.toString());
            intent.putExtra("sms_body", body);  // 短信内容
        }
        context.startActivity(intent);
    }



    private static void shareToWeChat(final Activity context, String shareUrl, final int type, String shareTitle, String shareContent, final String shareImagePath) {
        // A new API object is created and registered on every call; handleIntent gets empty
        // callbacks, so share results are not observed here.
        wxApi = WXAPIFactory.createWXAPI(VWeChatApplication.getAppContext(), wxAppId);
        wxApi.handleIntent(context.getIntent(), new IWXAPIEventHandler() {
            @Override
            public void onReq(BaseReq baseReq) {

            }

            @Override
            public void onResp(BaseResp baseResp) {

            }
        });
        wxApi.registerApp(wxAppId);
        if (wxApi.isWXAppInstalled()) {
            //初始化一个WXWebpageObject对象
            WXWebpageObject webpage = new WXWebpageObject();

            //用WXWebpageObject对象初始化一个WXMediaMessage对象
            final WXMediaMessage msg = new WXMediaMessage(webpage);
            // Timeline posts (type 3) swap title and description, so the body text becomes the
            // title.
            if (type == 3) {
                msg.title = shareContent;
                msg.description = shareTitle;
                webpage.webpageUrl = shareUrl;
            } else {
                msg.title = shareTitle;
                msg.description = shareContent;
                webpage.webpageUrl = shareUrl;
            }

            if (shareImagePath.startsWith("http://") || shareImagePath.contains(URLConnect.getSysUrl(ShareUtil.context))) {
                // Glide's get() blocks, so the load runs on a new thread and the request is sent
                // from there; if loading fails, the exception is logged and nothing is sent.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Bitmap bitmap = Glide.with(ShareUtil.context)
                                    .load(shareImagePath)
                                    .asBitmap()
                                    .into(127, 127)
                                    .get();
                            msg.setThumbImage(bitmap);

                            final SendMessageToWX.Req req = new SendMessageToWX.Req();
                            //transaction用于唯一标识一个请求
                            req.transaction = String.valueOf(System.currentTimeMillis());
                            req.message = msg;
                            //表示发送给朋友圈  WXSceneTimeline  表示发送给朋友  WXSceneSession
                            req.scene = (type == 2) ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
                            wxApi.sendReq(req);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            } else {
                // 在消息中加入一张图片
                Bitmap decodeResource = BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.shareqq_logo);
                msg.setThumbImage(decodeResource);

                final SendMessageToWX.Req req = new SendMessageToWX.Req();
                //transaction用于唯一标识一个请求
                req.transaction = String.valueOf(System.currentTimeMillis());
                req.message = msg;
                //表示发送给朋友圈  WXSceneTimeline  表示发送给朋友  WXSceneSession
                req.scene = (type == 2) ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
                wxApi.sendReq(req);
            }
        } else {
            new ToastUtils(context).show("您的设备没有安装微信");
        }
    }

    private static void shareToQq(final Activity context, String shareUrl, String shareTitle, String shareContent, String shareImagePath) {
        // 默认分享图片
        if (!shareImagePath.startsWith("http://") && !shareImagePath.contains(URLConnect.getSysUrl(ShareUtil.context))) {
            Bitmap decodeResource = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.shareqq_logo);
            ImageUtils.save(decodeResource, shareImagePath, Bitmap.CompressFormat.JPEG);
        }

        if (!shareUrl.contains("http://") && !shareUrl.contains("https://")) {
            shareUrl = "http://" + shareUrl;
        }
        tencent = Tencent.createInstance(qqAppId, VWeChatApplication.getAppContext());

        final Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", shareTitle);
        params.putString("summary", shareContent);
        params.putString("imageUrl", shareImagePath);
        params.putString("targetUrl", shareUrl);

        // The share call is posted through the SDK's main-thread handler, so it runs on the UI
        // thread even when this method is called from elsewhere.
        ThreadManager.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                tencent.shareToQQ(context, params, qqListener);
            }
        });

    }
}
