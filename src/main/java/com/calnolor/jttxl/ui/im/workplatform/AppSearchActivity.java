/*
 * Searches the app square by name, lists the matches, and lets the user open an app's detail
 * screen, launch or download a preset app, or toggle whether an app is collected. A search sends
 * the trimmed query as request 1901 on a shared thread pool. The AES-decrypted reply replaces
 * squareInfoList in place, refreshes the adapter, and stores FTP connection fields that type 1
 * item clicks pass to the detail screen. A button click on an uninstalled preset app stores it in
 * selectedApp and goes through a network check before DownloadManager queues the file. For other
 * apps the button sends a collect or uncollect request; on success it reruns the search and
 * updates the local collection store and cache.
 */
package com.calnolor.jttxl.ui.im.workplatform;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.rennodor.utils.NetworkUtils;
import com.calnolor.jttxl.Constant;
import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.VWeChatApplication;
import com.calnolor.jttxl.netty.util.ACache;
import com.calnolor.jttxl.ui.BaseActivity;
import com.calnolor.jttxl.ui.applicationSequare.ContinueFTP;
import com.calnolor.jttxl.ui.applicationSequare.DownloadStatus;
import com.calnolor.jttxl.ui.applicationSequare.EyouthTools;
import com.calnolor.jttxl.ui.dialog.MyAlertDialog;
import com.calnolor.jttxl.ui.im.announcement.util.AESUtil;
import com.calnolor.jttxl.ui.im.work.LoadingDialog;
import com.calnolor.jttxl.ui.im.workplatform.adapter.AppSearchListAdapter;
import com.calnolor.jttxl.ui.im.workplatform.db.SNManage;
import com.calnolor.jttxl.ui.im.workplatform.model.CollectionAppDTO;
import com.calnolor.jttxl.ui.im.workplatform.model.SquareInfoDTO;
import com.calnolor.jttxl.ui.im.workplatform.model.WorksEventBus;
import com.calnolor.jttxl.ui.im.workplatform.util.ApkUtil;
import com.calnolor.jttxl.ui.main.HomeTabHostAcitivity;
import com.calnolor.jttxl.util.AllUtil;
import com.calnolor.jttxl.util.HttpUtil;
import com.calnolor.jttxl.util.UIHelper;
import com.calnolor.jttxl.util.URLConnect;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class AppSearchActivity extends BaseActivity implements View.OnClickListener {

    private EditText searchEdit;
    protected InputMethodManager inputMethodManager;
    private LinearLayout topBar;
    private ListView listView;
    private AppSearchListAdapter adapter;

    /**
     * Sent with every list request. This class only ever sets pageIndex to 1, so each search asks
     * for the first page of up to pageSize entries.
     */
    private int pageIndex = 1;
    private int pageSize = 100;
    protected boolean isActive = false;
    /**
     * The adapter receives this same list object. It must therefore be changed in place with clear
     * and addAll, followed by notifyDataSetChanged, and never reassigned.
     */
    private ArrayList<SquareInfoDTO> squareInfoList = new ArrayList<SquareInfoDTO>();
    private int totalCount = 0;
    /**
     * Set when a download button is clicked on an uninstalled preset app. downloadApp,
     * openDownloadedApk and DownLoadAsync read it to build the URL and the local file name.
     */
    private SquareInfoDTO selectedApp = new SquareInfoDTO();;

    private LoadingDialog loadingDialog;
    protected ACache cache;
    private ProgressBar downloadProgress;
    private TextView downloadedSizeText;
    private TextView totalSizeText;
    private DecimalFormat decimalFormat;
    private Dialog progressDialog;
    DownLoadAsync downLoadAsync;
    /**
     * These four stay empty strings until a search returns a non-empty list. They are then
     * forwarded to the detail screen for type 1 apps and read by DownLoadAsync to connect.
     */
    String ftpIp = "";
    String ftpPort = "";
    String ftpUsername = "";
    String ftpPassword = "";
    /**
     * Expects msg.obj to be a ContinueFTP.MessageObj. The downloaded/total ratio is cast to an int
     * percentage, so a ratio of 0.5 shows 50. Because the cast truncates, the dialog closes only
     * when the value reaches exactly 100, not at 99.9.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            ContinueFTP.MessageObj objg = (ContinueFTP.MessageObj) msg.obj;
            double ii = objg.downloadedMegabytes / objg.totalMegabytes;
            int dd = (int) (ii * 100);
            // 设置进度条的当前进度
            downloadProgress.setProgress(dd);
            // Uses the decimalFormat created in onCreate, which must exist before any progress
            // message arrives.
            downloadedSizeText.setText(decimalFormat.format(objg.downloadedMegabytes) + "M/");
            totalSizeText.setText(decimalFormat.format(objg.totalMegabytes) + "M");
            if (100 == dd && progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_search);

        // Views and listeners are wired before the cache is created. No search can start until the
        // user submits text, so nothing reads cache before it is set.
        initViews();

        //下载进度
        decimalFormat = new DecimalFormat("###.##");
        cache = ACache.get(this);
    }

    private void initViews() {
        // Created once and reused. It is shown before a collect request and its follow-up search,
        // and showSearchResult dismisses it on every path.
        loadingDialog = new LoadingDialog(AppSearchActivity.this, R.style.dialogNeed, "搜索中.....", "", true);
        listView = (ListView) findViewById(R.id.lv_search_app);
        searchEdit = (EditText) findViewById(R.id.edt_search);
        searchEdit.requestFocus();

        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        topBar = (LinearLayout) findViewById(R.id.ll_topimback);
        topBar.setOnClickListener(this);

        adapter = new AppSearchListAdapter(this, squareInfoList);
        adapter.setOnItemClickListener(new AppSearchListAdapter.OnItemClick() {

            @Override
            public void onItemClick(int position) {
                VWeChatApplication.getInstance().finishAllActivities();
                // The app type decides the extras. Type 1 also carries the FTP fields, the FTP
                // path and the package name. Types 2 and 3 carry only id and name. Any other type
                // opens nothing, although the earlier finishAllActivities call has already run.
                if(squareInfoList.get(position).getType() == 1) {
                    //Android预置应用
                    VWeChatApplication.getInstance().finishAllActivities();
                    startActivity(new Intent(AppSearchActivity.this, AppDetailActivity.class)
                            .putExtra("appId", squareInfoList.get(position).getId())
                            .putExtra("FTP_INFO_IP", ftpIp)
                            .putExtra("FTP_INFO_PORT", ftpPort)
                            .putExtra("FTP_INFO_USER", ftpUsername)
                            .putExtra("FTP_INFO_PWD", ftpPassword)
                            .putExtra("FtpUrl", squareInfoList.get(position).getFtpUrl())
                            .putExtra("PackageName", squareInfoList.get(position).getPackageName())
                            .putExtra("app_name", squareInfoList.get(position).getName())
                    );
                } else if (squareInfoList.get(position).getType() == 2) {
                    startActivity(new Intent(AppSearchActivity.this, AppDetailActivity.class)
                            .putExtra("appId", squareInfoList.get(position).getId())
                            .putExtra("app_name", squareInfoList.get(position).getName())
                    );
                } else if (squareInfoList.get(position).getType() == 3) {
                    startActivity(new Intent(AppSearchActivity.this, AppDetailActivity.class)
                            .putExtra("appId", squareInfoList.get(position).getId())
                            .putExtra("app_name", squareInfoList.get(position).getName())
                    );
                }
            }

        });
        adapter.setOnBtnClickListener(new AppSearchListAdapter.OnBtnClick() {

            @Override
            public void onBtnClick(int position) {

                // A JSON round trip copies the list item into a new CollectionAppDTO by matching
                // field names. The open and collect paths work on this copy, so setIsAttend later
                // changes the copy and not the list entry.
                CollectionAppDTO data = JSON.parseObject(JSON.toJSONString(squareInfoList.get(position)), CollectionAppDTO.class);
                // A type 1 app that is installed is opened through SNManage. If it is not
                // installed, the app is remembered and the download confirmation runs. Every other
                // type toggles its collected state on the server.
                if (squareInfoList.get(position).getType() == 1) {
                    //Android预置的应用
                    if (ApkUtil.isAppInstalled(AppSearchActivity.this, squareInfoList.get(position).getPackageName())) {
                        //已经安装
                        SNManage.getInstance().openApp(AppSearchActivity.this, data);
                    } else {
                        selectedApp = squareInfoList.get(position);
                        showDownloadConfirm();
                    }
                } else {
                    loadingDialog.show();
                    // No params are passed because the task takes its app through the constructor.
                    // It runs on HomeTabHostAcitivity's shared pool.
                    new GetAppAttendTask(data).executeOnExecutor(HomeTabHostAcitivity.threadPool, new String[]{});
                }
            }

        });
        listView.setAdapter(adapter);

        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME search action triggers a search. Blank or whitespace-only text
                // shows a toast. Text equal to one fixed literal is ignored silently; it is
                // compared untrimmed while the search itself uses the trimmed text. Returning
                // false leaves the default editor handling in place.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    inputMethodManager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
                    if (TextUtils.isEmpty(searchEdit.getText().toString().trim())) {
                        Toast.makeText(AppSearchActivity.this, "搜索内容不能为空", Toast.LENGTH_SHORT).show();
                    } else if (!searchEdit.getText().toString().equals("123456....")) {
                        searchApps(searchEdit.getText().toString().trim());
                    }
                }
                return false;
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The back bar clears the query and hides the keyboard before closing the screen.
            case R.id.ll_topimback:
                searchEdit.setText("");
                HideKeyboard(searchEdit);
                finish();
                break;
            default:
                break;
        }
    }


    /**
     * Hides the keyboard using the view's application window token, and only while the input
     * method reports itself active.
     */
    public void HideKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
        }
    }

    /**
     * 按应用名称搜索应用
     */
    private void searchApps(String appName) {
        // Old results are dropped before the request starts. The adapter is told about the change
        // only when showSearchResult handles the reply.
        squareInfoList.clear();
        new GetAppListTask().executeOnExecutor(HomeTabHostAcitivity.threadPool, new String[]{appName});
    }

    /*获取应用列表*/
    class GetAppListTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            // Runs on the pool thread and returns the raw encrypted response, which may be null or
            // malformed; showSearchResult deals with that.
            String result = requestAppList(params);
            return result;
        }

        @Override
        protected void onPostExecute(String s) {

            showSearchResult(s);
        }

        protected String requestAppList(String... params) {
            // The request carries the current member, the paging values, the platform, the name
            // filter and an empty label filter. requestAes sends it under code 1901.
            HashMap fieldsMap = new HashMap<>();
            fieldsMap.put("userId", LoginUtil.getCurrentMemberId());
            fieldsMap.put("pageIndex", pageIndex + "");
            fieldsMap.put("pageSize", pageSize + "");
            fieldsMap.put("appType", "Android");
            fieldsMap.put("appName", params[0]);
            fieldsMap.put("appLabelId", "");

            HttpUtil httpUtil = HttpUtil.getInstance();
            String strResponse = httpUtil.requestAes(fieldsMap, "1901");
            return strResponse;
        }

        protected void showSearchResult(String result) {
            super.onPostExecute(result);
            Log.d("AppSearch", "GetAppListTask result = " + result);
            //停止加载动画
            loadingDialog.dismiss();
            try {
                // The reply's response_body is decrypted with an AES key derived from the
                // logged-in user name. The result is parsed as JSON holding a squareInfoList array
                // and the FTP fields. Any parse or decrypt error is only printed, so the user sees
                // no message.
                org.json.JSONObject jsonObject = new org.json.JSONObject(result);
                String decodeAppInfoList;
                String userName;
                userName = LoginUtil.getUserName(AppSearchActivity.this);
                Object responseBody = jsonObject.getString("response_body");

                String responseBodyStr = responseBody.toString();
                decodeAppInfoList = AESUtil.decode(AESUtil.getAesKey(AppSearchActivity.this, userName), responseBodyStr);

                org.json.JSONObject decodeAppInfoListJson = new org.json.JSONObject(decodeAppInfoList);

                List<SquareInfoDTO> squareInfoDTOList = new ArrayList<>();
                squareInfoDTOList.addAll(JSON.parseArray(decodeAppInfoListJson.getString("squareInfoList"), SquareInfoDTO.class));
                // Counted before the name filter below, so it can be larger than the number of
                // rows shown.
                totalCount = squareInfoDTOList.size();

                // An empty array still needs notifyDataSetChanged so the list cleared by
                // searchApps appears empty. The FTP fields keep their previous values in this
                // case.
                if (squareInfoDTOList.size() == 0) {
                    adapter.notifyDataSetChanged();
                    Toast.makeText(AppSearchActivity.this, "暂无结果", Toast.LENGTH_SHORT).show();
                } else {

                    int listSize = squareInfoDTOList.size();
                    // 倒序遍历，删除元素后下标仍然有效
                    for(int i = listSize - 1; i >= 0; i--) {
                        if(squareInfoDTOList.get(i).getName().equals("和教育")) {
                            squareInfoDTOList.remove(squareInfoDTOList.get(i));
                        }
                    }

                    // The visible list is replaced only after filtering, so the adapter never
                    // shows the removed entries.
                    squareInfoList.clear();
                    squareInfoList.addAll(squareInfoDTOList);
                    adapter.notifyDataSetChanged();

                    // These are read after the list is already shown. If a key is missing,
                    // getString throws, the results stay visible, and the earlier FTP values are
                    // kept.
                    ftpPassword = decodeAppInfoListJson.getString("ftpPassword");
                    ftpUsername = decodeAppInfoListJson.getString("ftpUsername");
                    ftpPort = decodeAppInfoListJson.getString("ftpPort");
                    ftpIp = decodeAppInfoListJson.getString("ftpIp");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    class GetAppAttendTask extends AsyncTask<String, Void, String> {

        CollectionAppDTO app;

        public GetAppAttendTask(CollectionAppDTO app) {
            this.app = app;
        }

        @Override
        protected String doInBackground(String... params) {
            String result = requestAttend(params);
            return result;
        }

        @Override
        protected void onPostExecute(String s) {

            handleAttendResult(s);
        }

        protected String requestAttend(String... params) {
            HashMap fieldsMap = new HashMap<>();
            fieldsMap.put("userId", LoginUtil.getCurrentMemberId());
            // Flips the current state: an app whose isAttend is 1 sends optType "0", and any other
            // value sends "1".
            fieldsMap.put("optType", app.getIsAttend() == 1 ? "0" : "1");
            fieldsMap.put("appId", app.getId());

            // Preset apps use request code 1903 and all others use 1902. The same fields are sent
            // either way.
            if (app.getPreset() == 1) {
                HttpUtil httpUtil = HttpUtil.getInstance();
                String strResponse = httpUtil.requestAes(fieldsMap, "1903");

                return strResponse;
            } else {
                String strResponse = HttpUtil.getInstance().requestAes(fieldsMap, "1902");
                return strResponse;
            }
        }

        protected void handleAttendResult(String result) {
            super.onPostExecute(result);
            try {
                JSONObject jsonObject = JSON.parseObject(result);
                // Only response_code "0000" counts as success. The list is then cleared and the
                // current query is searched again with the loading dialog shown, so the screen
                // reflects the new collected state.
                if (TextUtils.equals("0000", jsonObject.getString("response_code"))) {
                    Toast.makeText(ctx, "操作成功", Toast.LENGTH_SHORT).show();
                    pageIndex = 1;
                    squareInfoList.clear();
                    totalCount = 0;
                    loadingDialog.show();
                    searchApps(searchEdit.getText().toString().trim());

                    // Changes the local copy to match the request that was just sent. For type 3
                    // apps, uncollecting removes the cache entry keyed by the app id, while
                    // collecting stores the decrypted squareMenuInfo under the id plus "_SN" and
                    // attaches it to the copy.
                    if (app.getIsAttend() == 1) {
                        app.setIsAttend(0);
                        if (app.getType() == 3) {
                            cache.remove(app.getId());
                        }
                        SNManage.getInstance().removeCollectionApp(app);
                    } else {
                        app.setIsAttend(1);
                        if (app.getType() == 3) {
                            // The menu info comes from decrypting the same response that held the
                            // success code. If decryption fails, the catch runs and the collection
                            // store is not updated.
                            String decodeSquareMmenuInfo = AllUtil.decryptResponse(ctx, jsonObject).getString("squareMenuInfo");
                            cache.put(app.getId() + "_SN", decodeSquareMmenuInfo);
                            app.setSquareMenuVos(decodeSquareMmenuInfo);
                        }
                        SNManage.getInstance().addCollectionApp(app);
                    }
                } else {
                    loadingDialog.dismiss();
                    Toast.makeText(ctx, "操作失败", Toast.LENGTH_SHORT).show();
                }
                // Posted after both the success and the failure response codes so that listeners
                // can refresh. It is not posted when an exception is thrown.
                EventBus.getDefault().post(new WorksEventBus());
            } catch (Exception e) {
                // Also covers an exception thrown after the success branch has already shown the
                // dialog for the repeat search.
                loadingDialog.dismiss();
                e.printStackTrace();
            }
        }
    }

    public void showDownloadConfirm() {
        // A network type of 1 downloads at once. Types 2 and 3 ask for confirmation, and only when
        // an active, available network exists. Any other value does nothing.
        int networkType = VWeChatApplication.getInstance().getNetworkType();
        if (networkType == 1) {
            downloadApp();
        } else if (networkType == 2 || networkType == 3) {
            AlertDialog.Builder alert = new MyAlertDialog.Builder(this);
            alert.setTitle("温馨提示");
            ConnectivityManager connectivityManager = (ConnectivityManager) this
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager
                    .getActiveNetworkInfo();
            if ((networkInfo != null) && (networkInfo.isAvailable())) {
                // The dialog cannot be dismissed by back or an outside tap, so the user must
                // choose a button. The negative button only closes it.
                alert.setMessage("您当前网络为" + NetworkUtils.getMobileNetworkName(this) + "，您确定要下载吗?").setCancelable(false)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                downloadApp();
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                alert.show();
            }
        }
    }

    private void downloadApp() {
        // The download URL is the system base URL plus the app's FTP path. new File(url).getName()
        // keeps the text after the last slash, so a path ending in "/apps/demo.apk" is saved as
        // "demo.apk" in the public Downloads folder.
        String url = URLConnect.getSysUrl(ctx) + selectedApp.getFtpUrl();
        DownloadManager downloadManager = (DownloadManager) ctx.getSystemService(DOWNLOAD_SERVICE);
        Uri uri = Uri.parse(url);
        DownloadManager.Request request = new DownloadManager.Request(uri);

        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, new File(url).getName());
        request.setDescription("正在下载应用");
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setMimeType("application/vnd.android.package-archive");
        // 设置为可被媒体扫描器找到
        request.allowScanningByMediaScanner();
        // 设置为可见和可管理
        request.setVisibleInDownloadsUi(true);
        // Only the newest download id is kept: each enqueue overwrites the "plato" entry in the
        // "downloadplato" preferences. commit writes synchronously.
        long reference = downloadManager.enqueue(request);
        //将下载的reference进行存储
        SharedPreferences myPrefs = ctx.getSharedPreferences("downloadplato", Context.MODE_PRIVATE);
        // 存入数据
        SharedPreferences.Editor editor = myPrefs.edit();
        editor.putLong("plato", reference).commit();
    }

    /**
     * Opens the APK in appFilePath's ApplicationPreset directory, the directory DownLoadAsync
     * writes to, using the last segment of the selected app's FTP path as the file name.
     */
    private void openDownloadedApk() {
        // Stops with a toast when no SD card path is available.
        if (EyouthTools.getInstance().getSdCardPath() == null) {
            UIHelper.showToast(this, R.string.sd_null);
            return;
        }
        String path = Constant.appFilePath + "ApplicationPreset";
        File file = new File(path);
        if (!file.exists()) {
            // Creates the directory if it is missing, and stops with a toast if creation fails.
            if (!file.mkdirs()) {
                UIHelper.showToast(this, "文件不存在");
                return;
            }
        }
        String localName = "";
        // A path of "a/b/app.apk" gives "app.apk", and a path with no slash is used whole. A null
        // path leaves the name empty, so the intent points at the directory itself.
        if (selectedApp != null) {
            localName = selectedApp.getFtpUrl();
            if (localName != null) {
                if (localName.contains("/")) {
                    localName = localName.substring(localName.lastIndexOf("/") + 1);
                }
            }
        }
        File localNameFile = new File(file.getAbsolutePath() + "/" + localName);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        try {
            intent.setDataAndType(Uri.parse("file://" + localNameFile.toString()), "application/vnd.android.package-archive");
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据不同的下载结果状态显示提示信息
     */
    class DownLoadAsync extends AsyncTask {

        /**
         * Both fields must be set before the task executes, because download and handleResult read
         * everything through them.
         */
        ContinueFTP ftp;
        AppSearchActivity activity;

        @Override
        protected Object doInBackground(Object[] params) {
            return download(params);
        }

        @Override
        protected void onPostExecute(Object result) {
            handleResult((DownloadStatus) result);
        }

        protected DownloadStatus download(Object... params) {
            DownloadStatus resultStatus = null;
            try {
                // An empty or non-numeric ftpPort throws NumberFormatException here. The catch
                // then returns a null status, and handleResult only closes the progress dialog.
                Integer portNew = Integer.parseInt(activity.ftpPort);
                ftp.connectAndLogin(activity.ftpIp, portNew, activity.ftpUsername, activity.ftpPassword);
                //创建下载的目录

                String path = Constant.appFilePath + "ApplicationPreset";
                File file = new File(path);
                if (!file.exists()) {
                    if (!file.mkdirs()) {
                        // A null status is also returned when the download directory cannot be
                        // created.
                        return resultStatus;
                    }
                }
                String localName = "";
                String fileUrl = "";
                if (activity.selectedApp != null) {
                    localName = activity.selectedApp.getFtpUrl();
                    if (localName != null) {
                        if (localName.contains("/")) {
                            localName = localName.substring(localName.lastIndexOf("/") + 1);
                        }//截取文件名
                    }
                    fileUrl = activity.selectedApp.getFtpUrl();
                }

                File localNameFile = new File(file.getAbsolutePath() + "/" + localName);
                Log.d("AppSearch", "download fileUrl = " + fileUrl);
                Log.d("AppSearch", "localNameFile getAbsolutePath = " + localNameFile.getAbsolutePath());
                // The local path is built the same way as in openDownloadedApk, so a successful
                // download can be opened from there afterwards.
                resultStatus = ftp.downloadFile(fileUrl, localNameFile.getAbsolutePath());
                ftp.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return resultStatus;
        }

        protected void handleResult(DownloadStatus resultStatus) {
            // The progress dialog is closed first, whatever the outcome, including a null status.
            if (activity.progressDialog != null) {
                activity.progressDialog.dismiss();
            }
            if (resultStatus != null) {
                // A missing remote file or a failed new download shows only a toast. A local file
                // at least as large as the remote one, or a successful download, shows a toast and
                // then opens the APK. A failed resume also tries to open whatever file is on disk.
                if (resultStatus == DownloadStatus.Remote_File_Noexist) {
                    UIHelper.showToast(activity, "远程文件不存在");
                } else if (resultStatus == DownloadStatus.Local_Bigger_Remote) {
                    UIHelper.showToast(activity, "本地已经存在此文件");
                    activity.openDownloadedApk();
                } else if (resultStatus == DownloadStatus.Download_From_Break_Success) {
                    UIHelper.showToast(activity, "断点续传下载成功");
                    activity.openDownloadedApk();
                } else if (resultStatus == DownloadStatus.Download_From_Break_Failed) {
                    UIHelper.showToast(activity, "断点续传下载失败");
                    activity.openDownloadedApk();
                } else if (resultStatus == DownloadStatus.Download_New_Success) {
                    UIHelper.showToast(activity, "下载成功");
                    activity.openDownloadedApk();
                } else if (resultStatus == DownloadStatus.Download_New_Failed) {
                    UIHelper.showToast(activity, "下载失败");
                }
            }
            super.onPostExecute(resultStatus);
        }

        @Override
        protected void onCancelled() {
            try {            //close the client
                ftp.disconnect();
            } catch (IOException e) {
            }
            cancel(true);
        }
    }
}
