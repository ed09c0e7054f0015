/*
 * Connects the H5 web library to the native app: it registers one listener with the web interface
 * service, and the library calls it with a numeric function id plus string arguments. Each
 * listener method switches on that id. It either starts an activity, reads login, config or crypto
 * data and returns it, or starts background work that reports back through a WebCallback or
 * WebFlagCallback, usually on the UI thread. State is shared between calls on the singleton: the
 * ACache set by id 10, the recording controller and listener set by id 11, the temporary audio
 * map, the sign-in popup and calendar, and one loading dialog field that each async helper
 * overwrites. Callers must get the object through getInstance, so the listener is registered and
 * the X5 engine is initialised before the web library sends any id.
 */
package com.calnolor.jttxl.ui.im;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.facebook.react.bridge.UiThreadUtil;
import com.facebook.react.bridge.WritableNativeMap;
import com.bramero.library_tbs.InitX5;
import com.bramero.library_tbs.WebCallback;
import com.bramero.library_tbs.WebFlagCallback;
import com.bramero.library_tbs.WebInterfaceService;
import com.bramero.library_tbs.WebListener;
import com.rennodor.libzxing.zxing.activity.CaptureActivity;
import com.rennodor.utils.AppUtils;
import com.rennodor.utils.FileUtils;
import com.rennodor.utils.NetworkUtils;
import com.rennodor.utils.StringUtils;
import com.tencent.smtt.sdk.WebView;
import com.calnolor.jttxl.Constant;
import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.VWeChatApplication;
import com.calnolor.jttxl.androidrn.RNCommonModel;
import com.calnolor.jttxl.androidrn.RNReceiveActivity;
import com.calnolor.jttxl.androidrn.util.GoReactNative;
import com.calnolor.jttxl.mail.MailBoundActivity;
import com.calnolor.jttxl.mail.model.MailConfigModel;
import com.calnolor.jttxl.mail.utils.RoyaUtils;
import com.calnolor.jttxl.netty.util.ACache;
import com.calnolor.jttxl.netty.util.ChatUtil;
import com.calnolor.jttxl.netty.util.LogFileUtil;
import com.calnolor.jttxl.netty.util.URLClientUtil;
import com.calnolor.jttxl.service.checkUpAddressUtil;
import com.calnolor.jttxl.sign.KCalendar;
import com.calnolor.jttxl.ui.address.selector.AddressMainSelectorActivity;
import com.calnolor.jttxl.ui.address.weixin.PersonSelectorAloneActivity;
import com.calnolor.jttxl.ui.address.weixin.service.WeixinService;
import com.calnolor.jttxl.ui.dialog.AudioRecordController;
import com.calnolor.jttxl.ui.dialog.IRecordLisener;
import com.calnolor.jttxl.ui.dialog.MyAlertDialog;
import com.calnolor.jttxl.ui.dialog.MyLocationClient;
import com.calnolor.jttxl.ui.im.announcement.util.AESUtil;
import com.calnolor.jttxl.ui.im.announcement.util.GGUtil;
import com.calnolor.jttxl.ui.im.announcement.util.RSAUtil;
import com.calnolor.jttxl.ui.im.model.IMServiceNoUtil;
import com.calnolor.jttxl.ui.im.serverno.ParameterSettingActivity;
import com.calnolor.jttxl.ui.im.util.ZipUtils;
import com.calnolor.jttxl.ui.im.work.LoadingDialog;
import com.calnolor.jttxl.ui.im.workCircle.PostTalkByShareActivity;
import com.calnolor.jttxl.ui.im.workCircle.WorkCircleActivity;
import com.calnolor.jttxl.ui.im.workplatform.AppDetailActivity;
import com.calnolor.jttxl.ui.password.GetH5Token;
import com.calnolor.jttxl.ui.setting.ShareInfoActivity;
import com.calnolor.jttxl.ui.setting.subscribe.VerifyPhoneNum139Activity;
import com.calnolor.jttxl.ui.setting.subscribe.util.ShareUtil;
import com.calnolor.jttxl.util.AllUtil;
import com.calnolor.jttxl.util.DeviceUtil;
import com.calnolor.jttxl.util.HttpUtil;
import com.calnolor.jttxl.util.ImageFlagUtil;
import com.calnolor.jttxl.util.NewLabelsInfoUtils;
import com.calnolor.jttxl.util.UIHelper;
import com.calnolor.jttxl.util.URLConnect;
import com.calnolor.jttxl.util.image.MD5;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;

public class WebLibraryInit {
    /**
     * Lazily created singleton; getInstance creates it and registers its listener.
     */
    public static WebLibraryInit instance = null;
    /**
     * Sign-in calendar popup. It is built on first use in showSignPopup and reused after that;
     * signIn sets it back to null after dismissing it, so the next popup is built fresh with the
     * new haveSigned value.
     */
    private PopupWindows pop;
    /**
     * Share sheet built on the first showSharePopup call and then shown or hidden on later calls;
     * popupLayout is its content view and carries the share buttons.
     */
    PopupWindow popupWindow;
    LinearLayout popupLayout;
    /**
     * Set by the PopupWindows constructor, so it always points at the calendar inside the most
     * recently built sign-in popup; showSignPopup writes sign data into it.
     */
    private KCalendar calendarView;
    /**
     * Replaced by a new client on every requestLocation and reportCityLocation call; only the
     * latest one is held.
     */
    private MyLocationClient myLocationClient;
    /**
     * Created only by startAudioRecord (function id 11); ids 24, 25 and 27 use it, so id 11 has to
     * arrive first or these calls hit a null reference.
     */
    private AudioRecordController audioRecordController;
    /**
     * Set together with audioRecordController in startAudioRecord; id 25 hands the stopped
     * recording's path to it, and it stores the path and calls back with a key.
     */
    private IRecordLisener recordListener;
    /**
     * Per-activity cache assigned by function id 10, fetchVhallUrl and checkMailBound. The sign-in
     * methods and uploadLogFile read from it, so one of those must have run first.
     */
    ACache aCache;
    /**
     * Single dialog slot shared by every background helper; each helper replaces it before showing
     * and dismisses it in onPostExecute.
     */
    LoadingDialog loadingDialog;
    /**
     * Maps a generated key (MD5 of a millisecond timestamp) to a finished recording path; string
     * id 45 and UploadTask look entries up by that key.
     */
    private Map<String, String> tempAudioMap = new HashMap<String, String>();

    /**
     * Mail binding state written by checkMailBound and sent back to the page as text
     * ("true"/"false") inside callback payloads.
     */
    boolean mailOper = true;
    /**
     * Mobile number from the last successful mail check, sent back in the id 71 callback payload;
     * empty when the response had none.
     */
    String mobileNo = "";

    /**
     * The first call creates the instance, registers the listener and initialises X5 with the
     * application context; later calls return the same object and do neither step again.
     */
    public static WebLibraryInit getInstance() {
        if (instance == null) {
            instance = new WebLibraryInit();
            instance.registerListener();
            InitX5.initX5(VWeChatApplication.getAppContext());
        }
        return instance;
    }

    /**
     * Each call installs a new listener object on WebInterfaceService, replacing any earlier one.
     */
    public void registerListener() {
        WebInterfaceService.setListener(new VwtWebInterfaceListener());
    }

    // 功能编号由 H5 接口库传入
    private class VwtWebInterfaceListener implements WebListener {

        /**
         * Fire-and-forget ids that need no activity; any id not listed is ignored. Each branch
         * reads only the positions it uses from requestParams, so the page must send at least that
         * many values.
         */
        @Override
        public void informApp(int funcId, final String... requestParams) {
            switch (funcId) {

                case 93:
                    // Id 93 stores the first argument as the current user name, which string id 23
                    // later returns.
                    VWeChatApplication.getInstance().setCurrentUserName(requestParams[0]);
                    break;
                case 94:
                    VWeChatApplication.startSessionTimer();
                    break;
                case 21:
                    // Long.valueOf throws NumberFormatException when the id is not a decimal
                    // number, and the exception goes back to the web library.
                    VWeChatApplication.getInstance().getPreferenceUtil().saveAnnouncementId(Long.valueOf(requestParams[0]));
                    break;
                case 90:
                    NewLabelsInfoUtils.saveNewsLabels(requestParams[0]);
                    break;

                case 16:
                    RoyaUtils.clearDownloadCache();
                    break;

            }
        }

        /**
         * Activity-bound ids: most start a screen from the given activity with extras taken by
         * position from requestParams. Unknown ids do nothing.
         */
        @Override
        public void informApp(int funcId, final Activity activity, final String... requestParams) {
            switch (funcId) {
                case 10:
                    // Binds the shared aCache to this activity; sign-in and log upload read it
                    // later, so pages send this id before using those features.
                    aCache = ACache.get(activity);
                    break;
                case 12:
                    activity.startActivity(new Intent(activity, ShareInfoActivity.class));
                    break;
                case 14:
                    // Both extras are passed as strings exactly as received, including the
                    // position.
                    Intent wIntent = new Intent();
                    wIntent.putExtra("image_urls", requestParams[0]);
                    wIntent.putExtra("position", requestParams[1]);
                    wIntent.setClass(activity, ShowWebImageActivity.class);
                    activity.startActivity(wIntent);
                    break;

                //打开文档
                case 22:
                    // requestParams[0] is treated as a local file system path; a missing file
                    // shows a toast instead of opening anything.
                    File file = new File(requestParams[0]);
                    if (file.exists())
                        FileUtils.openFile(activity, file);
                    else
                        Toast.makeText(activity, "文件不存在", Toast.LENGTH_SHORT).show();
                    break;
                case 24:
                    // Fixed 60-second timed recording on the controller created by id 11; id 27 is
                    // the variant with a caller-chosen length.
                    audioRecordController.startTimedRecord(activity, 60);
                    break;
                case 18:
                    // Logs an H5 operation for the current member, with the service number
                    // normalised the same way ids 13 and 62 do it.
                    checkUpAddressUtil.reportOperationLogAsync(LoginUtil.getMemberId(activity), "H5", "1", requestParams[0], IMServiceNoUtil.normalizeServiceNo(requestParams[1]));
                    break;
                case 48:
                    // Expects three arguments in the order url, title, file; shareType 1 and
                    // ACTION_SEND with type "text" are set the same way as in id 49.
                    Intent talkshare = new Intent(activity, MessageByShareActivity.class);
                    talkshare.setType("text");
                    talkshare.setAction(Intent.ACTION_SEND);
                    talkshare.putExtra("shareType", 1);
                    talkshare.putExtra("url", requestParams[0]);
                    talkshare.putExtra("title", requestParams[1]);
                    talkshare.putExtra("file", requestParams[2]);
                    activity.startActivity(talkshare);

                    break;
                case 49:
                    // Same payload as id 48 but sent to the work-circle post screen, plus
                    // isShareByWebView so that screen knows the share came from a web page.
                    Intent shareIntent = new Intent(activity, PostTalkByShareActivity.class);
                    shareIntent.setType("text");
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.putExtra("shareType", 1);
                    shareIntent.putExtra("url", requestParams[0]);
                    shareIntent.putExtra("title", requestParams[1]);
                    shareIntent.putExtra("file", requestParams[2]);
                    shareIntent.putExtra("isShareByWebView", true);
                    activity.startActivity(shareIntent);
                    break;
                case 63:
                    Intent inte3 = new Intent();
                    inte3.setClass(activity, VerifyPhoneNum139Activity.class);
                    // Boolean.valueOf gives true only for "true" in any letter case; any other
                    // text, null included, becomes false.
                    inte3.putExtra("operIsAdd", Boolean.valueOf(requestParams[0]));
                    inte3.putExtra("bindingNum", requestParams[1]);
                    activity.startActivity(inte3);
                    break;
                case 61:
                    Intent intent = new Intent();
                    intent.setClass(activity, ParameterSettingActivity.class);
                    // putExtra returns the Intent, so both extras are set on the same object.
                    intent.putExtra("app_id", requestParams[0]).putExtra("app_name", requestParams[1]);
                    activity.startActivity(intent);
                    break;
                case 62:
                    Intent inte = new Intent();
                    inte.setClass(activity, AppDetailActivity.class);
                    inte.putExtra("flag", "1");
                    inte.putExtra("appId", IMServiceNoUtil.normalizeServiceNo(requestParams[0]));
                    inte.putExtra("app_name", requestParams[1]);
                    activity.startActivity(inte);
                    break;
                case 82:
                    ShareUtil.openAddressSelector(activity, requestParams[0]);
                    break;
                case 83:
                    // The argument is a JSON object with "URL" and "shareType". URL is appended to
                    // the system base URL, and shareType must parse as an int. Title, content and
                    // image come from ShareUtil's static fields, not from the page.
                    JSONObject jsonObject = JSON.parseObject(requestParams[0]);
                    ShareUtil.share(activity, URLConnect.getSysUrl(activity) + jsonObject.getString("URL"), Integer.parseInt(jsonObject.getString("shareType")), ShareUtil.shareTitle, ShareUtil.shareContent, ShareUtil.shareImagePath);
                    break;
                case 89:
                    // Broadcasts the whole argument array as a String[] extra with type 998 to any
                    // receiver that listens for this action.
                    Intent broadcastIntent = new Intent("com.bramero.WeixinAddressActivity");
                    broadcastIntent.putExtra("type", 998);
                    broadcastIntent.putExtra("getPersonedId", requestParams);
                    activity.sendBroadcast(broadcastIntent);
                    break;
                case 105:
                    // Opens the React Native task route with an empty parameter map.
                    GoReactNative.goReactNative(activity, "task/taskMain", new WritableNativeMap());
                    break;
                case 106:
                    Intent workCircleIntent = new Intent();
                    workCircleIntent.putExtra("position", 0);
                    workCircleIntent.setClassName(activity, WorkCircleActivity.class.getName());
                    activity.startActivity(workCircleIntent);
                    break;
                case 97:
                    // Starts the React Native host screen, then sends the route in
                    // requestParams[0] when it is not blank. The web activity is finished
                    // afterwards, so this page does not stay on the back stack.
                    Intent goRNIntent = new Intent(activity, RNReceiveActivity.class);
                    activity.startActivity(goRNIntent);
                    final String param = requestParams[0];
                    if (StringUtils.isNotBlank(param)) {
                        RNCommonModel.sendMsgToRN(param, new WritableNativeMap());
                    }
                    activity.finish();
                    break;
                case 95:
                    String urlStr = requestParams[0];
                    Uri linkUri = Uri.parse(urlStr);
                    String pathName = linkUri.getPath();
                    Set<String> params = linkUri.getQueryParameterNames();
                    WritableNativeMap data = new WritableNativeMap();
                    for (String s : params) {
                        data.putString(s, linkUri.getQueryParameter(s));
                    }
                    Intent roadActivityIntent3 = new Intent(activity, RNReceiveActivity.class);
                    activity.startActivity(roadActivityIntent3);
                    RNCommonModel.sendMsgToRN(pathName.startsWith("/") ? pathName.replaceFirst("/", "") : pathName, data);
                    activity.finish();
                    break;

            }
        }


        /**
         * Ids that also need the hosting WebView, either to anchor a popup on it or to load a URL
         * or script into it.
         */
        @SuppressWarnings({"deprecation", "JavadocReference"})
        @Override
        public void informApp(int funcId, WebView mWebView, final Activity activity, final String... requestParams) {
            switch (funcId) {
                case 108:
                    // Id 108 is the user-initiated sign-in check; the "me" source makes
                    // checkSignIn show the popup even when the user already signed in today.
                    checkSignIn(activity, mWebView, "me");
                    break;
                case 80:
                    openPersonSelector(activity);
                    break;
                case 79:
                    // The first argument picks the member source for preselected entries; the
                    // second argument is received but not read by openAddressSelector.
                    openAddressSelector(activity, requestParams[0], requestParams[1]);
                    break;
                case 86:
                    reportCityLocation(activity, mWebView, requestParams[0]);
                    break;
                case 92:
                    // Resolves the trip URL asynchronously. On success the load is posted to the
                    // UI thread, because a WebView must be driven from that thread; on failure
                    // only a log line is written and the page gets nothing.
                    AllUtil.requestTripUrl(requestParams[0], new ChatUtil.ResultCallback() {
                        @Override
                        public void onSuccess(String url) {
                            final String fUrl = url;
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mWebView.loadUrl(fUrl);
                                }
                            });
                        }

                        @Override
                        public void onFailure(int errorCode, String errorMessage) {
                            Log.i("ticket", errorMessage);
                        }
                    });
                    break;
                case 98:
                    // Expects four arguments: link, title, content and image path, in the order
                    // ShareUtil.share takes them after the share type.
                    showSharePopup(activity, mWebView, requestParams[0], requestParams[1], requestParams[2], requestParams[3]);
                    break;
            }
        }

        /**
         * Synchronous string queries. Ids without a case, and cases that leave info unset, return
         * null; ids 72, 55, 91, 84, 85 and 50 return straight from their case.
         */
        @Override
        public String getAppInfoString(int i, Activity activity, String... strings) {
            String info = null;
            switch (i) {
                case 39:
                    // AES helpers: ids 39 and 40 pass the two arguments straight to encode and
                    // decode, and id 37 derives a key for the logged-in user name.
                    info = AESUtil.encode(strings[0], strings[1]);
                    break;
                case 40:
                    info = AESUtil.decode(strings[0], strings[1]);
                    break;
                case 37:
                    info = AESUtil.getAesKey(activity, LoginUtil.getUserName(activity));
                    break;
                case 42:
                    try {
                        // Encrypts with the public key stored in the app's string resources; any
                        // exception is printed and the page gets null.
                        info = RSAUtil.encryptPublicKey(strings[0],
                                VWeChatApplication.getAppContext().getResources().getString(R.string.publickey));
                    } catch (Exception e) {
                        e.printStackTrace();
                        info = null;
                    }
                    break;
                case 43:
                    try {
                        // Decrypts with the same public key resource as id 42; any failure also
                        // returns null.
                        info = RSAUtil.decryptPublicKey(strings[0],
                                VWeChatApplication.getAppContext().getResources().getString(R.string.publickey));
                    } catch (Exception e) {
                        e.printStackTrace();
                        info = null;
                    }
                    break;
                case 23:
                    info = VWeChatApplication.getInstance().getCurrentUserName();
                    break;
                case 20:
                    info = Constant.webViewFilePath;
                    break;
                case 13:
                    info = IMServiceNoUtil.normalizeServiceNo(strings[0]);
                    break;
                case 29:
                    // Request code 0 is used for the scan screen; the scan result itself comes
                    // back through the activity's result handling, not through this return value.
                    activity.startActivityForResult(new Intent(activity, CaptureActivity.class), 0);
                    // 打开扫码后继续返回设备标识
                case 30:
                    info = DeviceUtil.getDeviceUniqueId(activity);
                    break;
                case 46:
                    // Directory where web-view photos go: the user root path plus "WebViewPhoto/".
                    info = Constant.getUserRootPath() + "WebViewPhoto/";
                    break;
                case 33:
                    info = LoginUtil.getUserName(activity);
                    break;
                case 34:
                    info = LoginUtil.getMemberId(activity);
                    break;
                case 44:
                    info = AppUtils.getVersionName(activity);
                    break;
                case 45:
                    // The key is one produced by the recording listener in startAudioRecord; an
                    // unknown key returns null.
                    info = tempAudioMap.get(strings[0]);
                    break;
                case 36:
                    info = URLConnect.getCagUrl(activity);//获取cag地址
                    break;
                case 35:
                    info = URLConnect.getSysUrl(activity);//获取管理平台地址
                    break;
                case 72:
                    // The name of the bound mailbox account; ifBinding is 1 when it is non-empty
                    // and 0 when it is empty or null.
                    String vipscb = MailConfigModel.getUserName();
                    int isBinding = StringUtils.isEmpty(vipscb) ? 0 : 1;
                    String telnum = LoginUtil.getCurrentUserName();
                    String userid = LoginUtil.getCurrentMemberId();
                    // The JSON is built by string concatenation and then parsed and printed again
                    // by fastjson. For example an empty mailbox gives ifBinding "0" and
                    // mailboxBinding "".
                    String jsonStr = "{\"ifBinding\":\"" + isBinding + "\",\"mailboxBinding\":\"" + vipscb + "\",\"telnum\":\"" + telnum + "\",\"userid\":\"" + userid + "\"}";
                    return String.valueOf(com.alibaba.fastjson.JSONObject.parseObject(jsonStr));
                case 55:
                    return "linkclick://message_private_url";
                case 91:
                    return NewLabelsInfoUtils.getNewsLabels();
                case 84:
                    return ShareUtil.getAppFlavor();
                case 85:
                    return ShareUtil.mimeTypeToSuffixName(strings[0]);
                case 50:
                    // Adds the article id and the current member id as extra query parameters to
                    // the unique news page URL.
                    return URLConnect.buildUniqueUrl("/h5/html/news/index.html") + "&id=" + strings[0] + "&userid=" + LoginUtil.getCurrentMemberId();

            }
            return info;
        }

        /**
         * No integer queries are handled; every id returns 0.
         */
        @Override
        public int getAppInfoInt(int i, final String... strings) {
            return 0;
        }

        @Override
        public boolean getAppInfoBoolean(int i, String... strings) {
            // Unknown ids return false.
            boolean flag = false;
            switch (i) {
                case 19:
                    // Id 19 reports whether the device currently has a network connection.
                    flag = NetworkUtils.isConnected(VWeChatApplication.getAppContext());
                    break;
                case 59:
                    flag = VWeChatApplication.getInstance().
                            isPackageSign(VWeChatApplication.getAppContext());
                    break;
            }
            return flag;
        }

        @Override
        public List<String> getAppInfoList(int i, String... strings) {
            switch (i) {
                case 60:
                    String type = strings[0];
                    // Id 60 looks the type up in the application's contact map. A missing type or
                    // any other id returns null; a hit returns a fixed-size list view over the
                    // stored array.
                    String[] array = VWeChatApplication.getInstance().contactMap.get(type);
                    if (array != null)
                        return Arrays.asList(array);
                    break;
            }
            return null;
        }

        @Override
        public void getAppInfoNeedCallBack(int type, final Activity activity, final WebCallback callback, final String... strings) {
            switch (type) {
                case 81:

                    // GetH5Token is used only for its side effect of fetching a token; the token
                    // is handed to the page unchanged.
                    new GetH5Token(activity, new GetH5Token.GetTokenListener() {
                        @Override
                        public void onTokenReceived(String token) {
                            callback.willWork(token);
                        }
                    });
                    break;
                case 9:
                    showCertWarning(activity, callback);
                    break;
                case 11:
                    // Id 11 only prepares the recorder and its listener; ids 24 or 27 start
                    // recording and id 25 stops it.
                    startAudioRecord(activity, callback);
                    break;
                case 27:
                    // Clamps the requested seconds: "90" becomes 60, "0" or "-5" becomes 30, and
                    // "45" stays 45. Text that is not a number throws from Integer.valueOf.
                    int max_time = Integer.valueOf(strings[0]);
                    if (max_time > 60)
                        max_time = 60;
                    else if (max_time <= 0)
                        max_time = 30;
                    audioRecordController.startTimedRecord(activity, max_time);
                    break;
                case 28:
                    requestLocation(activity, callback);
                    break;
                case 25:
                    // The result reaches the page through the callback captured by id 11, not
                    // through this call's callback: the listener stores the path and answers with
                    // its key.
                    recordListener.onSuccess(audioRecordController.stopRecord());
                    break;
                case 47:
                    // strings[0] is the local audio path and strings[1] the key from tempAudioMap;
                    // the task reports back through this call's callback.
                    new UploadTask(activity, callback).execute(strings[0], strings[1]);
                    break;
                case 54:
                    // Ids 54 and 68 both start the same log zip, confirmation and upload flow;
                    // neither uses the callback.
                    zipAndUploadLogs(activity);
                    break;
                case 68:
                    zipAndUploadLogs(activity);
                    break;
                case 52:
                    fetchAnnouncementReadCount(activity, strings[0], callback);
                    break;
                case 70:
                    loadReadCount(activity, strings[0], strings[1], callback);
                    break;
                case 96:
                    // The bitmap arrives from ImageFlagUtil's listener and is handed to the page
                    // on the UI thread.
                    ImageFlagUtil.attachLocationFlag(activity, strings[0], new ImageFlagUtil.GetFlagWithImage() {
                        @Override
                        public void onFlagImage(final Bitmap result) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    callback.willWork(result);
                                }
                            });
                        }
                    });
                    break;
                case 107:
                    // Already bound: answers "true" and shows a toast. Not bound: opens the
                    // binding screen and leaves the callback unanswered.
                    if (MailConfigModel.isLoggedIn()) {
                        callback.willWork("true");
                        Toast.makeText(activity, "已绑定", Toast.LENGTH_SHORT).show();
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(activity, MailBoundActivity.class);
                        activity.startActivity(intent);
                    }
                    break;


            }
        }

        @SuppressWarnings("deprecation")
        @Override
        public void getAppInfoNeedFlagCallBack(int i, final Activity activity, final WebFlagCallback callback, final String... strings) {
            switch (i) {
                case 56:
                    fetchVhallUrl(activity, callback);
                    break;
                case 53:
                    fetchAnnouncement(activity, callback, strings[0]);
                    break;
                case 71:
                    checkMailBound(activity, callback);
                    break;


            }
        }
    }

    /**
     * Decides whether to show the cached sign popup or to ask the server. A cached
     * "<user>_sign_flag" entry has the form "<millis>&<json>". Its day is compared with today
     * using "yyyy-M-d", so it is reused only on the same day and only when from is "me". With no
     * cached entry, the server is asked for "me", or for other sources only while today's
     * "<user>-yyyy-M-d" marker is not "1".
     */
    private void checkSignIn(final Activity activity, final WebView mWebView, final String from) {
        Date now = new Date();
        // The pattern has no zero padding, so month 3 and day 5 come out as "3" and "5". This
        // matches the marker key that showSignPopup builds from plain ints.
        SimpleDateFormat formatday = new SimpleDateFormat("yyyy-M-d");
        String currentDayTag = aCache.getAsString(LoginUtil.getCurrentUserName() + "_sign_flag");
        if (!StringUtils.isEmpty(currentDayTag)) {
            // Only the part before the first '&' is read as the timestamp, and only the part
            // between the first and second '&' as the JSON.
            String time = currentDayTag.split("&")[0];
            String value = currentDayTag.split("&")[1];
            String day = formatday.format(new Date(Long.parseLong(time)));
            String today = formatday.format(now);
            if (today.equals(day) && "me".equals(from)) {
                showSignPopup(value, from, activity, mWebView);
            } else {
                fetchSignInfo(from, activity, mWebView);
            }
        } else {
            String todaySigned = aCache.getAsString(LoginUtil.getCurrentUserName() + "-" + formatday.format(now));
            if ("me".equals(from) || !"1".equals(todaySigned)) {
                fetchSignInfo(from, activity, mWebView);
            }
        }

    }

    /**
     * Parses the sign JSON before switching threads, then on the UI thread builds the popup if
     * needed and shows it centred over the WebView. It then writes today's "<user>-Y-M-D" marker
     * that checkSignIn reads, and fills the calendar. The marker is written whenever this runs,
     * whatever haveSigned says.
     */
    private void showSignPopup(final String value, final String from, final Activity activity, final WebView mWebView) {
        JSONObject signInfo = JSON.parseObject(value);
        final int currentYear = signInfo.getIntValue("currentYear");
        final int currentMonth = signInfo.getIntValue("currentMonth");
        final int currentDay = signInfo.getIntValue("currentDay");
        final String signValue = signInfo.getString("signInfo");
        final String haveSigned = signInfo.getString("haveSigned");
        final String currentDateFormat = currentYear + "-" + currentMonth + "-" + currentDay;
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // haveSigned is given to the constructor only when the popup is built; a reused
                // popup keeps the value it was built with, apart from the disable step below.
                if (pop == null) {
                    try {
                        pop = new PopupWindows(activity, haveSigned);
                        pop.setFocusable(true);
                    } catch (Exception e1) {
                        // If building the popup fails, the memory reclaim is requested and nothing
                        // is shown or cached.
                        System.gc();
                        System.runFinalization();
                        return;
                    }
                }
                View popView = pop.getContentView();
                // When the server says the user has already signed, the enter button is greyed,
                // disabled and relabelled so it cannot trigger signIn again.
                if ("1".equals(haveSigned)) {
                    popView.findViewById(R.id.popupwindow_calendar_bt_enter).setBackgroundResource(R.drawable.sign_btn_no);
                    popView.findViewById(R.id.popupwindow_calendar_bt_enter).setEnabled(false);
                    ((Button) popView.findViewById(R.id.popupwindow_calendar_bt_enter)).setText("已签到");
                }

                // Showing can throw, for example when the anchor WebView's window is gone. The
                // exception is only printed, and the marker and calendar update below still run.
                try {
                    pop.showAtLocation(mWebView, Gravity.CENTER, 0, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                aCache.put(LoginUtil.getCurrentUserName() + "-" + currentDateFormat, "1");
                calendarView.setSignInfo(currentYear, currentMonth, currentDay, signValue);
            }
        });
    }


    /**
     * Queries today's sign status on a new thread with request code "1302". The decrypted reply is
     * cached with the current time when haveSigned is "1". The popup is shown when the user has
     * not signed yet, or always for "me". A null reply returns without any message, and any parse
     * or decrypt exception is ignored.
     */
    private void fetchSignInfo(final String from, final Activity activity, final WebView mWebView) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> param = new HashMap<>();
                param.put("telNum", LoginUtil.getCurrentUserName());
                String result = HttpUtil.getInstance().requestAes(param, "1302");
                if (result == null) return;
                try {
                    final JSONObject jsonObject = JSON.parseObject(result);
                    String responseCode = jsonObject.getString("response_code");
                    if ("0000".equals(responseCode)) {
                        JSONObject info = AllUtil.decryptResponse(activity.getApplication(), jsonObject);
                        if ("1".equals(info.getString("haveSigned"))) {
                            // Stores "<now millis>&<json>", the format checkSignIn splits on '&'
                            // on later calls.
                            aCache.put(LoginUtil.getCurrentUserName() + "_sign_flag", new Date().getTime() + "&" + info.toJSONString());
                        }
                        if ("0".equals(info.getString("haveSigned")) || "me".equals(from)) {
                            UiThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showSignPopup(info.toJSONString(), from, activity, mWebView);
                                }
                            });
                        }
                    } else if ("-1099".equals(jsonObject.getString("response_code")) && "me".equals(from)) {
                        UIHelper.showToast(activity, "不在活动期间，敬请期待！");
                    }
                } catch (Exception e) {
                }
            }
        }).start();
    }


    /**
     * Closes and drops the popup when it is showing, then sends the sign request "1301" on a new
     * thread. Success, server failure and parse failure each end in a toast posted to the UI
     * thread; a null reply ends without one. Nothing here updates the sign caches.
     */
    public void signIn() {
        if (pop.isShowing()) {
            pop.dismiss();
            pop = null;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> param = new HashMap<>();
                param.put("telNum", LoginUtil.getCurrentUserName());
                String result = HttpUtil.getInstance().requestAes(param, "1301");
                if (result == null) return;
                try {
                    final JSONObject jsonObject = JSON.parseObject(result);
                    String responseCode = jsonObject.getString("response_code");
                    if ("0000".equals(responseCode)) {
                        UiThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(VWeChatApplication.getAppContext().getApplicationContext(), "签到成功!", Toast.LENGTH_SHORT).show();
                            }
                        });
                    } else {
                        UiThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(VWeChatApplication.getAppContext().getApplicationContext(), "签到失败", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                } catch (Exception e) {
                    UiThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(VWeChatApplication.getAppContext().getApplicationContext(), "签到失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Full-screen sign-in calendar popup; building it also sets the outer calendarView field and
     * connects the enter button to signIn.
     */
    public class PopupWindows extends PopupWindow {

        public PopupWindows(Context mContext, final String haveSigned) {
            View view = View.inflate(mContext, R.layout.popupwindow_calendar, null);

            // Fade-in for the whole view plus a bottom-in slide for the inner panel, both started
            // on every build.
            view.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fade_in));
            LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
            ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_bottom_in_1));

            setWidth(LayoutParams.MATCH_PARENT);
            setHeight(LayoutParams.MATCH_PARENT);
            // A non-null background is what lets a PopupWindow dismiss on outside touches and the
            // back key.
            setBackgroundDrawable(new BitmapDrawable());
            setFocusable(true);
            setOutsideTouchable(true);
            setContentView(view);
            final TextView popupwindow_calendar_month = (TextView) view
                    .findViewById(R.id.popupwindow_calendar_month);

            calendarView = (KCalendar) view.findViewById(R.id.popupwindow_calendar);
            final Button popupwindow_calendar_bt_enter = (Button) view
                    .findViewById(R.id.popupwindow_calendar_bt_enter);
            view.findViewById(R.id.sign_close_iv).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });


            // The title shows the calendar's own current year and month, not the server date
            // passed in later.
            popupwindow_calendar_month.setText(calendarView.getCalendarYear() + "年"
                    + calendarView.getCalendarMonth() + "月");

            // Adds a fixed two-item mark list with 0 as addMarks' second argument; the real sign
            // data is applied later by setSignInfo.
            final List<String> list = new ArrayList<>();
            list.add("2014-04-01");
            list.add("2014-04-02");
            calendarView.addMarks(list, 0);
            popupwindow_calendar_bt_enter.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    signIn();
                }
            });
        }

    }

    /**
     * 获取公告内容
     */
    private void fetchAnnouncement(final Activity activity, final WebFlagCallback orgCallback, final String id) {
        // Shows a loading dialog, fetches the announcement with request code "2002", and answers
        // the flag callback. Status 1 means an empty reply, 2 a local HTML path, 3 the raw HTML
        // text, and 4 a server error message or an exception. With no network, checkNetwork shows
        // its toast and the callback is never called.
        loadingDialog = new LoadingDialog(activity, R.style.dialogNeed, "请稍候...");
        loadingDialog.show();

        AsyncTask<Void, Void, String> anTask = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                Map<String, String> signParams = new HashMap<>();
                signParams.put("id", id);
                // requestAes runs here on the background thread; a null or empty return is turned
                // into status 1 in onPostExecute.
                String response = HttpUtil.getInstance().requestAes(signParams, "2002");
                return response;
            }

            protected void onPostExecute(String response) {
                // Dismissed before any branch, so it closes on every outcome, exceptions included.
                loadingDialog.dismiss();
                try {
                    if (checkNetwork(activity)) {
                        if ("".equals(response) || response == null) {
                            UIHelper.showToast(activity, "连接异常，请检查网络！");
                            orgCallback.willWork(1, "");
                        } else {
                            JSONObject object = JSON.parseObject(response);
                            String responseCode = object.getString("response_code");
                            if (responseCode.equals("0000")) {
                                JSONObject annJson = JSON.parseObject(object.getString("response_body"));
                                String info = annJson.getString("announcementInfo");
                                // The HTML is written to local storage first, and the page gets
                                // the file path only if a file exists at the checked path;
                                // otherwise it gets the HTML itself with status 3.
                                GGUtil.writeHTML("", info);
                                String fileHtmlPath = "file:///mnt/sdcard/V_WeChat/.HTML_INFO/" + "";
                                File file = new File(fileHtmlPath);
                                if (file.exists()) {
                                    orgCallback.willWork(2, fileHtmlPath);
                                } else {
                                    orgCallback.willWork(3, info);
                                }
                            } else {
                                orgCallback.willWork(4, object.getString("response_desc"));
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any parse error or null field, for example a reply without response_code,
                    // ends up here as status 4.
                    orgCallback.willWork(4, "连接异常，请重试！");
                }
            }

        };
        anTask.execute();

    }

    /**
     * 获取公告阅读人数
     */
    private void fetchAnnouncementReadCount(final Activity activity, final String annId, final WebCallback orgCallback) {
        // Fetches the read count with request code "2003" and answers with a text line: the
        // read-count label plus the count on success, or a retry message on failure. When the
        // network is down, text stays "" and "" is sent. The Throwable branch still answers with
        // the current text before it rethrows.
        AsyncTask<Void, Void, String> anTask = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                Map<String, String> signParams = new HashMap<>();
                signParams.put("id", annId);
                String response = HttpUtil.getInstance().requestAes(signParams, "2003");
                return response;
            }

            protected void onPostExecute(String response) {
                String text = "";
                try {
                    if (checkNetwork(activity)) {
                        if ("".equals(response) || response == null) {
                            text = "连接异常，请重试！";
                            orgCallback.willWork(text);
                        } else {
                            JSONObject object = JSON.parseObject(response);
                            String responseCode = object.getString("response_code");
                            // responseCode is null when the field is missing; equals then throws
                            // and the catch below sends the retry message.
                            if (responseCode.equals("0000")) {
                                JSONObject annJson = JSON.parseObject(object.getString("response_body"));
                                String input = annJson.getString("announcementRecord");
                                text = "阅读人数 " + input;
                            } else {
                                text = "连接异常，请重试！";
                            }
                        }
                    }
                } catch (Exception e) {
                    orgCallback.willWork("连接异常，请重试！");
                    return;
                } catch (Throwable e) {
                    orgCallback.willWork(text);
                    throw e;
                }
                orgCallback.willWork(text);

            }

        };
        anTask.execute();

    }

    /**
     * 获取公众号文档阅读人数
     */
    protected void loadReadCount(final Activity activity, final String sid, final String articleId, final WebCallback orgCallback) {

        // With no article id nothing is requested and the callback is never called.
        if (StringUtils.isEmpty(articleId))
            return;

        AsyncTask<Void, Void, String> readCountTask = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                Map<String, String> signParams = new HashMap<>();
                signParams.put("serviceID", IMServiceNoUtil.normalizeServiceNo(sid));
                signParams.put("newsID", articleId);
                // The corp id depends on the hosting activity's "req_type" extra: "customer" gives
                // "-2", "system" gives "-1", "corp" gives the enterprise corp id, and any other
                // value gives "". This runs on the background thread.
                String type = activity.getIntent().getStringExtra("req_type");
                String corpId = "";
                if (type.equals("customer")) {
                    corpId = "-2";
                } else if (type.equals("system")) {
                    corpId = "-1";
                } else if (type.equals("corp")) {
                    corpId = LoginUtil.getEnterpriseCorpId();
                }
                signParams.put("corpID", corpId);
                // Request code "8001"; the reply is parsed the same way as the announcement read
                // count, but the count comes from graphicRecord.
                String response = HttpUtil.getInstance().requestAes(signParams, "8001");
                return response;
            }

            protected void onPostExecute(String response) {
                String text = "";
                try {
                    if (checkNetwork(activity)) {
                        if ("".equals(response) || response == null) {
                            text = "连接异常，请重试！";
                            orgCallback.willWork(text);
                        } else {
                            JSONObject object = JSON.parseObject(response);
                            String responseCode = object.getString("response_code");
                            if (responseCode.equals("0000")) {
                                JSONObject annJson = JSON.parseObject(object.getString("response_body"));
                                String input = annJson.getString("graphicRecord");
                                text = "阅读人数 " + input;
                                Log.i("readNum", text);
                            } else {
                                text = "连接异常，请重试！";
                            }
                        }
                    }
                } catch (Exception e) {
                    orgCallback.willWork("连接异常，请重试！");
                    return;
                } catch (Throwable e) {
                    orgCallback.willWork(text);
                    throw e;
                }
                orgCallback.willWork(text);

            }

        };
        readCountTask.execute();

    }

    /**
     * 日志压缩和上传
     */
    private void zipAndUploadLogs(final Activity activity) {

        // The zip name is the current millisecond time plus ".zip", so each run writes a new file
        // in the root of external storage.
        final String zipName = Calendar.getInstance().getTimeInMillis() + ".zip";
        final String zipDir = Environment.getExternalStorageDirectory()
                .getAbsolutePath() + File.separator;
        loadingDialog = new LoadingDialog(activity, R.style.dialogNeed, "正在压缩日志文件...");
        loadingDialog.show();
        // Zips the "v-crash-log" folder from external storage off the UI thread. It returns
        // "false" on any zip error, otherwise the zip's size from formatFileSize; onPostExecute
        // either shows an error toast or asks the user to confirm the upload.
        AsyncTask<Void, Void, String> anTask = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                try {
                    List<File> list = new ArrayList<File>();
                    list.add(new File(zipDir + "v-crash-log"));
                    ZipUtils.zipFiles(list,
                            new File(zipDir + zipName));
                } catch (Exception e) {
                    e.printStackTrace();
                    return "false";
                }
                return formatFileSize(new File(zipDir + zipName).length());
            }

            protected void onPostExecute(String result) {
                loadingDialog.dismiss();
                if ("false".equals(result)) {
                    UIHelper.showToast(activity, "生成压缩文件失败");
                } else {
                    showFeedbackDialog(result, zipDir + zipName, activity);
                }
            }

        };
        anTask.execute();

    }

    /**
     * Non-cancelable confirm dialog showing the zip size: "yes" uploads the zip, "no" deletes it.
     * It is shown only while the activity is not finishing, so a finished screen gets no window.
     */
    void showFeedbackDialog(String result, final String filePath, final Activity activity) {
        AlertDialog.Builder builder = new MyAlertDialog.Builder(activity);
        builder.setTitle("温馨提示");
        builder.setMessage("您的问题我们将反馈至后台人员（大小为：" + result + "），请您确认是否反馈？").setCancelable(false)
                .setPositiveButton("是", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        dialog.dismiss();
                        uploadLogFile(filePath, activity);
                    }
                })
                .setNegativeButton("否", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        dialog.dismiss();
                        File file = new File(filePath);
                        file.delete();
                    }
                });
        AlertDialog alertDialog = builder.create();
        if (this != null && !activity.isFinishing())
            alertDialog.show();
    }

    /**
     * Uploads the zip with its MD5, the cached enterprise info and the user's phone number. When
     * the MD5 cannot be computed it is sent as "". The zip is deleted in onPostExecute whatever
     * the outcome. Local crash logs are removed only when result is "200" and uploadStatus is
     * "true".
     */
    private void uploadLogFile(final String filePath, final Activity activity) {
        loadingDialog = new LoadingDialog(activity, R.style.dialogNeed, "正在上传...");
        loadingDialog.show();
        AsyncTask<Void, Void, String> anTask = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                Map<String, String> paras = new HashMap<String, String>();
                String md5Str = "";
                try {
                    md5Str = FileUtils.encodeFileMD5(filePath);
                } catch (IOException e) {
                }
                // Reads the shared aCache, so id 10 or another cache-setting call must have run
                // earlier in the session.
                paras.put("corpId", aCache.getAsString("ENTERPRISE_INFO"));
                paras.put("md5Str", md5Str);
                paras.put("telNum", LoginUtil.getCurrentUserName());
                return HttpUtil.getInstance().postWithParams(paras, "6014", "clientLogs", filePath);
            }

            protected void onPostExecute(String response) {
                loadingDialog.dismiss();
                new File(filePath).delete();
                try {
                    if (checkNetwork(activity)) {
                        if ("".equals(response) || response == null) {
                            UIHelper.showToast(activity, "连接异常，请检查网络！");
                        } else {
                            org.json.JSONObject object = new org.json.JSONObject(response);
                            String responseCode = object.getString("result");
                            if (responseCode.equals("200")) {
                                if ("true".equals(object.getString("uploadStatus"))) {
                                    UIHelper.showToast(activity, "日志上传成功");
                                    LogFileUtil.getInstance().deleteCrashLogs();
                                } else {
                                    UIHelper.showToast(activity, "上传失败，请重新上传");
                                }
                            } else {
                                UIHelper.showToast(activity, "上传失败，请重新上传");
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    UIHelper.showToast(activity, "上传失败，请重新上传");
                }
            }

        };
        anTask.execute();
    }

    /**
     * Converts bytes to text with up to two decimals and the units K or M. Values of 0 or below
     * give "0". 1536 bytes is 1.5 KB, which gives "1.5K". 5,000,000 bytes is 4882.8 KB, which is
     * at least 1024, so it becomes 4.768 MB and prints "4.77M". There is no larger unit, so 2 GB
     * prints "2048M".
     */
    public static String formatFileSize(long fileS) {// 转换文件大小
        String fileSizeString = "";
        if (fileS <= 0) {
            fileSizeString = "0";
        } else {
            DecimalFormat df = new DecimalFormat("##.##");
            float fileSize = fileS / 1024f;
            if (fileSize >= 1024) {
                float finalFileSize = fileSize / 1024f;
                fileSizeString = df.format(finalFileSize) + "M";
            } else {
                fileSizeString = df.format(fileSize) + "K";
            }
        }
        return fileSizeString;
    }

    /**
     * 获取Vhall直播地址
     */
    private void fetchVhallUrl(final Activity activity, final WebFlagCallback orgCallback) {
        // Posts the user's number and the name "meter" to the VIC server address cached under
        // "VICURL", then answers the flag callback. Status 1 means an empty reply, 2 the returned
        // URL, and 3 a non-200 result or any exception. With no cached server the post goes to "".
        // With no network nothing is sent back.
        loadingDialog = new LoadingDialog(activity, R.style.dialogNeed, "请稍候...");
        loadingDialog.show();
        AsyncTask<Void, Void, String> anTask = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                Map<String, String> paras = new HashMap<String, String>();
                // Rebinds the shared aCache to this activity from the background thread before the
                // server address is read.
                aCache = ACache.get(activity);
                String vicServer = aCache.getAsString("VICURL");
                paras.put("msisdn", LoginUtil.getCurrentUserName());
                paras.put("name", "meter");
                return URLClientUtil.postForm(paras, vicServer == null ? "" : vicServer + "/VIC/vhall/getVhall");
            }

            protected void onPostExecute(String response) {
                loadingDialog.dismiss();
                try {
                    if (checkNetwork(activity)) {
                        if ("".equals(response) || response == null) {
                            UIHelper.showToast(activity, "连接异常，请检查网络！");
                            orgCallback.willWork(1, "");
                        } else {
                            org.json.JSONObject object = new org.json.JSONObject(response);
                            if (object.getString("result").equals("200")) {
                                String url = object.getString("url");
                                orgCallback.willWork(2, url);
                            } else {
                                orgCallback.willWork(3, "");
                            }
                        }
                    }
                } catch (Exception e) {
                    orgCallback.willWork(3, "");
                }
            }

        };
        anTask.execute();

    }

    //监测邮箱是否绑定
    private void checkMailBound(final Activity activity, final WebFlagCallback orgCallback) {
        // Asks the VFC server, whose address is cached under "VFCURL", whether the user's mailbox
        // is bound. Result "200" gives status 2 with "false:<mobileNo>:<url>". Result "0" opens a
        // dialog whose buttons give status 3 (and open the binding screen) or status 4. Any other
        // result or an exception gives status 5. An empty reply gives status 1.
        loadingDialog = new LoadingDialog(activity, R.style.dialogNeed, "请稍候...");
        loadingDialog.show();
        AsyncTask<Void, Void, String> anTask = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {

                Map<String, String> paras = new HashMap<String, String>();
                aCache = ACache.get(activity);
                String vfcServer = aCache.getAsString("VFCURL");
                paras.put("vwtTel", LoginUtil.getCurrentUserName());
                return URLClientUtil.postForm(paras, vfcServer == null ? "" : vfcServer + "/VFC/mail/useMail");
            }

            protected void onPostExecute(String response) {
                loadingDialog.dismiss();
                try {
                    if (checkNetwork(activity)) {
                        if ("".equals(response) || response == null) {
                            UIHelper.showToast(activity, "连接异常，请检查网络！");
                            orgCallback.willWork(1, "");
                        } else {
                            JSONObject object = JSON.parseObject(response);

                            if (object.getString("result").equals("200")) {
                                mailOper = false;
                                try {
                                    // The catch resets the number to "" so an earlier call's value
                                    // is not reused.
                                    mobileNo = object.getString("Mobile_No");
                                } catch (Exception e) {
                                    mobileNo = "";
                                }
                                String url = object.getString("url");
                                orgCallback.willWork(2, mailOper + ":" + mobileNo + ":" + url);
                            } else if (object.getString("result").equals("0")) {
                                // Non-cancelable, so the page gets its answer only when one of the
                                // two buttons is pressed.
                                AlertDialog.Builder builder = new MyAlertDialog.Builder(activity);
                                builder.setMessage("您尚未绑定139邮箱，请先绑定您的邮箱账号")
                                        .setCancelable(false)
                                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                            public void onClick(final DialogInterface dialog, int id) {
                                                mailOper = true;
                                                orgCallback.willWork(3, "" + mailOper);
                                                Intent intent = new Intent();
                                                intent.setClass(activity, VerifyPhoneNum139Activity.class);
                                                // mailOper is true here, so the binding screen opens
                                                // in add mode, matching operIsAdd in function id 63.
                                                intent.putExtra("operIsAdd", mailOper);
                                                activity.startActivity(intent);
                                            }
                                        })
                                        .setNegativeButton("返回", new DialogInterface.OnClickListener() {
                                            public void onClick(final DialogInterface dialog, int id) {
                                                mailOper = false;
                                                orgCallback.willWork(4, "" + mailOper);
                                            }
                                        });
                                AlertDialog alert = builder.create();
                                alert.show();
                            } else {
                                orgCallback.willWork(5, "连接异常，请重试！");
                            }
                        }
                    }
                } catch (Exception e) {
                    orgCallback.willWork(5, "连接异常，请重试！");
                }
            }

        };
        anTask.execute();

    }

    /**
     * Shows a toast when there is no connection. The async helpers call it after the request has
     * already finished, so a false result only skips handling the reply.
     */
    public boolean checkNetwork(Activity activity) {
        if (!NetworkUtils.isConnected(activity)) {
            Toast.makeText(activity, "当前网络不可用，请恢复网络后重试！", Toast.LENGTH_SHORT).show();
            return false;
        } else {
            return true;
        }
    }

    /**
     * Starts a fresh location client; each reported location string is handed to the page on the
     * UI thread, once per onSuccess call from the client.
     */
    private void requestLocation(final Activity activity, final WebCallback callback) {
        myLocationClient = new MyLocationClient(activity);
        myLocationClient.setRecordListener(new IRecordLisener() {
            @Override
            public void onSuccess(final String location) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.willWork(location);
                    }

                });
            }
        });
        myLocationClient.startLocation(activity);
    }

    /**
     * Non-cancelable dialog, so the page always receives "true" (continue) or "false" (cancel)
     * once a button is pressed.
     */
    private void showCertWarning(final Activity activity, final WebCallback callback) {
        AlertDialog.Builder builder = new MyAlertDialog.Builder(activity);
        builder.setMessage("此网站的安全证书有问题，是否继续访问？")
                .setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int id) {
                        callback.willWork("true");
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int id) {
                        callback.willWork("false");
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }


    /**
     * Prepares recording for function ids 24, 25 and 27: it builds a listener, creates a new
     * controller whose file prefix is the current member id, and attaches the listener. A non-null
     * result path is stored under a new key and the key goes to this callback. A null path
     * produces no callback.
     */
    private void startAudioRecord(final Activity activity, final WebCallback callback) {
        recordListener = new IRecordLisener() {
            @Override
            public void onSuccess(String wavResultPath) {
                if (wavResultPath != null) {
                    final String key = generateKey();
                    tempAudioMap.put(key, wavResultPath);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.willWork(key);
                        }

                    });
                }
            }

            // Key is the MD5 of the current millisecond time as text.
            private String generateKey() {
                String resultStr = "" + System.currentTimeMillis();
                return MD5.getMD5(resultStr);
            }

        };

        audioRecordController = new AudioRecordController();
        audioRecordController.setPrefix(orUserId(""));
        audioRecordController.setRecordListener(recordListener);
    }

    /**
     * Falls back to the logged-in member id when the given id is null or empty; "" gives the
     * member id and "abc" gives "abc".
     */
    public String orUserId(String wxId) {
        if (StringUtils.isEmpty(wxId)) {
            wxId = LoginUtil.getCurrentMemberId();
        }
        return wxId;
    }

    /**
     * 上传录音文件
     */
    private class UploadTask extends AsyncTask<String, Void, String> {

        /**
         * Uploads a recorded file off the UI thread and, on success, hands the page a script call
         * that passes the server's reply.
         */
        private final Activity activity;
        private WebCallback callback;

        public UploadTask(Activity activity, WebCallback callback) {
            super();
            this.activity = activity;
            this.callback = callback;
        }

        @Override
        protected String doInBackground(String... params) {
            return uploadVoice(params);
        }

        protected void onPostExecute(String result) {
            notifyUploadResult(result);
        }

        protected String uploadVoice(String... params) {
            // Exactly two parameters are required, the local path and the tempAudioMap key;
            // anything else, or an unknown key, returns null and the page is not called back.
            if (params == null || params.length != 2)
                return null;
            String absPath = params[0];
            String key = params[1];
            String url = tempAudioMap.get(key);
            if (absPath == null || url == null)
                return null;
            Map<String, String> mappings = new HashMap<>();
            // Sends a multipart request with no extra form fields, "video" as the type argument
            // and the stored map value as the target.
            return URLClientUtil.uploadMultipart(mappings, absPath, "video", url);
        }

        protected void notifyUploadResult(final String pathResult) {
            if (pathResult != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // JSON.toJSONString quotes and escapes the reply, so a reply abc becomes
                        // javascript:onUploadVoiceSuc("abc").
                        String param = "javascript:onUploadVoiceSuc(" + JSON.toJSONString(pathResult) + ")";
                        callback.willWork(param);
                    }

                });

            }
        }
    }

    /**
     * Gets the current position, cuts the city name out of its "address" field, and calls the
     * page's script function TInfo with it as a quoted string. The location client is created on
     * the UI thread.
     */
    private void reportCityLocation(final Activity activity, final WebView mWebView, final String TInfo) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                    myLocationClient = new MyLocationClient(activity);
                    myLocationClient.setRecordListener(new IRecordLisener() {
                        @Override
                        public void onSuccess(String result) {
                            String city = "";
                            try {
                                String address = JSON.parseObject(result).getString("address");
                                // Three shapes are handled. "广东省广州市天河区" gives the text between 省
                                // and 市, 市 included: "广州市". "中国北京市朝阳区" has no 省, so the cut starts
                                // after 国: "北京市". "上海市浦东新区" gives everything up to 市: "上海市". With
                                // no 市 the result is "".
                                if (address.contains("省") && address.contains("市")) {
                                    city = address.substring(address.indexOf("省") + 1, address.indexOf("市") + 1);
                                } else if (!address.contains("省") && address.contains("国") && address.contains("市")) {
                                    city = address.substring(address.indexOf("国") + 1, address.indexOf("市") + 1);
                                } else if (!address.contains("省") && !address.contains("国") && address.contains("市")) {
                                    city = address.substring(0, address.indexOf("市") + 1);
                                } else {
                                    city = "";
                                }
                            } catch (Exception e) {
                            }
                            final String cityFinal = city;
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The script runs only when TInfo is a plain name or dotted
                                    // name, so the argument text cannot add other code to the
                                    // loaded URL.
                                    if (isScriptFunctionName(TInfo)) {
                                        mWebView.loadUrl("javascript:" + TInfo + "(" + JSON.toJSONString(cityFinal) + ");");
                                    }
                                }
                            });
                        }
                    });
                myLocationClient.startLocation(activity);
            }
        });
    }

    /**
     * Accepts identifiers starting with a letter, '_' or '$', optionally joined by dots:
     * "app.onCity" and "$cb" match, "1abc", "a b" and "f()" do not, and null gives false.
     */
    private static boolean isScriptFunctionName(String name) {
        return name != null && name.matches("[A-Za-z_$][\\w$]*(\\.[A-Za-z_$][\\w$]*)*");
    }

    // 打开地址簿多选界面
    private void openAddressSelector(final Activity activity, final String type, final String isCb) {

        // Preloads the member summaries for the given source as the preselected names, then opens
        // the multi-select address screen for a result with request code 87.
        final ArrayList<String> longStrs = new ArrayList<String>();
        String memberSource = type;
        List<String> beSelectedMemberSource = new WeixinService()
                .getMemberSummaries(memberSource);
        longStrs.addAll(beSelectedMemberSource);
        Intent intent = new Intent(activity, AddressMainSelectorActivity.class);
        intent.putStringArrayListExtra("sendName", longStrs);
        intent.putExtra("isAllDepart", true);
        intent.putExtra("type", 2);

        intent.putExtra("isAlone", true);

        intent.putExtra("hideGroup", true);
        intent.putExtra("confirmUsed", true);

        activity.startActivityForResult(intent, 87);
    }

    // 打开单选地址簿界面
    private void openPersonSelector(Activity activity) {
        // Opens the single-person selector starting in the user's own organisation; the result
        // comes back with request code 88.
        Intent signIntent = new Intent(activity, PersonSelectorAloneActivity.class);
        signIntent.putExtra("enterMyOrg", true);
        activity.startActivityForResult(signIntent, 88);
    }

    // 设置窗口透明度
    private void setWindowAlpha(Activity mContext, float alpha) {
        // Dims the whole activity window: 0.5 while the share sheet is up, and 1.0 to restore it.
        WindowManager.LayoutParams params = mContext.getWindow().getAttributes();
        params.alpha = alpha;
        mContext.getWindow().setAttributes(params);
    }

    /**
     * The first call inflates and shows the share sheet at the bottom and dims the window. Later
     * calls toggle it: a showing sheet is dismissed, a hidden one is shown again. Click listeners
     * are set again on every call so they use this call's activity and share parameters; share
     * types 1, 2 and 3 pick the target.
     */
    private void showSharePopup(final Activity activity, WebView mWebView, final String... shareParams) {
        try {
            if (popupWindow != null) {
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    setWindowAlpha(activity, 1.0f);
                } else {
                    popupWindow.showAtLocation(mWebView, Gravity.BOTTOM, 0, 0);
                    setWindowAlpha(activity, 0.5f);
                }
            } else {
                popupLayout = (LinearLayout) View.inflate(activity, R.layout.h5_share_popupwindow, null);
                popupWindow = new PopupWindow(popupLayout, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                popupWindow.setBackgroundDrawable(new BitmapDrawable());
                popupWindow.setFocusable(true);

                popupWindow.setTouchable(true);

                // Outside touches do not close the sheet; it closes through a share button, the
                // cancel button or the back key.
                popupWindow.setOutsideTouchable(false);

                popupLayout.setFocusableInTouchMode(true);
                popupWindow.showAtLocation(mWebView, Gravity.BOTTOM, 0, 0);
                setWindowAlpha(activity, 0.5f);
            }

            popupLayout.findViewById(R.id.qq_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShareUtil.share(activity, shareParams[0], 1, shareParams[1], shareParams[2], shareParams[3]);// 分享QQ好友
                    popupWindow.dismiss();
                }

            });

            popupLayout.findViewById(R.id.weixin).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShareUtil.share(activity, shareParams[0], 2, shareParams[1], shareParams[2], shareParams[3]); // 分享微信好友
                    popupWindow.dismiss();
                }
            });

            popupLayout.findViewById(R.id.weixin_workcircle).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ShareUtil.share(activity, shareParams[0], 3, shareParams[1], shareParams[2], shareParams[3]);//分享微信朋友圈
                    popupWindow.dismiss();

                }
            });

            popupLayout.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                        setWindowAlpha(activity, 1.0f);
                    }
                }
            });//取消

            // Restores full window opacity on every dismissal path, including the share buttons,
            // which only call dismiss.
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    setWindowAlpha(activity, 1.0f);
                }
            });
        } catch (Exception e) {
            // Inflation or showing errors are printed only; the page is not told.
            e.printStackTrace();
        }
    }
}
