/*
 * Runs the workbench tab: a looping banner carousel, a pull-to-refresh list of app entries grouped
 * under label headers, and receivers for badges, warnings, push and VoIP events. onCreate builds
 * the views, then queues GetSquareInfoListTask and GetSquareInfoListByRefresh on a one-thread
 * executor, so they run in that order. Each refresh fetches and decrypts the app list, stores it
 * in SNManage and, on the UI thread, rebuilds appList through reloadAppList and reloads banners.
 * Taps go through the DragAdapterUn callback, which opens a screen by item name, type or workType,
 * or runs the item's listener. getParent() is cast to HomeTabHostAcitivity, so the activity must
 * run embedded in that host.
 */
package com.calnolor.jttxl.ui.im.workplatform;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Get139Info;
import com.alibaba.fastjson.JSON;
import com.zentezo.yellowpage.config.StytleConfig;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.facebook.react.bridge.WritableNativeMap;
import com.google.gson.GsonBuilder;
import com.rennodor.anhui.huiyilibrary.model.HttpRequestService;
import com.rennodor.anhui.huiyilibrary.model.to.response.EntResQueryResp;
import com.rennodor.anhui.huiyilibrary.model.tool.BusinessHttp;
import com.rennodor.anhui.huiyilibrary.view.activity.PhoneMeetingActivity;
import com.rennodor.anhui.huiyilibrary.voicenotice.view.impl.VoiceNoticeActivity;
import com.rennodor.officesms.model.bean.to.resp.QuerySignResult;
import com.rennodor.officesms.model.tool.SignPermissionCheckTool;
import com.rennodor.officesms.ui.activity.OfficeSmsMainActivity;
import com.rennodor.officesms.ui.view.Toaster;
import com.rennodor.utils.ImageUtils;
import com.rennodor.utils.StringUtils;
import com.rennodor.votelibrary.activities.VoteMainActivity;
import com.jalvilio.MainActivity;
import com.jalvilio.sys.util.Globals;
import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.NotProguard;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.VWeChatApplication;
import com.calnolor.jttxl.addressbook.InfoCheckUtil;
import com.calnolor.jttxl.androidrn.RNCommonModel;
import com.calnolor.jttxl.androidrn.RNReceiveActivity;
import com.calnolor.jttxl.androidrn.util.GoReactNative;
import com.calnolor.jttxl.mail.MailBoundActivity;
import com.calnolor.jttxl.mail.utils.CommonUtils;
import com.calnolor.jttxl.managecompany.utils.HelpHandler;
import com.calnolor.jttxl.netty.connection.OtherBushConnection4pushapp;
import com.calnolor.jttxl.netty.service.Utils;
import com.calnolor.jttxl.netty.util.ACache;
import com.calnolor.jttxl.ui.address.selector.AddressMainSelectorActivity;
import com.calnolor.jttxl.ui.address.weixin.PersonSelectorAloneActivity;
import com.calnolor.jttxl.ui.address.weixin.model.WeixinInfo;
import com.calnolor.jttxl.ui.address.weixin.service.WeixinService;
import com.calnolor.jttxl.ui.common.CommonReq;
import com.calnolor.jttxl.ui.dialog.MyAlertDialog;
import com.calnolor.jttxl.ui.im.announcement.AnnouncementListActivity;
import com.calnolor.jttxl.ui.im.announcement.util.AESUtil;
import com.calnolor.jttxl.ui.im.serverno.ServiceNoIMActivity;
import com.calnolor.jttxl.ui.im.serverno.util.ServiceNoUtil;
import com.calnolor.jttxl.ui.im.util.MyListView;
import com.calnolor.jttxl.ui.im.work.LoadingDialog;
import com.calnolor.jttxl.ui.im.workCircle.WorkCircleActivity;
import com.calnolor.jttxl.ui.im.workCircle.util.WorkSharedPreferences;
import com.calnolor.jttxl.ui.im.workCircle.util.WorkUtil;
import com.calnolor.jttxl.ui.im.workplatform.adapter.BannerLoopPlayAdapter;
import com.calnolor.jttxl.ui.im.workplatform.adapter.DragAdapterUn;
import com.calnolor.jttxl.ui.im.workplatform.dao.BannerBean;
import com.calnolor.jttxl.ui.im.workplatform.db.SNManage;
import com.calnolor.jttxl.ui.im.workplatform.model.AppPushData;
import com.calnolor.jttxl.ui.im.workplatform.model.BannerModel;
import com.calnolor.jttxl.ui.im.workplatform.model.CollectionAppDTO;
import com.calnolor.jttxl.ui.im.workplatform.model.WorksEventBus;
import com.calnolor.jttxl.ui.im.workplatform.util.ApkUtil;
import com.calnolor.jttxl.ui.im.workplatform.util.AppSharedPre;
import com.calnolor.jttxl.ui.im.workplatform.util.SortSharedPre;
import com.calnolor.jttxl.ui.main.HomeTabHostAcitivity;
import com.calnolor.jttxl.ui.setting.subscribe.util.PinYinUtils;
import com.calnolor.jttxl.util.HttpUtil;
import com.calnolor.jttxl.util.ListViewUtil;
import com.calnolor.jttxl.util.SPUtils;
import com.calnolor.jttxl.util.URLConnect;
import com.calnolor.jttxl.util.common.OnOffViewPager;
import com.calnolor.jttxl.view.CallMeetingUtil;
import com.calnolor.jttxl.view.CirclePageIndicator;
import com.calnolor.jttxl.view.VpSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

@NotProguard
public class WorkGridActivity extends Activity implements View.OnClickListener {


    /**
     * Delay in milliseconds between automatic banner page turns, set by updateBannerInterval; a
     * stored 0 becomes 4000.
     */
    private int bannerInterval;
    private MyListView dragListView;
    private DragAdapterUn dragAdapter;
    private String[] tabTitles;
    private int[] iconResIds;
    private OnOffViewPager bannerViewPager;
    private BannerLoopPlayAdapter bannerAdapter;
    private CirclePageIndicator bannerIndicator;
    private VpSwipeRefreshLayout swipeRefreshLayout;
    /**
     * Static, so it is reachable from other code and outlives this instance;
     * GetSquareInfoListByRefresh sets it to a wrapper returning the entry matched by the first
     * name check in its loop, the one it then removes from the list, and nothing in this activity
     * clears it.
     */
    public static Get139Info info139;
    private LinearLayout workAddLayout;
    RelativeLayout topBarHeadLayout;
    private ImageView topBarHeadIv;
    private TextView unreadTv;
    RelativeLayout workGridGroupLayout;
    TextView workGridTv;
    Button workGridButton;
    ImageView workGridIv;
    /**
     * Assigned in onCreate before initReceiversAndViews, which reads the cached workbench and
     * moments names from it; also holds per-member flags, enterprise codes and service menus keyed
     * by app id.
     */
    protected ACache cache;
    public SortSharedPre sortPrefs;
    LoadingDialog loadingDialog;
    /**
     * One worker thread, so every task started with executeOnExecutor(executor, ...) runs strictly
     * after those queued before it; onCreate relies on this to run GetSquareInfoListTask before
     * GetSquareInfoListByRefresh, and SaveDBTask and pull-to-refresh loads queue here as well.
     */
    public ExecutorService executor = Executors.newFixedThreadPool(1);
    /**
     * Read once in onCreate from the isOnEventCloud preference.
     */
    boolean isCloudOn = false;
    private HashMap<String, Boolean> flagMap = new HashMap<>();
    Context context = this;
    /**
     * Head of the three-step help chain built in onCreate; onResume calls handle() on it at most
     * once per instance.
     */
    private com.calnolor.jttxl.managecompany.utils.Handler helpHandler;
    private boolean hasShownHelp;
    /**
     * Static, so shared by every instance in the process: onPause clears it and refreshHomeTab
     * sets it again.
     */
    private static boolean isInForeground = true;
    private HashSet<AppPushData> pushDataSet = new HashSet<>();
    /**
     * Backing list of dragAdapter. Order is three built-in entries, then the pinned app, then the
     * sorted stored, header and injected entries; reloadAppList clears and rebuilds it on the UI
     * thread and then calls notifyDataSetChanged.
     */
    private ArrayList<CollectionAppDTO> appList = new ArrayList<CollectionAppDTO>();

    int pageIndex = 1;

    /**
     * Drives banner autoplay: each message 111 advances the pager by one page and re-posts itself
     * through scheduleBannerScroll, so scrolling continues until stopBannerScroll removes the
     * pending message.
     */
    Handler bannerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 111) {
                bannerViewPager.setCurrentItem(bannerViewPager.getCurrentItem() + 1);
                scheduleBannerScroll(bannerInterval);
            }
        }
    };
    /**
     * Field initialised on the UI thread, so this handler runs there; background code sends it
     * codes to show toasts or open screens. Codes 3, 4, 5 and 10 only toast; 11 opens the person
     * selector; 12 to 17 open CommitRegActivity, even codes tagged for meetings and odd ones for
     * calls. Any code not listed does nothing.
     */
    private Handler toastHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 3:
                    Toast.makeText(context, "参会人数不能超过8人！", Toast.LENGTH_SHORT).show();
                    break;
                case 4:
                    Toast.makeText(context, "电话会议登陆失败", Toast.LENGTH_SHORT).show();
                    break;
                case 5:
                    Toast.makeText(context, "尚未选择参会人员", Toast.LENGTH_SHORT).show();
                    break;
                case 10:
                    Toast.makeText(context, "IP商务电话登陆失败", Toast.LENGTH_SHORT).show();
                    break;
                case 11:
                    // Request code 123 is handled in onActivityResult, which reads the chosen
                    // contact string back from the sendNames extra.
                    Intent inttel = new Intent(WorkGridActivity.this, PersonSelectorAloneActivity.class);
                    inttel.putExtra("isFromVoip", true);
                    startActivityForResult(inttel, 123);
                    break;

                case 12://qiyehao错误
                    Intent intent = new Intent(WorkGridActivity.this,
                            CommitRegActivity.class);
                    intent.putExtra("msgerror", "notqiye");

                    // The voipfuns extra tells CommitRegActivity which feature triggered it;
                    // checkVoipPermission sends 12 on response code -1017 for a meeting and 13 for
                    // a call.
                    intent.putExtra("voipfuns", "vwtIpMeeting");
                    startActivity(intent);
                    break;
                case 13://qiyehao错误
                    Intent intent1 = new Intent(WorkGridActivity.this,
                            CommitRegActivity.class);
                    intent1.putExtra("msgerror", "notqiye");

                    intent1.putExtra("voipfuns", "vwtIpCall");
                    startActivity(intent1);
                    break;
                case 14:
                    Intent intent2 = new Intent(WorkGridActivity.this,
                            CommitRegActivity.class);
                    intent2.putExtra("voipfuns", "vwtIpMeeting");
                    // Opened for a result so that onActivityResult can continue with
                    // openMemberSelector when request 130 returns RESULT_OK; case 15 does the same
                    // for startVoipCall through request 131.
                    startActivityForResult(intent2, 130);
                    break;
                case 15:
                    Intent intent3 = new Intent(WorkGridActivity.this,
                            CommitRegActivity.class);
                    intent3.putExtra("voipfuns", "vwtIpCall");
                    startActivityForResult(intent3, 131);
                    break;
                case 16://回填手机号错误
                    Intent intent4 = new Intent(WorkGridActivity.this,
                            CommitRegActivity.class);
                    intent4.putExtra("msgerror", "wrongnum");
                    intent4.putExtra("voipfuns", "vwtIpMeeting");
                    startActivity(intent4);
                    break;
                case 17://回填手机号错误
                    Intent intent5 = new Intent(WorkGridActivity.this,
                            CommitRegActivity.class);
                    intent5.putExtra("msgerror", "wrongnum");
                    intent5.putExtra("voipfuns", "vwtIpCall");
                    startActivity(intent5);
                    break;
            }
        }
    };


    public void prepareVoipCall() {

    }

    public void startMeeting() {

    }

    public void startVoipCall() {

    }


    /**
     * Removing pending 111 messages first keeps at most one autoplay tick queued, so calling this
     * on every tick and on every onResume never stacks ticks and speeds the carousel up.
     */
    private void scheduleBannerScroll(int milliseconds) {
        bannerHandler.removeMessages(111);
        bannerHandler.sendEmptyMessageDelayed(111, milliseconds);
    }

    /**
     * Asks BannerModel for workbench banners with the argument "1"; only onLoadSuccessWork acts.
     * The carousel is shown when the first banner's position field equals 1, otherwise it is
     * hidden and the default picture shown. View changes are wrapped in runOnUiThread so they
     * happen on the main thread whichever thread delivers the callback.
     */
    private void loadBanners() {
        BannerModel.getInstance().initWorkBeeners(new BannerModel.IOnLoadSuccess() {
            @Override
            public void onLoadSuccessIM(List<BannerBean> models) {


            }

            @Override
            public void onLoadSuccessWork(final List<BannerBean> models) {
                // A null or empty list, or a first banner with any other position value, falls
                // through to the default-picture branch.
                if (models != null && models.size() > 0 && models.get(0).getBannerPostion() == 1) {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            findViewById(R.id.default_pic).setVisibility(View.GONE);
                            findViewById(R.id.home_top_arousel_area).setVisibility(View.VISIBLE);
                            // Banners are set before the indicator is refreshed so
                            // notifyDataSetChanged reads the new count; the indicator's own pager
                            // reports getBannerCount, as set up in initBanner.
                            bannerAdapter.setBanners(models);
                            if (bannerAdapter.getCount() >= 1) {

                                findViewById(R.id.home_top_arousel_area).setVisibility(View.VISIBLE);

                                bannerIndicator.setVisibility(View.VISIBLE);
                                bannerIndicator.notifyDataSetChanged();
                                bannerIndicator.setCurrentItem(0);
                                bannerViewPager.setCurrentItem(0);
                            } else {
                                bannerHandler.removeMessages(0);
                                bannerIndicator.setVisibility(View.GONE);

                                if (bannerAdapter.getCount() == 0) {
                                    findViewById(R.id.home_top_arousel_area).setVisibility(View.GONE);
                                }
                            }
                        }
                    });

                } else {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            findViewById(R.id.home_top_arousel_area).setVisibility(View.GONE);
                            findViewById(R.id.default_pic).setVisibility(View.VISIBLE);
                        }
                    });
                }
            }
        }, "1");
    }

    /**
     * True until the first GetSquareInfoListTask finishes, since its finally clears it; while
     * true, workReceiver ignores getCorpAppList broadcasts, so no extra refresh is queued during
     * the initial load.
     */
    boolean isInitialized = true;
    /**
     * Registered in initReceiversAndViews for three actions. V2 updates the top-bar avatar and
     * unread badge through the parent tab host: type 17 both, 18 the badge, 19 the avatar.
     * workCircleWarn updates a per-member tag, and getCorpAppList queues a full list refresh on
     * the shared executor.
     */
    BroadcastReceiver workReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context receiverContext, Intent intent) {
            // type stays 0 if reading the extra throws, and 0 matches none of the V2 branches, so
            // such an intent is ignored.
            int type = 0;
            try {
                type = intent.getIntExtra("type", 0);
            } catch (Exception e) {

            }
            //更新未读条数
            if ("com.calnolor.jttxl.V2".equals(intent.getAction())) {
                // otherCount falls back to -1 when the sender leaves it out; the value is passed
                // to the host unchanged.
                if (type == 17) {
                    ((HomeTabHostAcitivity) getParent()).loadUserHead(LoginUtil.getCurrentMemberId(), topBarHeadIv);
                    ((HomeTabHostAcitivity) getParent()).updateBadgeAsync(unreadTv, intent.getIntExtra("otherCount", -1));
                } else if (type == 18) {
                    ((HomeTabHostAcitivity) getParent()).updateBadgeAsync(unreadTv, intent.getIntExtra("otherCount", -1));
                } else if (type == 19) {
                    ((HomeTabHostAcitivity) getParent()).loadUserHead(LoginUtil.getCurrentMemberId(), topBarHeadIv);
                }

            } else {
                try {
                    if (intent == null) {
                        return;
                    }
                    if ("com.calnolor.jttxl.workCircleWarn".equals(intent.getAction())) {
                        // Guards against a warning arriving before initReceiversAndViews has found
                        // the list view; such a warning is dropped.
                        if (dragListView != null) {
                            handleWorkCircleWarn(intent);
                        }

                        return;
                    }

                    if (intent != null && "com.calnolor.jttxl.getCorpAppList".equals(intent.getAction())) {
                        if (isInitialized) {
                            return;
                        }
                        // Queued on executor, so it starts only after any list task already
                        // waiting there; new Void[0] fills the raw AsyncTask varargs.
                        new GetSquareInfoListByRefresh().executeOnExecutor(executor, new Void[0]);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    };

    int imsDuration = 6000;

    /**
     * Set-up order matters: workPrefs and cache are assigned before initReceiversAndViews, which
     * reads the cached title and names, views exist before initBanner, and EventBus registration
     * precedes the two queued list loads. Each pull on the swipe layout queues one
     * GetSquareInfoListByRefresh, whose onPostExecute stops the spinner.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work_grid);
        isCloudOn = SPUtils.getBoolean2(context, "isOnEventCloud");

        WorkUtil.refreshWarnTags();
        workPrefs = new WorkSharedPreferences(WorkGridActivity.this);
        SNManage.enabled = true;
        cache = ACache.get(this);
        swipeRefreshLayout = (VpSwipeRefreshLayout) findViewById(R.id.swipeRefresh);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.status_bar));
        // Puts the spinner's end position 24 dp below the top, converted to pixels for the current
        // density, e.g. 72 px at density 3.
        swipeRefreshLayout.setProgressViewOffset(false, 0, (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics()));
        initReceiversAndViews();
        initBanner();
        EventBus.getDefault().register(this);
        String duration = cache.getAsString("IMS_DURATION");
        // IMS_DURATION from the cache: missing or empty gives 6000, a non-numeric string also ends
        // at 6000 through the catch, and "8000" yields 8000.
        try {
            imsDuration = new Integer(StringUtils.isEmpty(duration) ? "6000" : duration);
        } catch (NumberFormatException e) {
            imsDuration = 6000;
        }
        setCallDuration(imsDuration);

        // Queued first: with an empty SNManage store it fetches the list, otherwise it reuses the
        // stored apps; in both cases its finally clears isInitialized.
        new GetSquareInfoListTask(false).executeOnExecutor(executor, new Void[0]);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeRefreshLayout.setRefreshing(true);
                new GetSquareInfoListByRefresh().executeOnExecutor(executor, new Void[0]);
            }
        });

        // Three help layouts linked through setParent, starting from helpHandler, then
        // helpHandler3 and helpHandler4; only the head is kept in a field, and onResume triggers
        // it.
        helpHandler = new HelpHandler(
                "TYPE_VOIPCALL_NEW_STEP_1",
                R.layout.operating_platform_help1, this);
        HelpHandler helpHandler3 = new HelpHandler(
                "TYPE_VOIPCALL_NEW_STEP_2",
                R.layout.operating_platform_help2, this);
        helpHandler.setParent(helpHandler3);
        HelpHandler helpHandler4 = new HelpHandler(
                "TYPE_VOIPCALL_NEW_STEP_3",
                R.layout.operating_platform_help3, this);
        helpHandler3.setParent(helpHandler4);
        // Queued behind GetSquareInfoListTask on the one-thread executor, so it starts once the
        // first load has finished; it refetches unconditionally and then rebuilds the list and
        // banners on the UI thread.
        new GetSquareInfoListByRefresh().executeOnExecutor(executor, new Void[0]);

    }

    /**
     * Binds the carousel to a new BannerLoopPlayAdapter and wires its touch and page listeners.
     * Called from onCreate and again from refreshHomeTab, which therefore replaces the adapter, so
     * banners must be loaded after it runs.
     */
    private void initBanner() {
        bannerViewPager = (OnOffViewPager) findViewById(R.id.home_arousel_viewflow1);
        Point point = new Point();
        View rl = findViewById(R.id.home_top_arousel_area);
        getWindowManager().getDefaultDisplay().getSize(point);
        ViewGroup.LayoutParams layoutParams = rl.getLayoutParams();
        // Carousel height is a quarter of the screen width, e.g. 1080 px wide gives 270 px,
        // keeping a 4:1 shape on any device.
        layoutParams.height = point.x / 4;
        rl.setLayoutParams(layoutParams);

        bannerAdapter = new BannerLoopPlayAdapter(this);
        bannerViewPager.setAdapter(bannerAdapter);
        bannerIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
        // The indicator is bound to a separate ViewPager that is never added to the layout and
        // whose adapter reports getBannerCount, so it draws one dot per real banner rather than
        // one per page of the looping carousel.
        ViewPager viewPage = new ViewPager(this);
        PagerAdapter pagerAdapter = new PagerAdapter() {
            @Override
            public boolean isViewFromObject(View view, Object object) {
                return false;
            }

            @Override
            public int getCount() {
                return bannerAdapter.getBannerCount();
            }
        };
        viewPage.setAdapter(pagerAdapter);
        bannerIndicator.setViewPager(viewPage);
        bannerViewPager.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                bannerViewPager.getParent().getParent().getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
        // Disables pull-to-refresh while a finger is down or moving on the carousel, so a
        // horizontal swipe is not taken as a refresh gesture; UP and CANCEL turn it back on.
        // Returning false lets the pager still handle the touch.
        bannerViewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                        swipeRefreshLayout.setEnabled(false);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        swipeRefreshLayout.setEnabled(true);

                        break;
                }
                return false;

            }
        });
        // 轮转区域滚动侦听事件
        bannerViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Asks the ancestor three levels up not to intercept touches while the pager
                // scrolls; this depends on that exact nesting depth in the layout.
                bannerViewPager.getParent().getParent().getParent().requestDisallowInterceptTouchEvent(true);
            }

            @Override
            public void onPageSelected(int position) {
                // Loop handling, only with more than one page: landing on page 0 jumps to
                // bannerCount * 3 and landing on the last page jumps to bannerCount - 1, so an
                // edge is never reached. Other pages map to a dot by modulo, e.g. 4 banners at
                // position 9 select dot 1.
                if (bannerAdapter.getCount() > 1) {
                    if (position == 0) {
                        bannerViewPager.setCurrentItem(bannerAdapter.getBannerCount() * 3);
                    } else if (position == bannerAdapter.getCount() - 1) {
                        bannerViewPager.setCurrentItem(bannerAdapter.getBannerCount() - 1);
                    } else {
                        bannerIndicator.setCurrentItem(position % bannerAdapter.getBannerCount());
                    }

                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                switch (state) {
                    case ViewPager.SCROLL_STATE_IDLE:
                        break;
                    case ViewPager.SCROLL_STATE_DRAGGING:
                        break;
                }
            }
        });
    }

    /**
     * Refreshes warning tags and restarts autoplay on every resume. resumeCount is static and
     * starts at 0, so the first resume only raises it to 1 and the help chain runs on the second
     * resume, e.g. after returning from another screen; hasShownHelp limits it to once per
     * instance, and the alternate package signature skips it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        WorkUtil.refreshWarnTags();

        updateBannerInterval();
        if (resumeCount == 1 && !hasShownHelp) {
            hasShownHelp = true;
            if (!VWeChatApplication.getInstance().isPackageSignAlt(context)) {
                helpHandler.handle();
            }
        }
        resumeCount++;
    }

    /**
     * Reads the interval from the AdapterCount preference; a stored 0 becomes 4000 ms and any
     * other value is used unchanged. Autoplay is scheduled only when the adapter has more than one
     * page.
     */
    private void updateBannerInterval() {
        bannerInterval = SPUtils.getInt2(this, "AdapterCount");
        Log.e("countRun", "" + bannerInterval);
        if (bannerInterval == 0) {
            bannerInterval = 4000;
        } else {
            bannerInterval = bannerInterval * 1;
        }
        if (bannerAdapter.getCount() > 1) {
            scheduleBannerScroll(bannerInterval);
        }
    }

    /**
     * Called from onPause so the carousel stops turning while the activity is not visible;
     * onResume schedules it again.
     */
    private void stopBannerScroll() {
        bannerHandler.removeMessages(111);
    }


    /**
     * Re-creates the carousel adapter, unlocks the host's drawer and marks the activity as in the
     * foreground; GetSquareInfoListByRefresh calls it before reloadAppList and loadBanners.
     */
    private void refreshHomeTab() {
        initBanner();

        ((HomeTabHostAcitivity) getParent()).setDrawerLocked(false);
        try {
            isInForeground = true;
        } catch (Exception e) {

        }
    }

    /**
     * Static, so the count is shared by every instance in the process and nothing here resets it.
     */
    public static int resumeCount = 0;

    /**
     * Broadcasts action V1 with type 21 and isHasNew set to whether workPrefs records any unread
     * item for the logged-in member.
     */
    private void sendHasNewBroadcast() {
        Intent intent = new Intent("com.calnolor.jttxl.V1");
        intent.putExtra("type", 21);
        if (workPrefs.hasUnread(LoginUtil.getMemberId(context))) {  // 查看是否有新消息
            intent.putExtra("isHasNew", true);
        } else {
            intent.putExtra("isHasNew", false);
        }
        sendBroadcast(intent);
    }

    /**
     * Maps a work type to a V2 broadcast type: 1002 gives 10, 1003 gives 11, 1004 gives 12. Any
     * other value, such as 1001, sends nothing.
     */
    void sendTypeBroadcast(int type) {
        Intent voipIntent = new Intent("com.calnolor.jttxl.V2");
        if (type == 1002) {
            voipIntent.putExtra("type", 10);
            sendBroadcast(voipIntent);
        } else if (type == 1003) {
            voipIntent.putExtra("type", 11);
            sendBroadcast(voipIntent);
        } else if (type == 1004) {
            voipIntent.putExtra("type", 12);
            sendBroadcast(voipIntent);
        }
    }

    /**
     * Stores the show or hide tag for the given WORK_TYPE, default 0, and the logged-in member.
     * Showing only redraws the list; hiding also forwards the type through sendTypeBroadcast. Both
     * paths then re-announce the overall unread state.
     */
    void handleWorkCircleWarn(Intent payload) {
        int workType = payload.getIntExtra("WORK_TYPE", 0);
        boolean isShow = payload.getBooleanExtra("IS_SHOW", false);
        if (isShow) {

            workPrefs.setShowTag(LoginUtil.getMemberId(context), true, workType);
            dragAdapter.notifyDataSetChanged();
        } else {
            workPrefs.setShowTag(LoginUtil.getMemberId(context), false, workType);
            sendTypeBroadcast(workType);
        }
        sendHasNewBroadcast();
    }

    /**
     * Registers the three receivers that onDestroy unregisters, then builds the title bar, the app
     * list and the top bar. Order matters: initDefaultApps fills appList before the adapter is
     * created over it, and the height fix runs after setAdapter because it measures the adapter's
     * rows.
     */
    private void initReceiversAndViews() {
        IntentFilter suCount = new IntentFilter("com.calnolor.jttxl.workCircleWarn");
        suCount.addAction("com.calnolor.jttxl.getCorpAppList");
        suCount.addAction("com.calnolor.jttxl.V2");

        registerReceiver(workReceiver, suCount);
        IntentFilter voipFun = new IntentFilter("com.calnolor.jttxl.voipFuns");
        registerReceiver(voipReceiver, voipFun);
        IntentFilter appIntent = new IntentFilter("workbench_app_push");
        registerReceiver(appPushReceiver, appIntent);

        titleRightLayout = (LinearLayout) findViewById(R.id.ll_titlebar_ricon);
        titleRightLayout.setOnClickListener(this);
        titleTv = (TextView) findViewById(R.id.title);
        String title = cache.getAsString("workbenchName");
        // A cached non-empty workbench name replaces the layout title, and in that case the
        // alternate package signature shows 工作台 instead; with nothing cached the layout's own
        // title stays.
        if (title != null && title.length() > 0) {
            titleTv.setText(title);
            if (VWeChatApplication.getInstance().isPackageSignAlt(this)) {
                titleTv.setText("工作台");
            }
        }
        workAddLayout = (LinearLayout) findViewById(R.id.work_add);
        workAddLayout.setOnClickListener(this);
        dragListView = (MyListView) findViewById(
                R.id.dragGridTop);


        initDefaultApps();
        initDragAdapter();
        dragListView.setAdapter(dragAdapter);


        ListViewUtil.setListViewHeightBasedOnChildren(dragListView);
        dragListView.setDividerHeight(3);
        workGridGroupLayout = (RelativeLayout) findViewById(R.id.workgrid_group);
        workGridTv = (TextView) findViewById(R.id.workgrid_tv);
        workGridButton = (Button) this.findViewById(R.id.workgrid_bt);
        workGridButton.setOnClickListener(this);
        workGridIv = (ImageView) findViewById(R.id.workgrid_iv);
        workGridGroupLayout.setOnClickListener(this);
        workGridGroupLayout.setVisibility(View.GONE);
        topBarHeadLayout = (RelativeLayout) findViewById(R.id.top_bar_head_rl);
        topBarHeadLayout.setVisibility(View.VISIBLE);
        topBarHeadIv = (ImageView) findViewById(R.id.top_bar_head_iv);
        unreadTv = (TextView) findViewById(R.id.unread_tv);
        // The avatar opens the host's drawer; the host then loads the avatar image and the unread
        // badge into these views.
        topBarHeadIv.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                ((HomeTabHostAcitivity) getParent()).openDrawer();
            }
        });
        ((HomeTabHostAcitivity) getParent()).loadUserHead(LoginUtil.getCurrentMemberId(), topBarHeadIv);
        ((HomeTabHostAcitivity) getParent()).refreshMessageBadge(unreadTv);
    }


    /**
     * Creates the adapter over appList with a callback that, given a row position, opens what that
     * row stands for. Matching order: two fixed names first, then built-in entries (showType 1,
     * type 0) by workType, then types 1 installed apps, 2 collection apps, 3 service numbers, 5
     * phone meetings and 6 office SMS. Every entry not caught by the two name checks and not
     * returning early then runs its own listener.
     */
    private void initDragAdapter() {
        dragAdapter = new DragAdapterUn(this, dragListView, appList, new DragAdapterUn.OnItemListener() {

            @Override
            public void onItemRemove(int position) {
                CollectionAppDTO clickItem = appList.get(position);
                int clickType = clickItem.getType();
                // getName() must not be null here, since equals is called on it directly.
                if (clickItem.getName().equals("外勤通")) {
                    CommonReq.getInstance(WorkGridActivity.this).sendModuleLog("25");
                    Globals.setServerIp(URLConnect.getSysHost(WorkGridActivity.this));
                    Intent appintent = new Intent(WorkGridActivity.this, MainActivity.class);

                    Bundle bundle = new Bundle();
                    // The launched screen receives the sign token, the enterprise code cached
                    // under corpId + "bossCorpNum" + memberId, and the current user name.
                    bundle.putString("token", LoginUtil.fetchSignToken());

                    String corpid = LoginUtil.getCorpIdFromCache(ACache.get());
                    String memberid = LoginUtil.getCurrentMemberId();
                    String eccode = cache.getAsString(corpid + "bossCorpNum" + memberid);
                    bundle.putString("eccode", eccode);
                    bundle.putString("memberMobile", LoginUtil.getCurrentUserName());
                    appintent.putExtras(bundle);
                    startActivity(appintent);
                } else if (clickItem.getName().equals("投票")) {
                    Intent intent = new Intent(WorkGridActivity.this,
                            VoteMainActivity.class);
                    startActivity(intent);
                } else {
                    if (clickItem.getShowType() == 1
                            && clickType == 0) {
                        // 1003 runs the permission check for a meeting (argument 1) and 1006 for a
                        // call (argument 2); checkVoipPermission continues on success or routes
                        // each error code through toastHandler.
                        if (clickItem.getWorkType() == 1003) {
                            prepareVoipCall();
                            checkVoipPermission(1);
                        } else if (clickItem.getWorkType() == 1006) {
                            clickItem.setImgUrlLocal(R.drawable.icon_ip);
                            // Records that the call entry was used under
                            // TYPE_VOIPCALL_NEW_STEP_BUTTON plus the user name, the same key
                            // initDefaultApps reads; commit writes synchronously on the UI thread.
                            SharedPreferences prefs = getSharedPreferences(
                                    HelpHandler.class.getName(),
                                    MODE_PRIVATE);
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putBoolean(
                                    "TYPE_VOIPCALL_NEW_STEP_BUTTON"
                                            + LoginUtil.getCurrentUserName(), true);
                            editor.commit();
                            prepareVoipCall();
                            checkVoipPermission(2);
                        } else if (clickItem.getWorkType() == 1007) {
                            Intent intent = new Intent(WorkGridActivity.this, RNReceiveActivity.class);
                            startActivity(intent);
                            RNCommonModel.sendMsgToRN("marketing/mindCardMain", new WritableNativeMap());
                            CommonReq.getInstance(WorkGridActivity.this).sendModuleLog("20");
                        } else {
                            Intent intent = new Intent();
                            intent.putExtra("position", 0);
                            String clzName = "";
                            int clickWorkType = clickItem.getWorkType();
                            // Only 1001, 1004 and 1005 choose a screen here; 1002 opens a React
                            // Native route and returns, which also skips the listener call at the
                            // end of the callback.
                            if (clickWorkType == 1001) {
                                clzName = WorkCircleActivity.class.getName();
                            } else if (clickWorkType == 1004) {
                                clzName = AnnouncementListActivity.class.getName();
                            } else if (clickWorkType == 1002) {
                                GoReactNative.goReactNative(WorkGridActivity.this, "task/taskMain", new WritableNativeMap());
                                return;
                            } else if (clickWorkType == 1005) {
                                clzName = MailBoundActivity.class.getName();
                                CommonReq.getInstance(WorkGridActivity.this).sendModuleLog("16");
                            }
                            intent.setClassName(WorkGridActivity.this, clzName);
                            startActivity(intent);
                        }

                    } else if (clickType == 1) {
                        // Type 1: an installed package opens through SNManage; if it is not
                        // installed, only entries with preset 1 lead to the detail page and the
                        // rest do nothing.
                        if (ApkUtil.isAppInstalled(WorkGridActivity.this,
                                clickItem.getPackageName())) {
                            SNManage.getInstance().openApp(context, clickItem);

                        } else if (clickItem.getPreset() == 1) {      // 说明跳转
                            startActivity(new Intent(WorkGridActivity.this,
                                    AppDetailActivity.class).putExtra("appId",
                                    clickItem.getId()));
                        }

                    } else if (clickType == 2) {
                        SNManage.getInstance().openCollectionApp(context, clickItem);
                    } else if (clickType == 3) {
                        if (clickItem.getName() != null && clickItem.getName().equals("小助理")) {
                            CommonReq.getInstance(WorkGridActivity.this).sendModuleLog("15");
                        }

                        Intent intent = new Intent();
                        intent.setClass(WorkGridActivity.this,
                                ServiceNoIMActivity.class);
                        intent.putExtra("app_id", clickItem.getId());

                        intent.putExtra("app_name", clickItem.getName());
                        intent.putExtra("app_url", clickItem.getLogo());// logo就是头像

                        // getIsSystemApp is compared as text, so a value of 1, number or string,
                        // gives system and anything else, null included, gives corp.
                        intent.putExtra("req_type", "1".equals(String.valueOf(clickItem.getIsSystemApp())) ? "system"
                                : "corp");
                        intent.putExtra("SN_TYPE", clickItem.getType());
                        intent.putExtra("SN_MENU", clickItem.getSquareMenuVos());
                        String paramFlag = clickItem.getParamFlag();
                        // paramFlag must not be null here because equals is called on it; any
                        // value other than "0" attaches paramList as paramStr.
                        if (!paramFlag.equals("0")) {
                            String paramList = clickItem.getParamList();
                            intent.putExtra("paramStr", paramList);
                        }
                        startActivity(intent);
                    } else if (clickType == 5) {
                        CommonReq.getInstance(WorkGridActivity.this).sendModuleLog("17");

                        // Checks the active network before the package query; without one a dialog
                        // with an empty button handler is shown and nothing else happens.
                        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

                        if (networkInfo != null && networkInfo.isAvailable()) {
                            BusinessHttp.getInstance().getPackageMessage(WorkGridActivity.this, new HttpRequestService.EntResQueryRespListener() {
                                @Override
                                public void onSuccess(EntResQueryResp message) {

                                    // An ent_type of 0 with no remaining length blocks entry. "0"
                                    // short-circuits before parsing; other strings are parsed, so
                                    // "00" also counts as zero, while a non-numeric length throws
                                    // NumberFormatException.
                                    if (message.getEnt_type() == 0 && ("0".equals(message.getRes_Length()) || Long.parseLong(message.getRes_Length()) == 0)) {
                                        Toast.makeText(WorkGridActivity.this, "您所在的企业体验套餐已用完", Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                    Intent intent = new Intent(WorkGridActivity.this, PhoneMeetingActivity.class);
                                    intent.putExtra("name", LoginUtil.getVwtUsername(context));
                                    intent.putExtra("telNumber", LoginUtil.getUserName(context));
                                    intent.putExtra("memberid", LoginUtil.getMemberId(context));
                                    startActivity(intent);
                                }

                                @Override
                                public void onFailure(int errorCode, String msg) {
                                    // A failure message of 没有数据 gets its own hint; every other
                                    // failure shows the network hint.
                                    if ("没有数据".equals(msg)) {
                                        Toast.makeText(WorkGridActivity.this, "请联系企业管理员", Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(WorkGridActivity.this, "数据加载失败，请检查网路！", Toast.LENGTH_SHORT).show();
                                    }

                                }
                            });
                        } else {
                            AlertDialog.Builder dialog = new MyAlertDialog.Builder(WorkGridActivity.this);
                            dialog.setMessage("当前网络不可用").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                            dialog.create().show();
                        }
                    } else if (clickType == 6) {
                        CommonReq.getInstance(WorkGridActivity.this).sendModuleLog("18");
                        new SignPermissionCheckTool().querySign(LoginUtil.getCurrentMemberId(), LoginUtil.getEnterpriseCorpId(), new SignPermissionCheckTool.ResultListener() {
                            @Override
                            public void onSuccess(long _permission, String _memberId, String _userName, String _corpId) {
                                // Copied to a final local so the Runnable can read it; permission
                                // 0 or 1 shows the same no-permission toast and any other value
                                // opens the office SMS screen with the member's ids and names.
                                // Both callbacks post to the UI thread before touching views or
                                // starting activities.
                                final long permission = _permission;
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (permission == 0) {
                                            Toaster.show(WorkGridActivity.this, "您无权限使用");
                                        } else if (permission == 1) {
                                            Toaster.show(WorkGridActivity.this, "您无权限使用");
                                        } else {
                                            Intent i = new Intent(WorkGridActivity.this, OfficeSmsMainActivity.class);
                                            i.putExtra("user_id", LoginUtil.getCurrentMemberId());
                                            i.putExtra("user_name", LoginUtil.getCurrentVwtUsername());
                                            i.putExtra("corp_id", LoginUtil.getEnterpriseCorpId());
                                            i.putExtra("user_PHONE", LoginUtil.getCurrentUserName());
                                            startActivity(i);
                                        }
                                    }
                                });

                            }

                            @Override
                            public void onFail(String msg) {
                                final String temp = msg;
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toaster.show(WorkGridActivity.this, temp);
                                    }
                                });
                            }
                        });
                    }

                    // Runs the entry's own action after the type branches; entries built by
                    // addAppItem have type 4, which no branch above matches, so this is how their
                    // taps act.
                    if (clickItem.getListener() != null) {
                        clickItem.getListener().Action();
                    }
                }
            }

        });
    }


    /**
     * Appends three built-in entries to appList, pairing tabTitles[i] with iconResIds[i], so both
     * arrays must keep the same length and order. The moments title comes from the cache, defaults
     * to 同事圈 and becomes 校园圈 under the alternate package signature. Also stores the login name in
     * the static userName.
     */
    private void initDefaultApps() {
        userName = LoginUtil.getUserName(context);
        String momentsName = cache.getAsString("momentsName");
        if (momentsName == null || momentsName.length() == 0) {
            momentsName = "同事圈";
        }

        if (VWeChatApplication.getInstance().isPackageSignAlt(this)) {
            momentsName = "校园圈";
        }
        tabTitles = new String[]{"公告", "任务", momentsName};
        if (VWeChatApplication.getInstance().isPackageSignAlt(this)) {
            tabTitles = new String[]{"校园公告", "任务", momentsName};
        }
        SharedPreferences prefs = getSharedPreferences(
                HelpHandler.class.getName(), MODE_PRIVATE);
        if (prefs.getBoolean("TYPE_VOIPCALL_NEW_STEP_BUTTON"
                + LoginUtil.getCurrentUserName(), false)) {
            iconResIds = new int[]{
                    R.drawable.body_icon_notice,
                    R.drawable.work2_taskblow_icon,
                    R.drawable.body_icon_working_1
            };
        } else {
            iconResIds = new int[]{
                    R.drawable.body_icon_notice,
                    R.drawable.work2_taskblow_icon,
                    R.drawable.body_icon_working_1
            };
        }

        // workType is chosen by title: 公告 and 校园公告 give 1004, 任务 gives 1002 and the moments title
        // 1001, e.g. the alternate signature yields 1004, 1002, 1001 in that order. The moments
        // check comes before the fixed titles, so a cached moments name equal to 任务 or 公告 takes
        // 1001.
        for (int i = 0; i < iconResIds.length; i++) {
            CollectionAppDTO dto = new CollectionAppDTO();
            dto.setName(tabTitles[i]);
            dto.setImgUrlLocal(iconResIds[i]);
            dto.setType(0);//type=0   表示系统预置的应用
            String appName = dto.getName();
            if ("电话会议".equals(appName)) {
                dto.setWorkType(1003);
            } else if (momentsName.equals(appName)) {
                dto.setWorkType(1001);
                dto.setDescription("实时查看同事状态、心情");
            } else if ("任务".equals(appName)) {
                dto.setWorkType(1002);
                dto.setDescription("快速了解任务进展、效率事半功倍");
            } else if ("公告".equals(appName)) {
                dto.setWorkType(1004);
                dto.setDescription("企业重要事项早知道");
            } else if ("校园公告".equals(appName)) {
                dto.setWorkType(1004);
                dto.setDescription("工作事项早知道");
            }
            appList.add(dto);
        }

    }

    /**
     * Undoes the registrations made at start-up: each receiver was registered once in
     * initReceiversAndViews, and unregistering one that was not registered throws
     * IllegalArgumentException. The shared push data in OtherBushConnection4pushapp is cleared
     * before the superclass teardown.
     */
    @Override
    protected void onDestroy() {
        unregisterReceiver(workReceiver);
        unregisterReceiver(voipReceiver);
        unregisterReceiver(appPushReceiver);
        EventBus.getDefault().unregister(this);
        OtherBushConnection4pushapp.instance.clearPushData();
        super.onDestroy();
    }

    /**
     * Continues flows started elsewhere: 130 and 131 come back from CommitRegActivity after
     * toastHandler cases 14 and 15, 124 from openMemberSelector and 123 from the person selector
     * opened by case 11. Result code 4 is the selectors' success code here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 130 && resultCode == RESULT_OK) {
            openMemberSelector();
        }
        if (requestCode == 131 && resultCode == RESULT_OK) {
            startVoipCall();
        }
        // data must not be null for result 4. The chosen names replace selectedNames; none sends
        // toast code 5 and more than eight sends code 3, e.g. nine names stop the meeting.
        if (requestCode == 124 && resultCode == 4) {
            selectedNames.clear();
            selectedNames.addAll(data.getStringArrayListExtra("sendNames"));
            if (0 == selectedNames.size()) {
                toastHandler.sendEmptyMessage(5);
                return;
            } else if (selectedNames.size() > 8) {
                toastHandler.sendEmptyMessage(3);
                return;
            } else {
                startMeeting();
            }
        }
        if (requestCode == 123 && resultCode == 4) {
            // sendNames is split on '#': segment 1 must be non-empty, segment 0 is the part name
            // and segment 2 the member id, so the string needs at least three segments, e.g.
            // a#b#c; fewer raise ArrayIndexOutOfBoundsException.
            String sendNames = data.getStringExtra("sendNames");
            if (!StringUtils.isEmpty(sendNames.split("#")[1])) {
                String partname = sendNames.split("#")[0];
                String memberId = sendNames.split("#")[2];// 获取最后一个id
                CallMeetingUtil.getInstance().saveCallInfo(sendNames);
                WeixinService service = new WeixinService();
                WeixinInfo l = service.getMemberDetailWithPart(memberId,
                        this);
                String partFullName = null;
                if (l != null) {
                    partFullName = PinYinUtils.removeSlashPrefix(l.getPartFullName());
                    if (partFullName.split("/").length > 2) {
                        String descriptionText = partFullName.split("/")[0]
                                + "/" + partFullName.split("/")[1];
                        String nameText;
                        String[] temp = partFullName.split("/");
                        if (temp.length == 3) {
                            nameText = temp[temp.length - 1];
                        } else {
                            nameText = temp[temp.length - 2] + "/"
                                    + temp[temp.length - 1];
                        }
                    }
                }
            }
        }
    }

    /**
     * Opens the address selector for request 124 with an emptied selectedNames list, type 2,
     * initCount 1 and groups hidden; onActivityResult then refills selectedNames from the result.
     */
    public void openMemberSelector() {
        Intent intent = new Intent(this, AddressMainSelectorActivity.class);
        selectedNames.clear();
        intent.putStringArrayListExtra("sendName",
                selectedNames);
        intent.putExtra("type", 2);
        intent.putExtra("initCount", 1);
        intent.putExtra("hideGroup", true);
        startActivityForResult(intent, 124);
    }

    /**
     * Shared between openMemberSelector, which clears it, and the request 124 branch of
     * onActivityResult, which fills it with the returned names.
     */
    public ArrayList<String> selectedNames = new ArrayList<String>();
    /**
     * Registered for workbench_app_push; it only logs the content and requestId extras.
     */
    BroadcastReceiver appPushReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("apppushdata", intent.getStringExtra("content") + "::" + intent.getStringExtra("requestId"));

        }
    };
    /**
     * Handles com.calnolor.jttxl.voipFuns. Type 3 carries a call duration that is reported through
     * submitCallTime. Any labelId other than -1 loads lablepic with Glide, rounds it into
     * workGridIv and sets labelInfo as the group text; the image loads asynchronously, so the text
     * is set before the image appears.
     */
    BroadcastReceiver voipReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int type = intent.getIntExtra("type", 0);
            int labelId = intent.getIntExtra("labelId", -1);
            String labelPic = intent.getStringExtra("lablepic");
            String tagGroupName = intent.getStringExtra("labelInfo");
            if (type == 3) {
                String timeLong = intent.getStringExtra("duration");
                submitCallTime(timeLong);
            }

            if (labelId != -1) {
                if (workGridGroupLayout != null) {
                    Glide.with(context).load(labelPic).asBitmap().into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {

                            showRoundIcon(resource, glideAnimation);
                        }

                        public void showRoundIcon(Bitmap albumArt, GlideAnimation<? super Bitmap> glideAnimation) {

                            workGridIv.setImageBitmap(ImageUtils.toRound(albumArt));
                        }
                    });
                    workGridTv.setText(tagGroupName);
                }
            }

        }
    };

    // 解析签名查询结果，权限为 2 时返回 true
    Handler signHandler = new Handler(new Handler.Callback() {
        // Built with a Callback on the UI thread, so replies that QuerySignRunnable posts from a
        // worker thread are handled here; the boolean returned is Handler's handled flag.
        @Override
        public boolean handleMessage(Message msg) {
            if (cache.getAsString(LoginUtil.getEnterpriseCorpId() + "phone" + LoginUtil.getCurrentMemberId()) != null
                    && cache.getAsString(LoginUtil.getEnterpriseCorpId() + "phone" + LoginUtil.getCurrentMemberId()).length() > 0) {
            }
            // msg.obj is the raw reply string QuerySignRunnable stores; null or empty returns
            // false before Gson parses anything.
            String json = (String) msg.obj;
            if (json != null) {
                if (json != null && json.length() == 0) {
                    return false;
                }
                QuerySignResult result = new GsonBuilder().create().fromJson(json, QuerySignResult.class);
                if (result != null) {
                    return result.getPermissions() == 2L;
                }
            }
            return false;
        }
    });

    /**
     * 提交通话时长
     *
     * @param timeLong
     */
    private void submitCallTime(final String timeLong) {
        // Raw AsyncTask started with execute rather than on the activity's executor: the duration
        // string is posted as callTime with request code 2303 in the background, and the reply is
        // checked on the UI thread in onPostExecute.
        new AsyncTask() {

            @Override
            protected void onPostExecute(Object result) {
                handleResponse((String) result);
            }

            @Override
            protected Object doInBackground(Object... params) {
                return requestData((Void[]) params);
            }

            protected String requestData(Void... params) {
                HashMap<String, String> databody = new HashMap<String, String>();
                databody.put("callTime", timeLong);
                String reString = HttpUtil.getInstance().postSafely(databody, "2303");

                return reString;
            }

            protected void handleResponse(String responseDatas) {
                try {
                    // A null or empty reply counts as a connection problem; a reply that is not
                    // JSON or lacks response_code lands in the catch and shows the submit-failed
                    // toast.
                    if (responseDatas == null || "".equals(responseDatas)) {
                        Toast.makeText(context, "连接异常，请检查网络！", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    JSONObject jsonObject = new JSONObject(responseDatas);
                    String heahString = jsonObject.getString("response_code");
                    if (heahString.equals("0000")) {
                    }

                } catch (JSONException e) {
                    Toast.makeText(context, "提交失败！", Toast.LENGTH_SHORT)
                            .show();
                }
            }
        }.execute(new Void[0]);

    }

    private void setCallDuration(int intDuration) {
    }

    /**
     * 检查企业能效权限
     *
     * @param rtn_type2 1是电话会议 2是ip电话
     */
    private void checkVoipPermission(final int rtn_type2) {
        // Posts an empty body with request code 2301 and reads response_code on the UI thread.
        // 0000 continues to openMemberSelector for type 1 or startVoipCall for type 2; -1014 sends
        // toast code 16 or 17, -1017 sends 12 or 13, and any other code 14 or 15. A rtn_type2
        // other than 1 or 2 does nothing for any code.
        new AsyncTask() {

            @Override
            protected void onPostExecute(Object result) {
                handleResponse((String) result);
            }

            @Override
            protected Object doInBackground(Object... params) {
                return requestData((Void[]) params);
            }

            protected String requestData(Void... params) {
                HashMap<String, String> databody = new HashMap<String, String>();
                String reString = HttpUtil.getInstance().postSafely(databody, "2301");
                return reString;
            }

            protected void handleResponse(String responseDatas) {
                try {
                    if (responseDatas == null || "".equals(responseDatas)) {
                        Toast.makeText(context, "连接异常，请检查网络！", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    JSONObject jsonObject = new JSONObject(responseDatas);
                    String heahString = jsonObject.getString("response_code");
                    if (heahString.equals("0000")) {
                        if (rtn_type2 == 1)
                            openMemberSelector();
                        else if (rtn_type2 == 2)
                            startVoipCall();
                    } else {
                        if (heahString.equals("-1014")) {
                            if (rtn_type2 == 1)
                                toastHandler.sendEmptyMessage(16);
                            else if (rtn_type2 == 2)
                                toastHandler.sendEmptyMessage(17);
                        } else if (heahString.equals("-1017")) {// 回填企业号
                            if (rtn_type2 == 1)
                                toastHandler.sendEmptyMessage(12);
                            else if (rtn_type2 == 2)
                                toastHandler.sendEmptyMessage(13);
                        } else {
                            if (rtn_type2 == 1)
                                toastHandler.sendEmptyMessage(14);
                            else if (rtn_type2 == 2)
                                toastHandler.sendEmptyMessage(15);
                        }
                    }

                } catch (JSONException e) {
                    Toast.makeText(context, "提交失败！", Toast.LENGTH_SHORT)
                            .show();
                }
            }
        }.execute(new Void[0]);

    }

    /**
     * Cooperative stop flag for SaveDBTask: GetSquareInfoListTask sets it in onPostExecute so a
     * SaveDBTask still looping stops at its next item, and each SaveDBTask clears it when it
     * starts.
     */
    boolean stopSave = false;

    /**
     * Passes every entry whose type is not 0 to saveAppConfig, working on its own list filled from
     * the one passed in, so later changes to the caller's list do not affect the loop.
     */
    private class SaveDBTask extends AsyncTask {
        ArrayList<CollectionAppDTO> list = new ArrayList<CollectionAppDTO>();

        public SaveDBTask(ArrayList<CollectionAppDTO> parsedList) {
            list.clear();
            list.addAll(parsedList);
        }

        @Override
        protected Void doInBackground(Object... params) {
            stopSave = false;
            for (CollectionAppDTO item : list) {
                if (stopSave) {
                    break;
                }
                String itemType = item.getType() + "";
                if (!"0".equals(itemType)) {
                    saveAppConfig(item);
                }
            }
            return null;
        }
    }

    float scheduleSort = 0; // 保存日程提醒在工作圈的sort值
    /**
     * Sort value of the 企业图书馆 entry under label 2, found by reloadAppList; the injected 工资条 and
     * 健康计步 entries get libSort + 0.1 and + 0.2, e.g. 7 gives 7.1 and 7.2.
     */
    float libSort = 0;
    /**
     * The entry with label id 0, taken out of the label groups by reloadAppList and placed
     * straight after the built-in entries; null when no such entry exists.
     */
    private CollectionAppDTO pinnedApp;

    /**
     * Builds the app list from SNManage, fetching and decrypting it first with request 1904 only
     * when the store is empty; otherwise requestData returns the marker loadList. It copies the
     * stored apps into list minus two name-matched entries, and onPostExecute saves their config
     * unless the marker came back and forceRefresh is false.
     */
    class GetSquareInfoListTask extends AsyncTask {
        ArrayList<CollectionAppDTO> list = new ArrayList<CollectionAppDTO>();

        @Override
        protected void onPostExecute(Object result) {
            String retualt = (String) result;
            stopSave = true;
            // E.g. the first load with apps already stored returns loadList with forceRefresh
            // false, so nothing is saved; the instance queued by GetSquareInfoListByRefresh passes
            // true and saves on every run.
            if (!"loadList".equals(retualt) || forceRefresh) {
                new SaveDBTask(list).executeOnExecutor(executor, new Void[0]);
            }
            super.onPostExecute(result);
        }

        boolean forceRefresh = false;

        public GetSquareInfoListTask(boolean forceRefresh) {
            this.forceRefresh = forceRefresh;
        }


        @Override
        protected Object doInBackground(Object... params) {
            return requestData((Void[]) params);
        }

        protected String requestData(Void... params) {
            final String str;
            if (SNManage.getInstance().getCollectionApps().size() == 0) {
                HashMap<String, String> body = new HashMap<String, String>();
                body.put("userId", LoginUtil.getCurrentMemberId());
                body.put("appType", "Android");
                str = HttpUtil.getInstance().requestAes(body, "1904");
            } else {

                str = "loadList";
            }

            try {
                if (!"loadList".equals(str)) {
                    // The reply's response_body is AES-decrypted with a key that AESUtil gives for
                    // the login user name before any field is read.
                    String responseJson = new JSONObject(str)
                            .getString("response_body");
                    String header = AESUtil.getAesKey(context, LoginUtil.getUserName(context));
                    responseJson = AESUtil.decode(header,
                            responseJson.toString());

                    Log.d("wang", "squareInfoList result = "
                            + responseJson);
                    JSONObject subJson = new JSONObject(responseJson);
                    // workbenchName is cached, so initReceiversAndViews shows it on later starts,
                    // and set on the UI thread; without it the title falls back to 工作圈, and the
                    // alternate package signature shows 工作台 either way.
                    if (subJson.has("workbenchName")) {
                        String workbenchName = subJson.getString("workbenchName").toString();
                        cache.put("workbenchName", workbenchName);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                titleTv.setText(workbenchName);
                                if (VWeChatApplication.getInstance().isPackageSignAlt(WorkGridActivity.this)) {
                                    titleTv.setText("工作台");
                                }
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                titleTv.setText("工作圈");
                                if (VWeChatApplication.getInstance().isPackageSignAlt(WorkGridActivity.this)) {
                                    titleTv.setText("工作台");
                                }
                            }
                        });
                    }
                    // A new momentsName is cached and reloadAppList is posted, so initDefaultApps
                    // renames the moments entry.
                    if (subJson.has("momentsName")) {
                        cache.put("momentsName", subJson.getString("momentsName").toString());
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                reloadAppList();
                            }
                        });
                    }
                    // squareInfoList and importAppList are both required: getString throws
                    // JSONException when either is missing, which skips the list copy below but
                    // still reaches finally.
                    SNManage.getInstance().saveAppListJson(
                            subJson.getString("squareInfoList"));
                    SNManage.getInstance().saveImportAppList(
                            subJson.getString("importAppList"));
                }

                CollectionAppDTO clickItem = new CollectionAppDTO();
                list.addAll(SNManage.getInstance().getCollectionApps());
                int i = -1;
                // The loop stops at the first match of the first name, recording its index so
                // removal happens after the loop, because removing inside a for-each throws
                // ConcurrentModificationException; an entry matching the second name is only
                // noticed if it comes before that match.
                for (CollectionAppDTO item : list) {
                    if (item.getName().equals("139邮箱")) {
                        i = list.indexOf(item);
                        break;
                    } else if (item.getName().equals("和教育")) {
                        clickItem = item;
                    }
                }
                if (i != -1) {
                    list.remove(i);
                }
                // clickItem starts as an empty DTO, so the name check is what tells whether the
                // second name was found; it is removed only outside the alternate package
                // signature.
                if (clickItem != null && StringUtils.isNotBlank(clickItem.getName())) {
                    if (!VWeChatApplication.getInstance().isPackageSignAlt(context)) {
                        list.remove(clickItem);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Throwable e) {
                // 其他错误同样只结束本次加载
            } finally {
                // Runs on success and on failure alike, so workReceiver starts honouring
                // getCorpAppList even after a failed first load.
                isInitialized = false;
                toastHandler.sendEmptyMessage(7);
            }
            // Returns the raw reply or the marker; onPostExecute compares it against loadList to
            // decide whether to save.
            return str;
        }
    }

    // 重新刷新我关注的应用
    private void reloadAppList() {

        // Rebuilds appList on the UI thread: built-in entries, then the pinned app, then the
        // stored apps together with one header per label and the locally added entries, sorted as
        // one list. Two cached flags keyed corpId + name + memberId decide whether the
        // phone-meeting, voice-notice and office-SMS entries appear.
        boolean needPhone = false;
        String s = cache.getAsString(LoginUtil.getEnterpriseCorpId() + "phone" + LoginUtil.getCurrentMemberId());
        if (s != null && s.length() > 0) {
            needPhone = true;
        }
        boolean needDunxin = false;
        String s2 = cache.getAsString(LoginUtil.getEnterpriseCorpId() + "dunxinqunfa" + LoginUtil.getCurrentMemberId());
        if (s2 != null && s2.length() > 0) {
            needDunxin = true;
        }
        appList.clear();
        initDefaultApps();
        List<CollectionAppDTO> list = SNManage.getInstance().getCollectionApps();
        if (list != null && !list.isEmpty()) {
        }


        List<String> list_id = new ArrayList<String>();

        pinnedApp = null;
        CollectionAppDTO clickItem = new CollectionAppDTO();
        for (CollectionAppDTO item : list) {
            // Label id 0 marks the pinned entry; if several carry it, the last one seen wins.
            // Other entries feed list_id in first-seen order and set the schedule and library base
            // sort values.
            if ("0".equals(item.getAppLabelId())) {
                pinnedApp = item;
            } else {
                if (item.getName().equals("日程提醒") && "1".equals(item.getAppLabelId())) {
                    scheduleSort = item.getSort();
                }
                if (item.getName().equals("企业图书馆") && "2".equals(item.getAppLabelId())) {
                    libSort = item.getSort();
                }
                if (!list_id.contains(item.getAppLabelId())) {
                    list_id.add(item.getAppLabelId());
                }

                if (item.getName().equals("和教育")) {
                    clickItem = item;
                }
            }
        }
        if (clickItem != null && StringUtils.isNotBlank(clickItem.getName())) {
            if (!VWeChatApplication.getInstance().isPackageSignAlt(context)) {
                list.remove(clickItem);
            }
        }

        // remove(null) just returns false when nothing was pinned, so only the add needs the null
        // check.
        list.remove(pinnedApp);
        if (pinnedApp != null) {
            appList.add(pinnedApp);
        }

        //排除标签列表
        for (String item : list_id) {
            // Moves label 5 to the end and makes sure 2 and 1 exist, e.g. [1, 5, 3] becomes [1,
            // 3], then [1, 3, 5, 2]. The break right after remove stops the for-each before it
            // touches the changed list, avoiding ConcurrentModificationException.
            if ("5".equals(item)) {
                list_id.remove("5");
                break;
            }
        }
        list_id.add("5");
        if (!list_id.contains("2")) {
            list_id.add("2");
        }
        if (!list_id.contains("1")) {
            list_id.add("1");
        }

        //标签添加列表
        for (String item : list_id) {
            // Each label gets a header entry with showType 3 and a random UUID as its id, so
            // header ids stay distinct; labels 1 to 5 get names, and any other id gets none set.
            CollectionAppDTO dtoLabel = new CollectionAppDTO();
            dtoLabel.setAppLabelId(item);
            dtoLabel.setShowType(3);

            dtoLabel.setId(UUID.randomUUID().toString());
            list.add(dtoLabel);
            if ("1".equals(item)) {
                dtoLabel.setName("办公");
            } else if ("2".equals(item)) {
                dtoLabel.setName("企业应用");
                if (VWeChatApplication.getInstance().isPackageSignAlt(this)) {
                    dtoLabel.setName("应用");
                }
            } else if ("3".equals(item)) {
                dtoLabel.setName("移动服务");
            } else if ("4".equals(item)) {
                dtoLabel.setName("资讯");
            } else if ("5".equals(item)) {
                dtoLabel.setName("其他");
            }
        }


        //自定义应用添加列表
        float sort = 0;

        /**企业黄页是采用自定义模式添加到应用列表的**/
        addAppItem(sort, VWeChatApplication.getInstance().isPackageSignAlt(this) ? "黄页" : "企业黄页", "快捷服务入口", R.drawable.yellow_pages, new CollectionAppDTO.OnItemClickListener() {
            // Configures the yellow-page library's StytleConfig before launching its MainActivity;
            // text size 18 is divided by the font scale and truncated, e.g. scale 1.15 gives 15.
            @Override
            public void Action() {
                CommonReq.getInstance(WorkGridActivity.this).sendModuleLog("23");
                StytleConfig.setDialEnabled(true);
                StytleConfig.setPrimaryColor(Color.parseColor("#0192ff"));
                StytleConfig.setTitleColor(Color.WHITE);
                StytleConfig.setAppName("企业黄页");
                DisplayMetrics metrics = new DisplayMetrics();
                StytleConfig.setTextSize((int) (18 / context.getResources().getConfiguration().fontScale));
                StytleConfig.setStyleType(0);
                StytleConfig.setHideTitle(true);
                Intent intent = new Intent(context, com.zentezo.yellowpage.main.MainActivity.class);
                context.startActivity(intent);
            }
        }, list, "5");

        //自定义应用添加列表
        if (InfoCheckUtil.getInstance(this).hasAuditPermission(LoginUtil.getCurrentMemberId())) {//判断移动审批的权限
            addAppItem(sort, "移动审计", "移动考勤，审计组轻松管理", R.drawable.shenjzgl, new CollectionAppDTO.OnItemClickListener() {
                @Override
                public void Action() {
                    GoReactNative.goReactNative(WorkGridActivity.this, "audit/auditMain", new WritableNativeMap());
                }
            }, list, "1");
        }
        addAppItem(0.1f + libSort, "工资条", "快乐工作，从薪开始", R.drawable.salary_pass, new CollectionAppDTO.OnItemClickListener() {
            @Override
            public void Action() {
                CommonReq.getInstance(WorkGridActivity.this).sendModuleLog("21");
                Intent intent = new Intent(context, RNReceiveActivity.class);
                WorkGridActivity.this.startActivity(intent);
                RNCommonModel.sendMsgToRN("salary/salaryInputPwd", new WritableNativeMap());
                reportSalaryView();
            }
        }, list, "2");


        addAppItem(0.2f + libSort, "健康计步", "爱上运动，一起拼步", R.drawable.health_step, new CollectionAppDTO.OnItemClickListener() {
            @Override
            public void Action() {
                CommonReq.getInstance(WorkGridActivity.this).sendModuleLog("22");

                Intent intent = new Intent(context, RNReceiveActivity.class);
                WorkGridActivity.this.startActivity(intent);
                RNCommonModel.sendMsgToRN("steps/stepsMain", new WritableNativeMap());
            }
        }, list, "2");

        // Added only when the isUserManager preference is true; workType 1007 is the value the tap
        // handler maps to RNReceiveActivity.
        if(SPUtils.getBoolean2(this,"isUserManager")){
            CollectionAppDTO responseDto = new CollectionAppDTO();
            responseDto.setDescription("客户关怀、送流量心意卡");
            responseDto.setName("客户维系");
            responseDto.setImgUrlLocal(R.drawable.kehwx_28);
            responseDto.setType(0);
            responseDto.setAppLabelId("1");
            responseDto.setWorkType(1007);
            list.add(responseDto);
        }

        CollectionAppDTO dtoMail = new CollectionAppDTO();
        dtoMail.setDescription("办公邮箱、畅邮办公");
        dtoMail.setName("办公邮箱");
        dtoMail.setImgUrlLocal(R.drawable.mail_icon);
        dtoMail.setType(0);
        dtoMail.setAppLabelId("1");
        // workType 1005 is the value the tap handler maps to MailBoundActivity, along with a
        // module log.
        dtoMail.setWorkType(1005);
        list.add(dtoMail);


        // These entries sort just above the schedule entry: with scheduleSort 3 the meeting gets
        // 26, office SMS 27 and voice notice 28.
        if (needPhone) {
            CollectionAppDTO dtoMeeting = new CollectionAppDTO();
            dtoMeeting.setDescription("发起会议，预约会议");
            dtoMeeting.setName("电话会议");
            dtoMeeting.setImgUrlLocal(R.drawable.phone_meeting_work);
            // Type 5 routes taps to the package check that opens PhoneMeetingActivity; type 6
            // below routes to the sign-permission check for office SMS.
            dtoMeeting.setType(5);
            dtoMeeting.setAppLabelId("1");
            dtoMeeting.setSort(scheduleSort + 23);
            list.add(dtoMeeting);

        }

        if (needDunxin) {
            CollectionAppDTO dto = new CollectionAppDTO();
            dto.setName("办公短信");
            dto.setDescription("随时发送短信");
            dto.setImgUrlLocal(R.drawable.office_sms);
            dto.setType(6);
            dto.setAppLabelId("1");
            dto.setSort(scheduleSort + 24);
            list.add(dto);
        }

        if (needPhone) {
            // Copied to a final local so the anonymous listener can capture it; it is true
            // whenever this block runs.
            final boolean hasPhoneCopy = needPhone;
            addAppItem(scheduleSort + 25, "语音通知", "重要紧急事项，电话通知", R.drawable.work_reminders, new CollectionAppDTO.OnItemClickListener() {
                @Override
                public void Action() {
                    CommonReq.getInstance(WorkGridActivity.this).sendModuleLog("19");
                    VoiceNoticeActivity.start(context, LoginUtil.getCurrentVwtUsername(),
                            LoginUtil.getCurrentUserName(),
                            LoginUtil.getCurrentMemberId(),
                            LoginUtil.getEnterpriseCorpId(),
                            hasPhoneCopy, null);
                }
            }, list, "1");
        }
        //排序，根据sort属性排序
        Collections.sort(list);

        // Only list is sorted, so the built-in and pinned entries already in appList stay ahead of
        // everything appended here.
        appList.addAll(list);
        dragAdapter.notifyDataSetChanged();

    }

    /**
     * Fire-and-forget report on a background AsyncTask: member id, login name and corp id go out
     * with request SALARY27 and the reply is discarded.
     */
    private void reportSalaryView() {
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] objects) {
                return requestData((String[]) objects);
            }

            protected String requestData(String... params) {
                Map<String, String> map = new HashMap<>();
                map.put("userId", LoginUtil.getMemberId(context));
                map.put("telNum", LoginUtil.getUserName(context));
                map.put("corpId", LoginUtil.getEnterpriseCorpId());
                HttpUtil.getInstance().requestAesDouble(map, "SALARY27");
                return null;
            }
        }.execute(new String[0]);
    }


    /**
     * Builds a type 4 entry whose tap behaviour comes from its listener alone, placed under the
     * given label with the given sort value, and appends it to list.
     */
    private void addAppItem(float sort, String name, String desc, int icon, CollectionAppDTO.OnItemClickListener listener,
                            List<CollectionAppDTO> list, String label) {
        CollectionAppDTO dto = new CollectionAppDTO();
        dto.setName(name);
        dto.setDescription(desc);
        dto.setType(4);
        dto.setAppLabelId(label);
        dto.setImgUrlLocal(icon);
        dto.SetListener(listener);
        dto.setSort(sort);
        if (dto != null) {
            list.add(dto);
        }
    }

    /**
     * Full refresh that refetches with request 1904, rewrites SNManage's stored lists, then
     * rebuilds the UI. requestData returns true on every path that completes, so onPostExecute
     * queues GetSquareInfoListTask(true) after each refresh to save the app configs.
     */
    class GetSquareInfoListByRefresh extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] params) {
            return requestData((Void[]) params);
        }

        protected Boolean requestData(Void... params) {
            final String str;
            HashMap<String, String> body = new HashMap<String, String>();
            body.put("userId", LoginUtil.getCurrentMemberId());
            body.put("appType", "Android");
            str = HttpUtil.getInstance().requestAes(body, "1904");
            ArrayList<CollectionAppDTO> list = new ArrayList<CollectionAppDTO>();

            try {
                String responseJson = new JSONObject(str)
                        .getString("response_body");
                String header = AESUtil.getAesKey(context, LoginUtil.getUserName(context));
                responseJson = AESUtil.decode(header,
                        responseJson.toString());

                JSONObject subJson = new JSONObject(responseJson);
                if (subJson.has("workbenchName")) {
                    String workbenchName = subJson.getString("workbenchName").toString();
                    cache.put("workbenchName", workbenchName);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            titleTv.setText(workbenchName);
                            if (VWeChatApplication.getInstance().isPackageSignAlt(WorkGridActivity.this)) {
                                titleTv.setText("工作台");
                            }
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            titleTv.setText("工作圈");
                            if (VWeChatApplication.getInstance().isPackageSignAlt(WorkGridActivity.this)) {
                                titleTv.setText("工作台");
                            }
                        }
                    });
                }
                if (subJson.has("momentsName")) {
                    cache.put("momentsName", subJson.getString("momentsName").toString());
                }
                SNManage.getInstance().clearAppList(context, false);
                SNManage.getInstance().saveImportAppList(subJson.getString("importAppList"));
                List<CollectionAppDTO> parsedlist = JSON.parseArray(
                        subJson.getString("squareInfoList"),
                        CollectionAppDTO.class);
                Collections.sort(parsedlist);
                list.addAll(parsedlist);
                // Passing through a HashSet drops entries that are equal under CollectionAppDTO's
                // equals and hashCode; the stored collection apps are appended afterwards without
                // that check.
                Set<CollectionAppDTO> collectSet = new HashSet<CollectionAppDTO>();
                collectSet.addAll(list);
                list.clear();
                list.addAll(collectSet);
                list.addAll(SNManage.getInstance().getCollectionApps());
                int i = -1;
                CollectionAppDTO clickItem = new CollectionAppDTO();
                // Entries matching the first name are exposed through the static info139 before
                // being removed from list; removal waits until the loop ends to avoid
                // ConcurrentModificationException, and the second name is removed only outside the
                // alternate package signature.
                for (CollectionAppDTO item : list) {
                    if (item.getName().equals("139邮箱")) {
                        i = list.indexOf(item);
                        info139 = new Get139Info() {
                            @Override
                            public CollectionAppDTO getCollectionApp() {
                                return item;
                            }
                        };
                    } else if (item.getName().equals("和教育")) {
                        clickItem = item;
                    }
                }
                if (i != -1) {
                    list.remove(i);
                }
                if (clickItem != null && StringUtils.isNotBlank(clickItem.getName())) {
                    if (!VWeChatApplication.getInstance().isPackageSignAlt(context)) {
                        list.remove(clickItem);
                    }
                }
                // Only a non-empty list is written back as JSON.
                if (list.size() > 0) {
                    SNManage.getInstance().saveAppListJson(JSON.toJSONString(list));
                }

                SNManage.getInstance().refresh();
                return true;

            } catch (Exception e) {
                e.printStackTrace();
            } catch (Throwable e) {
                // 其他错误同样只结束本次加载
            } finally {
                // Runs even when the fetch or parse fails, so the UI is rebuilt from whatever
                // SNManage holds. Order matters: refreshHomeTab recreates the banner adapter, so
                // loadBanners must come after it for banners to land in the new adapter.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshHomeTab();
                        reloadAppList();
                        loadBanners();
                    }
                });


            }
            return true;
        }


        /**
         * Stops the spinner started by the swipe listener, then queues the saving task when
         * requestData reported true.
         */
        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    swipeRefreshLayout.setRefreshing(false);
                }
            });

            if ((Boolean) result) {
                new GetSquareInfoListTask(true).executeOnExecutor(executor, new Void[0]);
            }
        }
    }

    /**
     * Stops autoplay and clears isInForeground; onResume and refreshHomeTab restore them.
     */
    @Override
    protected void onPause() {
        super.onPause();
        isInForeground = false;
        stopBannerScroll();
    }

    /**
     * Handles the four views registered with this listener: search, add, the push group banner and
     * its button. The group opens WorksMainActivity for the label of the current push data; the
     * button stores "false" under userHidePrefix plus the corp id, e.g. key userhideC1 for corp id
     * C1.
     */
    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.ll_titlebar_ricon:

                startActivity(new Intent(context, AppSearchActivity.class));

                break;
            case R.id.work_add:
                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                startActivity(new Intent(this, WorksMainActivity.class));
                break;
            case R.id.workgrid_group:
                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                workGridGroupLayout.setVisibility(View.GONE);
                Intent intent = new Intent(this, WorksMainActivity.class);
                intent.putExtra("datajumpTYPE", "pushdata");

                AppPushData data = OtherBushConnection4pushapp.instance.loadPushData(
                        LoginUtil.findCurrentEnterpriseInfo(), context);
                // loadPushData must return data that has a label here, since both getters are
                // chained without checks.
                intent.putExtra("labelId", data.getLabelId().getLabelId());
                startActivity(intent);
                break;
            case R.id.workgrid_bt:
                workGridGroupLayout.setVisibility(View.GONE);

                AppPushData data2 = OtherBushConnection4pushapp.instance.loadPushData(
                        LoginUtil.findCurrentEnterpriseInfo(), context);
                SPUtils.put(context, userHidePrefix + data2.getCorpId(), "false");
                break;
        }
    }

    private TextView titleTv;
    private LinearLayout titleRightLayout;
    /**
     * Assigned in onCreate before the receivers are registered; holds the per-member show tags and
     * unread state used by the warning broadcasts.
     */
    public WorkSharedPreferences workPrefs;

    /**
     * Prefix of the per-corp preference key written when the workgrid button is tapped.
     */
    private static String userHidePrefix = "userhide";
    /**
     * Static, set by initDefaultApps to the login name.
     */
    private static String userName = "";


    /**
     * Type 3 caches the service menu under id + "_SN"; other types store paramList in AppSharedPre
     * keyed by id unless paramFlag equals "0", with a null flag counting as not "0". Every entry
     * is then passed to ServiceNoUtil's undeleteServiceNo and saveCollectionAppChat.
     */
    private void saveAppConfig(CollectionAppDTO item) {
        if (item.getType() == 3) {// 如果是服务号，保存服务菜单
            cache.put(item.getId() + "_SN", item.getSquareMenuVos());
        } else {
            if (!"0".equals(item.getParamFlag())) {// 如果是应用，并且有不同参数的情况，存储paramList
                new AppSharedPre(context).putString(item.getId(),
                        item.getParamList());
            }
        }
        ServiceNoUtil.undeleteServiceNo(item.getId(), this);
        ServiceNoUtil.saveCollectionAppChat(item);
    }

    @Subscribe
    @NotProguard
    public void onEventMainThread(WorksEventBus e) {

        Utils.runOnUiThreadDelayed(new Runnable() {
            @Override
            public void run() {
                reloadAppList();
            }
        }, 200, this);

    }

    /**
     * A first back press is consumed and turned into a V1 broadcast with type 2, so the default
     * handling does not finish this activity; repeats and other keys go to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            Intent voipIntent = new Intent("com.calnolor.jttxl.V1");
            voipIntent.putExtra("type", 2);
            sendBroadcast(voipIntent);
            return true;

        }


        return super.onKeyDown(keyCode, event);
    }

    /**
     * result must not be null; -111 and 200 get toasts and any other value none. The loading
     * dialog is dismissed in every case if it is showing.
     */
    void showCloudLoginResult(String result) {
        if (result.equals("-111")) {
            CommonUtils.showToast(WorkGridActivity.this, "云盘登陆失败");
        } else if (result.equals("200")) {
            CommonUtils.showToast(WorkGridActivity.this, "云盘登陆成功");
        }
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }
}
