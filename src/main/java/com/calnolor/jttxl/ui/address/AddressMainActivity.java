/*
 * Hosts three child activities as pages of a non-swipeable pager inside an ActivityGroup tab, and
 * manages a header holding two tab buttons, a search bar, an update badge and a "more" action.
 * Most control arrives as broadcasts: Broad is registered in onCreate and unregistered in
 * onDestroy, and it switches pages or toggles header views according to integer "type" extras,
 * while this activity sends its own typed broadcasts for edit, search, back and read events.
 * Whether the two tab buttons appear depends on the enterprise corp id and a map name read from
 * ACache; applyMode recomputes this. The badge in numsText follows the "addressHasNew1"
 * preference, but only while updateIcon is visible. The parent must be a HomeTabHostAcitivity,
 * because many handlers cast getParent() to it.
 */
package com.calnolor.jttxl.ui.address;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.rennodor.utils.StringUtils;
import com.wang.avi.AVLoadingIndicatorView;
import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.VWeChatApplication;
import com.calnolor.jttxl.netty.util.ACache;
import com.calnolor.jttxl.ui.address.adpater.MyDownloadDialog;
import com.calnolor.jttxl.ui.address.weixin.MapActivity;
import com.calnolor.jttxl.ui.address.weixin.WeixinAddressActivity;
import com.calnolor.jttxl.ui.address.weixin.WeixinAddressMapActivity;
import com.calnolor.jttxl.ui.address.weixin.model.PbWeixinInfo;
import com.calnolor.jttxl.ui.address.weixin.service.WeixinService;
import com.calnolor.jttxl.ui.dialog.MyAlertDialog;
import com.calnolor.jttxl.ui.im.work.LoadingDialog;
import com.calnolor.jttxl.ui.im.workplatform.model.MapsEventBus;
import com.calnolor.jttxl.ui.main.HomeTabHostAcitivity;
import com.calnolor.jttxl.util.HttpUtil;
import com.calnolor.jttxl.util.SPUtils;
import com.calnolor.jttxl.util.UIHelper;
import com.calnolor.jttxl.view.NoScrollViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;

/**
 * Extends ActivityGroup so getLocalActivityManager can start child activities and embed their
 * decor views as pager pages; the OnClickListener role serves only the two tab buttons, which
 * initTabs wires to this.
 */
public class AddressMainActivity extends ActivityGroup implements View.OnClickListener {
    /**
     * Holds this activity from construction on; preference reads, dialogs and the null checks in
     * the logout callbacks all go through it.
     */
    Context context = this;
    private NoScrollViewPager pager;
    private ArrayList<View> pageViews;
    private WeixinService weixinService;
    private TextView numsText;
    private TextView enterpriseButton;
    private TextView privateButton;
    private LinearLayout updateLayout;
    private LinearLayout editButton;
    private Button deleteButton;
    private RelativeLayout headBar;
    private ImageView headImage;
    public TextView unreadText;
    private TextView detailTitle;
    private FrameLayout mapFrame;
    LinearLayout topSearchLayout;
    private LoadingDialog loadingDialog;
    private IntentFilter filter;
    private ImageView updateIcon;
    private boolean updateHidden;
    private Broad receiver;
    private TextView moreText;
    protected RelativeLayout searchBg;
    private ImageView searchIcon;
    private TextView searchHintText;
    private boolean searchMode = true;
    private ExecutorService threadPool;
    private TextView pageTitle;

    private AVLoadingIndicatorView loadingIndicator;
    private TextView loadingText;
    private EditText searchText;

    private LinearLayout contentLayout;
    private boolean initialized;
    LinearLayout topBackLayout;
    RelativeLayout topLayout;
    RelativeLayout topImLayout;
    private LinearLayout mapLayout;
    /**
     * Records which tab is selected, kept in step with the two buttons' selected states by
     * setTabSelected; it decides whether edit and back broadcasts carry type -2 or -1, and whether
     * leaving search sends type 3333.
     */
    private boolean privateSelected;
    MyDownloadDialog downloadDialog;
    private ACache cache;
    int tabIndex = 1;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.address_main);
        String const_key = LoginUtil.getCorpIdFromCache(ACache.getDefault()) + const_map+ LoginUtil.getCurrentMemberId();

        String value = ACache.getDefault().getAsString(const_key);

        // Broad's callbacks run on the main thread, so no onReceive can touch the still-null view
        // fields until onCreate has returned, even though registration comes before findViews.
        receiver = new Broad();
        weixinService = new WeixinService(this);
        // Broadcasts with the second action go to Broad's header branch; anything received under
        // the first action goes through the long type dispatch.
        filter = new IntentFilter("com.bramero.voipapp9");
        filter.addAction("com.calnolor.jttxl.V2");
        this.registerReceiver(receiver, filter);
        // applyMode reads the corp id from this instance, while the map name itself is read from
        // ACache.getDefault().
        cache = ACache.get(this);

        /*********************************
         * 初始化Views
         */
        SharedPreferences sp = getSharedPreferences("OFFLINE_INFO", Context.MODE_PRIVATE);
        // Read once at creation from the "OFFLINE_INFO" preferences; nothing shown here refreshes
        // it afterwards.
        offline = sp.getBoolean("isOffline", false);
        // findViews must run first, because initTabs and every later step dereference the view
        // fields it assigns.
        findViews();
        // initTabs selects the enterprise tab and page 0; applyMode at the end of onCreate then
        // overrides both according to corp id and map name.
        initTabs();
        updateNumsBadge();
        initRedDou();
        // Decides unread visibility from this boolean preference after refreshMessageBadge has run
        // in findViews, so this result wins for the initial state.
        if(SPUtils.getBoolean2(context, "youxiaoxilaile")){
            unreadText.setVisibility(View.VISIBLE);
        }else{
            unreadText.setVisibility(View.GONE);
        }
        applyMode();
    }

    /**
     * Runs applyMode once more and registers a listener on WeixinAddressActivity, so that each
     * onRootReached callback recomputes the badge through updateNumsBadge.
     */
    private void initRedDou() {
        applyMode();
        WeixinAddressActivity.setOnRedDouinitListener(new WeixinAddressActivity.OnRedDouInitListener() {
            @Override
            public void onRootReached() {
                if (AddressMainActivity.this != null) {
                    updateNumsBadge();
                }
            }
        });
    }

    /**
     * Middle part of the ACache key corpId + "map" + memberId; for corp "C1" and member "M7" the
     * key becomes "C1mapM7".
     */
    static final String const_map = "map";
    /**
     * Cached copy of the map name; applyMode and the Slidingchanged branch refresh it, and
     * selectPrivateIfAllowed relies on it being current.
     */
    String mapName = "";
    /**
     * Returns true when both tab buttons are shown with page 0 and the private tab selected;
     * otherwise it hides the buttons, shows the fixed title and selects page 1 with the enterprise
     * tab. The Slidingchanged broadcast uses the result to pick which MapsEventBus to post.
     */
    public boolean applyMode(){
        boolean  booleanExtra = false;
        String const_key = LoginUtil.getCorpIdFromCache(cache) + const_map+ LoginUtil.getCurrentMemberId();
        mapName = ACache.getDefault().getAsString(const_key);
        // Placing the map name literal first means a null mapName simply fails the test instead of
        // throwing.
        if((LoginUtil.getEnterpriseCorpId().equals("8a1896523c29d5ec013c29da5f0f0000")||"企业地图".equals(mapName))){
            enterpriseButton.setVisibility(View.VISIBLE);
            privateButton.setVisibility(View.VISIBLE);
            detailTitle.setVisibility(View.GONE);
            // Page indices follow the order in initPages: 0 is MapActivity, 1 is
            // WeixinAddressActivity and 2 is WeixinAddressMapActivity.
            pager.setCurrentItem(0,false);
            setTabSelected(true);
            headBar.setVisibility(View.VISIBLE);
            booleanExtra = true;
        }else{
            headBar.setVisibility(View.VISIBLE);
            pager.setCurrentItem(1,false);
            enterpriseButton.setVisibility(View.GONE);
            privateButton.setVisibility(View.GONE);
            detailTitle.setVisibility(View.VISIBLE);
            detailTitle.setText("通讯录");
            setTabSelected(false);
        }
        return booleanExtra;
    }

    /**
     * Binds all header views and installs the listeners for search entry, the search text, the
     * search back arrow, the head image and the update button.
     */
    private void findViews() {
        loadingIndicator = (AVLoadingIndicatorView) findViewById(R.id.avloadingIndicatorView_BallClipRotatePulse);
        loadingText = (TextView) findViewById(R.id.avloadi_tv2);
        numsText = (TextView) findViewById(R.id.nums_t11);

        editButton = (LinearLayout) findViewById(R.id.btn_edit);
        mapLayout = (LinearLayout) findViewById(R.id.ll_map);
        privateButton = (TextView) findViewById(R.id.private1button);
        updateLayout = (LinearLayout) findViewById(R.id.ll_upadte);//更新按钮
        searchBg = (RelativeLayout) findViewById(R.id.search_bg);
        searchIcon = (ImageView) findViewById(R.id.bg_search_tv);
        searchHintText = (TextView) findViewById(R.id.bg_search_tv2);
        enterpriseButton = (TextView) findViewById(R.id.qiyebutton1);
        deleteButton = (Button) findViewById(R.id.ll_deletes);
        // detail_title is looked up again below into detailTitle, so pageTitle and detailTitle are
        // one TextView that both initPages and applyMode write to.
        pageTitle = (TextView) findViewById(R.id.detail_title);
        View view = new View(this);
        view.setBackgroundColor(0);

        pager = (NoScrollViewPager) findViewById(R.id.pager123);
        getResources();
        topSearchLayout = (LinearLayout) findViewById(R.id.ll_topsearch);
        topLayout = (RelativeLayout) findViewById(R.id.rl_top11);
        topImLayout = (RelativeLayout) findViewById(R.id.rl_top_im2);
        topBackLayout = (LinearLayout) findViewById(R.id.ll_topimback);
        searchText = (EditText) findViewById(R.id.search_text);
        // Entering search sets the static isSearching flag, locks the parent's drawer and swaps
        // the top bar for the search bar; savedPage is read before the pager is forced to page 1,
        // so the back arrow can return to the page the user was on.
        topSearchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent searchContact = new Intent("com.bramero.WeixinAddressActivity");
                searchContact.putExtra("type", 1002);
                isSearching = true;
                ((HomeTabHostAcitivity) getParent()).setDrawerLocked(true);
                searchBg.setVisibility(View.VISIBLE);
                setSearchMode(false);
                sendBroadcast(searchContact);
                topLayout.setVisibility(View.GONE);
                topImLayout.setVisibility(View.VISIBLE);
                searchText.requestFocus();
                savedPage = pager.getCurrentItem();
                pager.setCurrentItem(1,false);
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                // The keyboard forced up here is hidden again by hideSoftInputFromWindow in the
                // back-arrow listener.
                imm.toggleSoftInput(0, InputMethodManager.SHOW_FORCED);
            }
        });
        // Fires on every change, including the setText("") calls made by the back handlers, and
        // each time broadcasts type 1111 with the full current text.
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Intent searchContact = new Intent("com.bramero.WeixinAddressActivity");
                searchContact.putExtra("type", 1111);
                searchContact.putExtra("value", searchText.getText().toString());
                sendBroadcast(searchContact);
                // Non-empty text shows the loading spinner and its label; empty text hides them
                // but keeps searchBg visible.
                if (!StringUtils.isEmpty(searchText.getText().toString())) {
                    loadingIndicator.setVisibility(View.VISIBLE);
                    loadingText.setVisibility(View.VISIBLE);
                    searchIcon.setVisibility(View.GONE);
                    isSearching = true;
                    setSearchMode(false);
                }else{
                    loadingIndicator.setVisibility(View.GONE);
                    loadingText.setVisibility(View.GONE);
                    searchBg.setVisibility(View.VISIBLE);
                    isSearching = true;
                }
                // Comes after setSearchMode(false), which has just made the icon visible, so the
                // icon ends up hidden in both branches.
                searchIcon.setVisibility(View.GONE);
                ((HomeTabHostAcitivity) getParent()).setDrawerLocked(true);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Leaves search and restores the header, the saved page, the keyboard and the drawer lock;
        // when the private tab is selected it also broadcasts type 3333.
        topBackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires the TextWatcher, which sets isSearching to true and
                // locks the drawer; the later lines in this handler undo both, so this call has to
                // stay first.
                searchText.setText("");
                topLayout.setVisibility(View.VISIBLE);
                topImLayout.setVisibility(View.GONE);
                loadingIndicator.setVisibility(View.GONE);
                loadingText.setVisibility(View.GONE);
                searchBg.setVisibility(View.GONE);
                setSearchMode(false);
                isSearching = false;
                pager.setCurrentItem(savedPage,false);
                moreText.setVisibility(View.GONE);
                updateLayout.setVisibility(View.VISIBLE);
                updateIcon.setVisibility(View.VISIBLE);
                ((HomeTabHostAcitivity) getParent()).setDrawerLocked(false);
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
                if (privateSelected) {
                    Intent searchContact = new Intent("com.bramero.WeixinAddressActivity");
                    searchContact.putExtra("type", 3333);
                    sendBroadcast(searchContact);
                }
            }
        });
        headBar = (RelativeLayout) findViewById(R.id.top_bar_head_rl);
        contentLayout = (LinearLayout) findViewById(R.id.ll_content);
        mapFrame = (FrameLayout) findViewById(R.id.fl_map123);
        headBar.setVisibility(View.VISIBLE);
        headImage = (ImageView) findViewById(R.id.top_bar_head_iv);
        unreadText = (TextView) findViewById(R.id.unread_tv);
        detailTitle = (TextView) findViewById(R.id.detail_title);
        headImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HomeTabHostAcitivity) getParent()).openDrawer();
            }
        });
        ((HomeTabHostAcitivity) getParent()).loadUserHead(LoginUtil.getCurrentMemberId(), headImage);
        ((HomeTabHostAcitivity) getParent()).refreshMessageBadge(unreadText);
        updateIcon = (ImageView) findViewById(R.id.iv_update);
        moreText = (TextView) findViewById(R.id.gengduo);

        // Acts only while updateIcon is visible; with no ConnectivityManager, no active network or
        // an unavailable one, the handler shows a network toast, otherwise the address is marked
        // read.
        updateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(updateIcon.getVisibility()==View.VISIBLE){
                    if (offline) {
                        updateIcon.setVisibility(View.VISIBLE);
                    } else {
                        updateIcon.setVisibility(View.VISIBLE);
                    }
                    final ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext()
                            .getSystemService(Context.CONNECTIVITY_SERVICE);
                    if (connectivityManager == null) {
                        handler.sendEmptyMessage(NEED_DOWNLOAD);
                    } else {
                        // getActiveNetworkInfo returns null when there is no default network,
                        // which is why null is tested before isAvailable.
                        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
                        if (info == null || !info.isAvailable()) {
                            handler.sendEmptyMessage(NEED_DOWNLOAD);
                        } else {
                            markAddressRead();
                        }
                    }

                }
            }
        });
    }

    /**
     * Edit sends type -2 plus a "-200" MapsEventBus on the private tab, or type -1 on the
     * enterprise tab; since the button is normally visible when clicked, the header bar is then
     * hidden.
     */
    private void bindEditButton() {
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (privateSelected) {
                    Intent intent = new Intent("com.bramero.WeixinAddressActivity");
                    intent.putExtra("type", -2);
                    sendBroadcast(intent);
                    EventBus.getDefault().post(new MapsEventBus("-200"));
                } else {
                    Intent intent = new Intent("com.bramero.WeixinAddressActivity");
                    intent.putExtra("type", -1);
                    sendBroadcast(intent);
                }

                if (editButton.getVisibility() == View.VISIBLE) {
                    headBar.setVisibility(View.GONE);
                } else {
                    headBar.setVisibility(View.VISIBLE);
                }
                // Hides the badge when the preference is false and then lets updateNumsBadge apply
                // the same rule, provided updateIcon is visible.
                if (!SPUtils.getBoolean2(context, "addressHasNew1")) {
                    numsText.setVisibility(View.GONE);
                }
                updateNumsBadge();
            }
        });
    }

    /**
     * Starts the three child activities under fixed ids and wraps their decor views in a fresh
     * adapter; the order they are added in fixes the page indices used everywhere else.
     */
    private void initPages() {
        pageViews = new ArrayList<View>();
        pageViews.clear();

        View view2 = this.getLocalActivityManager().startActivity("MapActivity",
                new Intent(this, MapActivity.class)).getDecorView();
        pageViews.add(view2);
        View view = this.getLocalActivityManager().startActivity("EnterpriseActivity",
                new Intent(this, WeixinAddressActivity.class)).getDecorView();
        pageViews.add(view);
        View view3 = this.getLocalActivityManager().startActivity("MyEnterpriseActivity",
                new Intent(this, WeixinAddressMapActivity.class)).getDecorView();
        pageViews.add(view3);
        // Applies the push_in and push_out animations in place of the default transition.
        overridePendingTransition(R.anim.push_in, R.anim.push_out);
        pageTitle.setVisibility(View.VISIBLE);
        pageTitle.setText("通讯录");
        if (pageViews != null && !pageViews.isEmpty()) {
            pager.setAdapter(new MyPagerAdapter());
        }
    }

    /**
     * Exactly one of the two buttons is left selected, and privateSelected mirrors the private
     * button.
     */
    public void setTabSelected(boolean isPrivate) {

        if (isPrivate) {

            privateSelected = true;

            privateButton.setSelected(true);
            enterpriseButton.setSelected(false);
        } else {

            privateSelected = false;
            enterpriseButton.setSelected(true);
            privateButton.setSelected(false);

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Marks the private tab selected before checking permission; for any corp that
            // selectPrivateIfAllowed rejects, the button stays selected but the page does not
            // change.
            case R.id.private1button:
                editButton.setVisibility(View.INVISIBLE);
                headBar.setVisibility(View.VISIBLE);
                searchBg.setVisibility(View.GONE);
                setTabSelected(true);
                selectPrivateIfAllowed();
                break;
            // The enterprise tab always lands on page 1, the embedded WeixinAddressActivity view.
            case R.id.qiyebutton1:
                editButton.setVisibility(View.INVISIBLE);
                headBar.setVisibility(View.VISIBLE);
                searchBg.setVisibility(View.GONE);
                updateNumsBadge();

                onEnterpriseTab();
                setTabSelected(false);
                pager.setCurrentItem(1, false);
                break;
            default:
                break;
        }
    }

    private void onEnterpriseTab() {
    }

    /**
     * Static, so every instance shares it; Broad ignores search results of kind 1 and 2 while it
     * is false, and onKeyDown reads it to decide whether to send type -2.
     */
    public static boolean isSearching = false;

    /**
     * Accepts two fixed corp ids, one more than applyMode checks, or the cached map name, and only
     * then moves to page 0 with the private tab selected.
     */
    private void selectPrivateIfAllowed() {
        String corpId = LoginUtil.getEnterpriseCorpId();
        if (corpId.equals("8a1896523c29d5ec013c29da5f0f0000") ||
                corpId.equals("2c8193ee573ba03401573bcefa0d0000")||"企业地图".equals(mapName)) {

            pager.setCurrentItem(0, false);
            setTabSelected(true);
        }
    }

    /**
     * Hides the badge and persists addressHasNew1 as false so later updateNumsBadge calls keep it
     * hidden, then announces type 258 on the V1 action.
     */
    private void markAddressRead() {
            numsText.setVisibility(View.GONE);
            SPUtils.put(context,"addressHasNew1", false);
            Intent intent = new Intent("com.calnolor.jttxl.V1");
            intent.putExtra("type", 258);
            sendBroadcast(intent);
    }
    /**
     * Handler message code that dismisses any download dialog and shows the network-unavailable
     * toast.
     */
    private static final int NEED_DOWNLOAD = 10;

    /**
     * Handler message code whose arg1 is added to the dialog's current progress.
     */
    private static final int DOWNLOAD_DATA = 99;
    boolean offline;
    /**
     * Built with the no-argument constructor during activity construction, so it is bound to the
     * main thread's looper.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                /**
                 * 是否更新 刷新进度
                 */
                case DOWNLOAD_DATA:
                    if (downloadDialog != null && downloadDialog.isShowing()){
                        // Progress accumulates and is capped at 100: a current 95 plus arg1 10
                        // gives 105, so 100 is shown.
                        int currentRate = downloadDialog.getProgress() + msg.arg1;
                        if (currentRate >= 100) {
                            downloadDialog.updateProgress(100);
                        } else {
                            downloadDialog.updateProgress(currentRate);
                        }
                    }

                    break;

                case NEED_DOWNLOAD:
                    dismissDownload();
                    UIHelper.showToast(AddressMainActivity.this, "当前网络不可用，请恢复网络后重试！");
                    break;
            }
        }
    };
    /**
     * 取消下载框
     */
    void dismissDownload(){
        // Does nothing when no download dialog exists or it is not showing.
        if (downloadDialog != null && downloadDialog.isShowing()) {
            downloadDialog.dismiss();
            downloadDialog.cancel();
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A resultCode of -1 is Activity.RESULT_OK; the badge is refreshed for every result, and
        // after markAddressRead it stays hidden.
        if (resultCode == -1) {
            markAddressRead();
        }
        updateNumsBadge();
    }

    /**
     * Can run again when Broad receives type 6, which rebuilds the pages and adapter and resets to
     * page 0 and the enterprise tab without calling applyMode.
     */
    public void initTabs() {
        initialized = true;
        bindEditButton();
        initPages();
        enterpriseButton.setOnClickListener(this);
        privateButton.setOnClickListener(this);
        setTabSelected(false);
        pager.setCurrentItem(0, false);
    }

    int state = 0;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        unregisterReceiver(receiver);
    }

    /**
     * Dispatches on the action first and then on the integer "type" extra, where 0 stands for a
     * missing type; most branches only change header visibility or the pager page.
     */
    public class Broad extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // On the V2 action, type 17 reloads the head image and the unread badge, 18 only the
            // badge and 19 only the head image; a missing otherCount reaches the parent as -1.
            if ("com.calnolor.jttxl.V2".equals(intent.getAction())) {
                if (intent.getIntExtra("type", 0) == 17) {
                    ((HomeTabHostAcitivity) getParent()).loadUserHead(LoginUtil.getCurrentMemberId(), headImage);
                    ((HomeTabHostAcitivity) getParent()).updateBadgeAsync(unreadText, intent.getIntExtra("otherCount", -1));

                } else if (intent.getIntExtra("type", 0) == 18) {
                    ((HomeTabHostAcitivity) getParent()).updateBadgeAsync(unreadText, intent.getIntExtra("otherCount", -1));

                }else if (intent.getIntExtra("type", 0) == 19) {
                    ((HomeTabHostAcitivity) getParent()).loadUserHead(LoginUtil.getCurrentMemberId(), headImage);
                }
            } else {
                // Type 10 offers the names in the "temp" array as a list, and the tapped index is
                // broadcast as the type of a voipapp20 intent.
                if (intent.getIntExtra("type", 0) == 10) {
                    final String[] temp = intent.getStringArrayExtra("temp");
                    AlertDialog.Builder builder = new MyAlertDialog.Builder(AddressMainActivity.this);
                    builder.setTitle("选择企业");
                    builder.setItems(temp, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // This local intent shadows the received one inside the click
                            // callback.
                            Intent intent = new Intent("com.bramero.voipapp20");
                            intent.putExtra("type", which);
                            sendBroadcast(intent);
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.setCancelable(true);
                    alert.show();
                } else if (intent.getIntExtra("type", 0) == 5) {

                    pager.setCurrentItem(0, false);

                } else if (intent.getIntExtra("type", 0) == 6) {
                    initTabs();
                } else if (intent.getIntExtra("type", 0) == 12) {
                    handler.sendEmptyMessage(8);
                } else if (intent.getIntExtra("type", 0) == 13) {
                    handler.sendEmptyMessage(9);
                } else if (intent.getIntExtra("type", 0) == 14) {

                } else if (intent.getIntExtra("type", 0) == 1005) {

                    ((HomeTabHostAcitivity) getParent()).switchTab(1);
                    // Switches the parent to tab 1, then forwards type 1005 with the departId
                    // extra to the same action the search listener uses.
                    Intent intent2 = new Intent("com.bramero.WeixinAddressActivity");
                    intent2.putExtra("type", intent.getIntExtra("type", 0));
                    intent2.putExtra("departId", StringUtils.defaultIfEmpty(intent.getStringExtra("departId")));
                    sendBroadcast(intent2);
                } else if (intent.getIntExtra("type", 0) == 16) {
                    // Type 16 restores the default header state much as onResume does, and also
                    // hides the search bar when "hidesearch" is 1.
                    editButton.setVisibility(View.INVISIBLE);
                    headBar.setVisibility(View.VISIBLE);
                    updateLayout.setVisibility(View.VISIBLE);
                    updateIcon.setVisibility(View.VISIBLE);
                    updateNumsBadge();
                    moreText.setVisibility(View.GONE);
                    if (intent.getIntExtra("hidesearch", 0) == 1) {
                        topSearchLayout.setVisibility(View.GONE);
                    }
                    if (SPUtils.getBoolean2(AddressMainActivity.this.context, LoginUtil.getCorpIdFromCache(ACache.getDefault()) + "IS_HLW_MEM")) {
                    }
                } else if (intent.getIntExtra("type", 0) == 17) {

                    // Type 17 on this action hides the header bar and shows the edit button; the
                    // update layout is shown only when the broadcast corpId equals the current
                    // enterprise corp id.
                    headBar.setVisibility(View.INVISIBLE);
                    editButton.setVisibility(View.VISIBLE);
                    updateIcon.setVisibility(View.VISIBLE);
                    if (LoginUtil.getEnterpriseCorpId().equals(intent.getStringExtra("corpId"))) {
                        numsText.setVisibility(View.GONE);
                        updateLayout.setVisibility(View.VISIBLE);
                    } else {
                        moreText.setVisibility(View.GONE);
                        updateLayout.setVisibility(View.GONE);
                    }
                    // Runs after the branch above, so for IS_HLW_MEM members moreText becomes
                    // visible again even after the else branch hid it.
                    setupMoreButton();
                } else if (intent.getIntExtra("type", 0) == 10086) {
                    resetData();
                    // Sets the addressReset flag on the application instance.
                    VWeChatApplication.getInstance().addressReset = true;
                }else if (intent.getIntExtra("type", 0) == -1) {
                    // Relays type -1 as type 2 on the V1 action; onKeyDown's own voipapp9
                    // broadcast with type -1 ends up here.
                    Intent otherIntent = new Intent("com.calnolor.jttxl.V1");
                    otherIntent.putExtra("type", 2);
                    sendBroadcast(otherIntent);
                }else if (intent.getIntExtra("type", 0) == 1000) {
                    updateNumsBadge();
                }else if (intent.getIntExtra("type", 0) == 1111) {
                    int value = intent.getIntExtra("value", 0);
                    searchText.setHint("搜索联系人");
                } else if (intent.getIntExtra("type", 0) == 2222) {
                    // Types 2222 and 3333 jump straight to pages 2 and 0.
                    pager.setCurrentItem(2, false);
                }else if (intent.getIntExtra("type", 0) == 3333) {
                    pager.setCurrentItem(0, false);
                }else if (intent.getIntExtra("Slidingchanged", 0) == 2222) {
                    if(applyMode()){
                        EventBus.getDefault().post(new MapsEventBus());
                    }else{
                        EventBus.getDefault().post(new MapsEventBus("-500"));
                    }
                    String const_key = LoginUtil.getCorpIdFromCache(cache) + const_map+ LoginUtil.getCurrentMemberId();
                    mapName = ACache.getDefault().getAsString(const_key);
                    String  departId = LoginUtil.getEnterpriseCorpId();

                } else if (intent.getIntExtra("type", 0) != 2222) {
                    // searchhasdata 1 shows the hint text through setSearchMode(true), 2 shows the
                    // search icon, 3 hides the search background; 1 and 2 return early when not
                    // searching, which also skips updateHiddenFlag.
                    int searchhasdata = intent.getIntExtra("searchhasdata", 0);
                    if (searchhasdata != 0) {

                        if (searchhasdata == 1) {
                            if (!isSearching) {
                                return;
                            }
                            searchBg.setVisibility(View.VISIBLE);
                            searchMode = false;
                            setSearchMode(true);
                        } else if (searchhasdata == 2) {
                            if (!isSearching) {
                                return;
                            }
                            searchBg.setVisibility(View.VISIBLE);
                            searchMode = true;
                            setSearchMode(false);

                        } else if (searchhasdata == 3) {
                            searchBg.setVisibility(View.GONE);

                            setSearchMode(false);
                        }


                    }
                }

            }
            // Every broadcast that does not return early records whether updateIcon is currently
            // visible.
            updateHiddenFlag();
        }



    }

    /**
     * Page the pager showed before search began; only the back-arrow listener restores it.
     */
    int savedPage = 0;

    private void resetData() {
    }

    /**
     * Serves the fixed views from pageViews; since the page objects are the views themselves,
     * isViewFromObject compares identity, and saveState returns null, so no pager state is kept.
     */
    private class MyPagerAdapter extends PagerAdapter {

        @Override
        public void destroyItem(View container, int position, Object object) {
            if (pageViews != null && !pageViews.isEmpty()) {
                ((ViewPager) container).removeView(pageViews.get(position));

            }
        }

        @Override
        public void finishUpdate(View container) {

        }

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(pageViews.get(position), 0);
            return pageViews.get(position);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {

        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View arg0) {

        }
    }

    /**
     * Each call creates a fixed pool of five threads to run the task; the "2608" request with
     * empty parameters runs off the main thread, and a response_code of "0000" logs out and shows
     * the notice dialog, any other code a toast.
     */
    private void logout() {
        threadPool = Executors.newFixedThreadPool(5);
        new AsyncTask<String, String, String>() {
            @Override
            protected String doInBackground(String... params) {

                Map<String, String> paramsPost;

                paramsPost = new HashMap<String, String>();

                return HttpUtil.getInstance().requestPlain(paramsPost, "2608");
            }

            @Override
            protected void onPostExecute(String count) {
               // loadingDialog is assigned in onPreExecute, which runs on the main thread before
               // doInBackground starts.
               if (loadingDialog.isShowing()){
                   loadingDialog.dismiss();
               }
                if (context !=null) {
                    String code = JSON.parseObject(count).getString("response_code");
                    if ("0000".equals(code)) {
                        //logout
                        LoginUtil.logout();
                        showLogoutDialog();
                    } else {
                        Toast.makeText(VWeChatApplication.getContext(), "退出失败", Toast.LENGTH_LONG).show();;
                    }
                }
            }

            @Override
            protected void onPreExecute() {
               if (context!= null) {
                   loadingDialog = new LoadingDialog(context, R.style.dialogNeed, "正在退出，请稍后...");
                   loadingDialog.show();
                   super.onPreExecute();
               }
            }
        }.executeOnExecutor(threadPool);
    }

    /**
     * The dialog cannot be cancelled, so the user has to confirm, which calls logoutWithTip("no").
     */
    private void showLogoutDialog() {
        if (context!=null) {
            AlertDialog.Builder builder = new MyAlertDialog.Builder(context);
            builder.setTitle("温馨提醒");
            builder.setMessage("您已退出本集团");
            builder.setCancelable(false);
            builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    LoginUtil.logoutWithTip("no");
                }
            });
            builder.create().show();
        }
    }

    @Override
    protected void onRestart() {
        // Hides the badge before the activity restarts.
        if (numsText.getVisibility() == View.VISIBLE) {
            numsText.setVisibility(View.GONE);
        }
        super.onRestart();
    }

    @Override
    protected void onResume() {

        // Resets the header to its default state; updateIcon becomes visible before
        // updateNumsBadge, because the badge is updated only while that icon is visible.
        headBar.setVisibility(View.VISIBLE);
        editButton.setVisibility(View.INVISIBLE);
        updateIcon.setVisibility(View.VISIBLE);
        updateLayout.setVisibility(View.VISIBLE);
        searchBg.setVisibility(View.GONE);
        topSearchLayout.setVisibility(View.VISIBLE);
        updateNumsBadge();
        handleOtherJump();
        // Leftover search text keeps the pager on page 1, the page search results appear on.
        if (!StringUtils.isEmpty(searchText.getText().toString())) {
            pager.setCurrentItem(1,false);
        }
        updateTopSearch();
        super.onResume();
        if (SPUtils.getBoolean2(context, LoginUtil.getCorpIdFromCache(ACache.getDefault()) + "IS_HLW_MEM")) {
        }
    }

    private void updateTopSearch() {

        if (privateButton.isSelected()) {
            if (findViewById(R.id.ll_topsearch).getVisibility() == View.VISIBLE) {
                findViewById(R.id.ll_topsearch).setVisibility(View.VISIBLE);
            }
        } else {
            // With the enterprise tab selected, a search bar that was left GONE, for example by
            // the hidesearch extra of type 16, is shown again.
            if (findViewById(R.id.ll_topsearch).getVisibility() == View.GONE) {

                findViewById(R.id.ll_topsearch).setVisibility(View.VISIBLE);
            }
        }
    }


    private void handleOtherJump() {
        // One-shot jump: resetting the parent's flag to false stops later resumes from repeating
        // it; the stored PbWeixinInfo is sent 100 ms later as type 1011.
        if (getParent().getIntent().getBooleanExtra("otherjump", false)) {
            getParent().getIntent().putExtra("otherjump", false);
            final PbWeixinInfo searchInfo = getParent().getIntent().getParcelableExtra(
                    "Searchlocal");
            pager.setCurrentItem(1, false);
            setTabSelected(false);
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // The Timer fires on its own background thread, so the broadcast is sent from
                    // a Runnable posted to the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent2 = new Intent("com.bramero.WeixinAddressActivity");
                            intent2.putExtra("type", 1011);
                            intent2.putExtra("SeachJump", searchInfo);
                            VWeChatApplication.getInstance().sendBroadcast(intent2);
                        }
                    });
                }
            }, 100);

        }

    }

    /**
     * Changes the badge only while updateIcon is visible: with the preference true it shows, with
     * false it hides, and with the icon hidden the badge is left as it is.
     */
    private void updateNumsBadge() {//小红点

        boolean hasNew = SPUtils.getBoolean2(context,"addressHasNew1");
        if (updateIcon.getVisibility() == View.VISIBLE) {
            if(numsText!=null&hasNew){
                numsText.setVisibility(View.VISIBLE);
            }else{
                numsText.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press (repeat count 0) is handled here; every path returns true, so
        // the key never reaches the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            //这里重写返回键
            searchBg.setVisibility(View.GONE);
            // While the search bar is showing, back only closes search and returns, broadcasting
            // type 3333 when the private tab is selected.
            if (topImLayout.getVisibility() == View.VISIBLE) {
                topLayout.setVisibility(View.VISIBLE);
                topImLayout.setVisibility(View.GONE);
                if (!StringUtils.isEmpty(searchText.getText().toString())) {

                    searchText.setText("");
                }
                searchBg.setVisibility(View.GONE);
                isSearching = false;
                ((HomeTabHostAcitivity) getParent()).setDrawerLocked(false);
                if (privateSelected) {
                    Intent searchContact = new Intent("com.bramero.WeixinAddressActivity");
                    searchContact.putExtra("type", 3333);
                    sendBroadcast(searchContact);
                }
                return true;
            }

            // The private tab sends type -2 only when not searching; the enterprise tab always
            // sends type -1.
            if (privateSelected) {
                if (!isSearching) {
                    Intent intent = new Intent("com.bramero.WeixinAddressActivity");
                    intent.putExtra("type", -2);

                    sendBroadcast(intent);
                }
            } else {
                Intent intent = new Intent("com.bramero.WeixinAddressActivity");
                intent.putExtra("type", -1);

                sendBroadcast(intent);
            }

            searchBg.setVisibility(View.GONE);
            isSearching = false;
            ((HomeTabHostAcitivity) getParent()).setDrawerLocked(false);

            if (!StringUtils.isEmpty(searchText.getText().toString())) {

                searchText.setText("");
            }

            // Uses one of this activity's own receiver actions, so Broad receives it and relays
            // type 2 on the V1 action.
            Intent facebook = new Intent("com.bramero.voipapp9");
            facebook.putExtra("type", -1);
            sendBroadcast(facebook);


            return true;

        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Records updateIcon's visibility each time the activity pauses.
        updateHiddenFlag();
    }

    /**
     * Sets updateHidden to the inverse of updateIcon being visible; updateHidden is written here
     * and nowhere else.
     */
    private void updateHiddenFlag() {
        if (updateIcon.getVisibility() == View.VISIBLE) {
            updateHidden = false;
        } else {

            updateHidden = true;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * True shows the hint text and hides the icon and loading spinner; false shows the icon and
     * hides the hint, leaving the spinner as it was.
     */
    public void setSearchMode(boolean isSearch) {
        if (isSearch) {
            searchIcon.setVisibility(View.GONE);
            searchHintText.setVisibility(View.VISIBLE);
            loadingIndicator.setVisibility(View.GONE);
            loadingText.setVisibility(View.GONE);
        } else {
            searchIcon.setVisibility(View.VISIBLE);
            searchHintText.setVisibility(View.GONE);

        }
    }

    /**
     * Reads the per-corp flag under corpId + "IS_HLW_MEM"; when it is set, the "more" text is
     * shown and its listener, replaced on each call, asks for confirmation before calling logout.
     */
    private void setupMoreButton(){
        //显示菜单
        boolean is_hlw_mem = SPUtils.getBoolean2(context, LoginUtil.getCorpIdFromCache(ACache.getDefault()) + "IS_HLW_MEM");
        if(is_hlw_mem){
            updateIcon.setVisibility(View.VISIBLE);
            moreText.setVisibility(View.VISIBLE);
            moreText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    AlertDialog.Builder builder = new MyAlertDialog.Builder(context);
                    builder.setTitle("温馨提醒");
                    builder.setMessage("退出本集团");
                    builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            logout();
                        }
                    });
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                }
            });
        }else if(!is_hlw_mem ){

            moreText.setVisibility(View.GONE);
        }

    }
}
