/*
 * Shows the detail screen for one workplatform entry: its icon, name, type label, description, a
 * strip of preview images and one action button whose meaning depends on the entry type. On
 * create, the views are bound and the image strip is prepared. A background request then fetches
 * the detail for the intent's appId, and its decrypted JSON fills appDetail, collectionApp and the
 * FTP settings that later handlers share. For type 1 the button opens an installed package,
 * installs an APK already in Download, or queues a download through the system DownloadManager.
 * For other types it toggles the user's attention through a second request. Pressing back returns
 * the current attend flag to the caller.
 */
package com.calnolor.jttxl.ui.im.workplatform;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.rennodor.utils.NetworkUtils;
import com.rennodor.utils.StringUtils;
import com.calnolor.jttxl.Constant;
import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.VWeChatApplication;
import com.calnolor.jttxl.common.glide.GlideCircleTransform;
import com.calnolor.jttxl.netty.util.ACache;
import com.calnolor.jttxl.network.task.AppManageReceive;
import com.calnolor.jttxl.network.task.AppManageService;
import com.calnolor.jttxl.network.task.IDataChanged;
import com.calnolor.jttxl.ui.BaseActivity;
import com.calnolor.jttxl.ui.applicationSequare.ContinueFTP;
import com.calnolor.jttxl.ui.applicationSequare.DownloadStatus;
import com.calnolor.jttxl.ui.applicationSequare.EyouthTools;
import com.calnolor.jttxl.ui.dialog.MyAlertDialog;
import com.calnolor.jttxl.ui.im.workplatform.adapter.CommentAdapter;
import com.calnolor.jttxl.ui.im.workplatform.db.SNManage;
import com.calnolor.jttxl.ui.im.workplatform.model.AppDetailInfoDTO;
import com.calnolor.jttxl.ui.im.workplatform.model.CollectionAppDTO;
import com.calnolor.jttxl.ui.im.workplatform.model.SquareInfoDTO;
import com.calnolor.jttxl.ui.im.workplatform.model.WorksEventBus;
import com.calnolor.jttxl.ui.im.workplatform.util.ApkUtil;
import com.calnolor.jttxl.ui.main.HomeTabHostAcitivity;
import com.calnolor.jttxl.util.AllUtil;
import com.calnolor.jttxl.util.BaseTools;
import com.calnolor.jttxl.util.HttpUtil;
import com.calnolor.jttxl.util.UIHelper;
import com.calnolor.jttxl.util.URLConnect;
import com.calnolor.jttxl.util.image.ImageLoaderUtil;
import com.calnolor.jttxl.view.AutoListView;
import com.calnolor.jttxl.view.ColumnHorizontalScrollView;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class AppDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Static, so this is the same list handed to PicDetailViewActivity when a preview is tapped.
     * showImages clears and refills it, and every instance of this activity shares it.
     */
    protected static ArrayList<String> imageUrls = new ArrayList<String>();

    /**
     * Placeholders filled in initData: indexes 0 to 2 are picked by app type 1 to 3 in
     * showAppDetail, and index 3 is shown in each preview image until it loads.
     */
    private Drawable[] defaultDrawables;

    /**
     * Taken from the intent extra "flag"; the value "1" hides the title bar search icon.
     */
    private String flag;
    /**
     * Registered in onCreate and unregistered in onDestroy; confirmAndDownload gives it the
     * pending app and a callback that redraws the detail.
     */
    private AppManageReceive appManageReceiver;
    /**
     * Keyed by the collection app id; for type 3 entries it holds the squareMenuInfo string while
     * the entry is attended.
     */
    protected ACache cache;
    /**
     * 搜索按钮
     */
    private LinearLayout rightIconLayout;
    /**
     * 顶部标题
     */
    private TextView titleText;

    /**
     * 左侧、右侧滑动图片
     */
    private ImageView rightShade;
    private ImageView leftShade;
    private int screenWidth = 0;
    private int selectedColumn = 0;
    private ColumnHorizontalScrollView columnScrollView;

    private AutoListView commentListView;
    private CommentAdapter commentAdapter;
    private ArrayList<String> commentItems;

    private ImageView appIconView;
    private TextView nameText;
    private TextView typeText;
    private TextView originTypeText;

    private Button startButton;
    private TextView detailText;

    private LinearLayout detailLayout1;
    private View detailLayout2;
    private LinearLayout detailLayout3;
    private ScrollView scrollView;

    /**
     * Read from the intent extras; when it is null no detail request is made and the screen stays
     * empty.
     */
    private String appId;

    /**
     * appDetail and collectionApp are parsed from the same "appDetailInfo" object as two types,
     * and the attend toggle updates both so they stay in step.
     */
    private AppDetailInfoDTO appDetail;
    private CollectionAppDTO collectionApp;
    private String labelInfo;

    /**
     * Turns a progress report into a percentage and two formatted numbers; msg.obj must be a
     * ContinueFTP.MessageObj. Created on the main thread, so it updates the views there.
     */
    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            ContinueFTP.MessageObj mObj = (ContinueFTP.MessageObj) msg.obj;
            // Downloaded over total, scaled to 0–100; the int cast truncates toward zero.
            int percent = (int) (mObj.downloadedMegabytes / mObj.totalMegabytes * 100.0);
            progressBar.setProgress(percent);
            downloadedText.setText(decimalFormat.format(mObj.downloadedMegabytes) + "");
            totalText.setText(decimalFormat.format(mObj.totalMegabytes) + "");
        }
    };
    private Dialog progressDialog;
    private ProgressBar progressBar;
    private TextView downloadedText;
    private TextView totalText;
    /**
     * Read by DownloadCancelListener, which cancels this task when the progress dialog is
     * dismissed.
     */
    DownLoadAsync downLoadTask;
    private LinearLayout radioGroupContent;

    /**
     * Defaults until handleDetailResult overwrites them from the detail response; DownLoadAsync
     * reads them to connect, so the port stays "21" only when the response lacks one.
     */
    String ftpIp = "";
    String ftpPort = "21";
    String ftpUsername = "";
    String ftpPassword = "";
    /**
     * Carries ftpUrl and packageName from appDetail into enqueueDownload and installDownloadedApk.
     */
    private SquareInfoDTO downloadInfo = new SquareInfoDTO();
    private DecimalFormat decimalFormat = new DecimalFormat();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_detail);
        // initViews must run first because setupColumns uses the strip container, shades and
        // column layout it binds.
        initViews();
        setupColumns();
        VWeChatApplication.getInstance().addActivity(this);
        // The detail request starts here, before cache and appManageReceiver exist. Its result is
        // handled on the main thread only after onCreate returns, so both are set by then.
        initData();
        cache = ACache.get(this);
        appManageReceiver = new AppManageReceive(this);
        appManageReceiver.register();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the button on return, for example after an install, but only once the detail has
        // loaded; commentAdapter is always set by initViews.
        if(commentAdapter!= null && appDetail!=null){
            showAppDetail();
            commentAdapter.notifyDataSetChanged();
        }

    }

    private void initData() {
        defaultDrawables = new Drawable[4];
        Resources res = getResources();
        defaultDrawables[0] = res.getDrawable(R.drawable.work_default_1);
        defaultDrawables[1] = res.getDrawable(R.drawable.work_default_2);
        defaultDrawables[2] = res.getDrawable(R.drawable.work_default_3);
        defaultDrawables[3] = res.getDrawable(R.drawable.app_default_detail_intro);

        if (getIntent().getExtras() != null) {
            appId = getIntent().getExtras().getString("appId");
            flag = getIntent().getExtras().getString("flag");
            // Hides the search icon when the caller passes "1".
            if ("1".equals(flag)) {
                findViewById(R.id.ll_titlebar_ricon).setVisibility(View.GONE);
            }
            if (appId != null) {
                new GetAppDetailTask().execute(appId); // 获取应用详情
            }
        }
    }

    private void initViews() {

        scrollView = (ScrollView) findViewById(R.id.sv_app_detail);
        titleText = (TextView) findViewById(R.id.titlebar_title);
        titleText.setText("");
        findViewById(R.id.a_topbar_left_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        appIconView = (ImageView) findViewById(R.id.img_app);
        nameText = (TextView) findViewById(R.id.tv_app_name);
        typeText = (TextView) findViewById(R.id.tv_app_type);
        originTypeText = (TextView) findViewById(R.id.tv_app_orgin_type);
        startButton = (Button) findViewById(R.id.btn_start_app);
        startButton.setOnClickListener(this);
        detailText = (TextView) findViewById(R.id.tv_app_detail);

        rightIconLayout = (LinearLayout) findViewById(R.id.ll_titlebar_ricon);
        rightIconLayout.setOnClickListener(this);

        screenWidth = BaseTools.getScreenWidth(this);
        radioGroupContent = (LinearLayout) findViewById(R.id.mRadioGroup_content);
        columnScrollView = (ColumnHorizontalScrollView) findViewById(R.id.mColumnHorizontalScrollView);

        leftShade = (ImageView) findViewById(R.id.shade_left);
        rightShade = (ImageView) findViewById(R.id.shade_right);
        columnLayout = (RelativeLayout) findViewById(R.id.rl_column);
        commentListView = (AutoListView) findViewById(R.id.alv_comment);
        commentItems = new ArrayList<String>();
        // Two empty strings give the comment list two rows.
        for (int i = 0; i < 2; i++) {
            commentItems.add("");
        }
        commentAdapter = new CommentAdapter(this, commentItems);
        commentListView.setAdapter(commentAdapter);

        detailLayout1 = (LinearLayout) findViewById(R.id.ll_app_detail1);
        detailLayout2 = findViewById(R.id.ll_app_detail2);
        detailLayout3 = (LinearLayout) findViewById(R.id.ll_app_detail3);
    }

    private void setupColumns() {
        // The strip is emptied only here; showImages later adds views to it without clearing it.
        radioGroupContent.removeAllViews();
        columnScrollView.setParam(this, screenWidth, radioGroupContent, leftShade,
                rightShade, columnLayout);

    }

    /**
     * Assigned in initViews before setupColumns passes it to the scroll view.
     */
    private RelativeLayout columnLayout;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.ll_titlebar_ricon:
            Intent search = new Intent(this, AppSearchActivity.class);
            startActivity(search);
            break;
        case R.id.btn_start_app:
            // Taps before the detail has loaded do nothing.
            if(appDetail == null){
                break;
            }
            if(appDetail.getType() ==1){
                if (ApkUtil.isAppInstalled(this, appDetail.getPackageName())) {
                    // An installed package is opened through SNManage using collectionApp, not
                    // appDetail.
                    SNManage.getInstance().openApp(this, collectionApp);
                    return;
                }
                // The local file name is the last segment of ftpUrl, e.g. "apps/x/demo.apk" gives
                // "demo.apk". It is looked up in external storage's Download folder, the same
                // folder and name that enqueueDownload uses.
                String[] sp = appDetail.getFtpUrl().split("/");
                File file = new File(Environment.getExternalStorageDirectory() + "/Download/" + sp[sp.length - 1]);
                if (file.exists()) {
                    // 打开安装
                    Intent installIntent = new Intent(Intent.ACTION_VIEW);
                    installIntent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                    startActivity(installIntent);
                } else {
                    // Copies the remote path and package name before the download path reads
                    // downloadInfo.
                    downloadInfo.setFtpUrl(appDetail.getFtpUrl());
                    downloadInfo.setPackageName(appDetail.getPackageName());
                    confirmAndDownload();
                }
            }else{
                // Any type other than 1 toggles the attend state on the shared home thread pool.
                new GetAppAttendTask(collectionApp).executeOnExecutor(HomeTabHostAcitivity.threadPool); // 收藏
            }
            break;
        default:
            break;
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent = getIntent();
        // The launching intent is reused as the result. isAttend is added only if the detail
        // loaded, but RESULT_OK is returned either way.
        if(appDetail != null){
            intent.putExtra("isAttend", appDetail.getIsAttend());
        }
        setResult(RESULT_OK, intent);
        finish();
    }



    /**
     * Renders appDetail into the header and button. It is called after the detail loads, from
     * onResume, and from the receiver callback set in confirmAndDownload.
     */
    private void showAppDetail() {

        String logo = URLConnect.resolveUrl(appDetail.getLogo());
        // Type minus one selects the placeholder: type 1 uses index 0 and type 3 uses index 2.
        Drawable defaultDrawable = defaultDrawables[appDetail.getType() - 1];
        Glide.with(ctx).load(logo).placeholder(defaultDrawable).error(defaultDrawable).crossFade()
                .transform(new GlideCircleTransform(ctx)).into(appIconView);
        nameText.setText(appDetail.getName());

        switch (appDetail.getType()) {
        case 1: // app
            typeText.setText("apk");
            // Installed, downloaded and not-yet-downloaded states each get their own button style.
            // This mirrors the order of checks in onClick, so the look matches what a tap will do.
            if (ApkUtil.isAppInstalled(this, appDetail.getPackageName())) {
                startButton.setText("");
                startButton.setTextColor(this.getResources().getColor(R.color.white));
                startButton.setBackgroundResource(R.drawable.h_green_sbtn);
            } else {
                String[] sp = appDetail.getFtpUrl().split("/");
                File file = new File(Environment.getExternalStorageDirectory() + "/Download/" + sp[sp.length - 1]);
                if (file.exists()) {
                    startButton.setText("");
                    startButton.setTextColor(this.getResources().getColor(R.color.green_k_text_color));
                    startButton.setBackgroundResource(R.drawable.h_green_kbtn);
                    // A non-preset entry whose APK is already on disk is passed to
                    // AppManageService.addApp every time this runs.
                    if (appDetail.getPreset() == 0) {
                        AppManageService.getInstance().addApp(appDetail);
                    }
                    startButton.setVisibility(View.VISIBLE);
                } else {
                    startButton.setText("");
                    startButton.setBackgroundResource(R.drawable.xiazai);
                }
            }
            startButton.setVisibility(View.VISIBLE);
            break;
        case 2:
            typeText.setText("");
            // isAttend 1 shows the quxiao background; any other value shows shoucang.
            if (appDetail.getIsAttend() == 1) {
                startButton.setText("");
                startButton.setBackgroundResource(R.drawable.quxiao);
            } else {
                startButton.setText("");
                startButton.setBackgroundResource(R.drawable.shoucang);
            }
            // && binds tighter than ||, so the button is hidden only for preset 1 entries that
            // have isCancelAttention 0 or isSystemApp 2.
            if(appDetail.getPreset() == 1 && appDetail.getIsCancelAttention() == 0
                    ||appDetail.getIsSystemApp()==2&&appDetail.getPreset() == 1){
                startButton.setVisibility(View.GONE);
            }else{
                startButton.setVisibility(View.VISIBLE);
            }
            break;
        case 3:
            typeText.setText("service");
            if (appDetail.getIsAttend() == 1) {
                startButton.setText("");
                startButton.setBackgroundResource(R.drawable.quxiao);
            } else {
                // Only the background changes here; the text keeps whatever it had before.
                startButton.setBackgroundResource(R.drawable.guanzhu);
            }
            if(appDetail.getPreset() == 1 && appDetail.getIsCancelAttention() == 0
                    ||appDetail.getIsSystemApp()==2&&appDetail.getPreset() == 1){
                startButton.setVisibility(View.GONE);
            }else{
                startButton.setVisibility(View.VISIBLE);
            }
            break;

        // Unknown types leave the button as it was.
        default:
            typeText.setText("");
            break;
        }

        detailText.setText(appDetail.getDescription());

    }

    private void showImages() {
        imageUrls.clear();
        // When all four images are empty, the three detail sections are hidden. This method never
        // makes them visible again.
        if (TextUtils.isEmpty(appDetail.getPublicImage1()) && TextUtils.isEmpty(appDetail.getPublicImage2())
                && TextUtils.isEmpty(appDetail.getPublicImage3()) && TextUtils.isEmpty(appDetail.getPublicImage4())) {
            detailLayout1.setVisibility(View.GONE);
            detailLayout2.setVisibility(View.GONE);
            detailLayout3.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(appDetail.getPublicImage1())) {
            // Each URL is the prefix from URLConnect.getUrl followed by the stored path; only
            // non-empty paths are added, so their positions shift when an earlier one is missing.
            imageUrls.add(URLConnect.getUrl(this, appDetail.getPublicImage1()) + appDetail.getPublicImage1());
        }
        if (!TextUtils.isEmpty(appDetail.getPublicImage2())) {
            imageUrls.add(URLConnect.getUrl(this, appDetail.getPublicImage2()) + appDetail.getPublicImage2());
        }
        if (!TextUtils.isEmpty(appDetail.getPublicImage3())) {
            imageUrls.add(URLConnect.getUrl(this, appDetail.getPublicImage3()) + appDetail.getPublicImage3());
        }
        if (!TextUtils.isEmpty(appDetail.getPublicImage4())) {
            imageUrls.add(URLConnect.getUrl(this, appDetail.getPublicImage4()) + appDetail.getPublicImage4());
        }
        for (int i = 0; i < imageUrls.size(); i++) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(5, 10, 5, 10);
            final ImageView imageView = new ImageView(this);
            String url = imageUrls.get(i);
            // The placeholder is shown first, then the loader replaces it when the image arrives.
            imageView.setImageDrawable(defaultDrawables[3]);
            if (StringUtils.isNotEmpty(url)) {
                ImageLoaderUtil.displayImage(url, imageView);
            }
            // The view id is the list position and is sent as the "index" extra so the viewer
            // opens on the tapped image.
            imageView.setId(i);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(AppDetailActivity.this, PicDetailViewActivity.class).putExtra("index",
                            imageView.getId()).putStringArrayListExtra("urls", imageUrls));
                }
            });
            // Each image is inserted at its own index in the strip container set up by
            // setupColumns.
            radioGroupContent.addView(imageView, i, params);
        }

    }

    /**
     * Sends the attend/unattend request for the given app and, on success, flips the local state
     * and button to match.
     */
    class GetAppAttendTask extends AsyncTask<String, Void, String> {
        CollectionAppDTO app;
        public GetAppAttendTask(CollectionAppDTO app) {
            this.app = app;
        }
        @Override
        protected String doInBackground(String... params) {
            return requestAttend(params);
        }

        protected String requestAttend(String... params) {
            Map<String, String> paramsMap = new HashMap<String, String>();
            paramsMap.put("userId", LoginUtil.getCurrentMemberId());
            // Asks for the opposite of the current state: "0" when isAttend is 1, otherwise "1".
            paramsMap.put("optType", app.getIsAttend() == 1 ? "0" : "1");
            paramsMap.put("appId", app.getId());
            String result;
            // Preset entries use request code "1903" and all others "1902".
            if(app.getPreset()==1){
                result = HttpUtil.getInstance().requestAes(paramsMap, "1903");
            }else{
                result = HttpUtil.getInstance().requestAes(paramsMap, "1902");
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            handleAttendResult(result);
        }

        /**
         * Runs on the main thread. Any exception, such as an unparsable response, is printed and
         * the rest of the method is skipped.
         */
        protected void handleAttendResult(String result) {
            super.onPostExecute(result);
            try {
                JSONObject json = JSON.parseObject(result);
                String responseCode = json.getString("response_code");
                // Only "0000" counts as success; any other code shows a toast and changes nothing.
                if (TextUtils.equals("0000", responseCode)) {
                    Toast.makeText(ctx, "", Toast.LENGTH_SHORT).show();
                    // Branches on the app's state at request time, which is the state the request
                    // toggled.
                    if (app.getIsAttend() == 1) {
                        appDetail.setIsAttend(0);
                        collectionApp.setIsAttend(0);
                        if (app.getType() == 2) {
                            startButton.setText("");
                            startButton.setBackgroundResource(R.drawable.shoucang);
                        } else if (app.getType() == 3) {
                            startButton.setText("");
                            startButton.setBackgroundResource(R.drawable.guanzhu);
                            // An unattended type 3 entry also loses its cached squareMenuInfo.
                            cache.remove(collectionApp.getId());
                        }
                        SNManage.getInstance().removeCollectionApp(collectionApp);
                    } else {
                        appDetail.setIsAttend(1);
                        collectionApp.setIsAttend(1);
                        if (app.getType() == 2) {
                            startButton.setText("");
                            startButton.setBackgroundResource(R.drawable.quxiao);
                        } else if (app.getType() == 3) {
                            startButton.setText("");
                            startButton.setBackgroundResource(R.drawable.quxiao);
                            // For a newly attended type 3 entry, the response is decrypted and its
                            // squareMenuInfo is cached under the app id. It is also stored on
                            // collectionApp before the app is added to SNManage.
                            json = AllUtil.decryptResponse(ctx, json);
                            String cache_id = collectionApp.getId() + "";
                            String sql =  json.getString("squareMenuInfo");
                            cache.put(cache_id, sql);
                            collectionApp.setSquareMenuVos(sql);
                        }
                        SNManage.getInstance().addCollectionApp(collectionApp);
                    }

                } else {
                    Toast.makeText(ctx, "", Toast.LENGTH_SHORT).show();
                }
                // Posted after any parsed response, success or not, so listeners can refresh.
                EventBus.getDefault().post(new WorksEventBus());
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Fetches the detail for one appId; params[0] must be the id. A loading dialog shows while the
     * request runs.
     */
    class GetAppDetailTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadingDialog();
        }

        @Override
        protected String doInBackground(String... params) {
            return requestDetail(params);
        }

        protected String requestDetail(String... params) {
            Map<String, String> paramsMap = new HashMap<String, String>();
            paramsMap.put("userId", LoginUtil.getCurrentMemberId());
            paramsMap.put("appId", params[0]);
            // "1905" is the request code for the detail call.
            String result = HttpUtil.getInstance().requestAes(paramsMap, "1905");
            return result;
        }

        protected void handleDetailResult(String result) {
            // Called from onPostExecute on the main thread.
            super.onPostExecute(result);
            // 响应中含有 FTP 账号信息，不记录内容
            Log.d("AppDetail", "GetAppDetailTask result received");
            try {
                JSONObject json = JSON.parseObject(result);
                // The payload must be decrypted before its fields can be read.
                json = AllUtil.decryptResponse(AppDetailActivity.this, json);
                appDetail = json.getObject("appDetailInfo", AppDetailInfoDTO.class);
                collectionApp = json.getObject("appDetailInfo", CollectionAppDTO.class);
                labelInfo = json.getString("appLabelInfo");
                // Without an appDetailInfo object, images and header are skipped but the scroll
                // view is still shown.
                if (appDetail != null) {
                    showImages();
                    showAppDetail();
                }
                scrollView.setVisibility(View.VISIBLE);
                // Read after rendering, so an exception earlier in the block leaves the FTP fields
                // at their defaults.
                ftpPassword = json.getString("ftpPassword");
                ftpUsername = json.getString("ftpUsername");
                ftpPort = json.getString("ftpPort");
                ftpIp = json.getString("ftpIp");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Outside the try, so the loading dialog is dismissed even when parsing fails.
            dismissLoadingDialog();
        }

        @Override
        protected void onPostExecute(String result) {
            handleDetailResult(result);
        }
    }

    /**
     * Registers the app with the receiver, whose callback redraws the detail, then starts the
     * download. Network type 1 downloads at once. Types 2 and 3 first ask for confirmation, naming
     * the mobile network. Any other type only registers the app.
     */
    public void confirmAndDownload(){
        int type = VWeChatApplication.getInstance().getNetworkType();
        appManageReceiver.addPendingApp(appDetail, new IDataChanged() {
            @Override
            public void onDataChanged() {
                showAppDetail();
            }
        });
        if(type == 1){
            enqueueDownload();
        }else if(type == 2|| type==3){
            AlertDialog.Builder builder = new MyAlertDialog.Builder(this);
            builder.setTitle("");
            ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
            // The confirmation is shown only when an active network is available; otherwise
            // nothing is queued.
            if (networkInfo != null && networkInfo.isAvailable()) {
                builder.setMessage("您当前网络为" + NetworkUtils.getMobileNetworkName(this) + "，您确定要下载吗?")
                        .setCancelable(false)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                enqueueDownload();
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            // Cancelling just closes the dialog; the app stays registered with the
                            // receiver.
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        }).show();
            }
        }
    }
    /**
     * Queues the APK at the system URL plus ftpUrl into the public Downloads folder, under the
     * URL's last path segment, with a completion notification.
     */
    private void enqueueDownload() {
        String url = URLConnect.getSysUrl(ctx) + downloadInfo.getFtpUrl();
        DownloadManager downloadManager = (DownloadManager)ctx.getSystemService(Context.DOWNLOAD_SERVICE);
        Uri uri = Uri.parse(url) ;
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, new File(url).getName());
        request.setDescription("正在下载应用");
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setMimeType("application/vnd.android.package-archive");
        request.allowScanningByMediaScanner();
        request.setVisibleInDownloadsUi(true);
        long downloadId = downloadManager.enqueue(request);
        SharedPreferences sharedPreferences = ctx.getSharedPreferences("downloadplato", Context.MODE_PRIVATE);
        // Only the latest download id is kept under "plato" in "downloadplato"; a new download
        // overwrites it. commit() writes synchronously.
        sharedPreferences.edit().putLong("plato", downloadId).commit();
    }
    /**
     * Starts installation of the APK that DownLoadAsync wrote under Constant.appFilePath +
     * "ApplicationPreset". It stops with a toast when there is no SD card or the folder cannot be
     * created.
     */
    private void installDownloadedApk() {
        String filepath = "";

        if (EyouthTools.getInstance().getSdCardPath() == null) {
            UIHelper.showToast(this, R.string.sd_null);
            return;
        }

        filepath = Constant.appFilePath + "ApplicationPreset";
        final File filePath = new File(filepath);
        if (!filePath.exists()) {
            if (!filePath.mkdirs()) {
                UIHelper.showToast(this, "");
                return;
            }
        }

        String tempName = "";

        if (downloadInfo != null) {
            tempName = downloadInfo.getFtpUrl();
            if (tempName != null) {
                int index = tempName.lastIndexOf("/");
                // A path without a slash is used whole as the file name.
                if (tempName.contains("/")) {
                    tempName = tempName.substring(index + 1);
                }
            }
        }

        File file = new File(filePath.getAbsolutePath() + "/" + tempName);
        Intent installIntent = new Intent(Intent.ACTION_VIEW);
        try {
            // Any exception from starting the installer is printed and ignored.
            installIntent.setDataAndType(Uri.parse("file://" + file.toString()), "application/vnd.android.package-archive");
            startActivity(installIntent);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }

    /**
     * Downloads ftpUrl over FTP into the ApplicationPreset folder, using the activity's FTP
     * settings, and reports the resulting DownloadStatus. Any failure produces null.
     */
    class DownLoadAsync extends AsyncTask<Object, Integer, DownloadStatus> {

        AppDetailActivity activity;
        ContinueFTP ftpClient;

        @Override
        protected DownloadStatus doInBackground(Object... params) {
            return downloadInBackground(params);
        }

        protected DownloadStatus downloadInBackground(Object... params) {
            DownloadStatus reslut = null;

            try {
                // A non-numeric port throws, is caught below, and yields a null result.
                Integer port = Integer.parseInt(activity.ftpPort);
                ftpClient.connectAndLogin(activity.ftpIp, port, activity.ftpUsername, activity.ftpPassword);

                String filepath = Constant.appFilePath + "ApplicationPreset";
                final File filePath = new File(filepath);

                if (!filePath.exists()) {
                    if (!filePath.mkdirs()) {
                        // If the folder cannot be created, null is returned before any download.
                        return reslut;
                    }
                }

                String tempName = "";
                String address = "";
                if (activity.downloadInfo != null) {
                    tempName = activity.downloadInfo.getFtpUrl();
                    if (tempName != null) {
                        int index = tempName.lastIndexOf("/");
                        if (tempName.contains("/")) {
                            tempName = tempName.substring(index + 1);
                        }
                    }
                    // The full ftpUrl is the remote path; only its last segment names the local
                    // file.
                    address = activity.downloadInfo.getFtpUrl();
                }

                File file = new File(filePath.getAbsolutePath() + "/" + tempName);
                reslut = ftpClient.downloadFile(address, file.getAbsolutePath());

                // Disconnect happens only on the success path; an exception skips it.
                ftpClient.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return reslut;
        }

        @Override
        protected void onPostExecute(DownloadStatus result) {
            showDownloadResult(result);
        }

        /**
         * Closes the progress dialog and reports the status. Installation starts for every status
         * except Remote_File_Noexist and Download_New_Failed, including
         * Download_From_Break_Failed. A null result shows nothing.
         */
        protected void showDownloadResult(DownloadStatus result) {

            if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
                activity.progressDialog.dismiss();
            }

            if (result != null) {
                if (result == DownloadStatus.Remote_File_Noexist) {
                    UIHelper.showToast(activity, "远程文件不存在");
                } else if (result == DownloadStatus.Local_Bigger_Remote) {
                    UIHelper.showToast(activity, "本地已经存在此文件");
                    activity.installDownloadedApk();
                } else if (result == DownloadStatus.Download_From_Break_Success) {
                    UIHelper.showToast(activity, "断点续传下载成功");
                    activity.installDownloadedApk();
                } else if (result == DownloadStatus.Download_From_Break_Failed) {
                    UIHelper.showToast(activity, "断点续传下载失败");
                    activity.installDownloadedApk();
                } else if (result == DownloadStatus.Download_New_Success) {
                    UIHelper.showToast(activity, "");
                    activity.installDownloadedApk();
                } else if (result == DownloadStatus.Download_New_Failed) {
                    UIHelper.showToast(activity, "");
                }
            }
            super.onPostExecute(result);
        }

        @Override
        protected void onCancelled() {
            try {
                // Disconnect errors are ignored so cancelling still proceeds.
                ftpClient.disconnect();
            } catch (IOException e) {
            }
            cancel(true);
        }

    }

    @Override
    protected void onDestroy() {
        // The receiver is unregistered before super.onDestroy, matching its registration in
        // onCreate.
        appManageReceiver.unregister();
        super.onDestroy();
        VWeChatApplication.getInstance().removeActivity(this);
    }
}
