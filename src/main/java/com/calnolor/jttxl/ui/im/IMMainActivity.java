/*
 * Runs the message tab inside a parent tab host. It shows the conversation list from the local
 * message store, a looping banner, a contact search mode and a [+] popup menu. Broadcasts, an
 * EventBus subscription and a connectivity receiver all route refresh work into mainHandler, whose
 * message 0 rebuilds the list through refreshChatList, fillChatInfo and reorderChats. List order
 * puts pinned chats from the cached top list first, then the chat saved as topChatId, then the
 * rest. The banner advances through bannerHandler, which scheduleBanner starts and which a drag or
 * onPause stops. The parent activity must be HomeTabHostAcitivity, because many calls cast
 * getParent to it.
 */
package com.calnolor.jttxl.ui.im;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.jakewharton.rxbinding2.widget.RxTextView;
import com.bramero.library_tbs.view.ServiceBrowserActivity;
import com.rennodor.anhui.huiyilibrary.view.activity.PhoneMeetingActivity;
import com.rennodor.libzxing.zxing.activity.CaptureActivity;
import com.rennodor.utils.StringUtils;
import com.wang.avi.AVLoadingIndicatorView;
import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.NotProguard;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.VWeChatApplication;
import com.calnolor.jttxl.addressbook.presenter.UpdateTaskPresenter;
import com.calnolor.jttxl.managecompany.utils.HelpHandler;
import com.calnolor.jttxl.netty.connection.ChatConnection;
import com.calnolor.jttxl.netty.hanlder.NotifySendUtil;
import com.calnolor.jttxl.netty.util.ACache;
import com.calnolor.jttxl.netty.util.ConnUtil;
import com.calnolor.jttxl.netty.util.LogFileUtil;
import com.calnolor.jttxl.network.view.INetworkView;
import com.calnolor.jttxl.qrcode.task.GroupQRCodeDecodeTask;
import com.calnolor.jttxl.ui.address.AddreessOptimizeUtil;
import com.calnolor.jttxl.ui.address.selector.AddressMainSelectorActivity;
import com.calnolor.jttxl.ui.address.weixin.WeixinDetailsActivity;
import com.calnolor.jttxl.ui.address.weixin.adpter.ContactsAdapter;
import com.calnolor.jttxl.ui.address.weixin.model.PbWeixinInfo;
import com.calnolor.jttxl.ui.address.weixin.model.WeixinInfo;
import com.calnolor.jttxl.ui.address.weixin.service.WeixinService;
import com.calnolor.jttxl.ui.common.ChatOp;
import com.calnolor.jttxl.ui.common.GroupAvatarEventBus;
import com.calnolor.jttxl.ui.dialog.MyAlertDialog;
import com.calnolor.jttxl.ui.im.adapter.IMMainAdapter;
import com.calnolor.jttxl.ui.im.bean.ChatEntity;
import com.calnolor.jttxl.ui.im.bean.ChatListInfo;
import com.calnolor.jttxl.ui.im.db.MessageManager;
import com.calnolor.jttxl.ui.im.work.LoadingDialog;
import com.calnolor.jttxl.ui.im.workCircle.util.WorkUtil;
import com.calnolor.jttxl.ui.im.workplatform.adapter.BannerLoopPlayAdapter;
import com.calnolor.jttxl.ui.im.workplatform.dao.BannerBean;
import com.calnolor.jttxl.ui.im.workplatform.model.BannerModel;
import com.calnolor.jttxl.ui.im.workplatform.model.TopModel;
import com.calnolor.jttxl.ui.main.HomeTabHostAcitivity;
import com.calnolor.jttxl.util.SPUtils;
import com.calnolor.jttxl.util.ToPinYin;
import com.calnolor.jttxl.util.URLConnect;
import com.calnolor.jttxl.util.common.OnOffViewPager;
import com.calnolor.jttxl.view.CirclePageIndicator;
import com.calnolor.jttxl.view.customeravatar.CircularImageView;
import com.calnolor.jttxl.view.customeravatar.GroupAvatarOp;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Implements the INetworkView loading and alert callbacks; onActivityResult passes this activity
 * as that view to GroupQRCodeDecodeTask.
 */
@SuppressLint({"UseSparseArrays", "DefaultLocale"})
@NotProguard
public class IMMainActivity extends Activity implements INetworkView {
    // 聊天列表
    ListView chatListView;
    // 列表适配器
    IMMainAdapter chatAdapter;
    // Alias for this activity, used inside anonymous listeners and receivers where this would
    // refer to the inner class.
    Activity activity = this;
    // 搜索框
    public EditText searchEdit;
    // Search field in the search header. Its text is debounced into contact search, and it is read
    // again as the list filter after a group is deleted.
    public EditText topSearchEdit;
    // 网络提示
    LinearLayout networkLayout;
    Button allButton;
    Button groupButton;
    // 点击【+】，新弹的View
    private View popupView;
    private PopupWindow popupWindow;
    // Negative x offset for showing the popup under the add button, computed once in
    // initPopupMenu.
    private int popupOffset;
    private LinearLayout functionLayout1, functionLayout2, functionLayout3,
            phoneMeetingLayout;
    AnimationDrawable loadingAnimation;
    private Broad broadReceiver;
    private IntentFilter broadFilter;

    private TextView unreadText;
    private ImageView headImage;
    TextView titleText;

    public ACache cache;
    public MessageManager messageManager;
    private LoadingDialog loadingDialog;
    private ListView searchListView;
    private ContactsAdapter searchAdapter;
    private List<WeixinInfo> searchResults;


    //Banner相关变量
    private OnOffViewPager bannerPager;
    private CirclePageIndicator bannerIndicator;
    BannerLoopPlayAdapter bannerAdapter;
    // 由 SnNumberLoadTask 写入
    String snNumber;
    // Milliseconds between banner pages. It stays 1000 until onResume calls loadBannerDelay.
    private int bannerDelay = 1000;


    // Rows currently shown. refreshChatList clears and refills this list and hands it to the
    // adapter.
    private List<ChatListInfo> chatList = new ArrayList<>();

    Animation inAnimation = null;
    Animation outAnimation = null;
    // List ID of the chat pinned right after the top-list entries, loaded per member from the
    // "topChatId" preferences. "-1" is the default when none is stored.
    public String topChatId = "-1";
    // Fallback sender names keyed by list ID. fillChatInfo reads them for rows with an empty name;
    // Broad removes an entry on type 1 and clears the map on type 3.
    public Map<String, Object> tempNames = new HashMap<>();

    private boolean autoPlay = true;

    // Removes any pending tick before posting a new one, so only one advance is ever queued. The
    // delay is 1 ms when autoPlay is false and bannerDelay otherwise.
    private void scheduleBanner() {
        if (!autoPlay) {
            bannerHandler.removeMessages(0);
            bannerHandler.sendEmptyMessageDelayed(0, 1);
        } else {
            bannerHandler.removeMessages(0);
            bannerHandler.sendEmptyMessageDelayed(0, bannerDelay);
        }
    }

    private WeixinService weixinService = null;
    LinearLayout addLayout;

    LinearLayout topSearchLayout;

    ImageView searchIcon;
    TextView searchTextAlt;

    LinearLayout topBackLayout;

    RelativeLayout searchBgLayout;
    RelativeLayout topBarHeadLayout;
    // True while the contact search header is active. It decides what back does and whether
    // debounced search results are shown.
    private boolean searchMode = false;
    private ImageView loadingImage;
    TextView loadingText;
    private AVLoadingIndicatorView loadingIndicator;

    private ConnectivityManager connectivityManager;
    private NetworkInfo activeNetworkInfo;
    RelativeLayout topLayout;
    RelativeLayout topImLayout;
    TextView noResultText;

    // Each message moves the banner forward one page and posts the next message. One message
    // therefore keeps the banner rotating until removeMessages(0) is called.
    Handler bannerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            bannerPager.setCurrentItem(bannerPager.getCurrentItem() + 1);
            sendEmptyMessageDelayed(0, bannerDelay);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_main);
        WorkUtil.refreshWarnTags();
        UpdateTaskPresenter.getInstance().refreshUpdateBox();
        SPUtils.put(IMMainActivity.this, "addressHasNew1", false);
        weixinService = new WeixinService();
        SPUtils.put(activity, "isManager" + LoginUtil.getCorpIdFromCache(ACache.getDefault()), true);
        messageManager = MessageManager.getInstance(this);
        cache = ACache.get(this);
        SharedPreferences preferences = this.getSharedPreferences("topChatId",
                Context.MODE_PRIVATE);
        // If the member's entry was stored as an int, it is rewritten as a string. A missing entry
        // becomes "-1". If the entry is already a string, getInt throws and the catch leaves it
        // unchanged, so the getString below always succeeds.
        try {
            saveTopChatId(preferences.getInt(LoginUtil.getMemberId(activity), -1));
        } catch (Exception e) {

        }
        topChatId = preferences
                .getString(LoginUtil.getMemberId(activity), "-1");
        broadReceiver = new Broad();
        EventBus.getDefault().register(this);
        // handleChatOperation sends V2 broadcasts with types 3 and 18 itself, so this activity
        // also receives its own broadcasts through Broad.
        broadFilter = new IntentFilter("com.calnolor.jttxl.V2");
        registerReceiver(broadReceiver, broadFilter); // 注册广播

        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkReceiver, filter);
        // From Android 13 the receiver can be registered as not exported, so only this app's
        // broadcasts reach it. Older versions do not have that flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(deleteReceiver, new IntentFilter("com.bramero.shandong.WeixinImGroupSelectorActivityAndIMMainActivity"), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(deleteReceiver, new IntentFilter("com.bramero.shandong.WeixinImGroupSelectorActivityAndIMMainActivity"));
        }

        // Views must be found before the listeners and the first refresh run, because both use
        // these fields directly.
        initViews();
        initListeners();
        updateNetworkTip();
        String str = topSearchEdit.getText().toString();
        // Clears stored details and countdowns before the first list build, so the rebuilt list
        // starts from a reset state.
        messageManager.deleteProtraitDetails();
        ChatOp.getInstance(activity).clearCountDowns();
        refreshChatList(str.toString());

        loadingDialog = new LoadingDialog(this, R.style.dialogNeed, "正在努力加载.....");

        searchListView = (ListView) findViewById(R.id.lv_search);

        // searchResults is still null here. searchAddress later replaces it and pushes the new
        // list with setItems.
        searchAdapter = new ContactsAdapter(searchResults, null, this);
        searchListView.setAdapter(searchAdapter);

        searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                WeixinInfo weixinInfo;
                try {
                    // The results may have been replaced since the row was drawn. An out-of-range
                    // position throws, and the catch ignores the click.
                    weixinInfo = searchResults.get(position);
                    if (weixinInfo == null) {
                        return;
                    }
                } catch (Exception e) {
                    return;
                }
                int type = weixinInfo.getType();
                // searchAddress rewrites every type except 0 and 8 to 7. Rows of type 8 do
                // nothing, type 0 is handed to the parent, and all other types open the details
                // screen.
                if (type == 8) {
                    // 该类型条目不响应点击
                } else if (type == 0) {
                    PbWeixinInfo pbWeixinInfo = new PbWeixinInfo();
                    pbWeixinInfo.synthisdata(weixinInfo);
                    // Puts the selected local contact into the parent's own intent and then
                    // broadcasts V1 type 1011 for the host to act on it; search mode is closed
                    // afterwards.
                    Intent loadIntent = getParent().getIntent();
                    loadIntent.putExtra("Searchlocal", pbWeixinInfo);
                    loadIntent.putExtra("otherjump", true);
                    Intent intent = new Intent("com.calnolor.jttxl.V1");
                    intent.putExtra("type", 1011);
                    sendBroadcast(intent);
                    setSearchMode(false);
                } else {
                    openWeixinDetails(weixinInfo);
                }
            }
        });

        // The banner views are set up here once, and onResume sets them up again before each
        // banner load.
        initBanner();
        showHelp();
    }

    private void showHelp() {
        HelpHandler helpHandler = new HelpHandler("TYPE_MESSAGE_STEP_1", R.layout.message_page_1, this);
        helpHandler.handle();
    }

    // Sizes the banner area, attaches the looping adapter and a page indicator, and sets up touch
    // and page listeners that drive the auto-advance timer.
    private void initBanner() {

        bannerPager = (OnOffViewPager) findViewById(R.id.home_arousel_viewflow);

        Point outSize = new Point();
        View outView = findViewById(R.id.home_top_arousel_area);

        getWindowManager().getDefaultDisplay().getSize(outSize);
        android.view.ViewGroup.LayoutParams laParams = outView.getLayoutParams();
        // Height is 30% of the screen width. For example, a 1080 px wide display gives 1080 * 3 /
        // 10 = 324 px.
        laParams.height = outSize.x * 3 / 10;
        outView.setLayoutParams(laParams);

        bannerAdapter = new BannerLoopPlayAdapter(activity);
        bannerPager.setAdapter(bannerAdapter);
        bannerIndicator = (CirclePageIndicator) findViewById(R.id.indicator);

        // This helper pager is never shown. Its adapter only reports getBannerCount, so the
        // indicator draws one dot per real banner rather than one per looping page.
        ViewPager viewPagerIndicator = new ViewPager(this);
        viewPagerIndicator.setAdapter(new PagerAdapter() {

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return false;

            }

            @Override
            public int getCount() {

                return bannerAdapter.getBannerCount();
            }
        });
        bannerIndicator.setViewPager(viewPagerIndicator);

        // 阻止父容器拦截轮播图的触摸事件
        bannerPager.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Asks the container three levels up not to steal the gesture. Returning false
                // lets the pager still handle the swipe.
                bannerPager.getParent().getParent()
                        .getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });

        bannerPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int index) {
                // 滑到首尾时跳转位置，实现循环播放
                if (bannerAdapter.getCount() > 1) {
                    if (index == 0) {
                        bannerPager.setCurrentItem(bannerAdapter.getBannerCount() * 3);

                    } else if (index == bannerAdapter.getCount() - 1) {
                        bannerPager.setCurrentItem(bannerAdapter.getBannerCount() - 1);

                    } else {
                        // Maps the looping page to a dot. With 3 banners, page 7 lights dot 7 % 3
                        // = 1.
                        bannerIndicator.setCurrentItem(index % bannerAdapter.getBannerCount());
                    }

                }
            }

            @Override
            public void onPageScrolled(int index, float percentScroll, int pixelScroll) {

                bannerPager.getParent().getParent().getParent().requestDisallowInterceptTouchEvent(true);

            }

            @Override
            public void onPageScrollStateChanged(int state) {

                // A drag cancels the pending tick so the page does not move under the finger. Idle
                // or settling restarts a full delay.
                switch (state) {
                    case ViewPager.SCROLL_STATE_IDLE:
                    case ViewPager.SCROLL_STATE_SETTLING:
                        scheduleBanner();
                        break;
                    case ViewPager.SCROLL_STATE_DRAGGING:
                        bannerHandler.removeMessages(0);
                        break;
                }
            }
        });
    }

    // Requests the banners and switches between the carousel and the default picture on the UI
    // thread.
    private void loadBanner() {

        BannerModel.getInstance().initIMBeeners(new BannerModel.IOnLoadSuccess() {

            @Override
            public void onLoadSuccessWork(List<BannerBean> banners) {

            }

            @Override
            public void onLoadSuccessIM(final List<BannerBean> banners) {

                // The carousel is shown only when the first banner reports position 0. An empty or
                // null list, or any other position, shows the default picture instead.
                if (banners != null && banners.size() > 0 && banners.get(0).getBannerPostion() == 0) {
                    IMMainActivity.this.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {

                            findViewById(R.id.default_pic).setVisibility(View.GONE);
                            findViewById(R.id.home_top_arousel_area).setVisibility(View.VISIBLE);
                            bannerAdapter.setBanners(banners);
                            // With at least one page, the carousel resets to the first page and
                            // dot. Otherwise the timer and dots are hidden, and the whole area is
                            // hidden when there are no pages.
                            if (bannerAdapter.getCount() >= 1) {
                                findViewById(R.id.home_top_arousel_area).setVisibility(View.VISIBLE);
                                bannerIndicator.setVisibility(View.VISIBLE);
                                bannerIndicator.notifyDataSetChanged();
                                bannerPager.setCurrentItem(0);
                                bannerIndicator.setCurrentItem(0);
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

                    IMMainActivity.this.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {

                            findViewById(R.id.home_top_arousel_area).setVisibility(View.GONE);
                            findViewById(R.id.default_pic).setVisibility(View.VISIBLE);
                        }
                    });

                }

            }
        }, "0");
    }

    // Static, so it is shared by every instance of this activity. The first successful connection
    // check moves it from 1 to 2.
    private static int bannerState = 1;

    // Serializes list refreshes (0), connection checks (6) and service events (7) onto the UI
    // thread. Senders on any thread therefore touch views safely here.
    @SuppressLint("HandlerLeak")
    private Handler mainHandler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Refresh uses the lower search field's text as the filter, while the delete
                    // receiver uses the top search field.
                    String str = searchEdit.getText().toString();
                    refreshChatList(str.toString());
                    break;


                case 6: // 检查连接状态
                    // The title and loading state change only when both the device network and the
                    // chat connection are up. Otherwise onDisconnected is called.
                    if (LoginUtil.isNetworkConnected() && ChatConnection.getInstance().isConnected()) {

                        showMessageTitle();
                        if (bannerState == 1) {
                            bannerState++;
                        }
                    } else {
                        onDisconnected();
                    }
                    break;
                case 7:
                    onServiceEvent();
                    break;
            }
            super.handleMessage(msg);
        }
    };


    // Stops the loading animation and restores the normal message title.
    void showMessageTitle() {
        hideLoadingView();
        titleText.setText(getResources().getString(R.string.message_title));
    }

    void onDisconnected() {
    }

    void onServiceEvent() {
    }

    // loadingAnimation comes from loadingImage's background in initViews, so this must run after
    // initViews.
    void hideLoadingView() {
        loadingAnimation.stop();
        loadingImage.setVisibility(View.GONE);
    }

    /**
     * 收 发消息的接收者
     */
    public class Broad extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing or unreadable type stays 0 and falls to default, where it is ignored.
            int type = 0;
            try {
                type = intent.getIntExtra("type", 0);
            } catch (Exception ex) {

            }
            switch (type) {
                case 1:
                    // Drops the fallback name for this message's list ID, so the next fillChatInfo
                    // uses the stored name.
                    String uuid = intent.getStringExtra("msgId");
                    if (!StringUtils.isEmpty(uuid)) {
                        tempNames.remove(uuid);
                    }
                    // The refresh is posted through mainHandler so the list rebuild runs on the UI
                    // thread.
                    new Thread() {
                        public void run() {
                            mainHandler.sendEmptyMessage(0);
                        }
                    }.start();

                    break;
                case 2:
                    finish();
                    break;
                case 3:
                    tempNames.clear();
                    reloadChatData();
                    break;
                case 10:
                    // Cases 10, 11 and 12 mark every list of type "2", "3" and "5" respectively as
                    // read for this member, then reload.
                    messageManager.updateListRead("2", "1",
                            LoginUtil.getMemberId(context));
                    reloadChatData();
                    break;
                case 11:
                    messageManager.updateListRead("3", "1",
                            LoginUtil.getMemberId(context));
                    reloadChatData();
                    break;
                case 12:
                    messageManager.updateListRead("5", "1",
                            LoginUtil.getMemberId(context));
                    reloadChatData();
                    break;
                case 13:
                    reloadChatData();
                    break;
                case 14:
                case 15:
                    // Both 14 and 15 only queue a connection check. The network receiver's
                    // disconnect path sends a type-14 broadcast.
                    mainHandler.sendEmptyMessage(6);
                    break;
                case 16:
                    mainHandler.sendEmptyMessage(7);
                    break;
                case 17:
                    ((HomeTabHostAcitivity) IMMainActivity.this.getParent()).loadUserHead(LoginUtil.getCurrentMemberId(), headImage);
                    intent.getIntExtra("otherCount", -1);
                    ((HomeTabHostAcitivity) IMMainActivity.this.getParent()).updateBadgeAsync(unreadText, intent.getIntExtra("otherCount", -1));
                    break;
                case 18:

                    ((HomeTabHostAcitivity) IMMainActivity.this.getParent()).updateBadgeAsync(unreadText, intent.getIntExtra("otherCount", -1));
                    // The unread list in the drawer is reloaded only while the drawer is open; the
                    // badge updates either way.
                    if (((HomeTabHostAcitivity) IMMainActivity.this.getParent()).drawerOpen) {
                        ((HomeTabHostAcitivity) IMMainActivity.this.getParent()).loadUnreadList();
                    }
                    break;
                case 19:
                    ((HomeTabHostAcitivity) IMMainActivity.this.getParent()).loadUserHead(LoginUtil.getCurrentMemberId(), headImage);
                    break;
                case 20:
                    mainHandler.sendEmptyMessage(0);
                    break;

                case 21:
                    // 重新加载广告
                    initBanner();
                    // Banner views are rebuilt before loading, as in onResume, so new data lands
                    // on a fresh adapter.
                    loadBanner();
                    break;
                default:

                    break;
            }
        }
    }

    // 删除群后清理对应的会话
    BroadcastReceiver deleteReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // A missing extra gives 0, so the list ID "0" is deleted in that case.
            long delGroupId = intent.getLongExtra("deletedGroupId", 0);
            messageManager.deleteListInfo(delGroupId + "",
                    LoginUtil.getMemberId(activity));
            messageManager.clearChatList(delGroupId + "",
                    LoginUtil.getMemberId(activity));
            String str = topSearchEdit.getText().toString();
            refreshChatList(str.toString());
        }
    };

    // Rebuilds chatList from the store. An empty filter shows all chats in their natural sort
    // order. A non-empty filter combines name matches and message-text matches and toggles the
    // no-result text. Both paths then apply reorderChats and update or create the adapter.
    public void refreshChatList(String filter) {
        String memberId = LoginUtil.getMemberId(activity);
        List<ChatListInfo> chatInfoList = messageManager
                .getListInfosWithContent(memberId);
        List<ChatListInfo> list = new ArrayList<ChatListInfo>();
        list.addAll(fillChatInfo(chatInfoList));
        chatList.clear();

        // With a filter, only chats of type "1" that have a sender name are matched by name. Each
        // match is tried against the name or reserve3, then name initials, then full pinyin,
        // case-insensitively. For example, the filter "zs" matches a name whose initials are ZS.
        if (filter.length() > 0) {
            for (ChatListInfo chatInfo : list) {
                if ("1".equals(chatInfo.getIsType())) {
                    if (StringUtils.isEmpty(chatInfo.getSenderName())) {
                        continue;
                    }
                    // Name matches show no message preview.
                    chatInfo.setLastContent("");
                    String pinyin = ToPinYin.getInitials(chatInfo.getSenderName());
                    // A chat can be added here and again below for each matching message, so the
                    // same chat may appear more than once.
                    if (chatInfo.getSenderName().contains(filter) || chatInfo.getReserve3().contains(filter)) {
                        chatList.add(chatInfo);
                    } else {
                        if (pinyin.toUpperCase().contains(filter.toUpperCase())) {
                            chatList.add(chatInfo);
                        } else {
                            try {
                                String desRes = ToPinYin.getFullPinYin(chatInfo.getSenderName());
                                if (desRes.toUpperCase().contains(
                                        filter.toUpperCase())) {
                                    chatList.add(chatInfo);
                                }
                            } catch (BadHanyuPinyinOutputFormatCombination e) {
                            }
                        }
                    }
                }
            }
            // Each message whose text matches adds its chat row with that message as preview and
            // time. Rows found this way get "content#" as sender id, which name matches here never
            // get.
            List<ChatEntity> chatEntityList = messageManager.searchTextMessages(
                    memberId, filter);
            for (int i = 0; i < chatEntityList.size(); i++) {
                ChatEntity entity = chatEntityList.get(i);
                ChatListInfo chatInfo = messageManager.getChatListInfo(
                        entity.getListId(), memberId);
                if (chatInfo != null) {
                    chatInfo.setLastContent(entity.getContent());
                    chatInfo.setLastTime(entity.getTvInfoTime());
                    chatInfo.setLastSenderId("content#");
                    chatList.add(chatInfo);
                }


            }

            // The no-result text replaces the list only in filter mode. The empty-filter branch
            // always shows the list.
            if (chatList.size() == 0) {
                chatListView.setVisibility(View.GONE);
                noResultText.setVisibility(View.VISIBLE);
            } else {
                chatListView.setVisibility(View.VISIBLE);
                noResultText.setVisibility(View.GONE);
            }

        } else {
            chatListView.setVisibility(View.VISIBLE);
            noResultText.setVisibility(View.GONE);
            chatList.addAll(list);
            // Sort order comes from ChatListInfo's natural ordering. Filtered results keep the
            // order in which they were found.
            Collections.sort(chatList);
        }
        // Pinned chats move to the front after sorting or filtering, so pins apply to search
        // results too.
        chatList = reorderChats(chatList);
        // The first call, from initViews, creates the adapter. Later calls reuse it and pass the
        // new list.
        if (chatAdapter == null) {
            chatAdapter = new IMMainAdapter(this, chatList, memberId);
            chatListView.setAdapter(chatAdapter);
        } else {
            chatAdapter.refreshList(chatList);
            chatAdapter.notifyDataSetChanged();
        }
        chatAdapter.notifyDataSetChanged();
    }

    // Fills gaps in each row in place and returns the same list. An empty name takes a fallback
    // name, a missing time takes a fixed placeholder, and a missing unread count is counted from
    // the store.
    List<ChatListInfo> fillChatInfo(List<ChatListInfo> list) {
        for (ChatListInfo info : list) {
            // Only an exactly empty name is replaced. A null name is left as it is.
            if ("".equals(info.getSenderName())) {
                String tempName = tempNames.get(info.getListID()) == null ? ""
                        : tempNames.get(info.getListID()).toString();
                if (!"".equals(tempName)) {
                    info.setSenderName(tempName);
                }
            }
            try {
                // A time that is empty or below 10000 is replaced by the first substitute ever
                // cached under "<listID>_temp_<memberId>". The row therefore keeps one stable time
                // across refreshes instead of jumping to now each time. A non-numeric time is
                // logged and left unchanged.
                if (StringUtils.isEmpty(info.getLastTime()) || Long.parseLong(info.getLastTime()) < 10000) {
                    String lastTimeTempKey = info.getListID() + "_temp_" + LoginUtil.getCurrentMemberId();
                    String lastTimeTempValue = cache.getAsString(lastTimeTempKey);

                    if (StringUtils.isEmpty(lastTimeTempValue)) {
                        String lastTime = System.currentTimeMillis() + "";
                        info.setLastTime(lastTime);
                        cache.put(lastTimeTempKey, lastTime);
                    } else {
                        info.setLastTime(lastTimeTempValue);
                    }
                }
            } catch (NumberFormatException e) {
                LogFileUtil.getInstance().handleException(e);
            }
            // The unread count is computed only when the row lacks one, so a stored count wins.
            if (StringUtils.isEmpty(info.getNum())) {
                info.setNum(messageManager.countUnreadListIds(info.getListID(),
                        LoginUtil.getMemberId(activity))
                        + "");
            }
        }
        return list;
    }

    // Unregisters all three receivers and the EventBus subscriber that onCreate registered.
    @Override
    protected void onDestroy() {
        SPUtils.put(this, "addressHasNew1", false);
        unregisterReceiver(broadReceiver);
        super.onDestroy();
        EventBus.getDefault().unregister(this);

        unregisterReceiver(deleteReceiver);
        unregisterReceiver(networkReceiver);
    }

    @Subscribe
    @NotProguard
    public void onEventMainThread(GroupAvatarEventBus event) {
        // Type 1 means a group avatar's bitmaps are ready. A visible row whose image is tagged
        // with the group ID is updated directly. If that row is off screen but bitmaps exist, the
        // whole list is redrawn so the adapter can pick them up.
        if (event != null && event.getType() == 1) {
            ArrayList<Bitmap> bitmaps = GroupAvatarOp.getInstance(activity).getGroupBitmaps(event.getGroupId());
            if (bitmaps != null) {
                CircularImageView iv = (CircularImageView) chatListView.findViewWithTag(event.getGroupId());
                if (iv != null && bitmaps.size() > 0) {
                    iv.setImageBitmaps(bitmaps);
                } else if (bitmaps.size() > 0) {
                    chatAdapter.notifyDataSetChanged();
                }
            }
        } else if (event != null && event.getType() == 3) {

        }
    }


    @Override
    public void showLoading(String message) {
        // The dialog is not shown once the activity is finishing.
        if (IMMainActivity.this != null && !IMMainActivity.this.isFinishing())
            loadingDialog.show();
    }

    @Override
    public void hideLoading() {
        // Posted to the UI thread so callers on any thread can hide the dialog. A failing dismiss
        // is printed and ignored.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    try {
                        loadingDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        });
    }


    @Override
    public void showToast3(final String message) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                new MyAlertDialog.Builder(activity).title("提示")
                        .message(message).positiveButton("确定", null)
                        .show();
            }
        });
    }

    // Builds the [+] menu popup once and wires its entries: contact selector, invite page, QR
    // scanner and phone meeting. It also wires the header avatar to open the parent's drawer.
    private void initPopupMenu() {

        popupView = View.inflate(this, R.layout.add_person, null);
        // Measures before showing so the content width is known for popupOffset.
        popupView.measure(View.MeasureSpec.UNSPECIFIED,
                View.MeasureSpec.UNSPECIFIED);
        popupWindow = new PopupWindow(popupView,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT); // 创建popupwindow实例
        // With a transparent background and outside touch allowed, a tap outside closes the popup.
        // Because the popup is not focusable, the activity keeps key events such as back, which
        // onKeyDown uses to close it.
        popupWindow
                .setBackgroundDrawable(getResources().getDrawable(android.R.color.transparent));
        popupWindow.setFocusable(false);
        popupWindow.setOutsideTouchable(true); // 设置popupwindow之外的区域可点击，
        popupWindow.update();
        popupView.setFocusableInTouchMode(true);

        functionLayout1 = (LinearLayout) popupView
                .findViewById(R.id.ll_function1);
        functionLayout2 = (LinearLayout) popupView
                .findViewById(R.id.ll_function2);
        functionLayout3 = (LinearLayout) popupView
                .findViewById(R.id.ll_function3);
        phoneMeetingLayout = (LinearLayout) popupView
                .findViewById(R.id.phone_meeting);
        // Half the menu width plus 75 px. For example, a 300 px wide menu gives 300 / 2 + 75 =
        // 225, so the menu opens 225 px left of the add button's left edge.
        popupOffset = popupWindow.getContentView().getMeasuredWidth() / 2 + 75;
        functionLayout1.setVisibility(View.GONE);
        functionLayout2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(IMMainActivity.this,
                        AddressMainSelectorActivity.class);
                intent.putExtra("initCount", 1);
                intent.putExtra("isAllDepart", true);
                // Request code 123 is not handled in onActivityResult here.
                startActivityForResult(intent, 123);
                popupWindow.dismiss();
            }
        });

        functionLayout3.setOnClickListener(new View.OnClickListener() {
            // 邀请好友页面
            @Override
            public void onClick(View v) {
                String url = URLConnect.getSysUrl(IMMainActivity.this) + "h5/html/invitefriends/index.html";
                Intent intent = new Intent(IMMainActivity.this,
                        ServiceBrowserActivity.class);
                intent.putExtra("url", url);
                startActivity(intent);
                popupWindow.dismiss();
            }
        });

        headImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((HomeTabHostAcitivity) IMMainActivity.this.getParent()).openDrawer();
            }
        });
        // 扫一扫
        popupView.findViewById(R.id.scan_qr_code).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Request code 0 is the one onActivityResult decodes as a group QR code.
                startActivityForResult(new Intent(IMMainActivity.this, CaptureActivity.class), 0);
                popupWindow.dismiss();
            }
        });
        // 多方通话
        phoneMeetingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = connectivityManager
                        .getActiveNetworkInfo();
                // The meeting screen opens only when a network is available. Otherwise an alert is
                // shown, and the popup is closed in both cases.
                if (networkInfo != null && networkInfo.isAvailable()) {
                    Intent intent = new Intent(IMMainActivity.this,
                            PhoneMeetingActivity.class);
                    intent.putExtra("name", LoginUtil.getVwtUsername(activity));
                    intent.putExtra("telNumber",
                            LoginUtil.getUserName(activity));
                    intent.putExtra("memberid", LoginUtil.getMemberId(activity));
                    startActivity(intent);
                    popupWindow.dismiss();
                } else {
                    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                        }
                    };
                    AlertDialog.Builder builder = new MyAlertDialog.Builder(
                            IMMainActivity.this);
                    builder.setMessage("当前网络不可用")
                            .setPositiveButton("确定", listener);
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
                popupWindow.dismiss();
            }

        });
    }

    // Finds all views, loads the user avatar and badge through the parent tab host, builds the
    // first list and then the popup menu. It must run before initListeners, which uses these
    // fields.
    private void initViews() {

        inAnimation = AnimationUtils.loadAnimation(this, R.anim.need_my1);
        outAnimation = AnimationUtils.loadAnimation(this, R.anim.need_my2);

        loadingIndicator = (AVLoadingIndicatorView) findViewById(R.id.avloadingIndicatorView_BallClipRotatePulse);
        loadingText = (TextView) findViewById(R.id.avloadi_tv1);
        editButton = (Button) findViewById(R.id.btn_edit);

        addLayout = (LinearLayout) findViewById(R.id.ll_fasong);
        topSearchLayout = (LinearLayout) findViewById(R.id.ll_topsearch);
        searchBgLayout = (RelativeLayout) findViewById(R.id.search_bg);
        topBackLayout = (LinearLayout) findViewById(R.id.ll_topimback);
        topImLayout = (RelativeLayout) findViewById(R.id.rl_top_im2);
        topLayout = (RelativeLayout) findViewById(R.id.rl_top);

        topSearchLayout.setVisibility(View.VISIBLE);

        noResultText = (TextView) findViewById(R.id.tv_noresult);
        titleText = (TextView) findViewById(R.id.im_main_title);
        searchIcon = (ImageView) findViewById(R.id.bg_search_tv);
        searchTextAlt = (TextView) findViewById(R.id.bg_search_tv2);
        addLayout.setVisibility(View.VISIBLE);
        chatListView = (ListView) findViewById(R.id.lv_list);
        searchEdit = (EditText) findViewById(R.id.search_texts);
        topSearchEdit = (EditText) findViewById(R.id.search_texts_topIm);
        networkLayout = (LinearLayout) findViewById(R.id.ll_network);
        allButton = (Button) findViewById(R.id.btn_all);
        groupButton = (Button) findViewById(R.id.btn_group);
        loadingImage = (ImageView) findViewById(R.id.msg_loading);
        topBarHeadLayout = (RelativeLayout) findViewById(R.id.top_bar_head_rl);
        topBarHeadLayout.setVisibility(View.VISIBLE);
        headImage = (ImageView) findViewById(R.id.top_bar_head_iv);
        unreadText = (TextView) findViewById(R.id.unread_tv);
        ((HomeTabHostAcitivity) this.getParent()).loadUserHead(LoginUtil.getCurrentMemberId(), headImage);
        ((HomeTabHostAcitivity) this.getParent()).refreshMessageBadge(unreadText);

        // The loading image's background must be an AnimationDrawable, or this cast throws.
        loadingAnimation = (AnimationDrawable) loadingImage.getBackground();
        // This is the first build of the list and creates chatAdapter. onCreate refreshes again
        // after the listeners are set.
        refreshChatList(topSearchEdit.getText().toString().toString());
        initPopupMenu();
    }

    // Wires the lower search field, the all/group toggle, the add button, opening and closing the
    // search header, and the debounced contact search on the top field.
    private void initListeners() {

        searchEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // The lower field filters on every keystroke, without debouncing.
                refreshChatList(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        allButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                allButton.setBackgroundResource(R.drawable.add_1_press);
                groupButton.setBackgroundResource(R.drawable.add_3_normal);
            }
        });

        groupButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                allButton.setBackgroundResource(R.drawable.add_1_normal);
                groupButton.setBackgroundResource(R.drawable.add_3_press);
            }
        });

        addLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!popupWindow.isShowing()) {
                    popupWindow.showAsDropDown(findViewById(R.id.ll_fasong),
                            -popupOffset, 0);
                } else {
                    popupWindow.dismiss();
                }
            }
        });


        topSearchLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                topLayout.setVisibility(View.GONE);

                topImLayout.setVisibility(View.VISIBLE);
                topSearchEdit.setText("");
                topSearchEdit.requestFocus();
                setSearchMode(true);
                toggleSearchIcon(false);
                searchBgLayout.setVisibility(View.VISIBLE);
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

            }
        });
        topBackLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                loadingIndicator.setVisibility(View.GONE);
                loadingText.setVisibility(View.GONE);

                refreshChatList("");
                topSearchEdit.setText("");
                topLayout.setVisibility(View.VISIBLE);

                topImLayout.setVisibility(View.GONE);
                searchBgLayout.setVisibility(View.GONE);
                setSearchMode(false);
                searchListView.setVisibility(View.GONE);
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(topSearchEdit.getWindowToken(), 0);
            }
        });
        // Typing in the top field waits until 500 ms pass with no change before searching, so fast
        // typing triggers a single search. Empty text is dropped and only hides the loading
        // indicator.
        RxTextView.textChanges(topSearchEdit)
                .debounce(500, TimeUnit.MILLISECONDS)
                .filter(new Predicate<CharSequence>() {
                    @Override
                    public boolean test(CharSequence charSequence) throws Exception {
                        System.out.println("filter");
                        // debounce delivers on a background scheduler, so this filter runs off the
                        // main thread and must post view changes with runOnUiThread.
                        boolean result = charSequence != null && !charSequence.toString().isEmpty();
                        if (!result) {
                            IMMainActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    loadingIndicator.setVisibility(View.GONE);
                                    loadingText.setVisibility(View.GONE);
                                }
                            });
                        }
                        return result;
                    }
                })
                .switchMap(new Function<CharSequence, ObservableSource<String>>() {
                    @Override
                    public ObservableSource<String> apply(CharSequence charSequence) throws Exception {
                        System.out.println("switchMap");

                        return Observable.just(charSequence.toString());
                    }
                })
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(final String s) throws Exception {
                        // If search mode was left during the debounce, the result is ignored and
                        // the background hidden. Otherwise the loading state and search list are
                        // shown and the contact search starts.
                        IMMainActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                if (!searchMode) {
                                    System.out.println("!searchroot");
                                    searchBgLayout.setVisibility(View.GONE);
                                } else {
                                    System.out.println("accept");

                                    loadingIndicator.setVisibility(View.VISIBLE);
                                    loadingText.setVisibility(View.VISIBLE);
                                    searchIcon.setVisibility(View.GONE);
                                    searchListView.setVisibility(View.VISIBLE);

                                    searchAddress(s);
                                }
                            }
                        });
                    }
                });
    }

    Button editButton;

    // Moves pinned chats to the front in place and returns the same list. First come chats whose
    // cached TOPLIST entry has isTop 1, in TopModel order. Then the chat with ID topChatId is
    // placed right after them. For example, with [A,B,C,D], pins C then A, and topChatId D, the
    // result is [C,A,D,B].
    private synchronized List<ChatListInfo> reorderChats(List<ChatListInfo> chatList) {
        String sResult = cache.getAsString("TOPLIST");

        int offset = 0;
        if (!StringUtils.isEmpty(sResult)) {
            // Without a cached TOPLIST, only the topChatId step applies, and it places that chat
            // at index 0.
            List<TopModel> topModels = JSONArray.parseArray(sResult, TopModel.class);
            Collections.sort(topModels);
            for (TopModel topModel : topModels) {
                if (topModel.getIsTop() == 1) {
                    ChatListInfo chatInfo = new ChatListInfo();
                    chatInfo.setListID(topModel.getServiceNo());
                    chatInfo.setLoginNum(LoginUtil.getMemberId(activity));
                    // Finds the row with a probe that has only the list ID and member set, so the
                    // match depends on ChatListInfo's equals.
                    int index = chatList.indexOf(chatInfo);
                    if (index > -1) {
                        chatInfo = chatList.get(index);
                        chatList.remove(index);
                        // offset counts the chats moved so far, so each pinned chat goes right
                        // after the previous one.
                        chatList.add(offset++, chatInfo);
                    }
                }
            }
        }

        ChatListInfo chatInfo = null;
        for (ChatListInfo info : chatList) {
            if (info.getListID() != null && info.getListID().equals(topChatId)) {
                chatInfo = info;
                break;
            }
        }
        if (chatInfo != null) {
            int index = chatList.indexOf(chatInfo);
            if (index > -1) {
                chatList.remove(index);
                // Goes to offset, after the pinned block. If that chat was itself pinned, it is
                // moved again to that position.
                chatList.add(offset, chatInfo);
            }
        }
        return chatList;
    }

    // Stores the ID as a string under the member ID. commit writes synchronously, so a read right
    // after sees the new value.
    void saveTopChatId(int id) {
        SharedPreferences preferences = this.getSharedPreferences("topChatId",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(LoginUtil.getMemberId(activity), id + "");
        editor.commit();
    }

    void updateNetworkTip() {
        if (VWeChatApplication.isNetworkAvailable(this)) {
            networkLayout.setVisibility(View.GONE);
        } else {
            networkLayout.setVisibility(View.VISIBLE);
        }
    }

    // Deletes or hides one conversation by its list type, clears its chat list, notifies the other
    // screens and then reloads this list. Type "1" is deleted with its details. Type "6" is
    // flagged deleted, loses its details and has its preference entry blanked. All other types are
    // only flagged deleted.
    public void handleChatOperation(final String listId, String listType) {
        String memberId = LoginUtil.getMemberId(activity);
        if ("1".equals(listType)) {
            messageManager.deleteListAndDetails(listId, memberId);
        } else if ("6".equals(listType)) {
            messageManager.updateListDel("true", listId + "", memberId);
            messageManager.deleteDetailInfos(listId + "", memberId);
            SPUtils.put(IMMainActivity.this, listId, (""));
        } else {
            messageManager.updateListDel("true", listId + "", memberId);
        }

        // A failure while clearing the chat list is printed and ignored, so the broadcasts and
        // reload still run.
        try {
            messageManager.clearChatList(listId, memberId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // This activity's own Broad receives type 3, which clears the fallback names and reloads.
        // Type 18 refreshes the badge, and V1 type 1 is sent to the host.
        Intent intent = new Intent("com.calnolor.jttxl.V2");
        intent.putExtra("type", 3);
        sendBroadcast(intent);
        intent = new Intent("com.calnolor.jttxl.V1");
        intent.putExtra("type", 1);
        sendBroadcast(intent);
        intent = new Intent("com.calnolor.jttxl.V2");
        intent.putExtra("type", 18);
        sendBroadcast(intent);

        reloadChatData();
    }

    // Back without key repeat first leaves search mode. Otherwise it restores the normal header if
    // the popup is open or the header is hidden. Failing both, it broadcasts V1 type 2 and
    // consumes the key.
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            // Leaving search mode falls through to return false, so that key is reported as not
            // handled.
            if (searchMode) {
                setSearchMode(false);
            } else {
                searchBgLayout.setVisibility(View.GONE);
                // Same as the restore step in setSearchMode, which this branch does not call.
                if (popupWindow.isShowing() || topLayout.getVisibility() == View.GONE) {
                    topLayout.setVisibility(View.VISIBLE);
                    topImLayout.setVisibility(View.GONE);
                    refreshChatList("");
                    searchListView.setVisibility(View.GONE);
                    popupWindow.dismiss();
                } else {
                    Intent intent = new Intent("com.calnolor.jttxl.V1");
                    intent.putExtra("type", 2);
                    sendBroadcast(intent);
                }
                return true;
            }
        }
        return false;
    }

    // Re-reads the pinned chat ID, which may have changed while the activity was stopped, then
    // reloads.
    @Override
    protected void onRestart() {
        super.onRestart();
        SharedPreferences preferences = this.getSharedPreferences("topChatId", Context.MODE_PRIVATE);
        topChatId = preferences
                .getString(LoginUtil.getMemberId(activity), "-1");
        reloadChatData();
    }

    @Override
    protected void onResume() {
        super.onResume();


        // The banner is rebuilt and reloaded on every resume; onPause stops its timer.
        initBanner();
        loadBanner();

        WorkUtil.refreshWarnTags();
        reloadChatData();
        ((HomeTabHostAcitivity) this.getParent()).setDrawerLocked(false);
        // Restarts the auto-advance timer that onPause stopped, using the stored delay.
        loadBannerDelay();
        NotifySendUtil.getInstance().clearNotifyCache();
        NotifySendUtil.getInstance().cancelNotification();
    }

    // Reads the delay from the "AdapterCount" preference. A stored 0 becomes 4000 ms, and any
    // other value is used as milliseconds.
    private void loadBannerDelay() {
        bannerDelay = SPUtils.getInt2(this, "AdapterCount");
        Log.e("countRun", bannerDelay + "");

        if (bannerDelay == 0) {
            bannerDelay = 1000 * 4;
        } else {
            bannerDelay *= 1;
        }

        scheduleBanner();
    }

    private void stopBanner() {
        bannerHandler.removeMessages(0);
    }

    // Stops the banner timer so it does not keep advancing while the screen is hidden.
    @Override
    protected void onPause() {
        super.onPause();
        stopBanner();
    }


    private long lastTime = 0;

    /**
     * 上次检测时网络是否可用
     */
    boolean connected = true;
    // Tracks changes in connectivity. Losing the network shows the tip, reports the disconnect and
    // clears connected. Regaining it hides the tip, and it reconnects only when the previous check
    // had found no network.
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

                //现在网络可用
                if (activeNetworkInfo != null && activeNetworkInfo.isAvailable()) {
                    networkLayout.setVisibility(View.GONE);

                    //网络从不可用恢复时重新连接
                    if (!connected) {
                        //设置为连接状态
                        connected = true;
                        // Waits one second before reconnecting. This runs on the thread that
                        // delivers the broadcast.
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                        }
                        ConnUtil.ensureConnected(getApplicationContext());
                    }

                } else {
                    networkLayout.setVisibility(View.VISIBLE);
                    // Sends the type-14 broadcast, which Broad turns into a connection check, and
                    // then marks the chat connection as disconnected.
                    LoginUtil.sendV2BroadcastType14(IMMainActivity.this.activity);
                    ChatConnection.getInstance().onDisconnected(activity);
                    connected = false;//设置为非连接状态
                }
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful scan from request code 0 is handled, and its "result" text is passed
        // to the group QR decoder with this activity as the view.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                new GroupQRCodeDecodeTask(data.getStringExtra("result"), activity, this);
            }
        }
    }

    // Queues a list refresh (0) and then a connection check (6). mainHandler runs both on the UI
    // thread in that order.
    public void reloadChatData() {
        new Thread(new Runnable() {
            public void run() {
                mainHandler.sendEmptyMessage(0);
                mainHandler.sendEmptyMessage(6);
            }
        }).start();
    }

    // The empty bundle adds no extras. Only memberId and orgName are passed.
    private void openWeixinDetails(WeixinInfo info) {
        Intent intent = new Intent(activity, WeixinDetailsActivity.class);
        intent.putExtra("memberId", info.getId());
        intent.putExtra("orgName", "");
        Bundle bundle = new Bundle();
        intent.putExtras(bundle);
        startActivity(intent);
    }

    // Clears the old results, then searches contacts for the key. In the callback it normalizes
    // item types, refreshes the adapter and, while still in search mode, hides the loading state
    // and shows either the results or the empty background.
    private void searchAddress(final String key) {
        if (searchResults != null) {
            searchResults.clear();
        }
        AddreessOptimizeUtil.getInstance().searchAddress(key, 1, new AddreessOptimizeUtil.AddressCallback() {
            @Override
            public void onResult(List<WeixinInfo> list) {
                searchResults = list;
                for (WeixinInfo info : searchResults) {
                    // Types 0 and 8 keep their meaning for the click handler, and every other type
                    // becomes 7, which opens the details screen.
                    if (info.getType() != 0 && info.getType() != 8) {
                        info.setType(7);
                    }
                }
                searchAdapter.setItems(searchResults);
                searchAdapter.notifyDataSetChanged();

                if (searchMode) {
                    loadingIndicator.setVisibility(View.GONE);
                    loadingText.setVisibility(View.GONE);

                    // No results shows the background with the alternate text. Results for a
                    // non-empty key hide the background.
                    if (searchResults == null || searchResults.size() == 0) {
                        searchBgLayout.setVisibility(View.VISIBLE);
                        toggleSearchIcon(true);
                    } else {
                        if (!StringUtils.isEmpty(key)) {
                            toggleSearchIcon(false);
                            searchBgLayout.setVisibility(View.GONE);
                        } else {
                            searchBgLayout.setVisibility(View.VISIBLE);
                            toggleSearchIcon(false);
                        }
                    }
                }
            }
        });
    }

    // true shows the alternate text and hides the icon. false does the reverse.
    public void toggleSearchIcon(boolean defaultStatus) {
        if (defaultStatus) {
            searchIcon.setVisibility(View.GONE);
            searchTextAlt.setVisibility(View.VISIBLE);
        } else {
            searchIcon.setVisibility(View.VISIBLE);
            searchTextAlt.setVisibility(View.GONE);
        }
    }

    // Also locks the parent's drawer while searching, so a swipe cannot open it over the search.
    private void setSearchMode(boolean on) {
        searchMode = on;

        ((HomeTabHostAcitivity) this.getParent()).setDrawerLocked(on);

        searchBgLayout.setVisibility(on ? View.VISIBLE : View.GONE);
        if (!on) {
            // On leaving, the normal header and the full list are restored only if the popup is
            // open or the header is hidden.
            if (popupWindow.isShowing() || topLayout.getVisibility() == View.GONE) {
                topLayout.setVisibility(View.VISIBLE);
                topImLayout.setVisibility(View.GONE);
                refreshChatList("");
                searchListView.setVisibility(View.GONE);
                popupWindow.dismiss();
            }
        }
    }

}
