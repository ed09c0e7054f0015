/*
 * Runs a member picker that embeds one selector activity as the only ViewPager page and keeps the
 * picked members in step with it through broadcasts. Selection changes reach the Broad receiver,
 * which edits selectedNames, echoes each change to the voipapp11, voipapp12 and selector actions,
 * and redraws the strip of picked avatars through BasesAdapter. The submit button routes on the
 * mode flags read from the launching intent: return a result, make a server request, send invite
 * SMS, or open one-to-one or new group chats. Each selection entry is a '#'-separated string whose
 * field 0 is a name and field 2 an id.
 */
package com.calnolor.jttxl.ui.address.selector;

import android.annotation.SuppressLint;
import android.app.ActivityGroup;
import android.content.AsyncQueryHandler;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.rennodor.anhui.huiyilibrary.view.util.ToastUtils;
import com.rennodor.utils.StringUtils;
import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.TitleBar;
import com.calnolor.jttxl.VWeChatApplication;
import com.calnolor.jttxl.netty.bean.TaskGroup;
import com.calnolor.jttxl.netty.operate.GroupOp;
import com.calnolor.jttxl.netty.service.Utils;
import com.calnolor.jttxl.netty.util.ACache;
import com.calnolor.jttxl.netty.util.ChatManager;
import com.calnolor.jttxl.netty.util.IMUtil;
import com.calnolor.jttxl.ui.address.weixin.WeixinSCdetailsActivity;
import com.calnolor.jttxl.ui.address.weixin.WeixinSelectorAddressActivity;
import com.calnolor.jttxl.ui.address.weixin.adpter.AddressNavigationView;
import com.calnolor.jttxl.ui.address.weixin.model.WeixinInfo;
import com.calnolor.jttxl.ui.address.weixin.service.WeixinService;
import com.calnolor.jttxl.ui.im.IMDetailActivity;
import com.calnolor.jttxl.ui.im.bean.ChatEntity;
import com.calnolor.jttxl.ui.im.bean.ChatListInfo;
import com.calnolor.jttxl.ui.im.db.MessageManager;
import com.calnolor.jttxl.ui.im.work.LoadingDialog;
import com.calnolor.jttxl.ui.other.HorizontalListView;
import com.calnolor.jttxl.ui.setting.subscribe.util.ShareUtil;
import com.calnolor.jttxl.util.HttpUtil;
import com.calnolor.jttxl.util.LogUtils;
import com.calnolor.jttxl.util.SPUtils;
import com.calnolor.jttxl.view.DefaultHeadUtil;
import com.calnolor.jttxl.view.HeadIconLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

/**
 * ActivityGroup lets initPager start the selector activity through the LocalActivityManager and
 * put its decor view inside the pager. The receiver registered in onCreate is unregistered in
 * onDestroy, so the two lifecycle methods must stay paired.
 */
@SuppressLint({"HandlerLeak", "SimpleDateFormat"})
public class AddressMainSelectorActivity extends ActivityGroup
{

    // Starts grey and disabled unless the caller passed confirmUsed; loadSelectedNames, the
    // receiver's redraw and the avatar taps enable or disable it again as the selection changes.
    private Button submitButton;
    private Button privateTabButton;
    private Button enterpriseTabButton;
    private Button thirdTabButton;
    // searchLayout is the tap target that opens search and searchBarLayout holds the text field;
    // they swap visibility with titleView, and other handlers read a GONE titleView as meaning
    // search mode is open.
    private LinearLayout searchLayout;
    private LinearLayout searchBarLayout;
    private EditText searchText;
    private TextView titleView;
    private ViewPager viewPager;
    // Hidden at start; type 5 broadcasts show or hide it, and tapping it sends type 11 with
    // currentId on the selector action.
    private LinearLayout wholeLayout;
    // Holds the selector page's decor view when hasEnterprise is set; otherwise it stays empty and
    // the pager has no pages.
    private ArrayList<View> pageViews;
    private HorizontalListView selectedListView;
    private MessageManager messageManager;
    private Broad broadReceiver;
    private IntentFilter intentFilter;
    private ACache cache;
    // Its completion handler collects numbers into searchBuffer; the handler is created in
    // onCreate against this activity's ContentResolver.
    private AsyncQueryHandler queryHandler;
    // Entry to forward, passed on to whatever chat screen is opened; its list id is compared with
    // the new chat's task id to choose isSame and the CLEAR_TOP flag.
    private ChatEntity forwardEntry;
    private boolean isSendCarte = false;
    // Mode flags from the launching intent; isEmail is read later, inside loadSelectedNames. The
    // submit handler tests isAddConference, isAddContact, isInviteWorker and isEmail in that
    // order, so the first true one decides the action.
    private boolean isAddContact, isEmail, isAddConference, isInviteWorker, isCloudDisk;
    // pickType comes from the 'type' extra; 2 selects the multi-pick path, which fills
    // allSelectedNames, enables submit at once and returns names with result code 4.
    private int documentNumber, pickType = 0;
    private ArrayList<String> sendOutList;
    private AddressNavigationView navigationView;
    private BasesAdapter baseAdapter;
    private LinearLayout cancelLayout, enterpriseLayout, noEnterpriseLayout, noEnterpriseLayout2;
    public WeixinInfo currentInfo;
    private boolean isCloudSign = false, isCloudPreview, hasEnterprise;
    private String weixinScType = null;
    LoadingDialog progressDialog, addDialog;
    int currentPage = 0;
    // Filled by MyAsyncQueryHandler with each number, spaces removed, followed by '@'.
    StringBuffer searchBuffer = new StringBuffer();
    WeixinService weixinService = new WeixinService();
    // displayNames backs the avatar strip and holds only the placeholder 暂无 when nothing is
    // picked; selectedNames is the live selection; sentNames is the copy sent back in onDestroy;
    // allSelectedNames holds the initial picks in pickType 2 and is the result list for types 1
    // and 4.
    private List<String> displayNames = new ArrayList<String>(),
            selectedNames = new ArrayList<String>(), sentNames = new ArrayList<String>(),
            allSelectedNames = new ArrayList<String>();
    private List<WeixinInfo> sentNamesInfo = new ArrayList<WeixinInfo>();
    private int initCount = 0;
    // Maps a department id to 0 when type 5 says its select-all control is shown and to -1 when it
    // is hidden.
    Map<String, Object> countMap = new HashMap<String, Object>();
    // Last id received in a type 5 broadcast; stays "0" until one arrives and is sent with type 11
    // when the select-all layout is tapped.
    private String currentId = "0";
    // isSingleSelect keeps pickType 2 out of the plain-return branch of submit; isConfirmUsed
    // keeps submit enabled even when the selection is empty.
    boolean isSingleSelect = false, isConfirmUsed = false;
    // Set in initPager from isKeepMember; when true, avatars whose entry is in originalNames
    // ignore taps and cannot be deselected from the strip.
    private boolean keepMemberFlag;
    WeixinService weixinServiceTwo = new WeixinService();
    // Breadcrumb path drawn by navigationView. refreshNavigation pushes a root entry when it is
    // empty, and the close and back handlers treat an empty stack plus a set weixinScType as the
    // signal to open the detail screen.
    public Stack<WeixinInfo> navigationStack = new Stack<WeixinInfo>();
    // Entries listed here stay on the strip when keepMemberFlag is set.
    public List<String> originalNames = new ArrayList<String>();
    Context context = this;

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        new TitleBar().init(this);
        setContentView(R.layout.address_seelctor_main);
        // Every mode extra is read before initData, because initData runs initPager and
        // loadSelectedNames, which depend on pickType, isAddContact, isInviteWorker, initCount and
        // the cloud flags.
        forwardEntry = getIntent().getParcelableExtra("forwardContent");
        isSendCarte = getIntent().getBooleanExtra("isSendCarte", false);
        pickType = getIntent().getIntExtra("type", 0);
        isSingleSelect = getIntent().getBooleanExtra("isSingle", false);
        isConfirmUsed = getIntent().getBooleanExtra("confirmUsed", false);
        initCount = getIntent().getIntExtra("initCount", 0);
        weixinScType = getIntent().getStringExtra("WEXIN_SC");
        sendOutList = getIntent().getStringArrayListExtra("SEND_OUT");
        documentNumber = getIntent().getIntExtra("DOCUMENT_NUMBER", -1);
        isCloudDisk = getIntent().getBooleanExtra("CLOUDDISK_true", false);
        isCloudPreview = getIntent().getBooleanExtra("CLOUDPREVE", false);
        isCloudSign = getIntent().getBooleanExtra("CLOUDSIGN", false);
        isInviteWorker = getIntent().getBooleanExtra("isWorkerInvicate", false);
        // MessageManager is fetched here because the group-create callback in submitSelection
        // saves the new chat-list row through it.
        queryHandler = new MyAsyncQueryHandler(getContentResolver());
        messageManager = MessageManager.getInstance(this);
        broadReceiver = new Broad();
        // The receiver listens on voipapp10, the same action the close and cancel buttons
        // broadcast, so those clicks come back to Broad as type 4.
        intentFilter = new IntentFilter(
                "com.bramero.voipapp10");
        // On API 33 and up the receiver is registered with RECEIVER_NOT_EXPORTED, so broadcasts
        // from other apps are not delivered to it; older releases take the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(broadReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(broadReceiver, intentFilter);
        }
        submitButton = (Button) findViewById(R.id.btn_submit);
        // Without confirmUsed the button cannot be pressed until something is selected;
        // loadSelectedNames or the receiver re-enables it.
        if (!isConfirmUsed)
        {
            submitButton.setTextColor(Color.parseColor("#BDBDBD"));
            submitButton.setEnabled(false);
        }
        enterpriseLayout = (LinearLayout) findViewById(R.id.havaqiye);
        noEnterpriseLayout = (LinearLayout) findViewById(R.id.nohavaqiye);
        noEnterpriseLayout2 = (LinearLayout) findViewById(R.id.nohavaqiye2);
        privateTabButton = (Button) findViewById(R.id.private1button);
        enterpriseTabButton = (Button) findViewById(R.id.qiyebutton);
        findViewById(R.id.ll_topsearch).setVisibility(View.VISIBLE);
        findViewById(R.id.btn_edit).setVisibility(View.VISIBLE);
        cancelLayout = (LinearLayout) findViewById(R.id.btn_cancel);
        searchLayout = (LinearLayout) findViewById(R.id.ll_topsearch);
        searchBarLayout = (LinearLayout) findViewById(R.id.lineaSearch);
        searchText = (EditText) findViewById(R.id.search_text);
        Resources resources = getResources();
        privateTabButton.setTextColor(resources
                .getColor(R.color.jtl_bg));
        enterpriseTabButton.setTextColor(resources
                .getColor(R.color.white));
        wholeLayout = (LinearLayout) findViewById(R.id.btn_whole);
        wholeLayout.setVisibility(View.GONE);
        thirdTabButton = (Button) findViewById(R.id.private1button1);
        // All three tab buttons start hidden, yet bindListeners still binds click handlers to them
        // and the page listener still restyles them.
        privateTabButton.setVisibility(View.GONE);
        enterpriseTabButton.setVisibility(View.GONE);
        thirdTabButton.setVisibility(View.GONE);
        titleView = (TextView) findViewById(R.id.detail_title);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText("通讯录");
        // The add-contact title replaces the default; isAddConference then sets the default text
        // again, so it wins when both flags are set.
        isAddContact = getIntent().getBooleanExtra(
                "isAddGeneralContact", false);
        if (isAddContact)
        {
            titleView.setText("添加收藏联系人");
        }
        isAddConference = getIntent().getBooleanExtra("isAddConference", false);
        if (isAddConference)
        {
            titleView.setText("通讯录");
        }
        if (isCloudDisk)
        {
            submitButton.setText("发送");
        }
        else if (isInviteWorker)
        {
            submitButton.setText("邀请");
        }
        // Stores the name of the launching screen under a per-user key so onDestroy can read it
        // back and decide whether to send sentNames to it. A missing extra is saved as an empty
        // string, which onDestroy treats as no match.
        cache = ACache.get(this);
        String currUser = getIntent().getStringExtra("currentActivity");
        if (currUser == null)
        {
            currUser = "";
        }
        cache.put(LoginUtil.getCurrentUserName()
                + "_CURRENT_OPERATE_ACTIVITY", currUser);
        // initData checks for org members, builds the pager with the embedded selector page and
        // seeds the selection; the receiver is already registered by this point.
        initData();
        navigationView = (AddressNavigationView) findViewById(R.id.navigation11);
        navigationView
                .setOnItemClickListener(new AddressNavigationView.OnItemClickListener()
                {

                    @Override
                    public void onItemClick(View view, int position)
                    {
                        // A tap at position pops entries until position entries remain, so
                        // currentInfo ends as the entry that stood at index position. Example:
                        // stack size 4, tap position 1 pops indexes 3, 2 and 1, leaving size 1. A
                        // tap on the last item (position + 1 >= size) does nothing. After popping,
                        // type 15 goes to the selector action.
                        if (!navigationStack.isEmpty())
                        {
                            if (!(position + 1 >= navigationStack.size()))
                            {
                                currentInfo = null;
                                while (navigationStack.size() > position)
                                {
                                    currentInfo = navigationStack.pop();
                                }
                                Intent inten = new Intent(
                                        "com.bramero.weixin");
                                inten.putExtra("type", 15);
                                sendBroadcast(inten);
                            }
                        }
                    }

                });
        // Sent last so the selector page gets the cloud-disk list and flags only after initPager
        // has started it.
        sendInitBroadcast();
    }

    // Builds the selector action that the other methods also use, for paging commands (types 10,
    // 11, 15, 16) and selection updates (types 0, 1, 4, 5, 8). Here it sends type 16 with the
    // cloud-disk send list, the cloud flag and the preview flag.
    private void sendInitBroadcast()
    {
        Intent intents = new Intent("com.bramero.weixin");
        intents.putExtra("type", 16);
        intents.putExtra("clouddisk_sendout", sendOutList);
        intents.putExtra("addresscloudtrue", isCloudDisk);
        intents.putExtra("CLOUD_PREVE", isCloudPreview);
        sendBroadcast(intents);
    }

    // Called for type 7 broadcasts. On the first call the stack is empty, so it pushes a root
    // entry (parent "0", id "1") and sends types 16 and 10086 on voipapp9 without touching the
    // breadcrumb view. Later calls redraw navigationView from the stack, make it visible and send
    // type 17 with corpId.
    private void refreshNavigation(String corpId)
    {
        if (navigationStack.isEmpty())
        {
            WeixinInfo startInfo = new WeixinInfo();
            startInfo.setParentId("0");
            startInfo.setId("1");
            startInfo.setMemberName("通讯录");
            navigationStack.add(startInfo);
            Intent intent = new Intent("com.bramero.voipapp9");
            intent.putExtra("type", 16);
            sendBroadcast(intent);
            Intent switchIntent = new Intent("com.bramero.voipapp9");
            switchIntent.putExtra("type", 10086);
            sendBroadcast(switchIntent);
        }
        else
        {
            navigationView.setWeixinNotes(navigationStack);
            if (navigationStack.size() < 1)
            {
                Intent intent = new Intent("com.bramero.voipapp9");
                intent.putExtra("type", 16);
                sendBroadcast(intent);
            }
            else
            {
                navigationView.setVisibility(View.VISIBLE);
                Intent intent = new Intent("com.bramero.voipapp9");
                intent.putExtra("type", 17);
                intent.putExtra("corpId", corpId);
                sendBroadcast(intent);
            }
        }
    }

    // Seeds selectedNames, sentNames and the avatar strip from the sendName extra. A non-empty
    // list is announced as type 4 on voipapp11 and voipapp12, then on the selector action as type
    // 8 for pickType 2 or type 4 otherwise, with initCount attached. With no extra or an empty
    // one, selectedNames becomes a new empty list and the strip shows only the placeholder.
    private void loadSelectedNames()
    {
        Intent intent = getIntent();
        isEmail = intent.getBooleanExtra("isEmail", false);
        selectedNames = intent.getStringArrayListExtra("sendName");
        sentNames.clear();
        if (selectedNames != null && !selectedNames.isEmpty())
        {
            sentNames.addAll(selectedNames);
            Intent view = new Intent("com.bramero.voipapp11");
            view.putExtra("type", 4);
            view.putStringArrayListExtra("sendName",
                    (ArrayList<String>) selectedNames);
            sendBroadcast(view);
            Intent intent4 = new Intent("com.bramero.voipapp12");
            intent4.putExtra("type", 4);
            intent4.putStringArrayListExtra("sendName",
                    (ArrayList<String>) selectedNames);
            sendBroadcast(intent4);
            // In multi-pick mode the initial picks count as a valid selection, so submit is
            // enabled even without confirmUsed and the picks are also copied into
            // allSelectedNames.
            if (pickType == 2)
            {
                selectedListView = (HorizontalListView) findViewById(R.id.listviews);
                displayNames.addAll(selectedNames);
                baseAdapter = new BasesAdapter(this);
                selectedListView.setAdapter(baseAdapter);
                allSelectedNames.addAll(selectedNames);
                submitButton.setEnabled(true);
                submitButton.setTextColor(Color.parseColor("#FFFFFF"));
                Intent intent2 = new Intent("com.bramero.weixin");
                intent2.putExtra("type", 8);
                intent2.putExtra("initCount", initCount);
                intent2.putStringArrayListExtra("sendName",
                        (ArrayList<String>) allSelectedNames);
                sendBroadcast(intent2);
            }
            else
            {
                selectedListView = (HorizontalListView) findViewById(R.id.listviews);
                displayNames.addAll(selectedNames);
                baseAdapter = new BasesAdapter(this);
                selectedListView.setAdapter(baseAdapter);
                Intent intent2 = new Intent("com.bramero.weixin");
                intent2.putExtra("initCount", initCount);
                intent2.putExtra("type", 4);
                intent2.putStringArrayListExtra("sendName",
                        (ArrayList<String>) selectedNames);
                sendBroadcast(intent2);
            }
        }
        else
        {
            // A null extra is replaced by an empty list so that later size, add and remove calls
            // on selectedNames have a list to work on.
            selectedNames = new ArrayList<String>();
            selectedListView = (HorizontalListView) findViewById(R.id.listviews);
            displayNames.add("暂无");
            baseAdapter = new BasesAdapter(this);
            selectedListView.setAdapter(baseAdapter);
        }
    }

    // Creates the app's databases directory if it is absent before the member query runs. It then
    // sets hasEnterprise when org id "1" returns at least one member, which decides in initPager
    // whether the selector page is created.
    public void initData()
    {
        String dir = getApplicationInfo().dataDir + "/databases";

        String addPath = dir;
        File file = new File(addPath);
        if (!file.exists())
        {
            file.mkdirs();
        }
        // hasEnterprise only ever turns true here; a zero-size result leaves it false and the
        // pager empty.
        if (weixinServiceTwo.getOrgMembers("1", this).size() > 0)
        {
            hasEnterprise = true;
        }
        initViews();
        viewPager.setCurrentItem(0);
    }

    // Builds the pager first, then binds the click handlers, then seeds the strip;
    // loadSelectedNames may enable submitButton, which overrides the disabled state set in
    // onCreate.
    private void initViews()
    {
        View view = new View(this);
        view.setBackgroundColor(Color.TRANSPARENT);
        viewPager = (ViewPager) findViewById(R.id.pager);
        initPager();
        bindListeners();
        loadSelectedNames();
    }

    @SuppressLint("ShowToast")
    private void bindListeners()
    {
        // Opening search hides the title and the close control and shows the keyboard; the edit
        // button and the back key check for the hidden title to undo this.
        searchLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                searchBarLayout.setVisibility(View.VISIBLE);
                wholeLayout.setVisibility(View.GONE);
                searchLayout.setVisibility(View.GONE);
                titleView.setVisibility(View.GONE);
                searchText.requestFocus();
                ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                if (isAddContact)
                {
                }
                findViewById(R.id.ll_close).setVisibility(View.GONE);
            }

        });
        // Clears the application's current chat, then sends type 4 to this activity's own
        // receiver, which either opens the detail screen or finishes with result 99.
        findViewById(R.id.ll_close).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                VWeChatApplication.getInstance().setCurrentChat((ChatEntity) null);
                Intent intent = new Intent("com.bramero.voipapp10");
                intent.putExtra("type", 4);
                sendBroadcast(intent);
            }
        });
        // getCurrentFocus() can return null when nothing has focus, so the keyboard hide sits in a
        // try/catch; the cancel then takes the same type 4 path as the close button.
        cancelLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                try
                {
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

                    inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
                            .getApplicationWindowToken(), 0);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                Intent intent = new Intent("com.bramero.voipapp10");
                intent.putExtra("type", 4);
                sendBroadcast(intent);
            }
        });
        // Tab clicks restyle both buttons as pressed and normal and move the pager; only page 0
        // exists, so the enterprise tab's move to page 1 has no page to show.
        privateTabButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                privateTabButton
                        .setBackgroundResource(R.drawable.add_1_press);
                enterpriseTabButton
                        .setBackgroundResource(R.drawable.add_3_normal);
                Resources resources = getResources();
                privateTabButton.setTextColor(resources
                        .getColor(R.color.jtl_bg));
                enterpriseTabButton.setTextColor(resources
                        .getColor(R.color.white));
                viewPager.setCurrentItem(0);
            }
        });
        enterpriseTabButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                privateTabButton
                        .setBackgroundResource(R.drawable.add_1_normal);
                enterpriseTabButton
                        .setBackgroundResource(R.drawable.add_3_press);
                Resources resources = getResources();
                privateTabButton.setTextColor(resources
                        .getColor(R.color.white));
                enterpriseTabButton.setTextColor(resources
                        .getColor(R.color.jtl_bg));
                viewPager.setCurrentItem(1);
            }
        });
        thirdTabButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                thirdTabButton
                        .setBackgroundResource(R.drawable.add_1_press);
                viewPager.setCurrentItem(0);
            }
        });
        // Routes on the mode flags: conference returns up to 8 detailed entries with code 6;
        // add-contact posts the ids and stores them locally; invite sends SMS to up to 50; email
        // returns the raw list with code 2; multi-pick returns it with code 4; every other case
        // goes to submitSelection.
        submitButton.setOnClickListener(new View.OnClickListener()
        {
            @SuppressWarnings("unchecked")
            @Override
            public void onClick(View v)
            {
                // Blocks repeat taps while a branch runs; branches that stay on screen, such as a
                // rejected size or a finished add request, set it clickable again.
                submitButton.setClickable(false);
                WeixinInfo alh = null;
                String groupID = null;
                // In cloud-disk mode clicking is re-enabled at once, so repeat taps are not
                // blocked there.
                if (isCloudDisk)
                {
                    submitButton.setClickable(true);
                }
                if (isAddConference)
                {
                    // The limit is checked on selectedNames, so 9 or more picks are refused and
                    // exactly 8 pass.
                    if (selectedNames.size() > 8)
                    {
                        new ToastUtils().showToast("最多只能选择8人", AddressMainSelectorActivity.this);
                        submitButton.setClickable(true);
                    }
                    else
                    {
                        WeixinService weixinService = new WeixinService();
                        Intent resultIntent = new Intent();
                        List<String> sendName = new ArrayList<String>();
                        for (int i = 0; i < selectedNames.size(); i++)
                        {
                            // Field 2 of each entry is the member id used for the lookup; an entry
                            // whose lookup returns null is dropped. Each returned string puts the
                            // id first, then name, avatar, phone, short number and email, joined
                            // by '#'.
                            groupID = selectedNames.get(i).split("#")[2];
                            alh = weixinService.getMemberDetailWithPart(
                                    groupID, AddressMainSelectorActivity.this);
                            if (null != alh)
                            {
                                String names = groupID + "#" + alh.getMemberName()
                                        + "#" + alh.getAvatar() + "#" + alh.getTelNum() + "#" + alh.getShortNum() + "#" + alh.getEmail();
                                sendName.add(names);
                            }
                        }
                        // When no lookup succeeds, the result holds one empty string rather than
                        // an empty list.
                        if (0 == sendName.size())
                        {
                            sendName.add("");
                        }
                        resultIntent.putStringArrayListExtra("sendNames", (ArrayList<String>) sendName);
                        setResult(6, resultIntent);
                        finish();
                    }
                }
                else if (isAddContact)
                {
                    // The joined ids are kept in a final builder so onPostExecute can store the
                    // same ids locally after the request succeeds.
                    final StringBuilder names = new StringBuilder();
                    new AsyncTask<String, Object, String>()
                    {

                        @Override
                        protected void onPreExecute()
                        {
                            addDialog = new LoadingDialog(
                                    AddressMainSelectorActivity.this,
                                    R.style.dialogNeed, "正在添加...");
                            addDialog.show();
                            super.onPreExecute();
                        }

                        @Override
                        protected String doInBackground(String... params)
                        {
                            // Joins field 2 of each entry with ';' and no trailing separator; ids
                            // a and b give "a;b".
                            for (int position = 0; position < selectedNames.size(); position++)
                            {
                                String value = selectedNames.get(position);
                                if (position < selectedNames.size() - 1)
                                {
                                    names.append(value.split("#")[2] + ";");
                                }
                                else
                                {
                                    names.append(value.split("#")[2]);
                                }
                            }
                            HashMap reqMap = new HashMap();
                            reqMap.put("toUserId", names.toString());
                            String result = "";
                            // The request with code 5007 is made in doInBackground, off the UI
                            // thread, and its raw string goes to onPostExecute.
                            result = HttpUtil.getInstance().requestAes(reqMap, "5007");
                            return result;
                        }

                        @Override
                        protected void onPostExecute(String resultJson)
                        {
                            // Re-enables the button and closes the dialog before reading the
                            // response, so both happen on success and on failure.
                            submitButton.setClickable(true);
                            if (addDialog != null && addDialog.isShowing())
                            {
                                addDialog.dismiss();
                            }
                            // Parsing and reading the response sit inside try, so a null or
                            // malformed response shows the server-error toast instead of crashing.
                            try
                            {
                                com.alibaba.fastjson.JSONObject json = JSON
                                        .parseObject(resultJson);
                                if ("0000".equals(json.getString("response_code")))
                                {
                                    // On code "0000" the same ids are stored locally with ',' in
                                    // place of ';'; "a;b" becomes "a,b".
                                    VWeChatApplication.getInstance().getPreferenceUtil().addGeneralContact(names.toString().replace(";", ","));
                                    Toast.makeText(AddressMainSelectorActivity.this,
                                            "添加成功", Toast.LENGTH_SHORT).show();
                                    // With weixinScType set the detail screen replaces this one;
                                    // otherwise type 1006 is broadcast and the screen closes.
                                    if (weixinScType != null)
                                    {
                                        openWeixinDetail();
                                    }
                                    else
                                    {
                                        Intent addIntent = new Intent("com.bramero.WeixinAddressActivity");
                                        addIntent.putExtra("type", 1006);
                                        sendBroadcast(addIntent);
                                        finish();
                                    }
                                }
                                else
                                {
                                    Toast.makeText(AddressMainSelectorActivity.this,
                                            "添加失败", Toast.LENGTH_SHORT).show();
                                }
                            }
                            catch (Exception e)
                            {
                                Toast.makeText(AddressMainSelectorActivity.this,
                                        "服务器响应异常", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }.execute();
                }
                else if (isInviteWorker)
                {
                    // More than 50 picks is refused with a toast; exactly 50 goes on to the SMS
                    // invite and the screen closes.
                    if (selectedNames.size() > 50)
                    {
                        new com.calnolor.jttxl.util.ToastUtils(AddressMainSelectorActivity.this).show("一次最多只能邀请50人！");
                        submitButton.setClickable(true);
                    }
                    else
                    {
                        ShareUtil.sendInviteSms(AddressMainSelectorActivity.this, selectedNames);
                        finish();
                    }
                }
                else if (isEmail)
                {
                    // Email mode returns the selection unchanged under sendNames with result code
                    // 2.
                    Intent resultIntent = new Intent();
                    resultIntent.putStringArrayListExtra("sendNames",
                            (ArrayList<String>) selectedNames);

                    setResult(2, resultIntent);

                    finish();
                }
                else if (pickType == 2 && !isSingleSelect && !isCloudSign)
                {
                    getIntent().getStringExtra("isOmpConf");
                    // The selection is copied into sentNames before finishing, so onDestroy can
                    // still pass it to the task-creation screen; result code 4 and a preference
                    // flag are set as well.
                    sentNames.clear();
                    sentNames.addAll(selectedNames);
                    Intent resultIntent = new Intent();
                    resultIntent.putStringArrayListExtra("sendNames",
                            (ArrayList<String>) selectedNames);

                    setResult(4, resultIntent);
                    SPUtils.put(context, "quedingl", true);
                    finish();
                }
                else
                {
                    // Disabling the button keeps a second tap from starting another chat while
                    // submitSelection runs; the group path's handler message 1 enables it again.
                    submitButton.setEnabled(false);
                    submitSelection();
                }
            }
        });
        // Works as a back control: in search mode it closes search and clears the query. Otherwise
        // it clears the current chat and then finishes for isSendCarte, opens the detail screen at
        // an empty stack with weixinScType set, or sends type 10 to the selector action.
        findViewById(R.id.btn_edit).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                try
                {
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

                    inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
                            .getApplicationWindowToken(), 0);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                // getCurrentFocus() may be null here too, which is why the keyboard hide above is
                // guarded.
                if (titleView.getVisibility() == View.GONE)
                {
                    searchBarLayout.setVisibility(View.GONE);
                    wholeLayout.setVisibility(View.VISIBLE);
                    searchLayout.setVisibility(View.VISIBLE);
                    titleView.setVisibility(View.VISIBLE);
                    searchText.setText("");
                    findViewById(R.id.ll_close).setVisibility(View.VISIBLE);
                }
                else
                {
                    VWeChatApplication.getInstance().setCurrentChat((ChatEntity) null);
                    if (isSendCarte)
                    {
                        finish();
                    }
                    else
                    {
                        if (navigationStack.size() < 1 && weixinScType != null)
                        {
                            openWeixinDetail();
                        }
                        else
                        {
                            Intent intent = new Intent("com.bramero.weixin");
                            intent.putExtra("type", 10);
                            intent.putExtra("initCount", initCount);
                            sendBroadcast(intent);
                        }
                    }
                }

            }
        });
        // Sends type 11 with the id from the last type 5 broadcast, which is "0" before any has
        // arrived.
        wholeLayout.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent("com.bramero.weixin");
                intent.putExtra("initCount", initCount);
                intent.putExtra("type", 11);
                intent.putExtra("id", currentId);
                sendBroadcast(intent);
            }
        });

    }

    // Starts the detail screen with no extras and closes this one; the transition call comes after
    // finish() so it animates leaving this screen.
    private void openWeixinDetail()
    {
        Intent detailIntent = new Intent(
                AddressMainSelectorActivity.this,
                WeixinSCdetailsActivity.class);
        startActivity(detailIntent);
        finish();
        overridePendingTransition(R.anim.push_in, R.anim.push_out);
    }

    // Builds comma-joined names (field 0) and ids (field 2) from the selection. One id, or
    // isCloudSign, opens single chats and closes the screen; two or more ids otherwise create a
    // group task on the server and open its chat when the callback succeeds.
    @SuppressWarnings("unchecked")
    public void submitSelection()
    {
        StringBuffer sendId = new StringBuffer();
        final StringBuffer nameBuf = new StringBuffer();

        // Entries "Ann#x#11" and "Bob#y#22" give names "Ann,Bob" and ids "11,22"; the loop writes
        // a comma after every entry except the last.
        for (int i = 0; i < selectedNames.size(); i++)
        {
            String value = selectedNames.get(i);
            if (i < selectedNames.size() - 1)
            {
                String testStr = value.split("#")[0]; // 名字
                nameBuf.append(testStr + ",");
                sendId.append(value.split("#")[2] + ",");
            }
            else
            {
                String testStr = value.split("#")[0]; // 名字
                nameBuf.append(testStr);
                sendId.append(value.split("#")[2]);
            }
        }
        String sendIds = sendId.toString();
        String sendNames = nameBuf.toString();

        if (sendIds.endsWith(","))
        {
            sendIds = sendIds.substring(0, sendIds.length() - 1);
        }
        if (sendNames.endsWith(","))
        {
            sendNames = sendNames.substring(0, sendNames.length() - 1);
        }
        final Intent chatIntent = new Intent(this.context, IMDetailActivity.class);
        // An empty selection leaves ids as "", whose split(",") has length 1, so it takes the
        // single-chat branch as well.
        if (sendIds.split(",").length == 1 || isCloudSign)
        {
            if (sendIds.split(",").length > 1)
            {
                // open a single chat with each selected member, one per second
                final String[] ids = sendIds.split(",");
                // The dialog cannot be cancelled, so the user cannot leave while the worker thread
                // is still posting chats.
                progressDialog = new LoadingDialog(this, R.style.dialogNeed, "正在发送...");
                progressDialog.setCancelable(false);
                progressDialog.show();
                new Thread()
                {
                    @Override
                    public void run()
                    {
                        for (int i = 0; i < ids.length; i++)
                        {
                            // Each chat id comes from IMUtil.withPrefix on the member's id, and
                            // the name is taken by the same index from nameBuf, so names and ids
                            // depend on being built in the same loop order.
                            final String taskId = IMUtil.withPrefix(ids[i]);
                            final StringBuffer memberName = new StringBuffer(nameBuf.toString().split(",")[i]);
                            final String memberId = ids[i];
                            // The worker thread posts each chat start to the UI thread with zero
                            // delay; the one-second sleep between posts spaces the chats apart.
                            Utils.runOnUiThreadDelayed(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    sendToChat(memberName, memberId, chatIntent, taskId);
                                }
                            }, 0, AddressMainSelectorActivity.this);
                            try
                            {
                                Thread.sleep(1000L);
                            }
                            catch (Exception e)
                            {
                            }
                        }
                        // Posted after the last chat, so the dialog closes and the screen finishes
                        // only once every start has been posted.
                        Utils.runOnUiThreadDelayed(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                progressDialog.dismiss();
                                finish();
                            }
                        }, 0, AddressMainSelectorActivity.this);
                    }
                }.start();
            }
            else
            {
                // Single member: isCloudSign is cleared before sendToChat so this chat opens with
                // CLOUDSIGN false.
                String taskId = IMUtil.withPrefix(sendIds);
                isCloudSign = false;
                sendToChat(nameBuf, sendIds, chatIntent, taskId);
                finish();
            }
            overridePendingTransition(R.anim.push_in, R.anim.push_out);
        }
        else
        {
            // Group path: the dialog stays until handler message 1, which both callbacks send
            // first.
            progressDialog = new LoadingDialog(this, R.style.dialogNeed, "准备开始群聊...");
            progressDialog.setCancelable(false);
            progressDialog.show();
            // Creates a task owned by the current member with the comma-joined ids; dismissing the
            // dialog and toasting go through handler, message 1 to dismiss and re-enable, message
            // 2 for an error toast.
            GroupOp.getInstance(this.context).createTask(LoginUtil.getMemberId(this.context), sendIds,
                    new GroupOp.ResultCallback()
                    {
                        @Override
                        public void onSuccess(String content, long serverTime)
                        {
                            // Closing the dialog first means it is gone before this screen
                            // finishes below.
                            handler.sendEmptyMessage(1);
                            String currMemberId = LoginUtil.getMemberId(context);
                            // The reply is parsed into a TaskGroup and saved as a chat-list row
                            // before the chat opens, with list id from IMUtil.first and the task
                            // name as sender id and name.
                            TaskGroup task = JSON.parseObject(content, TaskGroup.class);
                            String taskId = IMUtil.first(task.getTaskId() + "", LoginUtil.getMemberId(context));
                            ChatListInfo chatListInfo = new ChatListInfo();
                            chatListInfo.setListID(taskId);
                            chatListInfo.setLoginNum(currMemberId);
                            chatListInfo.setSenderId(task.getTaskName());
                            chatListInfo.setSenderName(task.getTaskName());
                            chatListInfo.setReserve1(task.getTaskMembers());
                            chatListInfo.setReserve2(task.getCreateUserTel());
                            chatListInfo.setIsDel("false");
                            chatListInfo.setType("2");
                            chatListInfo.setIsType("1");
                            chatListInfo.setIsRead("0");
                            messageManager.saveChatList(chatListInfo);

                            // Removes the creator's number from the member list and closes the
                            // gap: "a,c,b" with creator c becomes "a,,b" and then "a,b". The
                            // notice is stamped one below the server time.
                            String remoteAddress = task.getTaskMembers().replace(task.getCreateUserTel(), "").replace(",,", ",");
                            new ChatManager(context).sendGroupNotice(4, task.getTaskId() + "", LoginUtil.getMemberId(context),
                                    remoteAddress, serverTime - 1 + "", LoginUtil.getMemberId(context));
                            // Tells the screen named by the closeId extra to close, using the
                            // My_Close_AboutInfo action with type 1.
                            String closeId = getIntent().getStringExtra("closeId");
                            Intent closeIntent = new Intent("My_Close_AboutInfo");
                            closeIntent.putExtra("type", 1);
                            closeIntent.putExtra("closeId", closeId);
                            sendBroadcast(closeIntent);
                            Intent intent = new Intent(context, IMDetailActivity.class);
                            if (isCloudDisk)
                            {
                                intent.putExtra("addresscloud", sendOutList);
                                intent.putExtra("addresscloudtrue", isCloudDisk);
                            }
                            if (isCloudPreview)
                            {
                                intent.putExtra("CLOUDPREVE", true);
                            }
                            intent.putExtra("taskId", taskId);
                            intent.putExtra("taskName", "");
                            intent.putExtra("taskPhone", "");
                            intent.putExtra("type", "2");
                            intent.putExtra("isSendCarte", isSendCarte);
                            if (isSendCarte)
                            {
                                intent.putExtra("sendNames", getIntent().getStringExtra("sendNames"));
                            }

                            // isSame is false only when forwarding into a chat other than the
                            // forwarded entry's own; otherwise CLEAR_TOP is added so an existing
                            // chat activity higher in the stack is brought back instead of
                            // stacked.
                            if (forwardEntry != null)
                            {
                                if (!taskId.equals(forwardEntry.getListId()))
                                {
                                    intent.putExtra("isSame", false);
                                }
                                else
                                {
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    intent.putExtra("isSame", true);
                                }
                            }
                            else
                            {
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.putExtra("isSame", true);
                            }
                            intent.putExtra("forwardContent", forwardEntry);
                            startActivity(intent);
                            finish();
                            overridePendingTransition(R.anim.push_in, R.anim.push_out);
                        }

                        // Code 1 maps to a network error message, code 2 to a timeout message, any
                        // other code to a generic creation failure; the text is shown through
                        // handler message 2.
                        @Override
                        public void onFailure(int code, String errorMessage)
                        {
                            handler.sendEmptyMessage(1);
                            Message msg = new Message();
                            msg.what = 2;
                            if (code == 1)
                            {
                                msg.obj = "网络连接错误！";
                            }
                            else if (code == 2)
                            {
                                msg.obj = "请求超时！";
                            }
                            else
                            {
                                msg.obj = "创建失败！";
                            }
                            handler.sendMessage(msg);
                        }
                    });
        }
    }

    // Fills chatIntent with single-chat extras (type "1", names as taskName, ids as taskPhone) and
    // starts it. In the multi-member loop the same Intent object is reused, so keys are
    // overwritten per call while flags added earlier remain set.
    private void sendToChat(StringBuffer nameBuf, String sendIds, Intent chatIntent, String taskId)
    {
        if (isCloudDisk)
        {
            chatIntent.putExtra("addresscloud", sendOutList);
            chatIntent.putExtra("addresscloudtrue", isCloudDisk);
        }
        if (isCloudPreview)
        {
            chatIntent.putExtra("CLOUDPREVE", true);
        }
        // CLOUDSIGN is always written, so the chat screen gets an explicit false after the
        // single-member branch clears it.
        chatIntent.putExtra("CLOUDSIGN", isCloudSign);
        chatIntent.putExtra("taskId", taskId);
        chatIntent.putExtra("taskName", nameBuf.toString());
        chatIntent.putExtra("taskPhone", sendIds);
        chatIntent.putExtra("type", "1");
        chatIntent.putExtra("isSendCarte", isSendCarte);
        if (isSendCarte)
        {
            chatIntent.putExtra("sendNames", getIntent().getStringExtra("sendNames"));
        }

        if (forwardEntry != null)
        {
            if (!taskId.equals(forwardEntry.getListId()))
            {
                chatIntent.putExtra("isSame", false);
            }
            else
            {
                chatIntent
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                chatIntent.putExtra("isSame", true);
            }
        }
        else
        {
            chatIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            chatIntent.putExtra("isSame", true);
        }
        chatIntent.putExtra("forwardContent", forwardEntry);
        startActivity(chatIntent);
    }

    // With org members it starts the selector activity under a fixed id, forwarding the caller's
    // extras, and uses its decor view as the only page; without them the pager gets an empty list.
    // Both branches show the enterprise layout and hide the two no-enterprise layouts.
    private void initPager()
    {
        if (hasEnterprise)
        {
            enterpriseLayout.setVisibility(View.VISIBLE);
            noEnterpriseLayout.setVisibility(View.GONE);
            noEnterpriseLayout2.setVisibility(View.GONE);
            pageViews = new ArrayList<View>();
            Intent intent = new Intent(this, WeixinSelectorAddressActivity.class);
            intent.putExtra("isAddGeneralContact", isAddContact);
            intent.putExtra("isSendCarte",
                    getIntent().getBooleanExtra("isSendCarte", false));
            intent.putExtra("listID", getIntent().getStringExtra("listID"));
            intent.putExtra("sendNames", getIntent().getStringExtra("sendNames"));
            intent.putExtra("isAllDepart", getIntent().getBooleanExtra(
                    "isAllDepart", false));
            intent.putExtra("personCount", getIntent().getIntExtra("personCount", -1));
            // keepMemberFlag is only set here, so it stays false when there are no org members.
            keepMemberFlag = getIntent().getBooleanExtra("isKeepMember", false);
            intent.putExtra("isKeepMember", keepMemberFlag);
            intent.putExtra("tishi", getIntent().getIntExtra("tishi", -1));
            intent.putExtra("type", pickType);
            intent.putExtra("isWorkerInvicate", isInviteWorker);
            intent.putExtra("initCount", initCount);
            intent.putExtra("hideGroup", getIntent().getBooleanExtra("hideGroup", false));
            intent.putExtra("isAlone", getIntent().getBooleanExtra("isAlone", false));
            // startActivity on the LocalActivityManager returns the child's Window, whose decor
            // view becomes the page content.
            pageViews.add(getLocalActivityManager()
                    .startActivity("WeixinSelectorAddressActivity", intent)
                    .getDecorView());
            overridePendingTransition(R.anim.push_in, R.anim.push_out);
            viewPager.setAdapter(new MyPagerAdapter());
        }
        else
        {
            enterpriseLayout.setVisibility(View.VISIBLE);
            noEnterpriseLayout.setVisibility(View.GONE);
            noEnterpriseLayout2.setVisibility(View.GONE);
            pageViews = new ArrayList<View>();
            viewPager.setAdapter(new MyPagerAdapter());
        }
        // The page listener is set in both branches, though with an empty pager it has no page
        // change to report.
        viewPager.setOnPageChangeListener(new MyPagerOnPageChangeListener());
    }

    // Uses the older View-based PagerAdapter callbacks; each page object is the page view itself,
    // which is why isViewFromObject compares by identity.
    private class MyPagerAdapter extends PagerAdapter
    {

        @Override
        public int getCount()
        {
            return pageViews.size();
        }

        @Override
        public void destroyItem(View arg0, int arg1, Object arg2)
        {
            ((ViewPager) arg0).removeView(pageViews.get(arg1));
        }

        @Override
        public void finishUpdate(View arg0)
        {

        }

        /**
         * Adds the stored view for the position to the pager and returns that same view as the
         * page key.
         */
        @Override
        public Object instantiateItem(View arg0, int arg1)
        {
            ((ViewPager) arg0).addView(pageViews.get(arg1), 0);
            return pageViews.get(arg1);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1)
        {
            return arg0 == arg1;
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1)
        {

        }

        @Override
        public Parcelable saveState()
        {
            return null;
        }

        @Override
        public void startUpdate(View arg0)
        {

        }
    }

    private class MyPagerOnPageChangeListener implements
            ViewPager.OnPageChangeListener
    {

        @Override
        public void onPageScrollStateChanged(int arg0)
        {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2)
        {

        }

        /**
         * Stores the page index and restyles the tab buttons only when hasEnterprise; position 2
         * swaps backgrounds but leaves the text colours as they were.
         */
        @Override
        public void onPageSelected(int position)
        {
            currentPage = position;
            if (hasEnterprise)
            {
                if (position == 0)
                {
                    privateTabButton
                            .setBackgroundResource(R.drawable.add_1_press);
                    enterpriseTabButton
                            .setBackgroundResource(R.drawable.add_3_normal);
                    Resources resources = getResources();
                    privateTabButton.setTextColor(resources
                            .getColor(R.color.jtl_bg));
                    enterpriseTabButton.setTextColor(resources
                            .getColor(R.color.white));
                }
                else if (position == 1)
                {
                    privateTabButton
                            .setBackgroundResource(R.drawable.add_1_normal);
                    enterpriseTabButton
                            .setBackgroundResource(R.drawable.add_3_press);
                    Resources resources = getResources();
                    privateTabButton.setTextColor(resources
                            .getColor(R.color.white));
                    enterpriseTabButton.setTextColor(resources
                            .getColor(R.color.jtl_bg));
                }
                else if (position == 2)
                {
                    privateTabButton
                            .setBackgroundResource(R.drawable.add_1_normal);
                    enterpriseTabButton
                            .setBackgroundResource(R.drawable.add_3_press);
                }
            }
        }
    }

    // Created during construction on the main thread, so messages sent from the group-create
    // callbacks are handled on the main thread where views may be touched.
    Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 1:
                    if (progressDialog != null && progressDialog.isShowing())
                    {
                        progressDialog.dismiss();
                    }
                    submitButton.setEnabled(true);
                    submitButton.setClickable(true);
                    break;
                case 2:
                    // Concatenating with "" turns a missing obj into the text "null" rather than
                    // failing.
                    String strTest = msg.obj + "";
                    Toast.makeText(context, strTest, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    // Collects numbers from a finished query into searchBuffer.
    private class MyAsyncQueryHandler extends AsyncQueryHandler
    {
        public MyAsyncQueryHandler(ContentResolver contentResolver)
        {
            super(contentResolver);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor)
        {
            // Reads column index 2 of each row and closes the cursor; a null or empty cursor
            // appends nothing. Rows "12 34" and "56" add "1234@56@".
            if (cursor != null && cursor.getCount() > 0)
            {
                cursor.moveToFirst();
                for (int i = 0; i < cursor.getCount(); i++)
                {
                    cursor.moveToPosition(i);
                    String number = cursor.getString(2);
                    searchBuffer.append(number.replace(" ", "") + "@");
                }
                cursor.close();
            }
        }
    }

    // Unregisters the receiver registered in onCreate, then reads back the launcher name cached in
    // onCreate.
    @Override
    protected void onDestroy()
    {
        unregisterReceiver(broadReceiver);
        String currUser = cache.getAsString(LoginUtil.getCurrentUserName() + "_CURRENT_OPERATE_ACTIVITY");
        // Only when the launcher name equals the task-creation screen's marker is the final
        // sentNames list sent there by local broadcast.
        if (currUser != null && !currUser.equals("") && currUser.equals("NewCreateTaskActivity.this"))
        {
            Intent i = new Intent("NewCreateTaskActivity" + ".reciveMembers");
            i.putStringArrayListExtra("sendNames", (ArrayList<String>) sentNames);
            LocalBroadcastManager.getInstance(context).sendBroadcast(i);
        }
        super.onDestroy();
    }

    // The first Back press closes search if it is open, or else sends type 10 to the selector
    // action; it is consumed either way, so leaving the screen depends on a broadcast reply rather
    // than the default Back handling.
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
        {
            if (titleView.getVisibility() == View.GONE)
            {
                searchBarLayout.setVisibility(View.GONE);
                wholeLayout.setVisibility(View.VISIBLE);
                searchLayout.setVisibility(View.VISIBLE);
                titleView.setVisibility(View.VISIBLE);
                findViewById(R.id.ll_close).setVisibility(View.VISIBLE);
                searchText.setText("");
            }
            else
            {
                Intent intent = new Intent("com.bramero.weixin");
                intent.putExtra("type", 10);
                intent.putExtra("initCount", initCount);
                sendBroadcast(intent);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    // Draws the horizontal avatar strip from displayNames; tapping an avatar deselects that member
    // and tells the list pages.
    class BasesAdapter extends BaseAdapter
    {
        private Context context;
        private LayoutInflater inflater;

        public BasesAdapter(Context context)
        {
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount()
        {
            return displayNames.size();
        }

        /**
         * Returns the position itself, not an entry; nothing in this class reads items through it.
         */
        @Override
        public Object getItem(int position)
        {
            return position;
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        public View getView(final int position, View convertView,
                            ViewGroup parent)
        {
            ViewHolders holder = null;
            // Each new row view gets a holder, and the holder is stored as the view's tag at the
            // end of getView so recycled views can reuse it.
            if (convertView == null)
            {
                holder = new ViewHolders();
                convertView = inflater.inflate(R.layout.add_person_img, null);
                holder.imageView = (ImageView) convertView
                        .findViewById(R.id.image_person);
            }
            else
            {
                holder = (ViewHolders) convertView.getTag();
            }
            // The placeholder entry shows a stock person image and ignores taps.
            if (displayNames.get(position).equals("暂无"))
            {
                holder.imageView.setImageResource(R.drawable.person_img);
            }
            else
            {
                // When field 3 exists and is not empty, it goes with fields 1 and 0 to
                // HeadIconLoader; otherwise DefaultHeadUtil draws a default head from fields 1 and
                // 0.
                String[] array = displayNames.get(position).split("#");
                if (array.length > 3 && StringUtils.isNotEmpty(array[3]))
                {
                    HeadIconLoader.getInstance().loadHeadIcon(array[1], array[0], array[3], holder.imageView);
                }
                else
                    DefaultHeadUtil.getInstance().setHead(array[1], array[0], holder.imageView);
            }
            holder.imageView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (!displayNames.get(position).equals("暂无"))
                    {
                        // With keepMemberFlag set, members listed in originalNames are locked and
                        // the tap does nothing.
                        if ((keepMemberFlag && originalNames
                                .contains(displayNames.get(position))))
                        {
                        }
                        else
                        {
                            // Removes the entry from both lists by value; if the strip is left
                            // empty, the placeholder returns and submit is disabled unless
                            // confirmUsed.
                            selectedNames.remove(displayNames.get(position));
                            displayNames.remove(displayNames.get(position));
                            if (displayNames == null || displayNames.isEmpty())
                            {
                                displayNames.add("暂无");
                                if (!isConfirmUsed)
                                {
                                    submitButton.setEnabled(false);
                                    submitButton.setTextColor(Color.parseColor("#BDBDBD"));
                                }
                            }
                            baseAdapter.notifyDataSetChanged();
                            // The reduced selection goes out as type 4 on voipapp11 and voipapp12
                            // and as type 5 with initCount on the selector action.
                            Intent view = new Intent("com.bramero.voipapp11");
                            view.putExtra("type", 4);
                            view.putStringArrayListExtra("sendName",
                                    (ArrayList<String>) selectedNames);
                            sendBroadcast(view);
                            Intent intent = new Intent("com.bramero.voipapp12");
                            intent.putExtra("type", 4);
                            intent.putStringArrayListExtra("sendName",
                                    (ArrayList<String>) selectedNames);
                            sendBroadcast(intent);
                            Intent intent6 = new Intent("com.bramero.weixin");
                            intent6.putExtra("initCount", initCount);
                            intent6.putExtra("type", 5);
                            intent6.putStringArrayListExtra("sendName",
                                    (ArrayList<String>) selectedNames);
                            sendBroadcast(intent6);
                        }
                    }
                }
            });
            convertView.setTag(holder);
            return convertView;
        }

        class ViewHolders
        {
            ImageView imageView;
        }

    }

    // The cache key "start" shows whether this screen is in the foreground: "false" is written
    // before pausing.
    @Override
    protected void onPause()
    {
        cache.put("start", "false");
        super.onPause();
    }

    // "true" is written before resuming, the counterpart of onPause.
    @Override
    protected void onResume()
    {
        cache.put("start", "true");
        super.onResume();
    }

    public class Broad extends BroadcastReceiver
    {

        @SuppressWarnings("unchecked")
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // pickType is copied before the switch and used in the redraw below to choose how the
            // strip is filled.
            int typeChoice = pickType;
            int type = intent.getIntExtra("type", 0);
            int todo = intent.getIntExtra("event", 0);

            Log.e("AddressMainSel", type + "");

            switch (type)
            {
                case 0:
                    if (todo == 0)
                    {
                        finish();
                    }
                    else
                    {
                        String selectMan = intent.getStringExtra("name");
                        int event = intent.getIntExtra("todo", 0);
                        if (event == 0)
                        {
                            // Adds the entry and echoes it as type 0 with the same name to
                            // voipapp11, voipapp12 and the selector action.
                            selectedNames.add(selectMan);
                            Intent view = new Intent("com.bramero.voipapp11");
                            view.putExtra("type", 0);
                            view.putExtra("name", selectMan);
                            sendBroadcast(view);
                            Intent intent4 = new Intent("com.bramero.voipapp12");
                            intent4.putExtra("type", 0);
                            intent4.putExtra("name", selectMan);
                            sendBroadcast(intent4);
                            Intent intent7 = new Intent("com.bramero.weixin");
                            intent7.putExtra("initCount", initCount);
                            intent7.putExtra("type", 0);
                            intent7.putExtra("name", selectMan);
                            sendBroadcast(intent7);
                        }
                        else
                        {
                            // Removes the entry and announces it as type 1 on voipapp11 and on the
                            // selector action, where it is sent twice.
                            selectedNames.remove(selectMan);
                            Intent intent2 = new Intent("com.bramero.voipapp11");
                            intent2.putExtra("type", 1);
                            intent2.putExtra("name", selectMan);
                            sendBroadcast(intent2);
                            Intent intent8 = new Intent("com.bramero.weixin");
                            intent8.putExtra("initCount", initCount);
                            intent8.putExtra("type", 1);
                            intent8.putExtra("name", selectMan);
                            sendBroadcast(intent8);
                            Intent intent7 = new Intent("com.bramero.weixin");
                            intent7.putExtra("initCount", initCount);
                            intent7.putExtra("type", 1);
                            intent7.putExtra("name", selectMan);
                            sendBroadcast(intent7);
                        }
                    }
                    break;
                // Same add and remove as type 0, except that an 'event' of 0 returns
                // allSelectedNames with result code 4 before finishing.
                case 1:
                    if (todo == 0)
                    {
                        Intent resultIntent = new Intent();
                        resultIntent.putStringArrayListExtra("sendNames",
                                (ArrayList<String>) allSelectedNames);
                        AddressMainSelectorActivity.this.setResult(4, resultIntent);
                        finish();
                    }
                    else
                    {
                        String selectMan = intent.getStringExtra("name");
                        int event = intent.getIntExtra("todo", 0);
                        if (event == 0)
                        {
                            selectedNames.add(selectMan);
                            Intent i1 = new Intent("com.bramero.voipapp11");
                            i1.putExtra("type", 0);
                            i1.putExtra("name", selectMan);
                            sendBroadcast(i1);
                            Intent intent4 = new Intent("com.bramero.voipapp12");
                            intent4.putExtra("type", 0);
                            intent4.putExtra("name", selectMan);
                            sendBroadcast(intent4);
                            Intent i2 = new Intent("com.bramero.weixin");
                            i2.putExtra("initCount", initCount);
                            i2.putExtra("type", 0);
                            i2.putExtra("name", selectMan);
                            sendBroadcast(i2);
                        }
                        else
                        {
                            selectedNames.remove(selectMan);
                            Intent i1 = new Intent("com.bramero.voipapp11");
                            i1.putExtra("type", 1);
                            i1.putExtra("name", selectMan);
                            sendBroadcast(i1);
                            Intent intent4 = new Intent("com.bramero.voipapp12");
                            intent4.putExtra("type", 1);
                            intent4.putExtra("name", selectMan);
                            sendBroadcast(intent4);
                            Intent i2 = new Intent("com.bramero.weixin");
                            i2.putExtra("initCount", initCount);
                            i2.putExtra("type", 1);
                            i2.putExtra("name", selectMan);
                            sendBroadcast(i2);
                        }
                    }
                    break;
                // Same as type 0, except the remove branch also reaches voipapp12 and sends the
                // selector action only once.
                case 2:
                    if (todo == 0)
                    {
                        finish();
                    }
                    else
                    {
                        String selectMan = intent.getStringExtra("name");
                        int event = intent.getIntExtra("todo", 0);
                        if (event == 0)
                        {
                            selectedNames.add(selectMan);
                            Intent i1 = new Intent("com.bramero.voipapp11");
                            i1.putExtra("type", 0);
                            i1.putExtra("name", selectMan);
                            sendBroadcast(i1);
                            Intent intent4 = new Intent("com.bramero.voipapp12");
                            intent4.putExtra("type", 0);
                            intent4.putExtra("name", selectMan);
                            sendBroadcast(intent4);
                            Intent i2 = new Intent("com.bramero.weixin");
                            i2.putExtra("initCount", initCount);
                            i2.putExtra("type", 0);
                            i2.putExtra("name", selectMan);
                            sendBroadcast(i2);
                        }
                        else
                        {
                            selectedNames.remove(selectMan);
                            Intent i1 = new Intent("com.bramero.voipapp11");
                            i1.putExtra("type", 1);
                            i1.putExtra("name", selectMan);
                            sendBroadcast(i1);
                            Intent intent4 = new Intent("com.bramero.voipapp12");
                            intent4.putExtra("type", 1);
                            intent4.putExtra("name", selectMan);
                            sendBroadcast(intent4);
                            Intent i2 = new Intent("com.bramero.weixin");
                            i2.putExtra("initCount", initCount);
                            i2.putExtra("type", 1);
                            i2.putExtra("name", selectMan);
                            sendBroadcast(i2);
                        }
                    }
                    break;
                // At an empty breadcrumb stack with weixinScType set, the detail screen opens;
                // otherwise allSelectedNames is returned with result code 99 and the screen
                // closes.
                case 4:
                    if (navigationStack.size() < 1 && weixinScType != null)
                    {
                        openWeixinDetail();
                        return;
                    }
                    else
                    {
                        Intent resultIntent = new Intent();
                        resultIntent.putStringArrayListExtra("sendNames",
                                (ArrayList<String>) allSelectedNames);
                        AddressMainSelectorActivity.this.setResult(99, resultIntent);

                        finish();
                    }
                    return;
                // Records the department id and whether its select-all control should show; the
                // redraw below still runs.
                case 5:
                    String currentID = intent.getStringExtra("id");
                    currentId = currentID;
                    if (intent.getBooleanExtra("isShow", false))
                    {
                        countMap.put(currentID, 0);
                        wholeLayout.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        countMap.put(currentID, -1);
                        wholeLayout.setVisibility(View.GONE);
                    }
                    break;
                // Takes the sendNames extra as the whole selection, keeps a copy in sentNames for
                // onDestroy and returns it with result code 4.
                case 6:
                    selectedNames = intent.getStringArrayListExtra("sendNames");
                    sentNames.clear();
                    sentNames.addAll(selectedNames);
                    Intent result = new Intent();
                    result.putStringArrayListExtra("sendNames", intent
                            .getStringArrayListExtra("sendNames"));

                    AddressMainSelectorActivity.this.setResult(4, result);
                    finish();
                    return;
                // Updates the breadcrumb for the given corpId through refreshNavigation.
                case 7:
                    String corpId = intent.getStringExtra("corpId");
                    LogUtils.logInfo("广播接收", "导航栏更新" + corpId);
                    refreshNavigation(corpId);
                    break;
                // Closes the screen without setting a result.
                case 999:
                    finish();
                    return;
                default:
                    break;
            }
            // Rebuilds displayNames from selectedNames after every case that did not return,
            // including cases that changed nothing.
            displayNames.clear();
            List<String> passNames = new ArrayList<String>();
            if (typeChoice == 2)
            {
                StringBuffer names = new StringBuffer();
                for (String allName : allSelectedNames)
                {
                    names.append(allName + ",");
                }
                passNames.addAll(selectedNames);
            }
            // An empty selection shows only the placeholder and greys out submit unless
            // confirmUsed.
            if (selectedNames.isEmpty())
            {
                displayNames.add("暂无");
                if (baseAdapter != null)
                {
                    baseAdapter.notifyDataSetChanged();
                    if (!isConfirmUsed)
                    {
                        submitButton.setEnabled(false);
                        submitButton.setTextColor(Color.parseColor("#BDBDBD"));
                    }
                }
                else
                {
                    // The adapter is created here only if loadSelectedNames has not already made
                    // one.
                    baseAdapter = new BasesAdapter(AddressMainSelectorActivity.this);
                    displayNames.addAll(selectedNames);
                    selectedListView.setAdapter(baseAdapter);
                    if (!isConfirmUsed)
                    {
                        submitButton.setEnabled(false);
                        submitButton.setTextColor(Color.parseColor("#BDBDBD"));
                    }
                }
            }
            else if (typeChoice == 2)
            {
                // In pickType 2 the strip shows passNames, the copy of selectedNames taken above,
                // and submit is enabled.
                if (passNames != null & !passNames.isEmpty())
                {
                    displayNames.addAll(passNames);
                }
                else
                {
                    displayNames.add("暂无");
                }
                if (baseAdapter != null)
                {
                    baseAdapter.notifyDataSetChanged();
                    submitButton.setEnabled(true);
                    submitButton.setTextColor(Color.parseColor("#FFFFFF"));
                }
                else
                {
                    baseAdapter = new BasesAdapter(AddressMainSelectorActivity.this);
                    selectedListView.setAdapter(baseAdapter);
                    submitButton.setEnabled(true);
                    submitButton.setTextColor(Color.parseColor("#FFFFFF"));
                }
            }
            else
            {
                // Other modes show the selection as it is and enable submit, creating the adapter
                // if it does not exist yet.
                displayNames.addAll(selectedNames);
                if (baseAdapter != null)
                {
                    baseAdapter.notifyDataSetChanged();
                    submitButton.setEnabled(true);
                    submitButton.setTextColor(Color
                            .parseColor("#FFFFFF"));
                }
                else
                {
                    baseAdapter = new BasesAdapter(AddressMainSelectorActivity.this);
                    selectedListView.setAdapter(baseAdapter);
                    submitButton.setEnabled(true);
                    submitButton.setTextColor(Color
                            .parseColor("#FFFFFF"));
                }
            }
        }
    }
}
