/*
 * Shows the signed-in user's profile, the server-supplied service list and several entry points,
 * and lets the user replace their avatar. onCreate registers a broadcast receiver, builds the
 * views with an empty placeholder adapter, and requests the service list unless every cached
 * per-user service flag is "false". The avatar flow is a chain of activity results. A photo tap
 * runs initPhotoPath, which fixes photoPath, avatarDir and a fresh loadingDialog. A camera shot
 * (code 1) or gallery pick (codes 2 and 4) then goes to a crop (code 3). The cropped bitmap is
 * written to photoPath and uploaded by SavePersonPhotoTask. That task reads the same photoPath,
 * avatarBitmap and avatarDir, so those steps must keep this order.
 */
package com.calnolor.jttxl.ui.setting;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.react.bridge.WritableNativeMap;
import com.bramero.library_tbs.view.ServiceBrowserActivity;
import com.rennodor.utils.FileUtils;
import com.rennodor.utils.StringUtils;
import com.tencent.tauth.Tencent;
import com.calnolor.jttxl.Constant;
import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.admin.QueryIsAdminTool;
import com.calnolor.jttxl.androidrn.RNCommonModel;
import com.calnolor.jttxl.androidrn.RNReceiveActivity;
import com.calnolor.jttxl.entity.EnterpriseInfo;
import com.calnolor.jttxl.managecompany.utils.HelpHandler;
import com.calnolor.jttxl.netty.util.ACache;
import com.calnolor.jttxl.shortcututil.ShortCutUtil;
import com.calnolor.jttxl.ui.address.weixin.service.WeixinService;
import com.calnolor.jttxl.ui.common.CommonReq;
import com.calnolor.jttxl.ui.im.UriUtils;
import com.calnolor.jttxl.ui.im.util.MyListView;
import com.calnolor.jttxl.ui.im.work.LoadingDialog;
import com.calnolor.jttxl.ui.im.workCircle.util.WorkUtil;
import com.calnolor.jttxl.ui.setting.subscribe.adapter.MeServiceAdapter;
import com.calnolor.jttxl.ui.setting.subscribe.bean.MeServiceInfo;
import com.calnolor.jttxl.ui.setting.subscribe.util.ShareUtil;
import com.calnolor.jttxl.ui.theother.MoreActivityNew;
import com.calnolor.jttxl.util.HttpUtil;
import com.calnolor.jttxl.util.InitIdentitySetUtil;
import com.calnolor.jttxl.util.UIHelper;
import com.calnolor.jttxl.util.URLConnect;
import com.calnolor.jttxl.view.UserHeadUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * "Me" screen: user profile card, sign-in entry, special rights,
 * the server-configured service list, invite friends, and the entrance to RN welfare.
 * Refreshes on broadcast events.
 */
public class MeActivityNew extends Activity implements View.OnClickListener {
    /**
     * Empty until the service list loads; the sign-in click opens a browser only when the server
     * has supplied this URL, otherwise it broadcasts a sign-in request. onCreate empties it, so a
     * URL of an earlier session (logout, login) is not used when this load fails.
     */
    private static String signUrl = "";
    /**
     * Static, so it is shared by every instance; onCreate resets it to false.
     */
    public static boolean isRefreshNeeded = false;
    private PopupWindow photoPopup;
    private ImageView photoView;
    private TextView nameView;
    private TextView unitNameView;
    private LinearLayout signLayout;
    private LinearLayout specialRightLayout;
    private TextView specialRightText;
    private MyListView serviceList;
    private MeServiceAdapter serviceAdapter;
    /**
     * Starts as an empty model built in initViews, so the adapter and loadStates have an object
     * before the server list arrives. loadServiceData replaces it on success.
     */
    private MeServiceInfo serviceInfo;
    /**
     * On success this refers to the server's own list, and the four placeholder items are added
     * directly into it.
     */
    List<MeServiceInfo.ContentBean> contentList = new ArrayList<>();
    /**
     * Set by initPhotoPath to <avatarDir>/<memberId>.jpg. The camera writes here, the crop result
     * overwrites it as PNG, and both the upload and copyPhotoToAvatarDir read it.
     */
    private String photoPath;
    /**
     * Holds the cropped bitmap from the crop result until the upload succeeds, when it is replaced
     * by its rounded copy.
     */
    private Bitmap avatarBitmap;
    private File avatarDir;
    /**
     * Package-visible because InviteFriendTask, in the same package, dismisses it. loadServiceData
     * and initPhotoPath each replace it with a new dialog.
     */
    LoadingDialog loadingDialog;
    private HelpHandler helpHandler;
    private ACache cache;
    private LinearLayout moreSetLayout;
    private LinearLayout welfareLayout;
    private LinearLayout emptyLayout;
    private ScrollView containerScroll;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The flag is static, so each new instance clears any value left from an earlier one.
        isRefreshNeeded = false;
        signUrl = "";
        setContentView(R.layout.activity_me_new);
        IntentFilter filter = new IntentFilter();
        filter.addAction("ME_REFRESH_BROADCAST");
        filter.addAction("com.calnolor.jttxl.V2");
        filter.addAction("com.bramero.voipappDurationUp");
        filter.addAction("com.bramero.voipappDurationUp");
        filter.addAction(InitIdentitySetUtil.PRIVILEGED_INFO_KEY);
        filter.addAction("mMeServiceNoUpdateFlag");
        // Paired with unregisterReceiver in onDestroy, so the receiver only runs while this
        // instance exists.
        registerReceiver(receiver, filter);
        // Must be set before isAllIdentityFalse and refreshSpecialRight, which both read from it.
        cache = ACache.get(this);
        // Must run before loadServiceData, whose callback binds into serviceList and reads the
        // focus target views.
        MeActivityNew.this.initViews();
        MeActivityNew.this.initHelpHandler();
        // The list is requested only if at least one service flag is something other than the
        // exact string "false".
        if (!MeActivityNew.this.isAllIdentityFalse()) {
            loadServiceData();
        } else {
            //无任何权限展示空界面
            findViewById(R.id.me_service).setVisibility(View.GONE);
            findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
        }
    }

    private void initHelpHandler() {
        helpHandler = new HelpHandler("ME_TYPE_MESSAGE_STEP_22", R.layout.operating_platform_wode, this);
        helpHandler.handle();
    }

    /**
     * Runs on the main thread. Each call creates and shows its own dialog, and the callback
     * dismisses it on each of its paths, including the catch.
     */
    private synchronized void loadServiceData() {
        loadingDialog = new LoadingDialog(this, R.style.dialogNeed, "请稍候...");
        loadingDialog.show();
        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                HashMap<String, String> httpparams = new HashMap<>();
                httpparams.put("user_id", LoginUtil.getMemberId(MeActivityNew.this));
                httpparams.put("tel_number", LoginUtil.getUserName(MeActivityNew.this));
                // Sends the member id and the login user name.
                return HttpUtil.getInstance().postSafely(httpparams, "13001");
            }

            @Override
            protected void onPostExecute(String result) {
                // A null or non-JSON result throws inside the try, so the catch only closes the
                // dialog and the placeholder list stays in place.
                super.onPostExecute(result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String responseCode = jsonObject.getString("response_code");
                    if (responseCode.equals("0000")) {
                        loadingDialog.dismiss();
                        String response_body = jsonObject.getString("response_body");
                        serviceInfo = MeServiceInfo.objectFromData(response_body);
                        // If the body has no sign entry, this throws before contentList is
                        // replaced. The screen keeps its previous list, and signUrl stays empty.
                        signUrl=serviceInfo.getSignConcent().getUrl();
                        contentList = serviceInfo.getContent();
                        // These inserts run in this order on the server list, and each index
                        // counts earlier inserts. With a server list of 10 items, "1.1" goes to 0,
                        // "2.2" to 4, "3.3" to 7, and the "0.9" item then goes in front, shifting
                        // the others up by one. When the list is too short for index 4 or 7, that
                        // item is appended at the end instead.
                        contentList.add(0, new MeServiceInfo.ContentBean("", "1.1", "", "", ""));
                        contentList.add(Math.min(4, contentList.size()), new MeServiceInfo.ContentBean("", "2.2", "", "", ""));
                        contentList.add(Math.min(7, contentList.size()), new MeServiceInfo.ContentBean("", "3.3", "", "", ""));
                        contentList.add(0, new MeServiceInfo.ContentBean("\"牌\"山倒海  博弈论技", "0.9", "", "", "我爱掼蛋"));
                        serviceInfo.setContent(contentList);
                        // Replaces the adapter built in initViews with one bound to the new
                        // serviceInfo.
                        bindServiceAdapter();
                        findViewById(R.id.more_detail).setFocusable(true);
                        findViewById(R.id.more_detail).setFocusableInTouchMode(true);
                        findViewById(R.id.more_detail).requestFocus();
                    } else {
                        loadingDialog.dismiss();
                        // On any code other than "0000" the current adapter and signUrl are kept.
                        Toast.makeText(MeActivityNew.this, "数据请求失败", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    loadingDialog.dismiss();
                }
            }
        }.executeOnExecutor(Executors.newCachedThreadPool());
    }

    /**
     * A new adapter is built for each successful load. The empty view shows only when the adapter
     * reports no items.
     */
    private void bindServiceAdapter() {
        serviceAdapter = new MeServiceAdapter(this, serviceInfo);
        serviceList.setAdapter(serviceAdapter);
        serviceList.setSelection(0);
        serviceList.setDividerHeight(0);
        serviceList.setEmptyView(emptyLayout);
    }

    @Override
    protected void onResume() {
        super.onResume();
        WorkUtil.updateVersionTag(getApplicationContext(), findViewById(R.id.show_icon_9));
        refreshUserInfo();
        if (!isAllIdentityFalse()) {
            // 已加载的服务数据则刷新显示状态
            if (null != serviceAdapter) {
                // Re-reads item states for the data already loaded, without a new request.
                serviceAdapter.loadStates(serviceInfo);
            } else {
                loadServiceData();
            }
        } else {
            //无任何权限展示空界面
            findViewById(R.id.me_service).setVisibility(View.GONE);
            findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
        }

        findViewById(R.id.more_detail).setFocusable(true);
        findViewById(R.id.more_detail).setFocusableInTouchMode(true);
        findViewById(R.id.more_detail).requestFocus();

        // Runs on each resume, so privilege changes written to the cache while the screen was
        // hidden show up here.
        refreshSpecialRight();
        QueryIsAdminTool tool = new QueryIsAdminTool(this);
        tool.queryAdminStatus();
        ShortCutUtil.getInstance().checkAction();
    }

    /**
     * 我的特权
     */
    private void refreshSpecialRight() {
        // The flag is read from this activity's cache, but the display name comes from
        // ACache.getDefault().
        String key = InitIdentitySetUtil.PRIVILEGED_INFO_KEY;
        String priviligedFlag = cache.getString(key);
        // Only the exact string "true" shows the row; null or any other value hides it.
        if ("true".equals(priviligedFlag)) {
            findViewById(R.id.special_right).setVisibility(View.VISIBLE);
            specialRightText.setText(ACache.getDefault().getString(InitIdentitySetUtil.PRIVILEGED_INFO_NAME_KEY));
        } else {
            findViewById(R.id.special_right).setVisibility(View.GONE);
        }
    }


    /**
     * Each flag is stored under the current user name followed by the service code. The method
     * returns true only if every flag is exactly "false". A missing flag counts as not false. For
     * example, codes A and B with A = "false" and B unset return false, so the list loads. An
     * empty SERVICE_CODES returns true and shows the empty view.
     */
    private boolean isAllIdentityFalse() {
        for (String key : InitIdentitySetUtil.SERVICE_CODES.keySet()) {
            String flag = cache.getString(LoginUtil.getCurrentUserName() + key);
            if (!"false".equals(flag)) {
                return false;
            }
        }
        return true;
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String st = intent.getAction();
            // Defaults to 1 when the extra is missing, so a V2 broadcast without a type does not
            // refresh the header.
            int type = intent.getIntExtra("type", 1);
            if ("com.calnolor.jttxl.V2".equals(st)) {//头像刷新
                // The upload success path sets photoView itself. Its own V2 broadcasts carry types
                // 3 and 19, not 17.
                if (type == 17) {
                    refreshUserInfo();
                }
            } else if (InitIdentitySetUtil.PRIVILEGED_INFO_KEY.equals(st)) {//我的特权
                refreshSpecialRight();
            } else if ("mMeServiceNoUpdateFlag".equals(st)) {//「我的」服务列表
                // serviceAdapter exists from initViews on, so this call has an adapter even before
                // the first load finishes.
                serviceAdapter.loadStates(serviceInfo);
            }
        }
    };

    @Override
    protected void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    /**
     * The popup is built first because onClick handles its three buttons. The placeholder adapter
     * at the end keeps the list bound before any data arrives.
     */
    private void initViews() {
        initPopupWindow();
        moreSetLayout = (LinearLayout) findViewById(R.id.more_set);
        containerScroll = (ScrollView) findViewById(R.id.me_container);
        moreSetLayout.setOnClickListener(this);

        photoView = (ImageView) findViewById(R.id.more_person_photo_setting_iv);
        photoView.setOnClickListener(this);

        nameView = (TextView) findViewById(R.id.more_person_name_tv);

        unitNameView = (TextView) findViewById(R.id.me_unitname_tv);

        signLayout = (LinearLayout) findViewById(R.id.sign);
        signLayout.setOnClickListener(this);

        specialRightLayout = (LinearLayout) findViewById(R.id.special_right);
        specialRightLayout.setOnClickListener(this);

        specialRightText = (TextView) findViewById(R.id.special_right_text);

        serviceList = (MyListView) findViewById(R.id.me_service);
        findViewById(R.id.invite_friend).setOnClickListener(this);

        emptyLayout = (LinearLayout) findViewById(R.id.empty_view);

        welfareLayout = (LinearLayout) findViewById(R.id.fuli);
        welfareLayout.setOnClickListener(this);

        findViewById(R.id.more_detail).setOnClickListener(this);
        serviceInfo = new MeServiceInfo();
        serviceInfo.setContent(new ArrayList<MeServiceInfo.ContentBean>());
        serviceAdapter = new MeServiceAdapter(this, serviceInfo);
        serviceList.setAdapter(serviceAdapter);
        serviceList.setEmptyView(emptyLayout);
    }

    /**
     * Public and called from onResume and the receiver. The unit name is blank when no current
     * enterprise is found.
     */
    public void refreshUserInfo() {
        UserHeadUtil.loadHead(photoView);
        nameView.setText(LoginUtil.getVwtUsername(this));
        EnterpriseInfo enterpriseInfo = LoginUtil.findCurrentEnterpriseInfo();
        unitNameView.setText(enterpriseInfo != null ? enterpriseInfo.getDepartmentName() : "");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.more_person_photo_setting_iv:
                // Both calls run before the popup can be tapped. That guarantees photoPath and
                // loadingDialog are set before the camera or the upload uses them.
                showPhotoPopup();
                initPhotoPath();
                break;
            case R.id.more_set:
                Intent intent1 = new Intent(this, MoreActivityNew.class);
                startActivity(intent1);
                break;
            case R.id.more_detail:
                Intent intent2 = new Intent(this, MyCenterActivity.class);
                startActivity(intent2);
                break;
            case R.id.sign:
                CommonReq.getInstance(this).sendModuleLog("8");
                // The browser opens only when the last successful load supplied a URL. Otherwise a
                // broadcast asks another component to handle sign-in.
                if (!StringUtils.isEmpty(signUrl)){
                    Intent signIntent = new Intent();
                    signIntent.setClass(this, ServiceBrowserActivity.class);
                    signIntent.putExtra("app_id", "");
                    signIntent.putExtra("titletext", "签到");
                    // The user name is appended after "?&". For signUrl "S" and user name "N", the
                    // result is "S?&FromUserTelNum=N".
                    String url = signUrl + "?&FromUserTelNum=" + LoginUtil.getUserName(this);
                    signIntent.putExtra("url", url);
                    startActivity(signIntent);
                }else {
                    Intent signIntent=new Intent("com.calnolor.jttxl.V1");
                    signIntent.putExtra("type", 1009);
                    signIntent.putExtra("SIGN", "me");
                    sendBroadcast(signIntent);
                }


                break;
            case R.id.special_right:
                CommonReq.getInstance(this).sendModuleLog("9");
                String suUrl = URLConnect.getSysUrl(this) + "h5/html/privilegefiff/index.html";
                LoginUtil.fetchSignToken();
                intent1 = new Intent(this, ServiceBrowserActivity.class);
                intent1.putExtra("url", suUrl);
                intent1.putExtra("app_name", "我的特权");
                startActivity(intent1);
                break;
            case R.id.invite_friend://邀请好友
                // This opens the page directly and does not go through InviteFriendTask.
                Intent inviteIntent = new Intent(this, ServiceBrowserActivity.class);
                inviteIntent.putExtra("url", URLConnect.getSysUrl(this) + "h5/html/invitefriends/index.html");
                startActivity(inviteIntent);
                break;
            case R.id.fuli:
                CommonReq.getInstance(this).sendModuleLog("24");

                // The activity is started before the route message is sent to the RN side, with an
                // empty map as its argument.
                Intent fuliIntent = new Intent(MeActivityNew.this, RNReceiveActivity.class);
                startActivity(fuliIntent);

                RNCommonModel.sendMsgToRN("marketing/marketingMain", new WritableNativeMap());

                break;
            case R.id.take_photo_ll:
                // Each popup action closes the popup after launching its picker.
                openCamera();
                photoPopup.dismiss();
                break;
            case R.id.photo_album_ll:
                openAlbum();
                photoPopup.dismiss();
                break;
            case R.id.cancle_ll:
                photoPopup.dismiss();
                break;
        }
    }

    /**
     * 更改头像
     */
    class SavePersonPhotoTask extends AsyncTask<Void, Void, String> {

        /**
         * Uploads the file at photoPath as the "avatar" part, with the member id as "userId".
         * photoPath must already hold the cropped PNG.
         */
        @Override
        protected String doInBackground(Void... params) {
            HashMap<String, String> httpparams = new HashMap<String, String>();
            httpparams.put("userId", LoginUtil.getMemberId(MeActivityNew.this));
            File uploadFile = new File(photoPath);
            return HttpUtil.getInstance().postWithParams(httpparams, "1601", "avatar", uploadFile.getAbsolutePath());
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Dismissed only if it is showing, since this dialog comes from initPhotoPath.
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            // The network is checked after the request has finished. If it is down now,
            // isNetworkAvailable shows its own toast and the result is dropped, even a successful
            // one.
            if (!isNetworkAvailable(MeActivityNew.this)) {
                return;
            }
            if (result == null) {
                Toast.makeText(MeActivityNew.this, "头像设置失败", Toast.LENGTH_SHORT).show();
            } else if (result.equals("offline")) {
                Toast.makeText(MeActivityNew.this, "离线模式无法使用此功能，请恢复网络后重新登录！", Toast.LENGTH_SHORT).show();
            } else {
                JSONObject json = null;
                try {
                    json = new JSONObject(result);
                    String resultstr = json.getString("result");
                    // Only "200" counts as success. Any other value gets the failure toast, and a
                    // JSON parse error ends silently through the catch.
                    if ("200".equals(resultstr)) {
                        avatarBitmap = toRoundBitmap(avatarBitmap);
                        photoView.setImageBitmap(avatarBitmap);
                        // The server's avatar URL supplies the file name for the local copy.
                        copyPhotoToAvatarDir(json.getString("avatar"));

                        String newBmTel = json.getString("avatar");
                        // Both stored avatar values are updated before the broadcasts, so
                        // listeners that reload read the new one.
                        LoginUtil.setUserAvatar(newBmTel);
                        LoginUtil.updateCurrentHeadPhoto(newBmTel);
                        String st = "com.bramero.WeixinAddressActivity";
                        Intent intent = new Intent(st);
                        sendBroadcast(intent);

                        Intent changeAvatorIntent = new Intent("com.calnolor.jttxl.V2");
                        changeAvatorIntent.putExtra("type", 3);
                        sendBroadcast(changeAvatorIntent);

                        Intent changeAvatorMeIntent = new Intent("com.calnolor.jttxl.V2");
                        changeAvatorMeIntent.putExtra("type", 19);
                        sendBroadcast(changeAvatorMeIntent);

                        Intent notifyAddressIntent = new Intent("com.calnolor.jttxl.V1");
                        notifyAddressIntent.putExtra("type", 257);
                        sendBroadcast(notifyAddressIntent);


                        Toast.makeText(MeActivityNew.this, "头像设置成功", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(MeActivityNew.this, "头像设置失败", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 请求发送成功之后的返回数据处理
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes: 1 is the camera, 2 and 4 are gallery picks, and 3 is the crop. Codes 1, 2
        // and 4 each continue into a crop.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            try {
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE));
                Uri imageUri = Uri.fromFile(new File(photoPath));
                // The camera wrote its image to photoPath through EXTRA_OUTPUT, so the crop input
                // is read from that path.
                startActivityForResult(createCropIntent(imageUri), 3);

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == 3) {
            if (data != null) {
                // The crop returns its bitmap in the "data" extra because createCropIntent sets
                // return-data.
                avatarBitmap = (Bitmap) data.getParcelableExtra("data");
                File imageFile = new File(photoPath);
                if (avatarBitmap != null) {
                    BufferedOutputStream fout;
                    try {
                        fout = new BufferedOutputStream(new FileOutputStream(imageFile));
                        // Writes PNG data into the .jpg path, overwriting the camera file. The
                        // upload starts only if the write succeeds; an IOException ends the flow
                        // with no upload.
                        avatarBitmap.compress(Bitmap.CompressFormat.PNG, 100, fout);
                        fout.flush();
                        fout.close();
                        new SavePersonPhotoTask().execute();
                    } catch (IOException e) {

                    }
                }
            }
        } else if (requestCode == 2) {
            finishActivity(2);
            if (2 == requestCode && resultCode == RESULT_OK) {
                if (data != null) {
                    Uri selectedImage = data.getData();
                    try {
                        String[] filePathColumn = {MediaStore.Images.Media.DATA};
                        Cursor cursor = managedQuery(selectedImage, filePathColumn, null, null, null);
                        // Throws if the DATA column is missing. The empty catch then ends the pick
                        // without a message.
                        int columnIndex = cursor.getColumnIndexOrThrow(filePathColumn[0]);
                        cursor.moveToFirst();
                        String imagePath = cursor.getString(columnIndex);
                        // Non-image picks show a toast and return before the crop, so no upload
                        // starts.
                        if (!FileUtils.isImage(imagePath)) {
                            UIHelper.showToast(this, "请选择图片文件");
                            return;
                        }
                        File file = new File(imagePath);
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE));
                        Uri imageUri = Uri.fromFile(file);
                        startActivityForResult(createCropIntent(imageUri), 3);
                    } catch (Exception e) {
                    }
                }
            }

        } else if (requestCode == 4) {
            finishActivity(4);
            if (4 == requestCode && resultCode == RESULT_OK) {
                if (data != null) {
                    Uri selectedImage = data.getData();
                    try {
                        String imagePath = UriUtils.getFilePathFromUri(selectedImage);
                        if (StringUtils.isEmpty(imagePath)) {
                            // Falls back to the content-resolver lookup when the Uri gives no
                            // direct file path.
                            imagePath = UriUtils.getPathFromContentUri(this, selectedImage);
                        }
                        if (!FileUtils.isImage(imagePath)) {
                            UIHelper.showToast(this, "请选择图片文件");
                            return;
                        }
                        File file = new File(imagePath);
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE));
                        Uri imageUri = Uri.fromFile(file);
                        startActivityForResult(createCropIntent(imageUri), 3);
                    } catch (Exception e) {
                    }
                }
            }

        } else {
            // Results with any other request code go to the Tencent SDK, which passes them to the
            // QQ share listener.
            Tencent.onActivityResultData(requestCode, resultCode, data, ShareUtil.qqListener);
        }
        // The early returns for non-image picks skip this call.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 网络是否可用
     */
    public boolean isNetworkAvailable(Activity activity) {
        // Returns false and shows its own toast both when there is no ConnectivityManager and when
        // no active network is available, so callers need no message of their own.
        Context context = activity.getApplicationContext();
        //获取手机所有连接管理对象
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            Toast.makeText(activity, "当前网络不可用，请恢复网络后重试！", Toast.LENGTH_SHORT).show();
            return false;
        } else {
            //获取网络连接管理的对象
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info != null && info.isAvailable()) {
                return true;
            } else {
                Toast.makeText(activity, "当前网络不可用，请恢复网络后重试！", Toast.LENGTH_SHORT).show();
                return false;
            }
        }
    }

    /**
     * 复制头像图片到当前路径
     */
    public void copyPhotoToAvatarDir(String oldAvatarUrl) {
        // The name is everything after the last "/" with any slashes removed. For example,
        // "a/b/c.png" gives "/c.png", then "c.png". The copy goes into avatarDir, which
        // initPhotoPath set.
        if (StringUtils.isNotEmpty(oldAvatarUrl) && oldAvatarUrl.lastIndexOf("/") > -1) {
            String fileName = oldAvatarUrl.substring(oldAvatarUrl.lastIndexOf("/")).replaceAll("/", "");
            File sourceFile = new File(photoPath);
            try {
                File targetFile = new File(avatarDir.getAbsolutePath() + File.separator + fileName);
                FileInputStream fis = new FileInputStream(sourceFile);
                byte[] buff = new byte[1024];
                FileOutputStream fos = new FileOutputStream(targetFile);
                int read = 0;
                while ((read = fis.read(buff)) > 0) {
                    fos.write(buff, 0, read);
                }
                fis.close();
                fos.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Runs even when the copy fails, because it sits outside the try.
            new WeixinService().updateAvatar(LoginUtil.getMemberId(this), oldAvatarUrl, this);
        }
    }

    /**
     * Cuts a centered square from the bitmap and keeps only the pixels inside a circle. A rounded
     * rectangle whose corner radius is half the side is drawn first, and SRC_IN then paints the
     * source only where that shape is. For a 200x100 input, roundPx is 50, the clip is 50, and the
     * source 50..150 by 0..100 maps to a 100x100 output. Both halves use integer division, so a
     * 201x100 input gives a 101-pixel-wide source squeezed into 100.
     */
    public Bitmap toRoundBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float roundPx;
        float left, top, right, bottom, dst_left, dst_top, dst_right, dst_bottom;
        if (width <= height) {
            roundPx = width / 2;
            left = 0;
            top = 0;
            right = width;
            bottom = width;
            height = width;
            dst_left = 0;
            dst_top = 0;
            dst_right = width;
            dst_bottom = width;
        } else {
            roundPx = height / 2;

            float clip = (width - height) / 2;

            left = clip;
            right = width - clip;
            top = 0;
            bottom = height;
            width = height;

            dst_left = 0;
            dst_top = 0;
            dst_right = height;
            dst_bottom = height;
        }

        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final int color = 0xff424242;
        final Paint paint = new Paint();
        final Rect src = new Rect((int) left, (int) top, (int) right, (int) bottom);
        final Rect dst = new Rect((int) dst_left, (int) dst_top, (int) dst_right, (int) dst_bottom);
        final RectF rectF = new RectF(dst);

        paint.setAntiAlias(true);

        // Clears the canvas to fully transparent, so the pixels outside the circle stay
        // see-through.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);

        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);// 画圆角矩形，第一个参数为图形显示区域，第二个参数和第三个参数分别是水平圆角半径和垂直圆角半径。
        // SRC_IN keeps the bitmap only where the opaque rounded shape was drawn.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, src, dst, paint);
        return output;
    }

    /**
     * The file name depends only on the member id, so each avatar change reuses and overwrites the
     * same file. The dialog created here is the one SavePersonPhotoTask dismisses.
     */
    private void initPhotoPath() {
        avatarDir = new File(Constant.getUserRootPath() + ".Avatar/");
        if (!avatarDir.exists()) {
            avatarDir.mkdirs();
        }
        String fileName = "";
        fileName = LoginUtil.getMemberId(this) + ".jpg";
        photoPath = avatarDir.getAbsolutePath() + File.separator + fileName;
        loadingDialog = new LoadingDialog(this, R.style.dialogNeed, "请稍候...");
    }

    /**
     * Asks for a 1:1 crop at 180x180 with the bitmap returned in the result intent. That bitmap is
     * what onActivityResult reads under code 3.
     */
    public static Intent createCropIntent(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/**");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 180);
        intent.putExtra("outputY", 180);
        intent.putExtra("return-data", true);
        return intent;
    }

    /**
     * 从图库中选择图片
     */
    private void openAlbum() {

        Intent pickIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        String title = "选择图片";
        // Wrapped in a chooser; the result returns under code 4.
        startActivityForResult(Intent.createChooser(pickIntent, title), 4);
    }

    /**
     * 拍照
     */
    private void openCamera() {
        String st = Environment.getExternalStorageDirectory().getAbsolutePath();
        if (st == null) {
            Toast.makeText(this, "SDCard不存在，无法拍照", Toast.LENGTH_SHORT).show();
        } else {
            // Uses photoPath, so initPhotoPath must have run first; the photo tap guarantees this.
            // The result returns under code 1.
            File photo = new File(photoPath);
            Intent in = new Intent("android.media.action.IMAGE_CAPTURE");
            in.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
            startActivityForResult(in, 1);
        }
    }

    /**
     * 更换头像相关：初始化
     */
    private void initPopupWindow() {
        LayoutInflater inflater = LayoutInflater.from(this);
        // Its three buttons route back to this activity's onClick.
        View photo_popuwindow = inflater.inflate(R.layout.post_photo_popuwindow_layout, null);
        photo_popuwindow.findViewById(R.id.take_photo_ll).setOnClickListener(this);
        photo_popuwindow.findViewById(R.id.photo_album_ll).setOnClickListener(this);
        photo_popuwindow.findViewById(R.id.cancle_ll).setOnClickListener(this);
        photoPopup = new PopupWindow(photo_popuwindow, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体的背景
        photoPopup.setBackgroundDrawable(new BitmapDrawable());
    }

    private void showPhotoPopup() {
        // me_service only serves as the anchor for the window token. The popup sits at the bottom
        // at full width.
        photoPopup.showAtLocation((View) findViewById(R.id.me_service), Gravity.BOTTOM | Gravity.FILL_HORIZONTAL, 0, 0);
        // These flags are set after the popup is already showing.
        photoPopup.setFocusable(true);
        photoPopup.setTouchable(true);
        //设置悬浮框是否可以判断点击外部的影响能力
        photoPopup.setOutsideTouchable(false);
    }
}
