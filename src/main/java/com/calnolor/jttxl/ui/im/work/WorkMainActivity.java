/*
 * Builds the work tab's list, with four fixed entries ahead of corporate apps and installed APK
 * entries, and keeps it current from broadcasts. The parent is cast to HomeTabHostAcitivity
 * throughout, so this activity has to be embedded in that host. On create, a missing member-keyed
 * "_CORPAPPLIST" cache entry starts fetchCorpApps on a worker thread, which stores the server's
 * lists and then runs loadCorpApps on the UI thread. onResume and loadCorpApps both fill
 * workModels and post message 1, and the handler merges those models behind buildWorkList's
 * entries and hands the result to the adapter. openWorkApp fetches an SSO token and then opens
 * either a browser page or an installed package.
 */
package com.calnolor.jttxl.ui.im.work;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bramero.library_tbs.view.ServiceBrowserActivity;
import com.rennodor.utils.AppUtils;
import com.rennodor.utils.StringUtils;
import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.VWeChatApplication;
import com.calnolor.jttxl.netty.util.ACache;
import com.calnolor.jttxl.netty.util.URLClientUtil;
import com.calnolor.jttxl.service.checkUpAddressUtil;
import com.calnolor.jttxl.ui.applicationSequare.ApkUtils;
import com.calnolor.jttxl.ui.im.announcement.AnnouncementListActivity;
import com.calnolor.jttxl.ui.im.bean.ChatListInfo;
import com.calnolor.jttxl.ui.im.db.MessageManager;
import com.calnolor.jttxl.ui.im.serverno.EnterpriseAppActivity;
import com.calnolor.jttxl.ui.im.serverno.model.AppInfo;
import com.calnolor.jttxl.ui.im.serverno.util.APKSharedUtil;
import com.calnolor.jttxl.ui.im.serverno.util.SNSharedUtil;
import com.calnolor.jttxl.ui.im.serverno.util.ServiceNoUtil;
import com.calnolor.jttxl.ui.im.work.adapter.WorkGridViewAdapter;
import com.calnolor.jttxl.ui.im.workCircle.WorkCircleActivity;
import com.calnolor.jttxl.ui.im.workCircle.model.WorkModel;
import com.calnolor.jttxl.ui.im.workCircle.util.WorkSharedPreferences;
import com.calnolor.jttxl.ui.im.workCircle.util.WorkUtil;
import com.calnolor.jttxl.ui.main.HomeTabHostAcitivity;
import com.calnolor.jttxl.util.SPUtils;
import com.calnolor.jttxl.util.UIHelper;
import com.calnolor.jttxl.util.URLConnect;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * 工作圈的Activity
 */
public class WorkMainActivity extends Activity {

    /**
     * The activity itself, used as the Context for preferences, toasts and launch intents.
     */
    Context context = this;
    public WorkSharedPreferences sharedPreferences;
    /**
     * Raw JSON text of the cached corporate app list; loadCorpApps reads it again from the cache
     * each time it runs.
     */
    String corpAppCache = "";
    ACache cache;
    private ListView listView;
    private ImageView headImage;
    private TextView unreadText;
    /**
     * Holds only the dynamic entries (corporate and APK), never the four built-ins, which the
     * handler adds fresh on each refresh.
     */
    List<WorkModel> workModels = new ArrayList<>();

    RelativeLayout topBarHead;


    LinearLayout addLayout;

    WorkGridViewAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.work_main);
        sharedPreferences = new WorkSharedPreferences(this);
        cache = ACache.get(this);

        // A fetch starts only when nothing is cached for this member and the application flag set
        // by fetchCorpApps is false.
        corpAppCache = cache.getAsString(LoginUtil.getMemberId(this) + "_CORPAPPLIST");
        if (StringUtils.isEmpty(corpAppCache) && !VWeChatApplication.getInstance().isGoBackEnabled()) {
            fetchCorpApps();
        }

        // initViews also registers the receiver, so broadcasts can arrive only from this point on.
        initViews();


    }


    /**
     * Handles three actions: the "V2" action updates the head image and badge, workCircleWarn
     * toggles a red dot, and getCorpAppList reloads or fetches the corporate apps.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The type stays 0 when the extra is missing or reading it throws, and 0 matches none
            // of the branches below.
            int type = 0;
            try {
                type = intent.getIntExtra("type", 0);
            } catch (Exception e) {
            }
            if ("com.calnolor.jttxl.V2".equals(intent.getAction())) {
                // Type 17 reloads the head image and the badge, 18 only the badge, and 19 only the
                // head image; otherCount falls back to -1 when absent.
                if (type == 17) {
                    ((HomeTabHostAcitivity) getParent()).loadUserHead(LoginUtil.getCurrentMemberId(), headImage);
                    ((HomeTabHostAcitivity) getParent()).updateBadgeAsync(unreadText, intent.getIntExtra("otherCount", -1));
                } else if (type == 18) {
                    ((HomeTabHostAcitivity) getParent()).updateBadgeAsync(unreadText, intent.getIntExtra("otherCount", -1));
                } else if (type == 19) {
                    ((HomeTabHostAcitivity) getParent()).loadUserHead(LoginUtil.getCurrentMemberId(), headImage);
                }
            } else {

                try {
                    // The listView check skips warnings that arrive before initViews has assigned
                    // the list.
                    if (intent != null && "com.calnolor.jttxl.workCircleWarn".equals(intent.getAction())) {
                        if (listView != null) {
                            handleWarnIntent(intent);
                        }


                    } else if (intent != null && "com.calnolor.jttxl.getCorpAppList".equals(intent.getAction())) {
                        // This reads the cache again instead of using corpAppCache; when it is
                        // still empty and no fetch is running, fetchCorpApps later calls
                        // loadCorpApps itself, hence the return.
                        if (StringUtils.isEmpty(ACache.get(WorkMainActivity.this).getAsString(LoginUtil.getMemberId(WorkMainActivity.this.getApplicationContext()) + "_CORPAPPLIST"))
                                && !VWeChatApplication.getInstance().isGoBackEnabled()) {
                            fetchCorpApps();
                            return;

                        }
                        // The cache already holds the list, so the entries are rebuilt from it
                        // without a network call.
                        loadCorpApps();
                    }

                } catch (Exception e) {

                    e.printStackTrace();
                }
            }
        }
    };

    private void initViews() {
        IntentFilter intentFilter = new IntentFilter("com.calnolor.jttxl.workCircleWarn");
        intentFilter.addAction("com.calnolor.jttxl.getCorpAppList");
        intentFilter.addAction("com.calnolor.jttxl.V2");
        // Paired with unregisterReceiver in onDestroy; registering a second time without
        // unregistering would deliver each broadcast twice.
        registerReceiver(receiver, intentFilter);
        listView = (ListView) findViewById(R.id.tabGridView);
        adapter = new WorkGridViewAdapter(this);
        listView.setAdapter(adapter);
        addLayout = (LinearLayout) findViewById(R.id.ll_add);
        addLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(WorkMainActivity.this,
                        EnterpriseAppActivity.class);
                startActivity(intent);
            }
        });

        topBarHead = (RelativeLayout) findViewById(R.id.top_bar_head_rl);
        topBarHead.setVisibility(View.VISIBLE);
        headImage = (ImageView) findViewById(R.id.top_bar_head_iv);
        unreadText = (TextView) findViewById(R.id.unread_tv);
        headImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HomeTabHostAcitivity) getParent()).openDrawer();

            }
        });
        ((HomeTabHostAcitivity) getParent()).loadUserHead(LoginUtil.getCurrentMemberId(), headImage);

        ((HomeTabHostAcitivity) getParent()).refreshMessageBadge(unreadText);


    }


    /**
     * Returns the fixed entries in this order: work circle (1001), announcement (1004), task
     * (1002) and meeting (1003). Each entry's red-dot flag is read from the member's preferences
     * for its work type. The meeting entry gets no class name.
     */
    List<WorkModel> buildWorkList() {
        List<WorkModel> workModel = new ArrayList<WorkModel>();
        WorkModel worCircle = new WorkModel();
        worCircle.setIcon(R.drawable.work1_circle_icon);
        worCircle.setTitle(getResources().getString(R.string.workCircle));
        worCircle.setShowTag(sharedPreferences.getShowTag(
                LoginUtil.getMemberId(context),
                1001));
        worCircle.setWorkType(1001);
        worCircle.setClassName(WorkCircleActivity.class.getName());
        worCircle.setType(0);
        workModel.add(worCircle);

        WorkModel announcement = new WorkModel();
        announcement.setIcon(R.drawable.work4_announcement);
        announcement.setTitle(getResources().getString(R.string.announcement));
        // The announcement red dot is read only when the current user's stored "checkBox_notice"
        // is "true". Any other non-empty value clears the 1004 warning and leaves the tag unset.
        // An empty or missing value leaves it unset without clearing.
        String checkBox = SPUtils.getString3(VWeChatApplication.getInstance().getApplicationContext(), LoginUtil.getCurrentUserName() + "checkBox_notice");
        if (!TextUtils.isEmpty(checkBox)) {
            if (checkBox.equals("true")) {
                announcement.setShowTag(sharedPreferences.getShowTag(
                        LoginUtil.getMemberId(context),
                        1004));
            } else {
                WorkUtil.clearWorkWarn(
                        VWeChatApplication.getInstance().getApplicationContext(),
                        1004);
            }
        }

        announcement.setWorkType(1004);
        announcement.setClassName(AnnouncementListActivity.class.getName());
        announcement.setType(0);
        workModel.add(announcement);

        WorkModel taskBlow = new WorkModel();
        taskBlow.setIcon(R.drawable.work2_taskblow_icon);
        taskBlow.setTitle(getResources().getString(R.string.taskBlow));
        taskBlow.setShowTag(sharedPreferences.getShowTag(
                LoginUtil.getMemberId(context),
                1002));

        taskBlow.setWorkType(1002);
        taskBlow.setClassName(TaskMainActivity.class.getName());
        taskBlow.setType(0);
        workModel.add(taskBlow);

        WorkModel meetingCircle = new WorkModel();
        meetingCircle.setIcon(R.drawable.work3_meeting_icon);
        meetingCircle.setTitle(getResources().getString(
                R.string.meetingCircle));

        meetingCircle.setShowTag(sharedPreferences.getShowTag(
                LoginUtil.getMemberId(context),
                1003));
        meetingCircle.setWorkType(1003);

        meetingCircle.setType(0);
        workModel.add(meetingCircle);

        return workModel;
    }

    /**
     * Parses the cached corporate JSON into AppInfo items and converts each into a WorkModel
     * passed to ServiceNoUtil.addWorkModel. It then appends the application-wide workModels list
     * and posts message 1.
     */
    void loadCorpApps() {
        corpAppCache = cache.getAsString(LoginUtil.getMemberId(this) + "_CORPAPPLIST");
        List<AppInfo> tmp = new ArrayList<AppInfo>();
        tmp.clear();
        tmp.addAll(ServiceNoUtil.parseAppList(corpAppCache, LoginUtil.getMemberId(this), true));

        for (int i = 0; i < tmp.size(); i++) {
            AppInfo info = tmp.get(i);
            WorkModel model = new WorkModel();
            model.setTitle(info.getAppName());
            model.setType(new Integer(info.getType()));
            model.setClassName(info.getAppPackageName());
            model.setIconUril(info.getAppLogo());
            model.setApp_id(info.getAppId());
            model.setApp_version(info.getAppVersionCode());
            model.setAppSrc(info.getAppSrc());
            model.setSort(info.getSort());
            ServiceNoUtil.addWorkModel(model);
        }
        // workModels is appended to, not cleared, so repeated calls can add equal entries again;
        // message 1 collapses them through a HashSet, which relies on WorkModel's equality.
        workModels.addAll(VWeChatApplication.getInstance().workModels);
        handler.sendEmptyMessage(1);


    }


    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy, matching the single registration in initViews.
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press of back (repeat count 0) is handled: it broadcasts "V1" with type 2
        // and consumes the key, and this activity does not finish itself. Any other key returns
        // false without calling super.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            Intent intent = new Intent("com.calnolor.jttxl.V1");
            intent.putExtra("type", 2);
            sendBroadcast(intent);
            return true;
        }
        return false;
    }

    /**
     * Tells the host whether this member has any unread work flag, as "V1" type 21 with a boolean
     * isHasNew. It is sent after each list refresh and after each warning.
     */
    private void sendHasNewBroadcast() {
        Intent intent = new Intent("com.calnolor.jttxl.V1");
        intent.putExtra("type", 21);
        if (sharedPreferences.hasUnread(LoginUtil
                .getMemberId(context))) {
            intent.putExtra("isHasNew", true);
        } else {
            intent.putExtra("isHasNew", false);
        }

        sendBroadcast(intent);
    }

    /**
     * 根据点击不同的广播不同的TAB
     */
    void sendTypeBroadcast(int workType) {
        // Work types 1002, 1003 and 1004 map to "V2" types 10, 11 and 12; any other type, such as
        // 1001, sends nothing. This activity's own receiver gets these too, but 10 to 12 match
        // none of its 17, 18 or 19 branches.
        Intent intent = new Intent("com.calnolor.jttxl.V2");
        if (workType == 1002) {
            intent.putExtra("type",
                    10);
            sendBroadcast(intent);
        } else if (workType == 1003) {
            intent.putExtra("type",
                    11);
            sendBroadcast(intent);
        } else if (workType == 1004) {
            intent.putExtra("type",
                    12);
            sendBroadcast(intent);
        }
    }


    /**
     * 处理工作圈小红点通知
     */

    void handleWarnIntent(Intent i) {
        // WORK_TYPE defaults to 0 and IS_SHOW to false, so an intent without extras stores a
        // cleared flag for type 0.
        int type = i.getIntExtra("WORK_TYPE", 0);
        if (i.getBooleanExtra("IS_SHOW", false)) {
            sharedPreferences.setShowTag(LoginUtil.getMemberId(context),
                    true, type);
        } else {
            sharedPreferences.setShowTag(LoginUtil.getMemberId(context),
                    false, type);
            // Only clearing a flag announces the type to the host; setting one stores it without a
            // broadcast.
            sendTypeBroadcast(type);
        }
        // The adapter is created in initViews with the list, before any broadcast reaches here.
        adapter.notifyDataSetChanged();
        // The unread summary is recomputed from preferences after each change, so the host's
        // indicator follows the flag just stored.
        sendHasNewBroadcast();
    }


    /**
     * Turns the '#'-separated records returned by removeUninstalledCorpApps into APK entries; each
     * record is ';'-separated, with the package name first. For example, "pkg.a;x;42#pkg.b" gives
     * pkg.a with app id 42 and pkg.b with no app id, each only if installed.
     */
    List<WorkModel> buildApkList() {
        List<WorkModel> tapModel = new ArrayList<WorkModel>();
        String ss = ServiceNoUtil.removeUninstalledCorpApps(this);
        String[] ll = ss.split("#");
        APKSharedUtil apkSharedUtil = new APKSharedUtil(this);
        for (int i = 0; i < ll.length; i++) {
            String[] l = ll[i].split(";");
            WorkModel model = new WorkModel();
            Map<String, Object> map = ApkUtils.getInstalledAppInfo(this, l[0]);
            // An empty map means the package is not installed, so that record adds no entry.
            if (map.isEmpty()) {
                continue;
            }
            model.setTitle(map.get("app_name").toString());
            model.setType(4);
            model.setIconUril(map.get("app_name").toString());
            model.setClassName(l[0]);
            model.setAppIcon((Drawable) map.get("app_icon"));
            // The sort value is stored per package by APKSharedUtil and later orders the entry
            // among the other dynamic ones.
            model.setSort(apkSharedUtil.getSort(l[0]));
            if (l.length >= 3) {
                model.setApp_id(l[2]);
            }
            tapModel.add(model);
        }
        return tapModel;

    }

    @Override
    protected void onResume() {

        ((HomeTabHostAcitivity) getParent()).setDrawerLocked(false);
        // Rebuilt from scratch on every resume, from the application-wide list plus installed
        // APKs, without rereading the corporate cache.
        workModels.clear();
        workModels.addAll(VWeChatApplication.getInstance().workModels);
        workModels.addAll(buildApkList());
        // The handler was created on the main thread, so message 1 runs there after onResume
        // returns.
        handler.sendEmptyMessage(1);

        super.onResume();
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // A new list is built each time, so the built-in entries pick up the latest
                    // red-dot flags and always come before the dynamic ones.
                    List<WorkModel> list = new ArrayList<>();
                    list.addAll(buildWorkList());

                    // The list is sorted, sent through a HashSet to drop equal entries, which
                    // loses the order, and then sorted again so the adapter gets a sorted,
                    // duplicate-free tail.
                    Collections.sort(workModels);
                    Set<WorkModel> setList = new HashSet<>();
                    setList.addAll(workModels);
                    workModels.clear();
                    workModels.addAll(setList);
                    Collections.sort(workModels);
                    list.addAll(workModels);
                    // The adapter receives a new list rather than workModels itself, so later
                    // changes to workModels show only after another message 1.
                    adapter.setItems(list);
                    adapter.notifyDataSetChanged();
                    sendHasNewBroadcast();

                    break;
                // Cases 3 and 5 come from onActivityResult's checks on the number of selected
                // names; they only show a toast.
                case 3:
                    Toast.makeText(context, "参会人数不能超过8人！",
                            Toast.LENGTH_SHORT).show();
                    break;
                case 4:
                    Toast.makeText(context, "电话会议登陆失败",
                            Toast.LENGTH_SHORT).show();
                    break;
                case 5:
                    Toast.makeText(context, "尚未选择参会人员",
                            Toast.LENGTH_SHORT).show();


                default:
                    break;
            }
        }
    };


    public ArrayList<String> selectedNames = new ArrayList<String>();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent back) {
        // Acts only on request 123 with result 4. An empty "sendNames" list posts 5, more than 8
        // names posts 3 (for example 9 names), and 1 to 8 names post nothing.
        if (resultCode == 4 && requestCode == 123) {
            selectedNames.clear();
            selectedNames.addAll(back
                    .getStringArrayListExtra("sendNames"));
            if (selectedNames.size() == 0) {
                handler.sendEmptyMessage(5);
            } else if (selectedNames.size() > 8) {
                handler.sendEmptyMessage(3);
            }
        }

    }

    LoadingDialog loadingDialog;


    /**
     * params[0] is either "HTML" or a package name to launch, params[1] is the app id (squareId
     * and contactMap key), and the optional params[2] is an app name for the browser. The dialog
     * is shown before the token request and dismissed when its result arrives.
     */
    public void openWorkApp(final String... params) {
        loadingDialog = new LoadingDialog(WorkMainActivity.this,
                R.style.dialogNeed, "请稍候...");
        loadingDialog.show();

        new AsyncTask() {

            @Override
            protected Object doInBackground(Object[] params) {
                // execute passes an empty Void[], so the cast holds; requestToken ignores it and
                // reads openWorkApp's own params.
                return requestToken((Void[]) params);
            }

            @Override
            protected void onPostExecute(Object o) {
                onTokenResult((String) o);
            }

            protected String requestToken(Void... voids) {
                String result = "";
                HashMap<String, String> map = new HashMap<>();
                ACache localCache = ACache.get(WorkMainActivity.this);
                String ssourl = localCache.getAsString("SSOURL");
                map.put("squareId", params[1]);
                map.put("telNum", LoginUtil.getCurrentUserName());
                map.put("userId", LoginUtil.getCurrentMemberId());

                // When SSOURL is not cached, the form is posted to an empty URL instead of the
                // getToken path.
                result = URLClientUtil.postForm(map, ssourl == null ? "" : ssourl + "/SSO/SSO/getToken");
                return result;
            }

            protected void onTokenResult(String result) {
                loadingDialog.dismiss();
                // The literal is compared first, so a null result does not throw here.
                if ("".equals(result) || result == null) {
                    UIHelper.showToast(WorkMainActivity.this, "连接异常，请检查网络！");
                    return;
                }

                try {
                    JSONObject object = new JSONObject(result);
                    // On "200" in HTML mode, the returned url replaces element 0 of this app's
                    // contactMap array before the browser opens. A missing array throws inside the
                    // try and ends in the retry toast below.
                    if (object.getString("result").equals("200")) {
                        if ("HTML".equals(params[0])) {
                            String[] ll = VWeChatApplication.getInstance().contactMap.get(params[1]);
                            ll[0] = object.getString("url");
                            VWeChatApplication.getInstance().contactMap.put(params[1], ll);
                            Intent intent = new Intent(WorkMainActivity.this, ServiceBrowserActivity.class);
                            intent.putExtra("app_id", params[1]);
                            intent.putExtra("req_type", "corp");
                            if (params.length > 2) {
                                intent.putExtra("app_name", params[2]);
                            }
                            intent.putExtra("url", object.getString("url"));
                            startActivity(intent);
                        } else {
                            // Otherwise params[0] is treated as a package; its launch intent
                            // carries the user's number, member id, token and src "v", and
                            // startAppOrDetail decides how to open it.
                            Intent intent = AppUtils
                                    .getLaunchIntentForPackage(context, params[0]);
                            intent.putExtra("FromUserTelNum", LoginUtil.getCurrentUserName());
                            intent.putExtra("FromUserId", LoginUtil.getMemberId(WorkMainActivity.this));
                            intent.putExtra("token", object.getString("token"));
                            intent.putExtra("src", "v");
                            checkUpAddressUtil.startAppOrDetail(WorkMainActivity.this, intent, "corp", params[1]);
                        }

                    } else {
                        UIHelper.showToast(WorkMainActivity.this, "数据异常，请重试！");
                    }
                } catch (Exception e) {
                    // Any exception, including a missing "url" or "token" key, ends in this toast;
                    // the dialog was already dismissed above.
                    UIHelper.showToast(WorkMainActivity.this, "连接异常，请重试！");
                }

            }
        }.execute(new Void[0]);
    }

    /**
     * The guard reads the entry keyed by user name, while the results are written under member-id
     * keys.
     */
    private void fetchCorpApps() {
        final ACache localCache = ACache.get(this);
        if (StringUtils.isEmpty(localCache.getAsString(LoginUtil.getUserName(getApplicationContext()) + "_CORPAPPLIST"))) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Marks a fetch in progress so the other callers do not start a second one;
                    // the finally clears it, or for an empty result the else below.
                    VWeChatApplication.getInstance().setGoBackEnabled(true);
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("memberId", LoginUtil.getMemberId(WorkMainActivity.this));
                    // corpId is the cached "ENTERPRISE_INFO" value, sent as it is.
                    params.put("corpId", localCache.getAsString("ENTERPRISE_INFO"));
                    String result = URLClientUtil.postForm(
                            params,
                            URLConnect.getSysUrl(VWeChatApplication.getInstance().getApplicationContext())
                                    + "biSquare.do?" + "act=" + "getAppInfoList");
                    JSONObject object;
                    // An empty response skips parsing and loadCorpApps and goes to the else
                    // branch, which only clears the flag.
                    if (!"".equals(result)) {
                        try {
                            object = new JSONObject(result);
                            if (object.getInt("result") == 200) {
                                // On a 200 result, three JSON sub-objects are stored under
                                // member-id keys; a missing appInfo or systemAppInfo throws into
                                // the outer catch.
                                localCache.put(LoginUtil.getMemberId(getApplicationContext()) + "_CORPAPPLIST", object.getJSONObject("appInfo").toString());
                                localCache.put(LoginUtil.getMemberId(getApplicationContext()) + "_SYSAPPLIST", object.getJSONObject("systemAppInfo").toString());
                                try {
                                    localCache.put(LoginUtil.getMemberId(getApplicationContext()) +
                                            "_CUSTOMERINFO", object.getJSONObject("customerInfo").toString());
                                    // The service-number preferences are cleared, then refilled by
                                    // parsing the corporate list (flag true) and the system list
                                    // (flag false).
                                    new SNSharedUtil(getApplicationContext()).clear();
                                    ServiceNoUtil.parseAppList(localCache.getAsString(LoginUtil.getMemberId
                                                    (getApplicationContext()) + "_CORPAPPLIST"), LoginUtil.getMemberId(getApplicationContext())
                                            , true);

                                    ServiceNoUtil.parseAppList(localCache.getAsString(LoginUtil.getMemberId(getApplicationContext()) +
                                            "_SYSAPPLIST"), LoginUtil.getMemberId(getApplicationContext()), false);
                                    String memberServiceNo = localCache.getAsString(LoginUtil.getMemberId(getApplicationContext()) +
                                            "_SNINFO");
                                    List<ChatListInfo> mlist = MessageManager.getInstance(getApplicationContext()).getTypeSixListInfos(LoginUtil.getMemberId(getApplicationContext()));
                                    for (int i = 0; i < mlist.size(); i++) {
                                        ChatListInfo chatListInfo = mlist.get(i);
                                        // Each chat returned by getTypeSixListInfos is kept only
                                        // if its list id appears in the cached "_SNINFO" text
                                        // (String.contains); the rest are deleted through
                                        // ServiceNoUtil.
                                        if (!memberServiceNo.contains(chatListInfo.getListID())) {
                                            //删除服务号数据
                                            ServiceNoUtil.deleteServiceNo(chatListInfo.getListID(), getApplicationContext());
                                        }
                                    }
                                } catch (Exception ex) {
                                }


                            }

                        } catch (Exception e) {
                            // A parse failure returns before loadCorpApps is posted; the finally
                            // still clears the flag.
                            return;
                        } finally {
                            VWeChatApplication.getInstance().setGoBackEnabled(false);
                        }


                        // Runs on the main thread, as the receiver's call does, even when the
                        // result was not 200, so workModels is only ever touched there.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Rereads whatever the cache now holds, so on a non-200 answer the
                                // list is built from any entry stored earlier.
                                loadCorpApps();
                            }
                        });
                    } else {
                        VWeChatApplication.getInstance().setGoBackEnabled(false);
                    }
                }
            }).start();
        }

    }

}
