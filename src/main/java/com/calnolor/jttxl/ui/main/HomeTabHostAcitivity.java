package com.calnolor.jttxl.ui.main;

import com.calnolor.jttxl.netty.sharepre.LoginSharedPre;
import com.calnolor.jttxl.netty.util.ConnUtil;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.facebook.react.bridge.WritableNativeMap;
import com.google.gson.GsonBuilder;
import com.bramero.library_tbs.view.MeetingBombScreenBrowserActivity;
import com.rennodor.anhui.huiyilibrary.model.InterfaceService;
import com.rennodor.anhui.huiyilibrary.model.ModelInterface;
import com.rennodor.anhui.huiyilibrary.model.to.request.NotifySendSmsReqBody;
import com.rennodor.anhui.huiyilibrary.view.util.CircularImage;
import com.rennodor.anhui.huiyilibrary.view.util.HuiyiFloatManager;
import com.rennodor.officesms.model.OfficeSmsInterfaceService;
import com.rennodor.officesms.model.bean.po.DeptInfo;
import com.rennodor.officesms.model.bean.po.MemInfo;
import com.rennodor.officesms.model.bean.to.req.QuerySendStatusReqBody;
import com.rennodor.officesms.model.bean.to.req.QuerySignReqBody;
import com.rennodor.officesms.model.bean.to.req.QuerySmsPmsnReqBody;
import com.rennodor.officesms.model.bean.to.req.SendSmsReqBody;
import com.rennodor.officesms.model.bean.to.resp.QuerySignResp;
import com.rennodor.officesms.model.bean.to.resp.QuerySmsStatusResp;
import com.rennodor.officesms.model.tool.ContactData;
import com.rennodor.officesms.ui.view.Toaster;
import com.rennodor.utils.NetworkUtils;
import com.rennodor.utils.Nulls;
import com.rennodor.utils.StringUtils;
import com.calnolor.jttxl.Constant;
import com.calnolor.jttxl.LoginActivity;
import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.TitleBar;
import com.calnolor.jttxl.VWeChatApplication;
import com.calnolor.jttxl.addressbook.InfoCheckUtil;
import com.calnolor.jttxl.addressbook.SilentUpdateUtil;
import com.calnolor.jttxl.addressbook.view.UpdateAddressBookDilog;
import com.calnolor.jttxl.admin.QueryIsAdminTool;
import com.calnolor.jttxl.admin.QueryIsManager;
import com.calnolor.jttxl.androidrn.RNCommonModel;
import com.calnolor.jttxl.androidrn.preload.ReactNativePreLoader;
import com.calnolor.jttxl.androidrn.update.RNUpdateUtils;
import com.calnolor.jttxl.createcompany.model.impl.CorpReserveFieldModel;
import com.calnolor.jttxl.entity.EnterpriseInfo;
import com.calnolor.jttxl.entity.MeetingBombScreen;
import com.calnolor.jttxl.entity.MessageUnreadCountEntity;
import com.calnolor.jttxl.mail.db.DatabaseService;
import com.calnolor.jttxl.mail.model.EmailStoreModel;
import com.calnolor.jttxl.mail.model.MailConfigModel;
import com.calnolor.jttxl.mail.service.MailReceiverService;
import com.calnolor.jttxl.managecompany.bean.HeadNameInfo;
import com.calnolor.jttxl.managecompany.utils.HelpHandler;
import com.calnolor.jttxl.model.CorpCustomModel;
import com.calnolor.jttxl.netty.service.Utils;
import com.calnolor.jttxl.netty.util.ACache;
import com.calnolor.jttxl.netty.util.SimpleSaveMsgUtil;
import com.calnolor.jttxl.phonestate.PhoneAboutService;
import com.calnolor.jttxl.service.StepService;
import com.calnolor.jttxl.service.checkUpAddressUtil;
import com.calnolor.jttxl.shortcututil.ShortCutUtil;
import com.calnolor.jttxl.sign.KCalendar;
import com.calnolor.jttxl.ui.ActivityManager;
import com.calnolor.jttxl.ui.address.AddressMainActivity;
import com.calnolor.jttxl.ui.address.selector.AddressMainSelectorActivity;
import com.calnolor.jttxl.ui.address.weixin.model.WeixinInfo;
import com.calnolor.jttxl.ui.address.weixin.service.WeixinService;
import com.calnolor.jttxl.ui.applicationSequare.EyouthTools;
import com.calnolor.jttxl.ui.common.ChatOp;
import com.calnolor.jttxl.ui.common.CommonReq;
import com.calnolor.jttxl.ui.dialog.MyAlertDialog;
import com.calnolor.jttxl.ui.fragment.MapFragment;
import com.calnolor.jttxl.ui.im.GuideActivity;
import com.calnolor.jttxl.ui.im.IMMainActivity;
import com.calnolor.jttxl.ui.im.announcement.util.AESUtil;
import com.calnolor.jttxl.ui.im.db.MessageManager;
import com.calnolor.jttxl.ui.im.serverno.ServiceNoIMActivity;
import com.calnolor.jttxl.ui.im.work.LoadingDialog;
import com.calnolor.jttxl.ui.im.workCircle.util.WorkSharedPreferences;
import com.calnolor.jttxl.ui.im.workCircle.util.WorkUtil;
import com.calnolor.jttxl.ui.im.workplatform.WorkGridActivity;
import com.calnolor.jttxl.ui.im.workplatform.db.ImportApp;
import com.calnolor.jttxl.ui.im.workplatform.db.SNManage;
import com.calnolor.jttxl.ui.im.workplatform.model.MapsEventBus;
import com.calnolor.jttxl.ui.other.AnimationTabHost;
import com.calnolor.jttxl.ui.other.SystemScreenInfo;
import com.calnolor.jttxl.ui.setting.MeActivityNew;
import com.calnolor.jttxl.ui.theother.MoreActivityNew;
import com.calnolor.jttxl.ui.theother.StartPageActivity;
import com.calnolor.jttxl.util.AllUtil;
import com.calnolor.jttxl.util.DeviceUtil;
import com.calnolor.jttxl.util.FileDeleteUtils;
import com.calnolor.jttxl.util.HttpUtil;
import com.calnolor.jttxl.util.InitIdentitySetUtil;
import com.calnolor.jttxl.util.SPUtils;
import com.calnolor.jttxl.util.StepUtil;
import com.calnolor.jttxl.util.UIHelper;
import com.calnolor.jttxl.util.VoteModuleHelper;
import com.calnolor.jttxl.util.newVersion.VersionCheck;
import com.calnolor.jttxl.version.view.VersionFeatureDialog;
import com.calnolor.jttxl.view.DefaultHeadUtil;
import com.calnolor.jttxl.view.UserHeadUtil;
import com.calnolor.jttxl.view.customeravatar.GroupAvatarOp;
import com.calnolor.jttxl.view.dragsortlistview.DragSortListView;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;

/**
 * 首页
 */
public class HomeTabHostAcitivity extends TabActivity implements DrawerLayout.DrawerListener, View.OnClickListener {
    public static HomeTabHostAcitivity instance;
    public static leftDrawerAdapter drawerAdapter;

    private static final String SIGN_FROM_ME = "me";

    public volatile int unreadTotal = 0;
    Context appContext = this;
    private Broad broadReceiver;
    private AnimationTabHost tabHost;
    private TabWidget tabWidget;
    private LoadingDialog loadingDialog;
    int currentTab = 0;
    private IntentFilter broadFilter;
    private String currentLoginId;
    private ImageView[] tabImages;
    private TextView[] tabTitles;
    private TextView[] tabBadges;
    private PopupWindows popupWindows;
    private KCalendar calendarView;
    private HomeWatcher homeWatcher;

    private ConnectivityManager manager;
    private NetworkInfo info;
    MessageManager messageManager;
    ACache cache, appCache;
    int localx = 0;
    HandlerThread workerThread;
    Handler myHandler;
    private TextView msgBadge, workBadge;//消息角标
    List<MessageUnreadCountEntity> unreadList = new ArrayList<MessageUnreadCountEntity>();


    private int accountCount;
    List<EnterpriseInfo> enterpriseList = new ArrayList<EnterpriseInfo>();
    private DragSortListView drawerList;
    Toast toast;
    String[] memberIds = null;
    public DrawerLayout drawerLayout;
    public boolean drawerOpen;
    boolean isLogin = true;
    private int unreadCount;
    ExecutorService singleExecutor = Executors.newSingleThreadExecutor();
    boolean hasNewAddress = false;
    boolean addressBadgeShown = false;
    private boolean backgrounded = false;
    private float offset = 0;
    public static ExecutorService threadPool = Executors.newFixedThreadPool(2);// 线程池
    private int selectedIndex = 0;
    private ImageView cursor;
    private int activeTabColor;
    private int inactiveTabColor;
    private String lastAccount = "";
    private List<EnterpriseInfo> allEnterprises = null;
    private CorpReserveFieldModel reserveFieldModel;
    private List<String> memberOrder;
    private WeixinService weixinService;
    private EnterpriseInfo currentEnterprise;
    private HelpHandler helpHandler;
    private boolean helpShown;

    public static final String splashDir = Environment.getExternalStorageDirectory().toString() + "/splash";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GuideActivity.checkSignature(this);
        appCache = ACache.get(this);
        VoteModuleHelper.initVoteModule(this);
        if (isFirstLaunch()) {// 第一次登陆
            Log.d("XXXXX", "first launch");
            String savedUrl = SPUtils.getString3(this, LoginUtil.getEnterpriseCorpId());
            if (StringUtils.isEmpty(savedUrl) || appCache.getAsString("sysUrl").equals(savedUrl)) {
                Intent intent = new Intent(HomeTabHostAcitivity.this, StartPageActivity.class);
                intent.putExtra("showCountdown", false);
                startActivityForResult(intent, 996);
            } else {
                Intent intent = new Intent(HomeTabHostAcitivity.this, StartPageActivity.class);
                intent.putExtra("showCountdown", true);
                startActivityForResult(intent, 996);
            }
        } else {// 不是第一次登陆
            Log.d("XXXXX", "not first launch");
            String savedUrl = SPUtils.getString3(this, LoginUtil.getEnterpriseCorpId());
            if (StringUtils.isEmpty(savedUrl) || appCache.getAsString("sysUrl").equals(savedUrl)) {
                showContactUpdateDialog();
                if (!isFirstLaunch() && isFirstTotalRecorded()) {
                    SilentUpdateUtil.getInstance().startUpdate();
                }
                new VersionCheck(HomeTabHostAcitivity.this).startCheckVersion(false);
            } else {
                Log.d("XXXXX", "start sign, start intent");
                Intent intent = new Intent(HomeTabHostAcitivity.this, StartPageActivity.class);
                intent.putExtra("showCountdown", true);
                startActivityForResult(intent, 996);
            }
        }

        currentLoginId = LoginUtil.getCurrentUserName();
        Log.d("登陆时间测试", "进入首页面");
        cache = ACache.get(this);
        activeTabColor = getResources().getColor(R.color.certifice_step);
        inactiveTabColor = getResources().getColor(R.color.gray_80);
        ActivityManager.addActivity(this);
        homeWatcher = new HomeWatcher(this);
        homeWatcher.startWatching();
        new TitleBar().init(this);
        setContentView(R.layout.main_hometabhost);
        appCache.put("start", "true");
        appCache.put("versionName", EyouthTools.getInstance().getVersionName(this));
        messageManager = MessageManager.getInstance(this);
        // The main screen opens only after a login: the chat connection services connect only while
        // the logon state is set, so set it here and start the connection.
        new LoginSharedPre(this).setLogonState();
        ConnUtil.ensureConnected(this);


        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        if (drawerLayout != null) {
            drawerLayout.setDrawerListener(this);
            drawerLayout.setScrimColor(0x00000000);
        }

        drawerList = (DragSortListView) findViewById(R.id.left_drawer_list);

        initDrawer();

        initWorkerThread();


        IntentFilter connectivityFilter = new IntentFilter();
        connectivityFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        IntentFilter stateChangedFilter = new IntentFilter("android.intent.action.SIM_STATE_CHANGED");
        registerReceiver(simStateReceiver, stateChangedFilter);
        this.registerReceiver(networkReceiver, connectivityFilter);
        registerReceiver(homeKeyReceiver, new IntentFilter(
                Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        LocalBroadcastManager.getInstance(appContext).registerReceiver(stepReceiver,
                new IntentFilter("com.intent.action.RNCommonModel.setStep"));

        loadingDialog = new LoadingDialog(this, R.style.dialogNeed, "请稍候...");
        broadReceiver = new Broad();
        broadFilter = new IntentFilter("com.calnolor.jttxl.V1");

        registerReceiver(broadReceiver, broadFilter);

        SystemScreenInfo.init(this);
        initCursor();
        tabWidget = (TabWidget) this.findViewById(android.R.id.tabs);
        tabHost = (AnimationTabHost) this.findViewById(android.R.id.tabhost);
        currentEnterprise = LoginUtil.findCurrentEnterpriseInfo();
        StepUtil.uploadSteps(StepUtil.getTodayStepCount(), true);
        mainHandler.sendEmptyMessage(6);
        refreshUnreadTotal();// 刷新未读消息总数
        initTabs(0);

        if (hasPendingIntent()) {
            startActivity(VWeChatApplication.getInstance().getPendingIntent());
            finish();// 启动新页面，结束掉该页
        } else {
            VWeChatApplication.getInstance().setPendingIntent(null);
        }
        CommonReq.getInstance(appContext).loadUserSettings();
        InitIdentitySetUtil.getInstance().fetchPrivilegedInfo();

        InitIdentitySetUtil.getInstance().applyServiceNoSettings();
        VWeChatApplication.startSessionTimer();
        if (!"1".equals(cache.getAsString(LoginUtil.getCurrentUserName() + "_MEMBERID"))) {
            cache.put(LoginUtil.getCurrentUserName() + "_MEMBERID", "1");
        }
        reserveFieldModel.loadCorpReserveFields();
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                initTabWidgetViews();
            }
        }, 300);

        SPUtils.put(this, "startSign", true);
        FileDeleteUtils.getInstance().setActivity(this);
        // 切换到快捷方式对应的企业账号
        tryShortcutLogin();
        RNUpdateUtils.getmInstace().checkJsBundle();
        ReactNativePreLoader.preLoad(this, "DvaStarter");
        RNCommonModel.nativeMsgToRNMessage("loginOut", new WritableNativeMap());
        registerHuiyiListener();
        checkHealthSwitch();
        queryManagerStatus(true);
        reportEmailStatus();
    }

    public void loadUserHead(String telNum, ImageView headImageView) {
        UserHeadUtil.loadHead(headImageView);
    }

    /**
     * 邮箱上传状态
     */
    private void reportEmailStatus() {
        final int emailStatus = 1;
        // 当前用户未登录邮箱时上报
        if (!MailConfigModel.isLoggedIn()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("userid", LoginUtil.getCurrentMemberId());
                    params.put("userTelNum", LoginUtil.getCurrentUserName());
                    params.put("corpId", LoginUtil.getEnterpriseCorpId());
                    params.put("emailStatus", emailStatus);
                    HttpUtil.getInstance().post2(params, "MARKET04", false);
                }
            }).start();
        }
    }

    /**
     * 判断用户的管理员状态，并进行逻辑分发
     */
    private void queryManagerStatus(final boolean isLogin) {
        QueryIsManager queryIsManager = new QueryIsManager(this);
        queryIsManager.queryManagerFlag(new QueryIsManager.QueryManager() {
            @Override
            public void onResult(int flag) {
                if (flag == 1) {
                    SPUtils.put(HomeTabHostAcitivity.this, "isUserManager", true);
                } else {
                    SPUtils.put(HomeTabHostAcitivity.this, "isUserManager", false);
                }
                if (!isLogin) {
                    VWeChatApplication.getInstance().sendBroadcast(new Intent("com.calnolor.jttxl.getCorpAppList"));
                }
            }
        });
    }

    /**
     * 检查健康应用的开关状态，并进行逻辑分发
     */
    private void checkHealthSwitch() {
        String iscloseHealth = appCache.getAsString("health_switch");
        if (iscloseHealth == null || iscloseHealth.equals("") || iscloseHealth.equals("true")) {
            // 获取步数
            StepUtil.startPeriodicService(appContext, 300, StepService.class);
        }
    }

    private boolean isFirstLaunch() {
        boolean firstLaunch = false;
        int versionCode = 0;
        try {
            versionCode = getPackageManager().getPackageInfo(
                    getPackageName(), 0).versionCode;
            SharedPreferences preferences = PreferenceManager
                    .getDefaultSharedPreferences(this);
            if (versionCode > preferences.getInt("version", 0)) {
                preferences.edit().putInt("version", versionCode).commit();
                firstLaunch = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return firstLaunch;
    }

    private void syncMailAccounts() {
        MailReceiverService.getInstance();
        new Thread(new Runnable() {

            @Override
            public void run() {
                MailReceiverService.getInstance().release();
                EmailStoreModel.getInstance().disconnect();
                if (MailConfigModel.isLoggedIn()) {
                    DatabaseService.getInstance((Context) null).loadEmails(MailConfigModel.getUserName(), (Handler) null);
                    MailReceiverService.getInstance().checkNewMail();
                }
            }
        }).start();
    }

    public void reloadEnterprises() {
        List<EnterpriseInfo> allEnterprises = LoginUtil.loadEnterpriseList(null);
        if (allEnterprises != null && allEnterprises.size() > 0) {
            if (enterpriseList != null) {
                enterpriseList.clear();
                enterpriseList.addAll(allEnterprises);
                String memberIDcorpId = SPUtils.getString3(appContext,
                        LoginUtil.getCurrentUserName() + "memberIDcorpId");
                if (!TextUtils.isEmpty(memberIDcorpId)) {
                    String memberIDcorpIds = memberIDcorpId.substring(1, memberIDcorpId.length() - 1);
                    List<String> items = Arrays.asList(memberIDcorpIds.split(", "));
                    enterpriseList.clear();
                    for (String member : items) {
                        for (EnterpriseInfo enterpriseInfo : HomeTabHostAcitivity.this.allEnterprises) {

                            if (member.equals(enterpriseInfo.getMemberID())) {
                                enterpriseList.add(enterpriseInfo);
                                break;
                            }
                        }
                    }
                }

                List<EnterpriseInfo> tempList = new ArrayList<EnterpriseInfo>();
                tempList.addAll(allEnterprises);
                for (int i = 0; i < enterpriseList.size(); i++) {
                    for (int j = 0; j < allEnterprises.size(); j++) {
                        if (enterpriseList.get(i).getMemberID().equals(allEnterprises.get(j).getMemberID())) {
                            for (int k = 0; k < tempList.size(); k++) {
                                if (tempList.get(k).getMemberID().equals(allEnterprises.get(j).getMemberID())) {
                                    tempList.remove(k);
                                    break;
                                }

                            }
                            break;
                        }
                    }
                }

                enterpriseList.addAll(tempList);

            }
        }

        drawerAdapter.notifyDataSetChanged();
    }

    public void applyUnreadCounts(List<MessageUnreadCountEntity> unreadCounts) {
        if (enterpriseList != null) {
            for (int i = 0; i < enterpriseList.size(); i++) {
                EnterpriseInfo enterpriseInfo = enterpriseList.get(i);
                MessageUnreadCountEntity unreadCount = null;
                if (unreadCounts != null) {
                    for (int j = 0; j < unreadCounts.size(); j++) {
                        MessageUnreadCountEntity counts = unreadCounts.get(j);
                        if (enterpriseInfo.getMemberID().equals(counts.getMemberId())) {
                            unreadCount = counts;
                            break;
                        }
                    }
                    enterpriseInfo.setMessageEntity(unreadCount);
                }

            }
            drawerAdapter.notifyDataSetChanged();
        }


    }

    private void initWorkerThread() {
        workerThread = new HandlerThread("myThread");
        workerThread.start();
        myHandler = new Handler(workerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                msgBadge = (TextView) msg.obj;
                if (unreadList == null || unreadList.size() == 0) {
                    unreadList = MessageManager.getInstance(HomeTabHostAcitivity.this).getUnreadCounts();
                }
                int unreadCounts = 0;
                if (unreadList != null) {
                    for (int i = 0; i < unreadList.size(); i++) {
                        MessageUnreadCountEntity unread = unreadList.get(i);
                        if (!LoginUtil.getCurrentMemberId().equals(unread.getMemberId()))
                            if (!LoginUtil.isHiddenCrop(unread.getMemberId()))
                                unreadCounts += unread.getUnreadCount();
                    }
                    final int total2 = unreadCounts;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String memberIds = LoginUtil.getMoreRoleAllMemberIds();
                            String[] ids = memberIds.split("#");
                            accountCount = ids.length;
                            if (accountCount != 1) {
                                Intent intent = new Intent("com.calnolor.jttxl.V2");
                                intent.putExtra("type", 18);
                                appContext.sendBroadcast(intent);
                                if (total2 > 0) {
                                    msgBadge.setVisibility(View.VISIBLE);
                                } else {
                                    msgBadge.setVisibility(View.GONE);
                                }
                            }
                        }
                    });

                }
            }
        };
    }


    public void refreshMessageBadge(TextView badge) {
        Message message = new Message();
        message.obj = badge;
        if (myHandler != null) {
            myHandler.sendMessage(message);
        }
    }


    public void loadUnreadList() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<MessageUnreadCountEntity> unreadCounts = MessageManager.getInstance(HomeTabHostAcitivity.this).getUnreadCounts();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        applyUnreadCounts(unreadCounts);
                    }
                });
            }
        }).start();

    }


    @Override
    public void onStart() {
        super.onStart();

        CommonReq.getInstance(this).loadTopList();
        ACache.getInstance().put(LoginUtil.getCorpIdFromCache(ACache.getInstance()) + "MapFragmentgeturl" + LoginUtil.getCurrentMemberId(), MapFragment.getInstance().getMapUrl(LoginUtil.getCurrentMemberId()));
        if (MapFragment.webView != null) {
            MapFragment.webView.loadUrl(MapFragment.getInstance().getMapUrl(LoginUtil.getCurrentMemberId()));
        }


        syncMailAccounts();
        VersionFeatureDialog.showFeatures(this);
        weixinService = new WeixinService();
        registerHuiyiListener();
        registerOfficeSmsListener();

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    private void initDrawer() {
        reserveFieldModel = new CorpReserveFieldModel();
        //个人客户管理
        findViewById(R.id.slider_me_customerManager_ll).setOnClickListener(this);
        //设置
        findViewById(R.id.slider_setting_ll).setOnClickListener(this);
        allEnterprises = LoginUtil.loadEnterpriseList(null);
        String memberIDcorpId = SPUtils.getString3(appContext,
                LoginUtil.getCurrentUserName() + "memberIDcorpId");

        if (!TextUtils.isEmpty(memberIDcorpId)) {
            String memberIDcorpIds = memberIDcorpId.substring(1, memberIDcorpId.length() - 1);
            List<String> items = Arrays.asList(memberIDcorpIds.split(", "));

            for (String memberId : items) {
                for (EnterpriseInfo enterpriseInfo : allEnterprises) {
                    if (memberId.equals(enterpriseInfo.getMemberID())) {
                        enterpriseList.add(enterpriseInfo);
                        break;
                    }
                }
            }
        } else {
            if (allEnterprises != null) {
                enterpriseList.addAll(allEnterprises);
            }
        }
        drawerList.setDropListener(dropListener);
        drawerAdapter = new leftDrawerAdapter();
        drawerList.setAdapter(drawerAdapter);
        drawerList.setDragEnabled(true);


        //账号选择框
        drawerList.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        ViewHolder holder = (ViewHolder) view.getTag();
                        List<EnterpriseInfo> enterprises = LoginUtil.loadEnterpriseList(null);
                        EnterpriseInfo enterpriseInfo = enterprises.get(position);
                        EventBus.getDefault().post(new MapsEventBus("-300"));
                        HomeTabHostAcitivity.this.sendBroadcast(new Intent("com.calnolor.jttxl.V2")
                                .putExtra("type", 21));
                        selectEnterprise(position);
                        closeDrawer();
                        ACache.getInstance().put(LoginUtil.getCorpIdFromCache(ACache.getInstance()) + "MapFragmentgeturl" + LoginUtil.getCurrentMemberId(), MapFragment.getInstance().getMapUrl(LoginUtil.getCurrentMemberId()));
                        if (MapFragment.webView != null) {
                            MapFragment.webView.loadUrl(MapFragment.getInstance().getMapUrl(LoginUtil.getCurrentMemberId()));
                        }
                        if (!TextUtils.isEmpty(enterpriseInfo.getCorpId())) {
                            String home_startpage = splashDir + "/" + enterpriseInfo.getCorpId() + "/splash_pic.jpg";
                            SPUtils.put(VWeChatApplication.getInstance(), "LoginImage", home_startpage);
                        }
                        InitIdentitySetUtil.getInstance().fetchPrivilegedInfo();
                        CommonReq.getInstance(appContext).loadUserSettings();

                        // 查询管理员身份
                        QueryIsAdminTool tool = new QueryIsAdminTool(appContext);
                        tool.queryAdminStatus();
                        queryManagerStatus(false);
                    }
                });
    }

    private boolean tryShortcutLogin() {
        boolean flag = false;
        EnterpriseInfo info = ShortCutUtil.getInstance().getShortCutEnterpriseInfo();
        if (info != null) {
            EventBus.getDefault().post(new MapsEventBus("-300"));
            sendBroadcast(new Intent("com.calnolor.jttxl.V2").putExtra("type", 21));

            enterpriseList.get(0).setIsSelect("1");
            boolean flag1 = true;
            for (int j = 0; j < enterpriseList.size(); j++) {
                if (enterpriseList.get(j).getCorpId().equals(info.getCorpId()) && flag1) {
                    enterpriseList.get(j).setIsSelect("1");
                    LoginUtil.setCurrentEnterprise(info);
                    flag1 = false;
                } else {
                    enterpriseList.get(j).setIsSelect("0");
                }
            }
            broadcastNewState();
            Intent changeZiMuBarIntent = new Intent("com.bramero.WeixinAddressActivity");
            changeZiMuBarIntent.putExtra("type", 1004);
            sendBroadcast(changeZiMuBarIntent);
            appCache.put(LoginUtil.getCurrentUserName() + "_MEMBERID", "1");

            drawerAdapter.notifyDataSetChanged();
            closeDrawer();
            ACache.getInstance().put(LoginUtil.getCorpIdFromCache(ACache.getInstance())+"MapFragmentgeturl" + LoginUtil.getCurrentMemberId(),MapFragment.getInstance().getMapUrl(LoginUtil.getCurrentMemberId()));
            if(MapFragment.webView != null){
                MapFragment.webView.loadUrl(MapFragment.getInstance().getMapUrl(LoginUtil.getCurrentMemberId()));
            }
            if (!TextUtils.isEmpty(info.getCorpId())) {
                String home_startpage = splashDir + "/" + info.getCorpId() + "/splash_pic.jpg";
                SPUtils.put(VWeChatApplication.getInstance(), "LoginImage", home_startpage);
            }
            CommonReq.getInstance(appContext).loadUserSettings();
            flag = true;
        }
        return flag;
    }

    /**
     * 发布切换登录身份的广播
     */
    public void sendCorpListBroadcast() {
        Intent sendBromyPhoneIntent = new Intent("com.calnolor.jttxl.V2");
        sendBromyPhoneIntent.putExtra("type", 17);
        sendBroadcast(sendBromyPhoneIntent);
    }

    private void selectEnterprise(int position) {

        for (int i = 0; i < enterpriseList.size(); i++) {
            if (i == position) {

                enterpriseList.get(position).setIsSelect("1");
                LoginUtil.setCurrentEnterprise(enterpriseList.get(position));
            } else {
                enterpriseList.get(i).setIsSelect("0");
            }
        }
        broadcastNewState();
        Intent changeZiMuBarIntent = new Intent("com.bramero.WeixinAddressActivity");
        changeZiMuBarIntent.putExtra("type", 1004);
        sendBroadcast(changeZiMuBarIntent);
        appCache.put(LoginUtil.getCurrentUserName() + "_MEMBERID", "1");
        drawerAdapter.notifyDataSetChanged();
    }


    private void broadcastNewState() {
        WorkSharedPreferences prefs = new WorkSharedPreferences(appContext);
        Intent mainIntent = new Intent("com.calnolor.jttxl.V1");
        mainIntent.putExtra("type", 21);
        if (prefs.hasUnread(LoginUtil.getMemberId(appContext))) {
            mainIntent.putExtra("isHasNew", true);
        } else {
            mainIntent.putExtra("isHasNew", false);
        }
        sendBroadcast(mainIntent);
    }


    private void showAddressUpdateDialog() {
        setDrawerLocked(true);
        new UpdateAddressBookDilog().show(this);
    }

    private void showContactUpdateDialog() {
        new UpdateAddressBookDilog().checkUpdate(this);
        CorpCustomModel.getInstance().syncCustomConfig();
    }

    private void showAddressSyncDialog() {
        setDrawerLocked(true);
        new UpdateAddressBookDilog().showSync(this);
    }

    void dismissLoading() {
        if (this.isFinishing()) {
            return;
        }

        if (loadingDialog != null && loadingDialog.isShowing()) {
            if (!this.isFinishing()) {
                try {
                    loadingDialog.dismiss();
                    loadingDialog.cancel();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }

    BroadcastReceiver networkReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {

                manager = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                info = manager.getActiveNetworkInfo();
                if (info == null || !info.isAvailable()) {//断网时隐藏加载框
                    dismissLoading();
                }
            }
        }
    };

    BroadcastReceiver simStateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("android.intent.action.SIM_STATE_CHANGED")) {
                TelephonyManager mTelephonyMgr = NetworkUtils
                        .getTelephonyManager(appContext);
                switch (mTelephonyMgr.getSimState()) {
                    case TelephonyManager.SIM_STATE_ABSENT: // 手机SIM 不可用
                        DeviceUtil.checkSimState(HomeTabHostAcitivity.this, false);
                        break;
                    case TelephonyManager.SIM_STATE_READY: // 手机SIM 可用
                        DeviceUtil.checkSimState(HomeTabHostAcitivity.this, false);
                        break;
                    default:
                        break;
                }
            }
        }
    };

    @Override
    protected void onPause() {
        refreshAll();
        appCache.put("start", "false");

        if (AnimationUtil.offsetX != 0
                && AnimationUtil.offsetY != 0) {
            super.overridePendingTransition(AnimationUtil.offsetX,
                    AnimationUtil.offsetY);
            AnimationUtil.resetOffsets();
        }
        System.gc();
        super.onPause();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (tabImages != null) {
            int flag = -1;
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                if (bundle
                        .getBoolean(Constant.comingNotificationKey, false)) {
                    flag = bundle.getInt(Constant.comingNotificationTypeKey,
                            -1);
                    if (flag == Constant.flagOne) {
                        switchTab(0);
                    }
                    bundle.putBoolean(Constant.comingNotificationKey, false);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        instance = this;
        FileDeleteUtils.getInstance().deleteCrashLogs(FileDeleteUtils.crashLogDir);
        HuiyiFloatManager.getInstance().initCircleFloatWindow(this);
        InfoCheckUtil.getInstance(this).check();
        initWorkerThread();
        refreshAll();

        System.gc();
        appCache.put("start", "true");
        mainHandler.sendEmptyMessage(6);

        if (tabImages != null) {
            switchTab(selectedIndex);
        }

        boolean islogin = getIntent().getBooleanExtra("isLogin", true);
        isLogin = islogin;
        if (!isLogin) {
            getIntent().removeExtra("isLogin");
        }

        if (VWeChatApplication.getInstance().getGoBackFlag()) {
            RNUpdateUtils.getmInstace().checkJsBundle();
        }

        if (LoginUtil.isWeixinServiceReady(new String[0])) {
            handleLoginState(islogin);
        }

        backgrounded = false;


        showCachedBombScreens(LoginUtil.getCurrentMemberId());


        new Thread() {
            @Override
            public void run() {
                super.run();
            }
        }.start();
        super.onResume();
        String corpId = LoginUtil.getCorpIdFromCache(ACache.getInstance());
        String home_startpage = splashDir + "/" + corpId + "/splash_pic.jpg";
        SPUtils.put(VWeChatApplication.getInstance(), "LoginImage", home_startpage);
        if (!helpShown && helpHandler != null) {
            helpShown = true;
            if (!VWeChatApplication.getInstance().isPackageSignAlt(this)) {
            }
        }
        tryShortcutLogin();
    }

    void handleLoginState(boolean islogin) {
        if (!LoginUtil.isLocusPasswordUnset(LoginUtil.getUserName(this))) {
            if (!VWeChatApplication.getInstance().connected && islogin) {
                if (VWeChatApplication.getInstance().getGoBackFlag()) {
                    String gotime = appCache.getAsString("GO_BACK_TIME");
                    if (!StringUtils.isEmpty(gotime)) {
                        long lastGoTime = new Long(gotime);
                        long curTime = System.currentTimeMillis();
                        if (curTime - lastGoTime > 300000L) {
                            LoginUtil.showGesturesIfNeeded(this);
                        }
                    }
                }
            } else {
                LoginUtil.showGesturesIfNeeded(this);
            }
        } else {
            VWeChatApplication.getInstance().setConnected(false);
        }

        VWeChatApplication.getInstance().setGoBackFlag(false);
    }

    /**
     * 异步查询未读消息数并更新角标显示
     */
    public void updateBadgeAsync(final TextView badge, final int state) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final int unreadTotal = messageManager.getUnreadMessageCount();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (unreadTotal > 0) {
                            badge.setVisibility(View.VISIBLE);
                        } else {
                            badge.setVisibility(View.GONE);
                        }
                    }
                });

            }
        }).start();
    }

    /**
     * 缓存屏幕爆破的限时大消息
     */
    public void cacheBombScreen(MeetingBombScreen meeting, String memberId) {
        String cacheKey = "Meeting_Sign" + memberId;
        ACache cache = ACache.getInstance();
        String meetingBombScreen = cache.getAsString(cacheKey);
        List<MeetingBombScreen> list = new ArrayList();
        if (!StringUtils.isEmpty(meetingBombScreen)) {
            list = JSON.parseArray(meetingBombScreen, MeetingBombScreen.class);
            int i = list.indexOf(meeting);
            if (i == -1) {
                list.add(meeting);
            }
        } else {
            list.add(meeting);
        }
        cache.put(cacheKey, JSON.toJSONString(list));
    }

    /**
     * 显示缓存的紧急会议签到消息，并清空缓存
     */
    public void showCachedBombScreens(final String memberId) {
        final ACache cache = ACache.getInstance();
        final String cacheStr = cache.getAsString("Meeting_Sign" + memberId);
        if (StringUtils.isNotEmpty(cacheStr)) {
            new Thread() {
                @Override
                public void run() {
                    List<MeetingBombScreen> meetingList;
                    try {
                        meetingList = JSON.parseArray(cacheStr, MeetingBombScreen.class);
                        if (meetingList != null && meetingList.size() > 0) {
                            for (int i = 0; i < meetingList.size(); i++) {
                                final MeetingBombScreen screen = meetingList.get(i);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // 启动屏爆
                                        Intent intent = new Intent(getApplicationContext(), MeetingBombScreenBrowserActivity.class);
                                        intent.putExtra("title", screen.getMeetingTitle());
                                        intent.putExtra("url", screen.getMeetingUrl());
                                        intent.putExtra("hideRight", true);
                                        startActivity(intent);
                                    }
                                });
                            }
                            cache.put("Meeting_Sign" + memberId, "");
                        }
                    } catch (Exception e) {

                    }
                }
            }.start();
        }
    }


    void refreshWorkBadge(int unreadCounts) {
        Intent intent = new Intent("com.calnolor.jttxl.V2");
        intent.putExtra("type", 18);
        sendBroadcast(intent);
        try {
            if (unreadCounts > 0) {
                workBadge.setBackgroundResource(R.drawable.tab_num1);
                workBadge.setText("");
                workBadge.setVisibility(View.VISIBLE);
            } else {
                WorkSharedPreferences prefs = new WorkSharedPreferences(this);
                if (prefs.hasUnread(LoginUtil.getMemberId(appContext))) {
                    workBadge.setBackgroundResource(R.drawable.tab_num1);
                    workBadge.setVisibility(View.VISIBLE);
                } else {
                    workBadge.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        instance = null;
        if (homeWatcher != null) {
            homeWatcher.stopWatching();
        }

        InfoCheckUtil.release();
        SPUtils.put(appContext, "isqiandaole", true);
        unregisterReceiver(broadReceiver);
        unregisterReceiver(networkReceiver);
        unregisterReceiver(homeKeyReceiver);
        unregisterReceiver(simStateReceiver);
        LocalBroadcastManager.getInstance(appContext).unregisterReceiver(stepReceiver);
        ActivityManager.removeActivity(this);
        SPUtils.put(this, "startSign", false);
        FileDeleteUtils.getInstance().reset();
    }

    private void addTab(String label, int index, Intent intent, int id) {
        View tabIndicator = LayoutInflater.from(tabHost.getContext()).inflate(
                R.layout.tab_widget_view, null);
        ImageView icon = (ImageView) tabIndicator
                .findViewById(R.id.main_activity_tab_image);
        icon.setImageResource(id);
        TextView title = (TextView) tabIndicator
                .findViewById(R.id.main_activity_tab_text);
        title.setText(label);
        TextView nums = (TextView) tabIndicator.findViewById(R.id.nums_t);
        String tag = String.valueOf(index);
        if (index == 0) {
            updateMsgBadge(nums);
        } else if (index == 1) {
            updateAddressBadge(nums);
        } else if (index == 2) {
            appCache.remove("gongzuo_type1");
            appCache.remove("gongzuo_type2");
            appCache.remove("gongzuo_type3");
            WorkSharedPreferences prefs = new WorkSharedPreferences(this);
            nums.setText("");
            if (prefs.hasUnread(LoginUtil.getMemberId(appContext))) {
                nums.setBackgroundResource(R.drawable.tab_num1);
                nums.setVisibility(View.VISIBLE);
            } else {
                nums.setVisibility(View.GONE);
            }
        } else {
            nums.setVisibility(View.GONE);
            Message message = new Message();
            message.what = 12;
            message.obj = nums;
            mainHandler.sendMessage(message);
        }

        TabHost.TabSpec tSpecHome = tabHost.newTabSpec(tag)
                .setIndicator(tabIndicator).setContent(intent);
        tabHost.addTab(tSpecHome);
    }

    /**
     * 更改消息的角标显示
     */
    private void updateMsgBadge(TextView nums) {
        String isMsgUpdate = cache.getAsString(LoginUtil.getCurrentUserName() + "_REMIND_ALL1");
        if (!TextUtils.isEmpty(isMsgUpdate)) {
            if (isMsgUpdate.equals("true")) {
                nums.setVisibility(View.VISIBLE);
                if (unreadTotal > 0) {
                    nums.setBackgroundResource(R.drawable.tab_num1);
                    nums.setText("");
                    nums.setVisibility(View.VISIBLE);
                } else {
                    WorkSharedPreferences prefs = new WorkSharedPreferences(this);
                    if (prefs.hasUnread(LoginUtil.getMemberId(appContext))) {
                        nums.setBackgroundResource(R.drawable.tab_num1);
                        nums.setVisibility(View.VISIBLE);
                    } else {
                        nums.setVisibility(View.GONE);
                    }
                }
                workBadge = nums;
            } else {
                nums.setVisibility(View.GONE);
            }
        } else {
            nums.setVisibility(View.VISIBLE);
            if (unreadTotal > 0) {
                nums.setBackgroundResource(R.drawable.tab_num1);
                nums.setText("");
                nums.setVisibility(View.VISIBLE);
            } else {
                WorkSharedPreferences prefs = new WorkSharedPreferences(this);
                if (prefs.hasUnread(LoginUtil.getMemberId(appContext))) {
                    nums.setBackgroundResource(R.drawable.tab_num1);
                    nums.setVisibility(View.VISIBLE);
                } else {
                    nums.setVisibility(View.GONE);
                }
            }
            workBadge = nums;
        }
    }

    /**
     * 更改通讯录的角标显示
     */
    private void updateAddressBadge(TextView nums) {
        String isAddressUpdate = SPUtils.getString3(VWeChatApplication.getInstance().getApplicationContext(), LoginUtil.getCurrentUserName() + "address_book_update_box");
        if (!TextUtils.isEmpty(isAddressUpdate)) {
            if (isAddressUpdate.equals("true")) {
                nums.setText("");
                if (hasNewAddress) {
                    nums.setVisibility(View.VISIBLE);
                    addressBadgeShown = true;
                } else {
                    nums.setVisibility(View.GONE);
                    addressBadgeShown = false;
                }
            } else {
                nums.setVisibility(View.GONE);
                addressBadgeShown = false;
            }
        } else {
            nums.setText("");
            if (hasNewAddress) {
                nums.setVisibility(View.VISIBLE);
                addressBadgeShown = true;
            } else {
                nums.setText("");
                nums.setVisibility(View.GONE);
                addressBadgeShown = false;
            }
        }
    }

    private void initTabs(int selectTab) {
        Class<?> clsBase = tabHost.getClass();
        Class<?> clsBaseSuper = clsBase.getSuperclass();
        Field fieldCurTab = null;
        try {
            fieldCurTab = clsBaseSuper.getDeclaredField("mCurrentTab");
            fieldCurTab.setAccessible(true);
            fieldCurTab.setInt(tabHost, -2);
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        addTab("消息", 0, new Intent(HomeTabHostAcitivity.this, IMMainActivity.class), R.drawable.weixinpre);
        addTab("通讯录", 1, new Intent(HomeTabHostAcitivity.this, AddressMainActivity.class), R.drawable.tongxunlu);
        addTab("工作台", 2, new Intent(HomeTabHostAcitivity.this, WorkGridActivity.class), R.drawable.work_img);
        addTab("我的", 3, new Intent(HomeTabHostAcitivity.this, MeActivityNew.class), R.drawable.gongneng);

        tabHost.setOpenAnimation(true);

        try {
            if (selectTab == 0) {
                fieldCurTab.setInt(tabHost, 1);
            } else {
                fieldCurTab.setInt(tabHost, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Utils.runOnUiThreadDelayed(new Runnable() {
                @Override
                public void run() {
                    tabHost.setCurrentTab(0);
                }
            }, 500, this);
            tabHost.setCurrentTab(2);
        } catch (Exception e) {
            tabHost.setCurrentTab(selectTab);
        }
    }

    private void initTabWidgetViews() {
        tabImages = new ImageView[tabWidget.getChildCount()];
        tabTitles = new TextView[tabWidget.getChildCount()];
        tabBadges = new TextView[tabWidget.getChildCount()];
        for (int i = 0; i < tabImages.length; i++) {
            LinearLayout container = (LinearLayout) tabWidget.getChildAt(i);
            tabImages[i] = (ImageView) container
                    .findViewById(R.id.main_activity_tab_image);
            tabTitles[i] = (TextView) container
                    .findViewById(R.id.main_activity_tab_text);
            tabBadges[i] = (TextView) container.findViewById(R.id.nums_t);
        }

        tabTitles[0].setTextColor(activeTabColor);

        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                int i = Integer.valueOf(tabId);
                currentTab = i;
                mainHandler.sendEmptyMessage(6);
                tabImages[selectedIndex].setImageResource(tabIconRes(selectedIndex, false));
                tabTitles[selectedIndex].setTextColor(inactiveTabColor);
                tabImages[i].setImageResource(tabIconRes(i, true));
                tabTitles[i].setTextColor(activeTabColor);
                animateCursorTo(i);
            }
        });
    }

    public void animateCursorTo(int tabId) {
        float difWidth = offset * 2;
        TranslateAnimation animation = new TranslateAnimation(selectedIndex
                * difWidth, tabId * difWidth, 0, 0);
        selectedIndex = tabId;
        animation.setFillAfter(true);
        animation.setDuration(300);
    }

    private int tabIconRes(int i, boolean s) {
        int id = -1;
        switch (i) {
            case 0:
                id = s ? R.drawable.weixinpre : R.drawable.weixin;
                break;
            case 1:
                id = s ? R.drawable.tongxunlupre : R.drawable.tongxunlu;
                break;
            case 2:
                id = s ? R.drawable.work_pre_img : R.drawable.work_img;
                break;
            case 3:
                id = s ? R.drawable.gongneng_pre : R.drawable.gongneng;
                break;
            default:
                break;
        }
        return id;
    }

    /**
     * 底部游标
     */
    private void initCursor() {
        cursor = (ImageView) findViewById(R.id.cursor);
        cursor.setVisibility(View.GONE);
    }

    public void switchTab(int index) {

        switch (index) {
            case 0:// 消息
                tabImages[0].setImageResource(tabIconRes(0, true));
                tabTitles[0].setTextColor(activeTabColor);
                tabImages[1].setImageResource(tabIconRes(1, false));
                tabTitles[1].setTextColor(inactiveTabColor);
                tabImages[2].setImageResource(tabIconRes(2, false));
                tabTitles[2].setTextColor(inactiveTabColor);
                tabImages[3].setImageResource(tabIconRes(3, false));
                tabTitles[3].setTextColor(inactiveTabColor);
                animateCursorTo(0);
                tabHost.setCurrentTab(0);
                break;
            case 1:// 联系人
                tabImages[0].setImageResource(tabIconRes(0, false));
                tabTitles[0].setTextColor(inactiveTabColor);
                tabImages[1].setImageResource(tabIconRes(1, true));
                tabTitles[1].setTextColor(activeTabColor);
                tabImages[2].setImageResource(tabIconRes(2, false));
                tabTitles[2].setTextColor(inactiveTabColor);
                tabImages[3].setImageResource(tabIconRes(3, false));
                tabTitles[3].setTextColor(inactiveTabColor);
                animateCursorTo(1);
                tabHost.setCurrentTab(1);
                break;
            case 2:// 工作
                tabImages[0].setImageResource(tabIconRes(0, false));
                tabTitles[0].setTextColor(inactiveTabColor);
                tabImages[1].setImageResource(tabIconRes(1, false));
                tabTitles[1].setTextColor(inactiveTabColor);
                tabImages[2].setImageResource(tabIconRes(2, true));
                tabTitles[2].setTextColor(activeTabColor);
                tabImages[3].setImageResource(tabIconRes(3, false));
                tabTitles[3].setTextColor(inactiveTabColor);
                animateCursorTo(2);
                tabHost.setCurrentTab(2);
                break;
            case 3:// 我的

                tabImages[0].setImageResource(tabIconRes(0, false));
                tabTitles[0].setTextColor(inactiveTabColor);
                tabImages[1].setImageResource(tabIconRes(1, false));
                tabTitles[1].setTextColor(inactiveTabColor);
                tabImages[2].setImageResource(tabIconRes(2, false));
                tabTitles[2].setTextColor(inactiveTabColor);
                tabImages[3].setImageResource(tabIconRes(3, true));
                tabTitles[3].setTextColor(activeTabColor);
                animateCursorTo(3);
                tabHost.setCurrentTab(3);
                break;

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            closeDrawer();
            handled = true;
        } else {

            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    private boolean hasPendingIntent() {
        boolean pending = VWeChatApplication.getInstance().getPendingIntent() != null;
        return pending;
    }

    private void sendToBackground() {
        try {
            VWeChatApplication.getInstance().setGoBackFlag(true);
            moveTaskToBack(false);
            HuiyiFloatManager.getInstance().destoryCircleFloatWindow(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 检查签到状态
     */
    public void checkSignStatus(String from) {
        Date curDate = new Date();
        SimpleDateFormat sdFormat = new SimpleDateFormat("yyyy-M-d");
        String signFlag = appCache.getAsString(currentLoginId + "_sign_flag");
        if (!StringUtils.isEmpty(signFlag)) {
            String timeStampe = signFlag.split("&")[0];
            String resp = signFlag.split("&")[1];
            String signDay = sdFormat.format(new Date(Long.parseLong(timeStampe)));
            String today = sdFormat.format(curDate);
            if (today.equals(signDay) && SIGN_FROM_ME.equals(from)) {

                showSignPopup(resp, from);
            } else {
                querySignIn(from);
            }
        } else {
            String temp = appCache.getAsString(LoginUtil.getCurrentUserName() + "-" + sdFormat.format(curDate));
            if (SIGN_FROM_ME.equals(from) || !"1".equals(temp)) {
                querySignIn(from);
            }
        }
    }

    private void querySignIn(final String from) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> arg = new HashMap<String, Object>();
                String username = LoginUtil.getCurrentUserName();
                arg.put("telNum", username);

                String req = "1302";
                String responseString = HttpUtil.getInstance().requestAes(arg, req);
                try {
                    if (responseString != null) {
                        JSONObject jsonObject = JSON.parseObject(responseString);
                        String code = jsonObject.getString("response_code");

                        if ("0000".equals(code)) {
                            // 本地存储签到状态
                            final JSONObject cloneObject = AllUtil.decryptResponse(getApplicationContext(), jsonObject);
                            if ("1".equals(cloneObject.getString("haveSigned"))) {
                                appCache.put(currentLoginId + "_sign_flag", new Date().getTime() + "&" + cloneObject.toJSONString());
                            }
                            if ("0".equals(cloneObject.getString("haveSigned")) || SIGN_FROM_ME.equals(from)) { // 显示签到日历面板
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showSignPopup(cloneObject.toJSONString(), from);
                                    }
                                });

                            }
                        } else if ("-1099".equals(jsonObject.getString("response_code"))) {
                            if (SIGN_FROM_ME.equals(from)) {
                                mainHandler.sendEmptyMessage(18);
                            }
                        }
                    }
                } catch (Exception ex) {
                }
            }
        }).start();

    }

    private void showSignPopup(String signInfos, final String from) {
        JSONObject cloneObject = JSON.parseObject(signInfos);

        final int currentYear = cloneObject.getIntValue("currentYear");
        final int currentMonth = cloneObject.getIntValue("currentMonth");
        final int currentDay = cloneObject.getIntValue("currentDay");// 当天
        final String signInfo = cloneObject.getString("signInfo");
        final String haveSigned = cloneObject.getString("haveSigned");// 是否签到

        final String signTag = currentYear + "-" + currentMonth + "-" + currentDay;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (popupWindows == null) {
                    try {
                        popupWindows = new PopupWindows(appContext, haveSigned);
                    } catch (Exception ex) {
                        System.gc();
                        System.runFinalization();
                        return;
                    }
                }
                View userView = popupWindows.getContentView();
                if ("1".equals(haveSigned)) {
                    userView.findViewById(R.id.popupwindow_calendar_bt_enter).setBackgroundResource(R.drawable.sign_btn_no);
                    userView.findViewById(R.id.popupwindow_calendar_bt_enter).setEnabled(false);
                    ((Button) userView.findViewById(R.id.popupwindow_calendar_bt_enter)).setText("已签到");
                } else if (!SIGN_FROM_ME.equals(from)) { // 没有签到
                    doSignIn();
                }
                try {
                    if (!popupWindows.isShowing() && !HomeTabHostAcitivity.this.isFinishing() && SIGN_FROM_ME.equals(from)) {
                        popupWindows.showAsDropDown(findViewById(R.id.home_tab));
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // 标记签到
                appCache.put(LoginUtil.getCurrentUserName() + "-" + signTag, "1");
                calendarView.setSignInfo(currentYear, currentMonth, currentDay, signInfo);
            }
        });
    }


    private void doSignIn() {
        if (popupWindows.isShowing() && !HomeTabHostAcitivity.this.isFinishing()) {
            popupWindows.dismiss();
            popupWindows = null;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> stringStringHashMap = new HashMap<String, Object>();
                String username = LoginUtil.getCurrentUserName();
                stringStringHashMap.put("telNum", username);

                String req1 = "1301";
                String responseString = HttpUtil.getInstance().requestAes(stringStringHashMap, req1);
                if (responseString != null) {
                    try {
                        JSONObject jsonObject = JSON.parseObject(responseString);
                        String code = jsonObject.getString("response_code");
                        if ("0000".equals(code)) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(HomeTabHostAcitivity.this, "签到成功!", Toast.LENGTH_SHORT).show();
                                }
                            });
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(HomeTabHostAcitivity.this, "签到失败", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    } catch (Exception ex) {
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                Toast.makeText(HomeTabHostAcitivity.this, "签到失败", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            }
        }).start();

    }

    public class PopupWindows extends PopupWindow {

        public PopupWindows(Context mContext, String haveSigned) {

            View view = View
                    .inflate(mContext, R.layout.popupwindow_calendar, null);
            view.startAnimation(AnimationUtils.loadAnimation(mContext,
                    R.anim.fade_in));
            LinearLayout ll_popup = (LinearLayout) view
                    .findViewById(R.id.ll_popup);
            ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext,
                    R.anim.push_bottom_in_1));

            setWidth(ViewGroup.LayoutParams.FILL_PARENT);
            setHeight(ViewGroup.LayoutParams.FILL_PARENT);
            setBackgroundDrawable(new BitmapDrawable());
            setFocusable(true);
            setOutsideTouchable(true);
            setContentView(view);

            TextView month = (TextView) view
                    .findViewById(R.id.popupwindow_calendar_month);
            calendarView = (KCalendar) view
                    .findViewById(R.id.popupwindow_calendar);

            Button bt = (Button) view
                    .findViewById(R.id.popupwindow_calendar_bt_enter);
            View close = view.findViewById(R.id.sign_close_iv);
            close.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            month.setText(calendarView.getCalendarYear() + "年"
                    + calendarView.getCalendarMonth() + "月");

            List<String> list = new ArrayList<String>();
            list.add("2014-04-01"); // 测试数据
            list.add("2014-04-02");
            calendarView.addMarks(list, 0);

            bt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doSignIn();
                }
            });
        }

    }

    BroadcastReceiver stepReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String status = intent.getStringExtra("switchValue");
            if (status != null) {
                if (status.equals("false")) {
                    StepUtil.stopPeriodicService(context,StepService.class);
                } else if (status.equals("true")) {
                    StepUtil.startPeriodicService(context, 300, StepService.class);
                }
            }
        }
    };

    // 广播接收
    public class Broad extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int conType = intent.getIntExtra("type", 0);
            switch (conType) {
                case 1:
                case 3:
                    refreshUnreadTotal();
                    break;
                case 2:
                    sendToBackground();
                    break;
                case 4:
                case 24:
                case 1007:
                    switchTab(0);
                    break;
                case 5:
                    String content = intent.getStringExtra("content");
                    Toast.makeText(HomeTabHostAcitivity.this, content, Toast.LENGTH_SHORT).show();
                    break;
                case 11:
                    appCache.put("start", "false");
                    finish();
                    break;
                case 15:
                    String tiShi = StringUtils.defaultIfEmpty(intent
                            .getStringExtra("tiShi"));
                    String isDialog = StringUtils.defaultIfEmpty(intent
                            .getStringExtra("isDialog"));
                    forcedOffline(tiShi, isDialog);
                    break;
                case 20:
                case 21:
                case 22:
                    handleAddressBadge(intent, conType);
                    break;
                case 23://强制退出广播
                    forcedOffline();
                    break;
                case 257:
                    reloadEnterprises();
                    break;
                case 258:
                    showAddressUpdateDialog();
                    break;
                case 259:
                    switchTab(1);
                    showAddressSyncDialog();
                    break;
                case 1005:
                    forwardDepartId(intent, conType);
                    break;
                case 1006:
                    handleBombScreen(intent);
                    break;
                case 1008:
                    sendBadgeUpdate();
                    break;
                case 1009:
                    String from = intent.getStringExtra("SIGN");
                    checkSignStatus(from);
                    break;
                case 1010:
                    setDrawerLocked(true);
                    break;
                case 1011://切换到通讯录
                    selectTabIndex(1);
                    break;
                case 1999:
                    showContactUpdateDialog();
                    break;
                case 2000:
                    Intent addressIntent = new Intent("com.bramero.WeixinAddressActivity");
                    sendBroadcast(addressIntent);
                    break;
                case 4114:
                    Log.i("JsBundle", "DvaStarter");
                    VWeChatApplication.getInstance().prepareReactNative();
                    ReactNativePreLoader.preLoad(HomeTabHostAcitivity.this, "DvaStarter");
                    break;
                default:
                    break;
            }
        }

        private void sendBadgeUpdate() {
            try {
                Message message = new Message();
                message.what = 12;
                message.obj = tabBadges[3];
                mainHandler.sendMessage(message);
            } catch (Exception e) {
            }

        }

        private void forcedOffline(String... arg) {
            appCache.put("start", "false");
            Intent forwardToVoipService = new Intent("com.bramero.voipapp10");
            forwardToVoipService.putExtra("type", 999);
            sendBroadcast(forwardToVoipService);
            Intent loginIntent = new Intent(HomeTabHostAcitivity.this,
                    LoginActivity.class);
            String contont;
            if (arg.length == 0 || "".equals(arg[0])) {
                contont = getResources().getString(R.string.by_kicking);
                Toast.makeText(HomeTabHostAcitivity.this, contont,
                        Toast.LENGTH_LONG).show();
            } else if (arg.length == 2 && !"".equals(arg[1])) {
                if ("true".equals(arg[1])) {// 弹个窗
                    loginIntent.putExtra("isTiShi", arg[0]);
                }
            } else if (!arg[0].equals("no")) {
                contont = arg[0];
                Toast.makeText(HomeTabHostAcitivity.this, contont,
                        Toast.LENGTH_LONG).show();
            }
            loginIntent.putExtra("isQuite", true);
            startActivity(loginIntent);
            ActivityManager.finishAll();
        }


        private void handleBombScreen(Intent intent) {
            try {
                String memberId = intent.getStringExtra("toUserID");
                byte[] decode = intent.getByteArrayExtra("content");
                decode = Base64.decode(decode, Base64.NO_WRAP);
                MeetingBombScreen meeting = JSON.parseObject(decode, MeetingBombScreen.class);
                if (backgrounded || !LoginUtil.getCurrentMemberId().equals(memberId)) {
                    cacheBombScreen(meeting, memberId);
                } else {
                    // 启动屏爆
                    Intent browserIntent = new Intent(getApplicationContext(), MeetingBombScreenBrowserActivity.class);
                    browserIntent.putExtra("title", meeting.getMeetingTitle());
                    browserIntent.putExtra("url", meeting.getMeetingUrl());
                    browserIntent.putExtra("hideRight", true);
                    startActivity(browserIntent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private void forwardDepartId(Intent intent, int conType) {
            switchTab(1);
            Intent toVoipService = new Intent("com.bramero.voipapp9");
            toVoipService.putExtra("type", conType);
            toVoipService.putExtra("departId",
                    StringUtils.defaultIfEmpty(intent.getStringExtra("departId")));
            sendBroadcast(toVoipService);
        }

        private void sendVoipStopNotice() {
            Intent intent = new Intent("com.bramero.voipapp9");
            intent.putExtra("type", 1000);
            sendBroadcast(intent);
        }

        private void handleAddressBadge(Intent intent, int conType) {
            hasNewAddress = intent.getBooleanExtra("isHasNew", false);

            if (tabImages == null || tabTitles == null || tabBadges == null) {
                tabImages = new ImageView[tabWidget.getChildCount()];
                tabTitles = new TextView[tabWidget.getChildCount()];
                tabBadges = new TextView[tabWidget.getChildCount()];
                for (int i = 0; i < tabImages.length; i++) {
                    LinearLayout container = (LinearLayout) tabWidget
                            .getChildAt(i);
                    tabImages[i] = (ImageView) container
                            .findViewById(R.id.main_activity_tab_image);
                    tabTitles[i] = (TextView) container
                            .findViewById(R.id.main_activity_tab_text);
                    tabBadges[i] = (TextView) container.findViewById(R.id.nums_t);
                }
            }

            int index = 1;
            if (conType == 20) {
                index = 1;
            } else if (conType == 21) {
                index = 2;
                showCachedBombScreens(LoginUtil.getCurrentMemberId());
            }
            if (conType != 22) {
                if (hasNewAddress) {
                    tabBadges[index].setBackgroundResource(R.drawable.tab_num1);
                    tabBadges[index].setVisibility(View.VISIBLE);
                    if (index == 1) {
                        SPUtils.put(appContext, "addressHasNew1", true);
                    }
                    addressBadgeShown = true;
                } else {
                    tabBadges[index].setVisibility(View.GONE);
                    if (index == 1)
                        SPUtils.put(appContext, "addressHasNew1", false);
                    addressBadgeShown = false;
                }
            }
            sendVoipStopNotice();
        }
    }

    public class leftDrawerAdapter extends BaseAdapter {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(HomeTabHostAcitivity.this).inflate(R.layout.slider_item_layout, null);
                holder.departTv = (TextView) convertView.findViewById(R.id.depart_tv);
                holder.companyNameTv = (TextView) convertView.findViewById(R.id.company_name_tv);
                holder.personalName = (TextView) convertView.findViewById(R.id.personal_name);
                holder.telNumTv = (TextView) convertView.findViewById(R.id.personal_tel_num);
                holder.emailTv = (TextView) convertView.findViewById(R.id.personal_email_tv);
                holder.headImage = (ImageView) convertView.findViewById(R.id.personal_image);
                holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.slider_item_ll);
                holder.msgLayout = (RelativeLayout) convertView.findViewById(R.id.slider_msg_rl);
                holder.msgLineLayout = (LinearLayout) convertView.findViewById(R.id.slider_msg_line_ll);
                holder.lastSenderTv = (TextView) convertView.findViewById(R.id.last_sender_tv);
                holder.lastContentTv = (TextView) convertView.findViewById(R.id.last_content_tv);
                holder.lastNumTv = (TextView) convertView.findViewById(R.id.last_num_tv);
                holder.departTv.setTag(position);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            EnterpriseInfo enterpriseInfo = enterpriseList.get(position);
            holder.companyNameTv.setText(enterpriseInfo.getCompanyName());
            holder.telNumTv.setText(LoginUtil.getCurrentUserName());
            if (!StringUtils.isEmpty(enterpriseInfo.getShortPhoneNumber())) {
                holder.telNumTv.append(" / " + enterpriseInfo.getShortPhoneNumber());
            }
            if (StringUtils.isEmpty(enterpriseInfo.getEmailAddr())) {
                holder.emailTv.setVisibility(View.GONE);
            } else {
                holder.emailTv.setVisibility(View.GONE);
                holder.emailTv.setText("" + enterpriseInfo.getEmailAddr());
            }

            String headURL = enterpriseInfo.getHeadPhotoUrl();
            DefaultHeadUtil.getInstance().loadAvatar(LoginUtil.getCurrentUserName(), enterpriseInfo.getUserName(), headURL, holder.headImage);
            holder.personalName.setText("" + enterpriseInfo.getUserName());

            String dept = enterpriseInfo.getDepartmentName();
            if (StringUtils.isEmpty(dept)) {
                holder.departTv.setText("未知");
            } else {
                String[] deptStr = dept.split("/");
                holder.departTv.setText("" + deptStr[deptStr.length - 1]);
            }


            /**
             * 判断当前是否选中 其他公司的未读 数
             */
            String memberIdString = LoginUtil.getCurrentMemberId();
            if (StringUtils.isNotEmpty(enterpriseInfo.getMemberID())
                    && enterpriseInfo
                    .getMemberID().equals(memberIdString)) {
                enterpriseInfo.setIsSelect("1");
                holder.msgLineLayout.setVisibility(View.GONE);
                holder.msgLayout.setVisibility(View.GONE);
                SPUtils.put(appContext, "youxiaoxilaile", false);
            } else {
                MessageUnreadCountEntity unreadCountEntity = enterpriseInfo
                        .getMessageEntity();
                if (unreadCountEntity != null) {
                    holder.msgLineLayout.setVisibility(View.VISIBLE);
                    holder.msgLayout.setVisibility(View.VISIBLE);
                    SPUtils.put(appContext, "youxiaoxilaile", true);
                    msgBadge.setVisibility(View.VISIBLE);
                    String from = unreadCountEntity.getLastMessageSender();
                    String name = "";
                    if (!Nulls.empty(from)) {
                        name = from + ":";
                    }
                    holder.lastSenderTv.setText(name);
                    Pattern p = Pattern.compile("<([^>]*)>");
                    Matcher m = p.matcher(unreadCountEntity.getLastMessageContext());
                    if (m.find()) {
                        holder.lastContentTv.setText(
                                Html
                                        .fromHtml(unreadCountEntity
                                                .getLastMessageContext()));
                    } else {
                        holder.lastContentTv
                                .setText(unreadCountEntity
                                        .getLastMessageContext());
                    }
                    unreadCount = unreadCountEntity.getUnreadCount();
                    if (unreadCount > 0) {
                        SPUtils.put(appContext, "youxiaoxilaile", true);
                        holder.lastNumTv.setVisibility(View.VISIBLE);
                        msgBadge.setVisibility(View.VISIBLE);
                        holder.lastNumTv.setText("" + unreadCount);
                    } else {
                        SPUtils.put(appContext, "youxiaoxilaile", false);
                        holder.lastNumTv.setVisibility(View.GONE);
                    }
                } else {
                    holder.msgLayout.setVisibility(View.GONE);
                    holder.msgLineLayout.setVisibility(View.GONE);
                }
            }

            if ("1".equals(enterpriseInfo.getIsSelect())) {
                holder.itemLayout.setBackgroundResource(R.drawable.slider_item_bg_pre);
            } else {
                holder.itemLayout.setBackgroundResource(R.drawable.slider_item_xml_bg);
            }
            return convertView;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object getItem(int position) {
            return enterpriseList.get(position);
        }

        public void removeEnterprise(int which) {
            enterpriseList.remove(which);
            this.notifyDataSetChanged();
        }

        public void insertEnterprise(EnterpriseInfo item, int to) {
            enterpriseList.add(to, item);
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return enterpriseList == null ? 0 : enterpriseList.size();
        }

        @Override
        public void notifyDataSetChanged() {
            int result = HomeTabHostAcitivity.drawerAdapter.removeMembers(LoginUtil.getHiddenCropIds());
            if (result == 0) {
            } else if (result == 1) {
                super.notifyDataSetChanged();
            }
        }

        /***
         * 按照企业隐藏记录存储区的数据去删除leftDrawer企业列表中相对应的项
         *
         * @param string
         */
        public int removeMembers(String string) {
            int reValue = 0;
            List<EnterpriseInfo> list = new ArrayList<EnterpriseInfo>();
            list.addAll(enterpriseList);
            /**
             * 如果隐藏记录节点无值 则列表正常加载 如果隐藏记录节点有值 则隐藏项过滤掉
             */
            if (string == null || string.length() == 0) {
                reValue = 1;
            } else {
                if (memberIds != null) {
                    if (string.length() > 0) {
                        memberIds = null;
                    }
                }
                memberIds = string.split(",");

                for (int i = 0; i < memberIds.length; i++) {
                    for (int j = 0; j < enterpriseList.size(); j++) {
                        if (memberIds[i].equals(enterpriseList.get(j)
                                .getMemberID())) {
                            if (enterpriseList.size() == 1) {// 只剩一个账号
                                LoginUtil.removeHiddenCropId(memberIds[i]);
                                reloadList();
                                return reValue;
                            }
                            for (int k = 0; k < list.size(); k++) {
                                if (list.get(k).getMemberID()
                                        .equals(enterpriseList.get(j)
                                                .getMemberID())) {
                                    list.remove(k);
                                    break;
                                }
                            }
                        }
                    }
                }
                enterpriseList.clear();
                enterpriseList.addAll(list);
                reValue = 1;
            }

            return reValue;
        }

        /**
         * 重新加载列表数据
         */
        public void reloadList() {
            enterpriseList = LoginUtil.getSortedEnterpriseList(HomeTabHostAcitivity.this);
            HomeTabHostAcitivity.this.sendCorpListBroadcast();
            notifyDataSetChanged();
        }
    }

    class ViewHolder {
        private TextView departTv;
        private TextView companyNameTv;
        private TextView personalName;
        private TextView telNumTv;
        private TextView emailTv;
        private ImageView headImage;
        private LinearLayout itemLayout;
        private RelativeLayout msgLayout;
        private LinearLayout msgLineLayout;
        private TextView lastSenderTv;
        private TextView lastContentTv;
        private TextView lastNumTv;
    }


    public void openDrawer() {
        if (drawerLayout != null)
            drawerLayout.openDrawer(Gravity.LEFT);
        emptyHook();
    }

    public void closeDrawer() {
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(Gravity.LEFT);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.slider_me_customerManager_ll) {//个人客户管理
            ImportApp app = SNManage.getInstance().getKhjlImportApp();
            if (app != null) {
                try {
                    Intent intent = new Intent(this, ServiceNoIMActivity.class);
                    intent.putExtra("app_id", app.getAppId());
                    intent.putExtra("app_name", app.getAppName());
                    intent.putExtra("app_url", app.getAppIcon());
                    intent.putExtra("req_type", "customer");
                    intent.putExtra("SN_TYPE", "3");
                    startActivity(intent);
                    checkUpAddressUtil.reportOperationLogAsync(LoginUtil.getMemberId(this), "服务号", "1", "customer", app.getAppId());
                } catch (Exception e) {
                    showToast("抱歉，出错了");
                }
            } else {
                showToast("抱歉，出错了");
            }

        } else if (v.getId() == R.id.slider_setting_ll) {//设置
            startActivity(new Intent(this, MoreActivityNew.class));
        }
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        drawerOpen = false;
        String currentAccount = LoginUtil.getCurrentMemberId();
        if (lastAccount != null && !lastAccount.equals(currentAccount)) {
            LoginUtil.removeCorpParameter("IMS");
            refreshAll();//切换账号 刷新一些公共内容
            sendCorpListBroadcast();
        }
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        drawerOpen = true;
        lastAccount = LoginUtil.getCurrentMemberId();
        loadUnreadList();
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
    }

    @Override
    public void onDrawerStateChanged(int state) {
    }


    /**
     * 底部弹出Toast
     *
     * @param msg
     */
    public void showToast(CharSequence msg) {
        if (toast == null) {
            toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
        } else {
            toast.setText(msg);
        }
        toast.show();
    }

    /**
     * 设置不可扫出边栏
     *
     * @param lock
     */
    public void setDrawerLocked(boolean lock) {
        if (lock) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        } else {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
    }


    private void refreshUnreadTotal() {
        try {
            singleExecutor.submit(new Runnable() {

                @Override
                public void run() {
                    unreadTotal = messageManager
                            .countUnreadByNotifySettings(LoginUtil
                                    .getMemberId(appContext));

                    Message message = new Message();
                    message.what = 10;
                    message.arg1 = unreadTotal;
                    mainHandler.sendMessage(message);
                }
            });
        } catch (Exception e) {
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler mainHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 6:
                    Intent intent = new Intent("IMCHATSERVICE_NOTIFICATION_MANAGER");
                    sendBroadcast(intent);
                    break;
                case 10:// 未读总数
                    refreshWorkBadge(msg.arg1);
                    break;
                case 12:
                    TextView badge = (TextView) msg.obj;
                    WorkUtil.updateVersionTag(appContext, badge);
                    break;
                case 18:
                    UIHelper.showToast(appContext, "不在活动期间，敬请期待！");
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }

    };


    private BroadcastReceiver homeKeyReceiver = new BroadcastReceiver() {

        String SYSTEM_REASON = "reason";
        String SYSTEM_HOME_KEY = "homekey";
        String SYSTEM_RECENT_APPS = "recentapps";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(
                    Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(SYSTEM_REASON);
                if (TextUtils.equals(reason, SYSTEM_HOME_KEY)) {
                    //表示按了home键,程序到了后台
                    HuiyiFloatManager.getInstance().destoryCircleFloatWindow(HomeTabHostAcitivity.this);
                    backgrounded = true;
                    if (VWeChatApplication.getInstance().isChatOpen()) {
                        VWeChatApplication.getInstance().setGoBackFlag(false);
                        VWeChatApplication.getInstance().setChatOpen(false);
                    } else {
                        VWeChatApplication.getInstance().setGoBackFlag(true);
                    }
                } else if (TextUtils.equals(reason, SYSTEM_RECENT_APPS)) {
                    //表示长按home键,显示最近使用的程序列表
                    if (!VWeChatApplication.getInstance().getGoBackFlag()) {
                        VWeChatApplication.getInstance().setGoBackFlag(true);
                    }
                }
            }
        }
    };

    private void emptyHook() {
    }

    public void refreshAll() {
        messageManager = MessageManager.getInstance(this);
        messageManager.deleteProtraitDetails();
        ChatOp.getInstance(appContext).clearCountDowns();
        refreshUnreadTotal();

        Intent intent = new Intent("com.calnolor.jttxl.V2");
        intent.putExtra("type", 3);
        sendBroadcast(intent);

        Intent sendBromyPhoneIntent = new Intent("com.calnolor.jttxl.V2");
        sendBromyPhoneIntent.putExtra("type", 17);
        sendBroadcast(sendBromyPhoneIntent);

        Intent LocusIntent = new Intent("com.calnolor.jttxl.V2");
        LocusIntent.putExtra("type", 18);
        appContext.sendBroadcast(LocusIntent);

        reserveFieldModel.loadCorpReserveFields();
    }


    /***
     * 选择tab项的方法
     *
     * @param key
     *            0：选择消息； 1：选择通讯录；2：选择工作台；3：选择我的；
     */
    public void selectTabIndex(int key) {
        tabHost.setCurrentTab(key);
    }

    private DragSortListView.DropListener dropListener = new DragSortListView.DropListener() {

        @Override
        public void drop(int from, int to) {
            if (from != to) {
                EnterpriseInfo item = (EnterpriseInfo) drawerAdapter.getItem(from);
                drawerAdapter.removeEnterprise(from);
                drawerAdapter.insertEnterprise(item, to);
                memberOrder = new ArrayList<String>();
                for (EnterpriseInfo enterpriseInfo : enterpriseList) {
                    String memberID = enterpriseInfo.getMemberID();
                    enterpriseInfo.getCorpId();
                    memberOrder.add(memberID);
                }
                SPUtils.put(appContext, LoginUtil.getCurrentUserName() + "memberIDcorpId", "");
                SPUtils.put(appContext, LoginUtil.getCurrentUserName() + "memberIDcorpId", memberOrder.toString());

            }
        }
    };

    private DragSortListView.RemoveListener removeListener = new DragSortListView.RemoveListener() {
        @Override
        public void remove(int which) {
            drawerAdapter.removeEnterprise(which);
        }
    };

    /**
     * 注册慧忆小助手回调方法
     */
    private void registerHuiyiListener() {
        InterfaceService.setListener(new ModelInterface() {
            @Override
            public void canshowDefaule(boolean enabled) {
                PhoneAboutService.enabled = enabled;
            }

            @Override
            public void selectContact(Activity activity, int requestCode) {
                Intent intent = new Intent(activity, AddressMainSelectorActivity.class);
                intent.putExtra("type", 2);
                intent.putExtra("initCount", 1);
                activity.startActivityForResult(intent, requestCode);
            }

            @Override
            public void loadAvatarByMemberId(String memberId, String memberName, String memberNum, ImageView avatarIV) {
                String avartarUrl = weixinService.getAvatarById(memberId);
                DefaultHeadUtil.getInstance().loadAvatar(memberNum, memberName, avartarUrl, avatarIV);
            }

            @Override
            public void loadGroupAvatar(int state, String userNum, CircularImage headImageView, String groupName) {
                GroupAvatarOp.getInstance(appContext).loadAvatar(3, state, userNum, headImageView, groupName);
            }

            @Override
            public String getAccountInfo(String busiKey) {
                String memberId = weixinService.getMemberIdByTel(busiKey);
                if (memberId != null) {
                    WeixinInfo weixinInfo = weixinService.getMemberById(memberId, HomeTabHostAcitivity.this.appContext);
                    if (weixinInfo != null) {
                        String cusNam = weixinInfo.getMemberName();
                        String cusID = weixinInfo.getTelNum();
                        String memID = weixinInfo.getId();
                        String cusIcon = weixinInfo.getAvatar();
                        String cusEmail = weixinInfo.getEmail();
                        return cusNam + "#" + cusID + "#" + memID + "#" + cusIcon + "#" + cusEmail;
                    } else {
                        return null;
                    }
                } else {
                    return null;
                }
            }

            @Override
            public String getAccountInfoByMemberId(String memberId) {
                WeixinInfo weixinInfo = weixinService.getMemberById(memberId, HomeTabHostAcitivity.this.appContext);
                if (weixinInfo != null) {
                    String cusNam = weixinInfo.getMemberName();
                    String cusID = weixinInfo.getTelNum();
                    String memID = memberId;
                    String cusIcon = weixinInfo.getAvatar();
                    String cusEmail = weixinInfo.getEmail();
                    return cusNam + "#" + cusID + "#" + memID + "#" + cusIcon + "#" + cusEmail;
                } else {
                    return null;
                }
            }

            @Override
            public String query(String req, Object params) {
                String s = HttpUtil.getInstance().requestAes(params, req);
                if (!(s == null || (s != null && s.length() == 0))) {
                    QuerySignResp querySignResp = new GsonBuilder().create().fromJson(s, QuerySignResp.class);
                    if (querySignResp != null) {
                        if (querySignResp.getResponse_code().equals("0000")) {
                            String key = AESUtil.getAesKey(HomeTabHostAcitivity.this.appContext, LoginUtil.getUserName(HomeTabHostAcitivity.this.appContext));
                            if (querySignResp.getResponse_body().length() > 0) {
                                s = AESUtil.decode(key, querySignResp.getResponse_body());
                            }
                        }
                    } else {
                        s = null;
                    }
                } else {
                    s = null;
                }

                return s;
            }

            @Override
            public String notifySendSms(String req, NotifySendSmsReqBody params) {
                String respStr = HttpUtil.getInstance().requestPlain(params, req);
                return respStr;
            }

            @Override
            public String getEntId() {
                String account = LoginUtil.getCorpIdFromCache(ACache.getInstance());
                String memberId = LoginUtil.getCurrentMemberId();
                return cache.getAsString(account + "bossCorpNum" + memberId);
            }

        });
    }

    /**
     * 自由办公注册监听
     */
    private void registerOfficeSmsListener() {
        OfficeSmsInterfaceService.setListener(new com.rennodor.officesms.model.ModelInterface() {
            @Override
            public void selectContact(Activity activity, int requestCode, ArrayList<String> selectedName) {
                Intent intent = new Intent(activity, AddressMainSelectorActivity.class);
                //回传参数
                intent.putStringArrayListExtra("sendName", selectedName);

                intent.putExtra("type", 2);
                //是否使用独立版UI
                intent.putExtra("isAlone", true);
                intent.putExtra("isAllDepart", true);
                intent.putExtra("initCount", 1);
                //最大支持选择联系人数目
                intent.putExtra("personCount", 1001);
                intent.putExtra("tishi", 1000);
                activity.startActivityForResult(intent, requestCode);
                HomeTabHostAcitivity.this.overridePendingTransition(R.anim.push_in, R.anim.push_out);
            }

            @Override
            public void loadAvatarByMemberId(String memberId, String memberName, String memberNum, ImageView avatarIV) {
                String avartarUrl = weixinService.getAvatarById(memberId);
                DefaultHeadUtil.getInstance().loadAvatar(memberNum, memberName, avartarUrl, avatarIV);
            }

            @Override
            public void showConfirmDialog(Context mContext, String buttonTextLeft, String content, final com.rennodor.officesms.model.ModelInterface.AlertDlgOkBtnOnClickListener listener) {
                AlertDialog.Builder dialogBuilder = new MyAlertDialog.Builder(mContext);
                String buttonText = buttonTextLeft == null ? "确定" : buttonTextLeft;
                dialogBuilder.setMessage(content).setCancelable(false).setPositiveButton("返回",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).setNegativeButton(buttonText,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                listener.onClick();
                            }
                        }).show();
            }

            @Override
            public String sendSms(String s, SendSmsReqBody sendSmsReqBody) {
                return HttpUtil.getInstance().requestAes(sendSmsReqBody, s);
            }

            @Override
            public String querySmsSendStatus(String s, QuerySendStatusReqBody querySendStatusReqBody) {
                String json = HttpUtil.getInstance().requestAes(querySendStatusReqBody, s);
                if (json == null || (json != null && json.length() == 0)) {
                    Toaster.show(appContext, "查询失败");
                    return null;
                } else {
                    QuerySmsStatusResp resp = new GsonBuilder().create().fromJson(json, QuerySmsStatusResp.class);
                    if (resp == null) {
                        Toaster.show(appContext, "查询失败");
                        return null;
                    } else if (resp.getResponse_code().equals("0000")) {
                        String key = AESUtil.getAesKey(appContext, LoginUtil.getUserName(appContext));
                        json = AESUtil.decode(key, resp.getResponse_body());
                    }
                }
                return json;
            }

            @Override
            public String querySmsPermission(String s, QuerySmsPmsnReqBody querySmsPmsnReqBody) {
                String responseString = HttpUtil.getInstance().requestAes(querySmsPmsnReqBody, s);
                if (responseString == null || (responseString != null && responseString.length() == 0)) {
                    return null;
                } else {
                    return responseString;
                }
            }

            @Override
            public String querySign(String s, QuerySignReqBody querySignReqBody) {
                String responseString = HttpUtil.getInstance().requestAes(querySignReqBody, s);
                if (responseString == null || (responseString != null && responseString.length() == 0)) {
                    return null;
                } else {
                    QuerySignResp querySignResp = new GsonBuilder().create().fromJson(responseString, QuerySignResp.class);
                    if (querySignResp == null) {
                        return null;
                    } else if (querySignResp.getResponse_code().equals("0000")) {
                        String key = AESUtil.getAesKey(appContext, LoginUtil.getUserName(appContext));
                        responseString = AESUtil.decode(key, querySignResp.getResponse_body());
                    }
                }
                return responseString;
            }

            @Override
            public ContactData queryMemberInfo(String memberId) {
                ContactData contactData = new ContactData();
                contactData.setMemberId(memberId);
                HeadNameInfo headNameInfo = weixinService.getHeadNameInfo(memberId);
                if (headNameInfo != null) {
                    contactData.setMemberName(headNameInfo.getName());
                    contactData.setPhone(headNameInfo.getPhoneNum());
                }
                return contactData;
            }

            @Override
            public MemInfo queryMemInfo(String memberId) {
                MemInfo memInfo;
                WeixinInfo weixinInfo = weixinService.getMemberById(memberId, HomeTabHostAcitivity.this.appContext);
                if (weixinInfo == null) {
                    memInfo = null;
                } else {
                    String deptFullName = weixinInfo.getPartFullName();
                    long sort = weixinInfo.getSort();
                    String deptName = weixinInfo.getPartName();
                    String posi = weixinInfo.getDuty();
                    String orgNum = weixinInfo.getOrgNum();

                    memInfo = new MemInfo();
                    memInfo.setDeptFullName(deptFullName);
                    memInfo.setDeptName(deptName);
                    memInfo.setSort(sort);
                    memInfo.setPosi(posi);
                    memInfo.setOrgNum(orgNum);
                }
                return memInfo;
            }

            @Override
            public ArrayList<DeptInfo> querySortOrgNums(ArrayList<String> orgNums) {
                return weixinService.getDeptInfos(orgNums);
            }

            @Override
            public String queryTopPartId() {
                return weixinService.getRootEnterpriseId();
            }

            @Override
            public ArrayList<String> querySortOrgIds(String orgId) {
                return weixinService.getDescendantIds(orgId);
            }

            @Override
            public boolean saveMsgList(int systemHandleType, String msg, String messageID) {
                SimpleSaveMsgUtil.getInstance().saveSmsMessage(systemHandleType, msg, messageID);
                return false;
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 996:// 启动页返回
                showContactUpdateDialog();
                if (!isFirstLaunch() && isFirstTotalRecorded()) {
                    SilentUpdateUtil.getInstance().startUpdate();
                }
                new VersionCheck(this).startCheckVersion(false);
                break;
            default:
                break;
        }
    }

    private boolean isFirstTotalRecorded() {
        boolean recorded = false;
        try {
            int versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            recorded = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("FirstTotal" + versionCode, false);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return recorded;
    }
}
