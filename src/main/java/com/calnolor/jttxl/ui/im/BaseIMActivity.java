/*
 * Runs a chat screen: it holds the in-memory message list chatEntities, the main, fire and voice
 * inputs, the emoji and function panels, and turns each way of composing a message into a stored
 * ChatEntity. Most send paths build an entity and pass it through prepareSendEntity, which applies
 * and then resets the one-shot sendType. The entity then gets ids and times, is saved when
 * messageManager is a MessageManager, is appended to chatEntities, and the list is refreshed
 * before the onMessageSent hook is called. Older history is paged in by loadMoreMessages, and
 * service chats fall back to a server pull on a worker thread, with results reaching the UI
 * through mainHandler codes. Voice recording shares static state between the voice button's touch
 * listener, a 200 ms timer thread and recordHandler. onActivityResult feeds picker, camera,
 * location, card and config results into the same send methods, and several empty hooks are left
 * for subclasses.
 */
package com.calnolor.jttxl.ui.im;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rennodor.component.album.Album;
import com.rennodor.utils.FileUtils;
import com.rennodor.utils.ImageUtils;
import com.rennodor.utils.StringUtils;
import com.calnolor.jttxl.Constant;
import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.VWeChatApplication;
import com.calnolor.jttxl.entity.EnterpriseInfo;
import com.calnolor.jttxl.netty.VWTProtocol;
import com.calnolor.jttxl.netty.bean.BasePush;
import com.calnolor.jttxl.netty.bean.CustomPacket;
import com.calnolor.jttxl.netty.bean.ServicePush;
import com.calnolor.jttxl.netty.bean.ServicePush2;
import com.calnolor.jttxl.netty.hanlder.NotifySendUtil;
import com.calnolor.jttxl.netty.util.ACache;
import com.calnolor.jttxl.netty.util.ChatUtil;
import com.calnolor.jttxl.netty.util.LogFileUtil;
import com.calnolor.jttxl.ui.BaseActivity;
import com.calnolor.jttxl.ui.address.weixin.service.WeixinService;
import com.calnolor.jttxl.ui.common.ChatOp;
import com.calnolor.jttxl.ui.dialog.MyAlertDialog;
import com.calnolor.jttxl.ui.im.adapter.FunctionAdapter;
import com.calnolor.jttxl.ui.im.bean.ChatEntity;
import com.calnolor.jttxl.ui.im.bean.ChatListInfo;
import com.calnolor.jttxl.ui.im.bean.ChatType;
import com.calnolor.jttxl.ui.im.db.MessageManager;
import com.calnolor.jttxl.ui.im.file.CallbackBundle;
import com.calnolor.jttxl.ui.im.file.OpenFileDialog;
import com.calnolor.jttxl.ui.im.message.db.MsgRelatedSharedPre;
import com.calnolor.jttxl.ui.im.operate.IMShowImageSendActivity;
import com.calnolor.jttxl.ui.im.serverno.ServiceNoIMActivity;
import com.calnolor.jttxl.ui.im.util.AudioRecorder;
import com.calnolor.jttxl.ui.im.util.ChatListView;
import com.calnolor.jttxl.ui.im.util.FileIconUtils;
import com.calnolor.jttxl.ui.im.util.StreamTool;
import com.calnolor.jttxl.ui.im.util.ThumbnailUtils;
import com.calnolor.jttxl.ui.im.videoRecorder.VideoRecorderActivity;
import com.calnolor.jttxl.ui.im.work.LoadingDialog;
import com.calnolor.jttxl.ui.im.workplatform.db.SNManage;
import com.calnolor.jttxl.ui.main.HomeTabHostAcitivity;
import com.calnolor.jttxl.util.Data;
import com.calnolor.jttxl.util.MyEditText;
import com.calnolor.jttxl.util.SPUtils;
import com.calnolor.jttxl.util.URLConnect;
import com.calnolor.jttxl.util.widget.FaceView;
import com.calnolor.jttxl.view.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Base chat screen with the shared message input, sending and history handling.
 */
public class BaseIMActivity extends BaseActivity {
    /**
     * Rows per history page. The same value is the list view's default size, and loadMoreMessages
     * compares each fetched page against it to decide that no older messages remain.
     */
    protected static int pageSize = 15;

    /**
     * Recording limits in seconds. The timer thread posts code 2 to recordHandler once
     * recordSeconds passes 60, and the send path discards recordings shorter than 1 second. All
     * recording fields are static, so they are shared by every instance of this screen.
     */
    static int maxRecordSeconds = 60;
    static int minRecordSeconds = 1;
    static int STATE_IDLE = 0;
    static int STATE_RECORDING = 1;
    static int STATE_STOPPED = 2;
    /**
     * Recording lifecycle flag, cycling IDLE to RECORDING to STOPPED and back to IDLE. It is
     * volatile because the timer thread polls it while the UI thread changes it. A new recording
     * starts on finger-down whenever the state is anything but RECORDING, so a STOPPED state left
     * after a send does not block the next one.
     */
    static volatile int recordState = STATE_IDLE;
    /**
     * Elapsed recording time, advanced by 0.2 on each 200 ms timer tick. The voice message stores
     * it as whole seconds through an int cast, so 7.4 becomes "7".
     */
    static float recordSeconds = 0;
    /**
     * Last amplitude sampled from the recorder by the timer thread and read by
     * updateRecordAmplitude. It is reset to 0 whenever recording stops.
     */
    static double amplitude = 0;
    /**
     * Set to false when recordHandler ends a recording itself, on the time limit or in onPause.
     * The next finger-up then only sets it back to true instead of stopping a recording a second
     * time. onResume also resets it.
     */
    static boolean recordAllowed = true;

    protected ImageButton submitFireButton;
    protected ImageButton cancelFireButton;
    public RelativeLayout functionLayout;
    public ViewPager functionPager;
    Button voiceButton;
    protected LinearLayout normalInputLayout;
    LinearLayout alternateInputLayout;
    LinearLayout bottomLayout;
    /**
     * Path of the picture being sent: the camera target file chosen in showPhotoPicker, or the
     * current album item while album results are processed.
     */
    String selectedFilePath;
    /**
     * Image path written into the content of type-2 image messages. It is set from activity
     * results or handler messages just before sendTypedMessage(2, ...) or sendImageMessage runs.
     */
    String thumbnailPath;
    protected LinearLayout moreLayout;

    Dialog recordDialog;
    AudioRecorder audioRecorder;
    Thread recordThread;
    ImageView recordImage;
    protected ACache cache;
    protected ACache secondaryCache;
    protected IntentFilter intentFilter;
    protected TextView moreIcon;
    protected LinearLayout cancelLayout;
    protected LinearLayout rlBottomLayout;
    protected MsgRelatedSharedPre msgRelatedPrefs;
    protected boolean isAddressCloud;
    protected boolean isCloudPreview;
    protected ImageView moreIconImage;
    FaceView faceView;

    LinearLayout popupLayout;
    public PopupWindow popupWindow;
    LinearLayout functionLayout1;
    LinearLayout functionLayout2;
    ImageView popAvatar;
    TextView popName;
    TextView popPhoneNum;
    TextView popPhoneNum1;
    public LinearLayout sendPopupLayout;
    public PopupWindow sendPopupWindow;
    LinearLayout sendType1Layout;
    LinearLayout sendType2Layout;
    ImageView sendType1Icon;
    TextView sendType1Text;
    ImageView sendType2Icon;
    TextView sendType2Text;
    View locationView;

    TextView recordHintText;
    ImageView recordCancelImage;

    private ChatEntity forwardEntity;
    private MyEditText msgEditText;
    private ArrayList<String> addressCloudList;
    private int pageCount;
    private List<View> gridViews;
    private LayoutInflater layoutInflater;
    File videoFile;
    protected LinearLayout detailLayout;
    LinearLayout sendLayout;
    public ChatListView messageListView;
    WeixinService weixinService;
    Button allButton;
    Button groupButton;
    protected TextView senderText;
    protected InputMethodManager inputMethodManager;
    protected EditText messageEditText;
    protected EditText fireEditText;
    public ImageButton submitButton;
    protected ImageButton expressButton;
    protected ImageButton sendMessageButton;
    protected ImageButton addButton;
    /**
     * When false, sendTypedMessage saves messages with Reserve1 "false" instead of "sending" and
     * does not call onMessageSent, so the message is stored and shown but not passed on for
     * delivery.
     */
    protected boolean autoSend = true;

    /**
     * Request code for the chat config screen opened from moreLayout. onActivityResult handles it
     * in both its RESULT_OK and non-OK branches.
     */
    final int requestDetail = 345;
    protected String currentUserId = "";
    protected String chatId = "";
    public String chatName = "";
    protected String senderId = "";

    public LoadingDialog loadingDialog;

    protected String requestType = "";

    protected Map<String, Boolean> checkedStates = new HashMap<String, Boolean>();
    /**
     * Function items per panel page. For example, 9 items give ceil(9 / 8) = 2 pages, the second
     * holding a single item.
     */
    private int gridItemsPerPage = 8;
    List<Map<String, Object>> functionItems = new ArrayList<Map<String, Object>>();
    /**
     * Compared against "1" to hide the send-mode button, to let updateChatListInfo create or
     * update the list row, and to make revokeMessage report task id "0".
     */
    String chatMode = "";
    protected SimpleDateFormat dateFormat;

    public final int requestChoose = 1234;
    final int requestVideoRecord = 100;
    final int requestVideoPick = 101;
    protected final int requestServiceResend = 19999;

    protected String pendingText = "";
    public String chatStatus = "0";
    /**
     * Key of the last loaded message, passed to getChatEntitiesBefore so older pages are fetched
     * relative to it.
     */
    protected String lastMsgKey = "";
    /**
     * Scroll position captured by the list's scroll listener. shouldLoadMore reads it to decide
     * whether the user is near enough to the end.
     */
    protected int firstVisibleItem = 0;
    protected int visibleItemCount = 0;
    /**
     * Messages currently bound to the adapter. Sends append to its end, loadMoreMessages appends
     * fetched pages with addAll, and reloadMessages and resendMessage replace its contents from
     * the database.
     */
    public List<ChatEntity> chatEntities = new ArrayList<ChatEntity>();

    protected BaseIMAdapter adapter = null;
    /**
     * True while the function panel is open. onKeyDown uses it to close the panel before handling
     * back.
     */
    public boolean isPanelShown = false;
    boolean isFaceShown = false;

    /**
     * Image bytes waiting to be sent. Type 2 stores them Base64-encoded in AudioInfo and type 4 in
     * ShowImage, so callers fill this field before calling sendTypedMessage.
     */
    byte[] imageBytes = new byte[0];

    float touchStartX = 0;
    /**
     * Chooses which of the two options the send popup highlights. setSafeSendMode and the popup's
     * click handlers set it to true, and prepareSendEntity clears it after a type-2 send.
     */
    boolean sendTypeChanged = false;
    int prevTextLength = 0;

    /**
     * Set during construction, so anonymous listeners and worker threads can reach the activity
     * without qualifying this.
     */
    Context context = this;
    int selectedPosition = -1;
    float touchStartY = 0;
    boolean isCancelSend = false;

    /**
     * One-based page index of the history already loaded. loadMoreMessages increments it before
     * each query and undoes the step when no further page was found.
     */
    protected int pageNumber = 1;
    /**
     * Declared as Object, so most database calls first check for an instance of MessageManager.
     * When it is anything else, sent messages are kept only in memory with id -1.
     */
    protected Object messageManager;

    public BaseIMActivity() {
        // Pattern used to format the send timestamp in the upload header built by uploadFile.
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    }

    /**
     * Sets up the screen in a fixed order. Caches and the current user come first, address-cloud
     * items are queued, and the refresh receiver is registered. Then come initExtras, initViews,
     * initListeners, initPopupWindow and onLayoutReady, and last any pending forward.
     * Address-cloud items are posted to mainHandler instead of being sent directly, so they run
     * after onCreate returns, when the adapter and views built below exist.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_msg_detail);
        cache = ACache.get(this);
        msgRelatedPrefs = new MsgRelatedSharedPre(context);
        secondaryCache = ACache.getSecondary(this, true);
        currentUserId = getCurrentUser(currentUserId);
        requestType = getIntent().getStringExtra("req_type");
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        weixinService = new WeixinService();
        addressCloudList = getIntent().getStringArrayListExtra("addresscloud");
        isAddressCloud = getIntent().getBooleanExtra("addresscloudtrue", false);
        isCloudPreview = getIntent().getBooleanExtra("CLOUDPREVE", false);
        // Address-cloud paths are only sent when the flag extra is true and the list extra is
        // present. Code 8 sends each path as an image when the preview flag is set, and code 7
        // sends it as a file.
        if (isAddressCloud && addressCloudList != null) {
            addressCloudList = getIntent().getStringArrayListExtra("addresscloud");
            if (isCloudPreview) {
                dispatchAddressCloud(8);
            } else {
                dispatchAddressCloud(7);
            }
        }
        // Registered here and unregistered in onDestroy. Its broadcasts, including the one this
        // screen sends itself through mainHandler code 5, end up reloading the visible messages.
        IntentFilter filter = new IntentFilter();
        filter.addAction("DETAIL_REFRESH_BROADCAST");
        registerReceiver(detailRefreshReceiver, filter);
        // initViews reads chatId, chatMode and messageManager, so any values a subclass sets in
        // initExtras must already be in place when it runs.
        initExtras();
        initViews();
        initListeners();
        initPopupWindow();
        onLayoutReady();
        // forwardChat reads fields from this.forwardEntity inside its switch, so the field is
        // assigned before the call. The extra is then removed so a recreated activity does not
        // forward the same message again.
        forwardEntity = (ChatEntity) getIntent().getParcelableExtra("forwardContent");
        if (forwardEntity != null) {
            forwardChat(forwardEntity);
            getIntent().removeExtra("forwardContent");
        }
        // Stores whether chatEntities already holds messages after the setup steps above, under
        // the "im_msg_detail_image" preference.
        if (chatEntities.size() == 0) {
            SPUtils.put(context, "im_msg_detail_image", false);
        } else {
            SPUtils.put(context, "im_msg_detail_image", true);
        }
        // 清零各企业下该会话的未读数
        markEnterpriseMessagesRead();

        // 带云存储标记时不停留在聊天界面
        if (getIntent().getBooleanExtra("CLOUDSIGN", false)) {
            // finish runs only after all setup, so sends posted to mainHandler by
            // dispatchAddressCloud are already queued.
            finish();
        }
    }

    /**
     * Posts one message per address-cloud path, with the given code as what and the path as obj.
     * For example, three paths with code 7 become three type-6 file messages, handled in list
     * order on the main thread.
     */
    private void dispatchAddressCloud(int chuangservice) {
        for (int i = 0; i < addressCloudList.size(); i++) {
            Message message = new Message();
            message.what = chuangservice;
            message.obj = addressCloudList.get(i);
            mainHandler.sendMessage(message);
        }
    }

    /**
     * Marks this chat read for each enterprise membership returned by
     * LoginUtil.loadEnterpriseList. An empty list changes nothing.
     */
    private void markEnterpriseMessagesRead() {
        MessageManager messageManager = MessageManager.getInstance(BaseIMActivity.this);
        List<EnterpriseInfo> list2 = LoginUtil.loadEnterpriseList((JSONArray) null);
        for (EnterpriseInfo ent : list2) {
            messageManager.markAllRead(VWeChatApplication.getInstance(), chatId, ent.getMemberID());
        }
    }

    /**
     * Re-sends a stored message in this chat. prepareSendEntity works on the passed entity in
     * place and returns null when the private channel is busy, and in that case nothing is
     * forwarded. The message type is parsed from Reserve3, so a non-numeric value throws
     * NumberFormatException. The switch copies or blanks content, AudioInfo, ShowImage and
     * TvInfoDes per type. For example, type 6 drops the content and type 4 keeps only the
     * show-image field.
     */
    public void forwardChat(ChatEntity forwardEntity) {
        ChatEntity chatEntity = prepareSendEntity(forwardEntity);
        if (chatEntity != null) {
            int type = Integer.parseInt(chatEntity.getReserve3());
            switch (type) {
                case 1:
                    chatEntity.setContent(chatEntity.getContent());
                    chatEntity.setAudioInfo(this.forwardEntity.getAudioInfo());
                    chatEntity.setShowImage(this.forwardEntity.getShowImage());
                    break;
                case 2:
                    chatEntity.setAudioInfo(this.forwardEntity.getAudioInfo());
                    chatEntity.setShowImage("");
                    break;
                case 3:
                    break;
                case 4:
                    chatEntity.setContent(chatEntity.getContent());
                    chatEntity.setAudioInfo("");
                    chatEntity.setShowImage(this.forwardEntity.getShowImage());
                    break;
                case 5:
                    chatEntity.setAudioInfo(this.forwardEntity.getAudioInfo());
                    break;
                case 6:
                    chatEntity.setContent("");
                    break;
                case 7:
                    chatEntity.setContent(chatEntity.getContent());
                    chatEntity.setAudioInfo("");
                    chatEntity.setShowImage("");
                    chatEntity.setTvInfoDes(this.forwardEntity.getTvInfoDes());
                    break;
                case 8:
                    chatEntity.setContent(chatEntity.getContent());
                    chatEntity.setAudioInfo(this.forwardEntity.getAudioInfo());
                    chatEntity.setShowImage(this.forwardEntity.getShowImage());
                    chatEntity.setTvInfoDes(this.forwardEntity.getTvInfoDes());
                    break;
                default:
                    break;
            }
            // The same stamping as sendTypedMessage follows: sender and chat ids, "sending" state,
            // outgoing flag, a fresh random UUID and the current time in milliseconds.
            chatEntity.setName(chatName);
            chatEntity.setNameId(LoginUtil.getMemberId(context));
            chatEntity.setListId(chatId);
            chatEntity.setState("true");
            chatEntity.setLoginNum(LoginUtil.getMemberId(context));
            chatEntity.setReserve1("sending");
            chatEntity.setReserve3(type + "");
            chatEntity.setIsComeMsg("false");
            chatEntity.setUuid(UUID.randomUUID().toString());
            sendTime = System.currentTimeMillis() + "";
            chatEntity.setChatTime(sendTime);
            // TvInfoTime is one more than that of the last row, which keeps the new entity ordered
            // after it. For example, a last value of "41" gives "42", and an empty list gives "0".
            // A non-numeric last value throws NumberFormatException.
            if (chatEntities.size() > 0) {
                chatEntity.setTvInfoTime((new Long(chatEntities.get(chatEntities.size() - 1).getTvInfoTime()) + 1) + "");
            } else {
                chatEntity.setTvInfoTime("0");
            }
            int id = -1;
            // The chat list row is created or updated before the message is saved, so the stored
            // message has a list entry. Without a MessageManager the id stays -1.
            if (messageManager instanceof MessageManager) {
                updateChatListInfo();
                id = ((MessageManager) messageManager).saveChatEntity(chatEntity);
            }
            chatEntity.setId(id);
            // Protrait 6 is set only on the in-memory entity, after the database save has already
            // used the value stamped by prepareSendEntity.
            chatEntity.setProtrait(6);
            chatEntities.add(chatEntity);
            messageListView.setNewItemCount();
            refreshMessages(true);
            onMessageSent(chatEntity, 0, false);
            showToast("已发送");
            // Unless the caller passed isSame, the screen closes after forwarding.
            if (!getIntent().getBooleanExtra("isSame", false)) {
                finish();
            }
            // Cleared so a later activity result does not reuse the forwarded entity.
            this.forwardEntity = null;
        }
    }

    /**
     * Hook called at the end of onCreate setup, after views, listeners and popups exist.
     */
    public void onLayoutReady() {

    }

    /**
     * Hook called before initViews, so values it sets are visible to view and panel setup.
     */
    protected void initExtras() {

    }

    /**
     * Builds the contact popup once. It is not focusable, so the text input keeps focus, and it
     * closes on outside touches. Each of its two rows dials the number currently shown in its text
     * view with ACTION_CALL, which Android only allows when the app holds the call permission, and
     * then closes the popup.
     */
    public void initPopupWindow() {
        popupLayout = (LinearLayout) View.inflate(this, R.layout.im_msg_detail_popup, null);
        popupWindow = new PopupWindow(popupLayout, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(false);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(R.style.AnimationPreview);
        popupWindow.update();
        popupLayout.setFocusableInTouchMode(true);
        popName = (TextView) popupLayout.findViewById(R.id.pop_tv_name);
        popAvatar = (ImageView) popupLayout.findViewById(R.id.pop_touxiang);
        popPhoneNum = (TextView) popupLayout.findViewById(R.id.pop_phone_num);
        popPhoneNum1 = (TextView) popupLayout.findViewById(R.id.pop_phone_num1);
        functionLayout1 = (LinearLayout) popupLayout.findViewById(R.id.ll_function1);
        functionLayout2 = (LinearLayout) popupLayout.findViewById(R.id.ll_function2);
        functionLayout1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + popPhoneNum.getText()));
                startActivity(intent);
                popupWindow.dismiss();
            }
        });
        functionLayout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + popPhoneNum1.getText()));
                startActivity(intent);
                popupWindow.dismiss();
            }
        });
    }

    /**
     * Builds a new send-mode popup on every call and shows it above the anchor. Option 2 sets
     * sendType 1. Option 1 sets sendType 2 only when sendType1Text carries a Boolean tag of false.
     * With no tag or a true tag, it only changes the submit button's background. Either choice
     * sets sendTypeChanged, which decides the highlight the next time the popup opens.
     */
    public void showSafePopuWindows(View v) {
        sendPopupLayout = (LinearLayout) View.inflate(this, R.layout.im_msg_send_popup, null);
        sendPopupWindow = new PopupWindow(sendPopupLayout, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int[] location = new int[2];
        sendPopupWindow.setFocusable(false);
        sendPopupWindow.setOutsideTouchable(true);
        sendPopupWindow.setAnimationStyle(R.style.AnimationPreview_fade);
        sendPopupWindow.update();
        sendPopupLayout.setFocusableInTouchMode(true);

        sendType1Layout = (LinearLayout) sendPopupLayout.findViewById(R.id.ll_sendtype1);
        sendType2Layout = (LinearLayout) sendPopupLayout.findViewById(R.id.ll_sendtype2);
        sendType1Icon = (ImageView) sendPopupLayout.findViewById(R.id.iv_sendtype1);
        sendType2Icon = (ImageView) sendPopupLayout.findViewById(R.id.iv_sendtype2);
        sendType1Text = (TextView) sendPopupLayout.findViewById(R.id.tv_sendtype1);
        sendType2Text = (TextView) sendPopupLayout.findViewById(R.id.tv_sendtype2);

        if (sendTypeChanged) {
            sendType1Icon.setBackgroundResource(R.drawable.send_type1);
            sendType1Text.setTextColor(Color.parseColor("#81bb00"));
            sendType2Icon.setBackgroundResource(R.drawable.send_type2_normal);
            sendType2Text.setTextColor(Color.BLACK);
        } else {
            sendType1Icon.setBackgroundResource(R.drawable.send_type1_normal);
            sendType1Text.setTextColor(Color.BLACK);
            sendType2Icon.setBackgroundResource(R.drawable.send_type2);
            sendType2Text.setTextColor(Color.parseColor("#81bb00"));
        }

        sendType1Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Boolean tag = (Boolean) sendType1Text.getTag();
                if (tag == null || tag) {
                    submitButton.setBackgroundResource(R.drawable.safe_msg_submit_xml_bg);
                } else {
                    sendType = 2;
                    sendMessageButton.setBackgroundResource(R.drawable.send_type1_sign);
                }
                sendTypeChanged = true;
                sendPopupWindow.dismiss();
            }
        });
        sendType2Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitButton.setBackgroundResource(R.drawable.item_im_fasong);
                sendMessageButton.setBackgroundResource(R.drawable.item_im_send_change);
                sendTypeChanged = true;
                sendType = 1;
                sendPopupWindow.dismiss();
            }
        });

        // The popup has not been laid out yet, so it is measured with UNSPECIFIED specs. Without
        // this, the measured width and height would be 0 and the position below would be wrong.
        sendPopupLayout.measure(View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
                .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int popupWidth = sendPopupLayout.getMeasuredWidth();
        int popupHeight = sendPopupLayout.getMeasuredHeight();
        v.getLocationOnScreen(location);
        // Centres the popup horizontally over the anchor and puts its bottom edge at the anchor's
        // top. For example, an anchor at x 300, 100 wide, with a 200-wide popup gives x = 300 + 50
        // - 100 = 250.
        sendPopupWindow.showAtLocation(v, Gravity.NO_GRAVITY, (location[0] + v.getWidth() / 2) - popupWidth / 2, location[1] - popupHeight);
    }

    /**
     * Arms a one-shot safe send: the next entity passed through prepareSendEntity gets protrait 2,
     * after which sendType falls back to 1. The function item with tag "8" is looked up on the
     * first pager page, so the pager must already have created that page as a child.
     */
    public void setSafeSendMode() {
        sendType = 2;
        View view1 = functionPager.getChildAt(0);
        View view = view1.findViewWithTag("8");
        if (view != null) {
            view.setBackgroundResource(R.drawable.app_panel_send_pre);
        }
        findViewById(R.id.msg_content).setBackgroundResource(R.drawable.im_send_lvse);
        submitButton.setBackgroundResource(R.drawable.im_send_button_sectlect);
        sendTypeChanged = true;
    }

    /**
     * Closes whichever of the two popups is showing. Nearly every touch and click handler calls it
     * first, so a popup never stays open over other input.
     */
    protected void dismissPopups() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        if (sendPopupWindow != null && sendPopupWindow.isShowing()) {
            sendPopupWindow.dismiss();
        }
    }

    /** 根据可见条目数和其后剩余的条目数判断是否可以加载更多 */
    protected boolean shouldLoadMore() {
        // Examples: with 8 visible rows, 30 messages and the first visible at 15, 30 - 15 - 1 = 14
        // is more than 10, so the result is false. With 3 visible rows, 10 messages and the first
        // at 5, the 4 remaining are not more than 4, so the result is true. More than 10 visible
        // rows always gives false.
        if (visibleItemCount > 4 && visibleItemCount <= 10) {
            if (chatEntities.size() - firstVisibleItem - 1 > 10) {
                return false;
            }
        } else if (visibleItemCount >= 0 && visibleItemCount <= 4) {
            if (chatEntities.size() - firstVisibleItem - 1 > 4) {
                return false;
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * Reads the chat identity from intent extras, binds the views and builds the function pager.
     * It then applies the saved background and restores any draft text. The view msg_content is
     * bound twice, as messageEditText and as msgEditText, so both fields refer to the same widget.
     * FaceView is tied to messageEditText, so emoji always go into the main input.
     */
    public void initViews() {
        chatName = getIntent().getStringExtra("taskName");
        taskPhone = getIntent().getStringExtra("taskPhone");
        senderId = getIntent().getStringExtra("senderId");
        detailLayout = (LinearLayout) findViewById(R.id.rl_im_detail);
        rlBottomLayout = (LinearLayout) findViewById(R.id.rlbottom);
        senderText = (TextView) findViewById(R.id.txt_sender);
        sendLayout = (LinearLayout) findViewById(R.id.ll_fasong);
        messageListView = (ChatListView) findViewById(R.id.im_message_list);
        messageListView.setDefaultSize(pageSize);
        allButton = (Button) findViewById(R.id.btn_all);
        groupButton = (Button) findViewById(R.id.btn_group);

        locationView = findViewById(R.id.ll_weizhi);
        addButton = (ImageButton) findViewById(R.id.msg_add);
        messageEditText = (EditText) findViewById(R.id.msg_content);
        submitFireButton = (ImageButton) findViewById(R.id.msg_submit_fire);
        cancelFireButton = (ImageButton) findViewById(R.id.msg_cancel_fire);
        fireEditText = (EditText) findViewById(R.id.fire_msg_content);
        faceView = new FaceView(this, messageEditText);
        submitButton = (ImageButton) findViewById(R.id.msg_submit);
        msgEditText = (MyEditText) findViewById(R.id.msg_content);
        sendMessageButton = (ImageButton) findViewById(R.id.im_detail_send_message);

        // In mode "1" the send-mode button starts hidden. toggleFacePanel shows it again when the
        // emoji layout closes.
        if ("1".equals(chatMode)) {
            sendMessageButton.setVisibility(View.GONE);
        }

        expressButton = (ImageButton) findViewById(R.id.msg_express);
        voiceButton = (Button) findViewById(R.id.msg_yuyin);

        normalInputLayout = (LinearLayout) findViewById(R.id.ll_show1);
        alternateInputLayout = (LinearLayout) findViewById(R.id.ll_show2);
        bottomLayout = (LinearLayout) findViewById(R.id.llbottom);
        functionLayout = (RelativeLayout) findViewById(R.id.function_layout);

        // A missing chat list row, an empty type or type "1" selects the normal function set. Any
        // other type, or no MessageManager, selects the reduced set.
        if (messageManager instanceof MessageManager) {
            String reserve2 = LoginUtil.getMemberId(this);
            ChatListInfo info = ((MessageManager) messageManager).getChatListInfo(
                    this.chatId, reserve2);
            if (info == null || StringUtils.isEmpty(info.getType()) || info.getType().equals("1")) {
                initFunctionPager(true);
            } else {
                initFunctionPager(false);
            }
        } else {
            initFunctionPager(false);
        }

        onChatInfoChanged();

        moreLayout = (LinearLayout) findViewById(R.id.ll_more);
        cancelLayout = (LinearLayout) findViewById(R.id.ll_cancel);
        moreIcon = (TextView) findViewById(R.id.more_icon);
        moreIcon.setVisibility(View.GONE);
        moreIconImage = (ImageView) findViewById(R.id.more_icon_iv);
        moreIconImage.setVisibility(View.VISIBLE);

        //更新聊天背景显示
        SharedPreferences sharedPreferences = getSharedPreferences("chatBackground", MODE_PRIVATE);
        // Background type 1 stores a drawable resource id, and type 2 stores an image file path.
        // Both use the same key, currentUserId + chatId. A path to a missing file leaves the
        // layout's default background.
        int background_type = sharedPreferences.getInt("chatBackgroundType" + chatId, 0);
        if (1 == background_type) {
            int picId = sharedPreferences.getInt(currentUserId + chatId, R.drawable.im_backbg);
            detailLayout.setBackgroundResource(picId);
        } else if (2 == background_type) {
            String picPath = sharedPreferences.getString(currentUserId + chatId, "");
            if (picPath != null) {
                File f = new File(picPath);
                if (f.exists()) {
                    Drawable dr = loadBackgroundDrawable(f);
                    detailLayout.setBackgroundDrawable(dr);
                }
            }
        }

        // Restores the unsent draft that onPause stored under "<memberId>_im_content_<chatId>".
        // The submit button removes it when a message is sent.
        if (!TextUtils.isEmpty(cache.getAsString(LoginUtil.getCurrentMemberId() + "_im_content_" + chatId))) {
            msgEditText.setText(cache.getAsString(LoginUtil.getCurrentMemberId() + "_im_content_" + chatId));
        }
    }

    /**
     * Rebuilds the function pager: one GridView per page of up to 8 items, each with its own
     * FunctionAdapter given the page index and the full item list. The functionAdapter field ends
     * up holding the adapter of the last page, and prepareSendEntity notifies that adapter.
     * onActivityResult calls this again after the config screen returns so the panel matches the
     * chat type.
     */
    private void initFunctionPager(boolean isNormal) {
        functionItems.clear();
        functionItems = buildFunctionItems(isNormal);
        functionPager = (ViewPager) findViewById(R.id.gridviewpager);

        layoutInflater = LayoutInflater.from(this);
        // Example: 9 items give ceil(9.0 / 8) = 2 pages.
        pageCount = (int) Math.ceil(functionItems.size() * 1.0 / gridItemsPerPage);
        gridViews = new ArrayList<View>();
        for (int i = 0; i < pageCount; i++) {
            GridView appPage = (GridView) layoutInflater.inflate(R.layout.appgridview, functionPager, false);
            try {
                appPage.setSelector(new ColorDrawable(Color.TRANSPARENT));
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (messageManager instanceof MessageManager) {
                String reserve2 = LoginUtil.getMemberId(this);
                ChatListInfo info = ((MessageManager) messageManager).getChatListInfo(
                        this.chatId, reserve2);
                // The chat list row is fetched again for each page. Normal chats give the adapter
                // taskPhone, other chats the row's Reserve1, and no MessageManager an empty
                // string.
                if (info == null || StringUtils.isEmpty(info.getType()) || info.getType().equals("1")) {
                    functionAdapter = new FunctionAdapter(this, taskPhone, i, functionItems);
                } else {
                    functionAdapter = new FunctionAdapter(this, info.getReserve1(), i, functionItems);
                }
            } else {
                functionAdapter = new FunctionAdapter(this, "", i, functionItems);
            }
            appPage.setAdapter(functionAdapter);
            gridViews.add(appPage);
        }
        functionPager.setAdapter(new AppGridViewPagerAdapter(gridViews));
    }

    FunctionAdapter functionAdapter;

    /**
     * Builds the panel entries as maps with "id", "name" and "image". Ids skip 5. Id 8 is added
     * for both chat kinds, id 7 only for normal chats, and id 10 only for other chats when the
     * cached flag below is non-empty. A normal chat gets 9 entries. Another chat gets 8, or 9 with
     * id 10.
     */
    List<Map<String, Object>> buildFunctionItems(boolean isNormal) {
        List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
        Map<String, Object> item101 = new HashMap<String, Object>();
        item101.put("id", 0);
        item101.put("name", "表情");
        item101.put("image", R.drawable.app_panel_expression_icon);
        items.add(item101);
        Map<String, Object> item102 = new HashMap<String, Object>();
        item102.put("id", 1);
        item102.put("name", "图片");
        item102.put("image", R.drawable.app_panel_pic_icon);
        items.add(item102);
        Map<String, Object> item103 = new HashMap<String, Object>();
        item103.put("id", 2);
        item103.put("name", "位置");
        item103.put("image", R.drawable.app_panel_location_icon);
        items.add(item103);
        Map<String, Object> item104 = new HashMap<String, Object>();
        item104.put("id", 3);
        item104.put("name", "视频");
        item104.put("image", R.drawable.app_panel_video_icon);
        items.add(item104);

        Map<String, Object> item107 = new HashMap<String, Object>();
        item107.put("id", 4);
        item107.put("name", "文件");
        item107.put("image", R.drawable.app_panel_efile_icon);
        items.add(item107);

        Map<String, Object> item106 = new HashMap<String, Object>();
        item106.put("id", 6);
        item106.put("name", "名片");
        item106.put("image", R.drawable.app_panel_carte_icon);
        items.add(item106);
        if (isNormal) {
            Map<String, Object> item109 = new HashMap<String, Object>();
            item109.put("id", 7);
            item109.put("name", "阅后即焚");
            item109.put("image", R.drawable.app_panel_fire_icon);
            items.add(item109);
        }
        if (isNormal) {
            Map<String, Object> item108 = new HashMap<String, Object>();
            item108.put("id", 8);
            item108.put("name", "消息必达");
            item108.put("image", R.drawable.app_panel_send);
            items.add(item108);
        }
        if (!isNormal) {
            Map<String, Object> item108 = new HashMap<String, Object>();
            item108.put("id", 8);
            item108.put("name", "消息必达");
            item108.put("image", R.drawable.app_panel_send);
            items.add(item108);
        }
        Map<String, Object> item110 = new HashMap<String, Object>();
        item110.put("id", 9);
        item110.put("name", "会议电话");
        item110.put("image", R.drawable.phone_meeting_chat);
        items.add(item110);

        if (!isNormal) {
            //获取是否展示办公短信
            String groupMsg = cache.getAsString(LoginUtil.getEnterpriseCorpId() + "dunxinqunfa" + LoginUtil.getCurrentMemberId());
            boolean isGroupMsgEnable = groupMsg != null && !groupMsg.equals("") && groupMsg.length() > 0;
            if (isGroupMsgEnable) {
                Map<String, Object> item111 = new HashMap<String, Object>();
                item111.put("id", 10);
                item111.put("name", "办公短信");
                item111.put("image", R.drawable.message2);
                items.add(item111);
            }
        }

        return items;
    }

    //显示/隐藏表情布局
    void toggleFacePanel() {
        // Toggles the alternate input layout against the normal one and flips the emoji button
        // icon. Opening it hides the soft keyboard for both inputs and closes the face view when
        // the button's tag shows it open. In mode "1" the send-mode button is hidden while the
        // layout is open and shown again when it closes.
        if (isFaceShown) {
            if (messageEditText.getLineCount() >= 3) {

            }
            normalInputLayout.setVisibility(View.VISIBLE);
            alternateInputLayout.setVisibility(View.GONE);
            expressButton.setBackgroundResource(R.drawable.item_im_biaoqing);
            isFaceShown = false;
            if ("1".equals(chatMode)) {
                sendMessageButton.setVisibility(View.VISIBLE);
            }
        } else {
            normalInputLayout.setVisibility(View.GONE);
            alternateInputLayout.setVisibility(View.VISIBLE);
            expressButton.setBackgroundResource(R.drawable.item_im_jianpan);

            inputMethodManager.hideSoftInputFromWindow(messageEditText.getWindowToken(), 0);
            inputMethodManager.hideSoftInputFromWindow(fireEditText.getWindowToken(), 0);
            if (expressButton.getTag() != null) {
                hideFunctionPanel();
            }
            if ("1".equals(chatMode)) {
                sendMessageButton.setVisibility(View.GONE);
            }
            isFaceShown = true;
        }
    }

    /**
     * Swaps the bottom bar for the fire input and hides the function panel. Focus is requested
     * before showSoftInput because the keyboard is only shown for a focused view.
     */
    public void showFireInput() {
        findViewById(R.id.llbottom_fire).setVisibility(View.VISIBLE);
        findViewById(R.id.llbottom).setVisibility(View.GONE);
        findViewById(R.id.function_layout).setVisibility(View.GONE);
        fireEditText.requestFocus();
        isPanelShown = false;
        inputMethodManager.showSoftInput(fireEditText, 0);
    }

    /**
     * Restores the default look of the submit button and main input.
     */
    public void resetSendButton() {
        submitButton.setBackgroundResource(R.drawable.item_im_fasong);
        messageEditText.setBackgroundResource(R.drawable.im_send_text);
    }

    /**
     * Returns to the normal bottom bar and clears the fire input, so its text is not sent later
     * from the normal bar.
     */
    public void hideFireInput() {
        findViewById(R.id.llbottom_fire).setVisibility(View.GONE);
        findViewById(R.id.llbottom).setVisibility(View.VISIBLE);
        isPanelShown = false;
        fireEditText.setText("");
        inputMethodManager.hideSoftInputFromWindow(messageEditText.getWindowToken(), 0);
        inputMethodManager.hideSoftInputFromWindow(fireEditText.getWindowToken(), 0);
    }

    private int getCursorPosition(EditText editText) {
        return editText.getSelectionStart();
    }

    /**
     * Inserts at the selection start, so text typed mid-line lands at the cursor and not at the
     * end.
     */
    private void insertText(EditText editText, String content) {
        int position = getCursorPosition(editText);
        editText.getText().insert(position, content);
    }

    /**
     * Hook called with the full text of the main input after each change that leaves it non-empty.
     */
    protected void onInputChanged(String inputClean) {
    }

    void removeAtMention(){
        if (messageEditText.getSelectionStart() == messageEditText.getText().length()) {
            try {
                int position = messageEditText.getSelectionStart();
                String tempString = messageEditText.getText().toString();
                if (position > 0 && " ".equals(tempString.substring(position - 1))) {
                    String atString = "@";
                    int atPosition = tempString.lastIndexOf(atString);
                    if (atPosition != -1) {
                        messageEditText.getText().delete(atPosition + 1, position);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Wires the input, list and voice listeners. Most of them first close the popups, the function
     * panel and the face view, so only one overlay is open at a time.
     */
    protected void initListeners() {
        // 表情按钮事件
        expressButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopups();
                functionLayout.setVisibility(View.GONE);
                isPanelShown = false;
                toggleFacePanel();
            }
        });

        // 发送消息按钮事件
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The draft is dropped before the blank check, so pressing send on whitespace-only
                // text still clears the stored draft without sending anything.
                cache.remove(LoginUtil.getCurrentMemberId() + "_im_content_" + chatId);

                dismissPopups();
                if (!messageEditText.getText().toString().trim().equals("")) {
                    sendTypedMessage(1, "");
                    findViewById(R.id.im_msg_detail_image).setVisibility(View.GONE);
                }
            }
        });

        // 阅后即焚发送消息按钮事件
        submitFireButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopups();
                // sendType 9 makes prepareSendEntity check the private channel's capacity. A
                // protrait of 9 makes sendTypedMessage read the fire input instead of the main
                // one. The extra text ends up in the entity's ShowImage field.
                if (!fireEditText.getText().toString().trim().equals("")) {
                    sendType = 9;
                    sendTypedMessage(1, "阅后即焚");
                }
            }
        });

        //退出阅后即焚按钮事件
        cancelFireButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideFireInput();
            }
        });

        // Acts as a toggle: the first tap opens the send-mode popup anchored on the location view,
        // and a second tap closes whichever popup is open.
        sendMessageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                } else if (sendPopupWindow != null && sendPopupWindow.isShowing()) {
                    sendPopupWindow.dismiss();
                } else {
                    showSafePopuWindows(locationView);
                }
            }
        });
        // Always-scroll transcript mode keeps the latest messages visible while the panel shrinks
        // the list. An open emoji layout is switched back to the normal input so the panel and the
        // emoji layout are never shown together.
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                messageListView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                dismissPopups();
                functionLayout.setVisibility(View.VISIBLE);
                isPanelShown = true;
                if (isFaceShown) {
                    normalInputLayout.setVisibility(View.VISIBLE);
                    alternateInputLayout.setVisibility(View.GONE);
                    expressButton.setBackgroundResource(R.drawable.item_im_biaoqing);
                    isFaceShown = false;
                }

                inputMethodManager.hideSoftInputFromWindow(messageEditText.getWindowToken(), 0);
                inputMethodManager.hideSoftInputFromWindow(fireEditText.getWindowToken(), 0);
                if (expressButton.getTag() != null) {
                    hideFunctionPanel();
                }
            }
        });
        // The submit button is only clickable while the main input has text, and onInputChanged
        // sees each non-empty value.
        messageEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                dismissPopups();
                if (s.length() > 0) {
                    submitButton.setClickable(true);
                    onInputChanged(s.toString());
                } else {
                    submitButton.setClickable(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                prevTextLength = s.length();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Any touch on the main input closes the function panel and the face view. Returning false
        // lets the EditText still handle the touch for focus and cursor placement.
        messageEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                messageListView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                dismissPopups();
                functionLayout.setVisibility(View.GONE);
                isPanelShown = false;
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    touchStartX = event.getX();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    float currentX = event.getX();
                    if (currentX - touchStartX != 0) {
                        if (touchStartX - currentX == 0) {
                        }
                    }
                }
                hideFunctionPanel();
                return false;
            }
        });

        // Same handling as the main input, applied to the fire input.
        fireEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                messageListView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                dismissPopups();
                functionLayout.setVisibility(View.GONE);
                isPanelShown = false;
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    touchStartX = event.getX();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    float currentX = event.getX();
                    if (currentX - touchStartX != 0) {
                        if (touchStartX - currentX == 0) {
                        }
                    }
                }
                hideFunctionPanel();
                return false;
            }
        });

        // Touching the message list closes every overlay and hides both keyboards. Returning false
        // leaves scrolling and item clicks to the list.
        messageListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dismissPopups();
                functionLayout.setVisibility(View.GONE);
                isPanelShown = false;
                inputMethodManager.hideSoftInputFromWindow(messageEditText.getWindowToken(), 0);
                inputMethodManager.hideSoftInputFromWindow(fireEditText.getWindowToken(), 0);
                hideFunctionPanel();
                return false;
            }
        });
        // Press-and-hold voice recording. Playback in the adapter is stopped first so it is not
        // recorded. Finger-down starts a recorder on "<userId>_<millis>.amr" and shows the dialog.
        // Dragging up cancels, and finger-up either discards the file or sends it as type 3. The
        // parent is told not to intercept, so a long press is not taken over by list scrolling.
        voiceButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dismissPopups();
                if (adapter.mediaPlayer != null && adapter.mediaPlayer.isPlaying()) {
                    adapter.mediaPlayer.stop();
                    adapter.isPlaying = false;
                    adapter.notifyDataSetChanged();
                }
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN://当手指按下的时候
                        touchStartY = event.getY();
                        voiceButton.getParent().requestDisallowInterceptTouchEvent(true);
                        voiceButton.setBackgroundResource(R.drawable.fu_press_saypre);
                        voiceButton.setText("松开 结束");
                        if (recordState != STATE_RECORDING) {
                            recordFileName = currentUserId + "_" + System.currentTimeMillis() + ".amr";
                            audioRecorder = new AudioRecorder(BaseIMActivity.this, recordFileName);
                            recordState = STATE_RECORDING;
                            showRecordDialog();
                            // The recorder and the timer only start when the recorder reports no
                            // error. The dialog is shown either way.
                            if (!audioRecorder.IS_ERROR) {
                                audioRecorder.start();
                                startRecordTimer();
                            }
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:// 拖动时
                        // Upward distance decides cancel mode with a gap between the two
                        // thresholds. Starting at y 500, moving to 390 (110 up) enters cancel
                        // mode. 450 (50 up) keeps the current mode, and 485 (15 up) returns to
                        // send mode.
                        float currentY = event.getY();
                        if (touchStartY - currentY > 100) {
                            isCancelSend = true;
                            recordHintText.setText("松开手指，取消发送");
                            recordHintText.setBackgroundResource(R.drawable.corners_radius);
                            recordImage.setVisibility(View.GONE);
                            recordCancelImage.setVisibility(View.VISIBLE);
                        }
                        if (touchStartY - currentY < 20) {
                            isCancelSend = false;
                            recordHintText.setText("手指上滑，取消发送");
                            recordHintText.setBackgroundColor(getResources().getColor(
                                    R.color.transparent));
                            recordImage.setVisibility(View.VISIBLE);
                            recordCancelImage.setVisibility(View.GONE);
                        }
                        break;
                    case MotionEvent.ACTION_UP:// 当手指松开的时候
                        // When recordHandler has already stopped and sent at the time limit,
                        // recordAllowed is false. This release then only re-arms it.
                        if (recordAllowed) {
                            voiceButton.setBackgroundResource(R.drawable.fu_press_say);
                            voiceButton.setText("按住 说话");
                            if (recordState == STATE_RECORDING) {
                                recordState = STATE_STOPPED;
                                if (recordDialog.isShowing()) {
                                    recordDialog.dismiss();
                                }

                                // The recorder is stopped before the cancel and length checks, so
                                // a discarded recording is still closed before its file is
                                // deleted.
                                audioRecorder.stop();
                                amplitude = 0;
                                if (isCancelSend) {
                                    deleteVoiceFile(recordFileName);
                                    recordState = STATE_IDLE;
                                    break;
                                }
                                // Recordings under the minimum are deleted and show a short-voice
                                // toast, unless the recorder failed. Longer ones are sent as type
                                // 3, which reads the file named in recordFileName.
                                if (recordSeconds < minRecordSeconds) {
                                    if (!audioRecorder.IS_ERROR) {
                                        showShortVoiceToast();
                                    }
                                    deleteVoiceFile(recordFileName);
                                    recordState = STATE_IDLE;
                                } else if (!audioRecorder.IS_ERROR) {
                                    sendTypedMessage(3, "");
                                }
                            }
                        } else {
                            recordAllowed = true;
                        }
                        break;
                    // A cancelled gesture always discards the recording, whatever its length.
                    case MotionEvent.ACTION_CANCEL:
                        voiceButton.setBackgroundResource(R.drawable.fu_press_say);
                        voiceButton.setText("按住 说话");
                        if (recordState == STATE_RECORDING) {
                            recordState = STATE_STOPPED;
                            if (recordDialog.isShowing()) {
                                recordDialog.dismiss();
                            }

                            audioRecorder.stop();
                            amplitude = 0;
                            deleteVoiceFile(recordFileName);
                            recordState = STATE_IDLE;
                        }
                        break;
                    default:
                        break;
                }
                return onTouchEvent(event);
            }
        });
        // Opens the chat config screen with the chat's identity and the current message list
        // wrapped in Data. Its result comes back under requestDetail.
        moreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopups();
                Intent imconfigIntent = new Intent(BaseIMActivity.this, IMConfigActivity.class);
                imconfigIntent.putExtra("taskId", chatId);
                imconfigIntent.putExtra("taskName", chatName);
                if (senderText.getText().length() > 0) {
                    imconfigIntent.putExtra("groupName", senderText.getText().toString());
                }
                imconfigIntent.putExtra("taskPhone", taskPhone);
                imconfigIntent.putExtra("senderId", senderId);
                imconfigIntent.putExtra("currentNum", currentUserId);
                imconfigIntent.putExtra("type", getIntent().getStringExtra("type"));
                imconfigIntent.putExtra("chatList", new Data(chatEntities));
                imconfigIntent.putExtra("scale", true);
                imconfigIntent.putExtra("scaleUpIfNeeded", true);

                startActivityForResult(imconfigIntent, requestDetail);
                BaseIMActivity.this.overridePendingTransition(R.anim.push_in, R.anim.push_out);
            }
        });
        messageListView.setOnRefreshListener(new ChatListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh on the list loads the next older page.
                loadMoreMessages();
            }
        });

        // 消息界面滚动事件
        messageListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                messageListView.onScrollStateChanged(view, scrollState);
            }

            // Keeps the latest scroll window in fields for shouldLoadMore before forwarding the
            // event to the list.
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                BaseIMActivity.this.firstVisibleItem = firstVisibleItem;
                BaseIMActivity.this.visibleItemCount = visibleItemCount;
                messageListView.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        });
    }

    /**
     * Sends the text as SMS to the numbers Util returns for this chat, followed by a bracketed
     * note with the app name, the sender's nickname and the login name.
     */
    protected void forwardToContacts(String content) {
        ArrayList msisdnList = Util.getMsisdnList(this, "" + chatId);
        String nickName = weixinService.getMemberName(currentUserId, this);
        String memberNum = LoginUtil.getUserName(this);
        Util.sendSms(this, msisdnList, content + "[此消息来自" + getString(R.string.app_name) + "-" + nickName + "-" + memberNum + "发送]");
    }

    /**
     * Runs the read-status update on a worker thread. It only acts when the runtime class is
     * exactly IMDetailActivity, because class names are compared and not instanceof.
     */
    protected void markChatRead() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (messageManager instanceof MessageManager) {
                    if (context.getClass().getName().equals(IMDetailActivity.class.getName())) {
                        ((MessageManager) messageManager).updateReadStatus("false", chatId, currentUserId);
                    }
                }
            }
        }).start();
    }

    /**
     * Loads the next older page. The transcript is disabled first so new rows do not pull the list
     * to the bottom. The handler code is 1 for normal chats and 0 for service chats, or when a
     * short page comes back empty, which changes how the list ends its refresh. Without a
     * MessageManager, code 1 is posted with nothing loaded.
     */
    protected void loadMoreMessages() {
        messageListView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_DISABLED);
        pageNumber++;
        List<ChatEntity> newChatEntities = new ArrayList<ChatEntity>();
        int messageId = messageListView.getIsService() ? 0 : 1;
        if (messageManager instanceof MessageManager) {
            newChatEntities = ((MessageManager) messageManager).getChatEntitiesBefore(chatId, currentUserId, pageNumber, pageSize, lastMsgKey);
            // A service chat with no locally stored page fetches history from the server. The page
            // step is undone and nothing is posted here, because the worker thread posts code 0
            // when it finishes.
            if (newChatEntities.size() == 0 && messageListView.getIsService()) {
                pullServiceMessages(chatId);
                pageNumber--;
                return;
            }
            // A short page means the end was reached. With pageSize 15, page 3 returning 7 rows
            // sets load-over, appends the 7 rows and, for normal chats, moves pageNumber back to
            // 2.
            if (newChatEntities.size() < pageSize) {
                messageListView.setLoadOver(true);
                if (newChatEntities.size() > 0) {
                    chatEntities.addAll(newChatEntities);
                } else {
                    messageId = 0;
                }
                if (!messageListView.getIsService()) {
                    pageNumber--;
                }
            } else {
                messageListView.setLoadOver(false);
                chatEntities.addAll(newChatEntities);
            }
        }

        Message msg = new Message();
        msg.what = messageId;
        mainHandler.sendMessage(msg);
    }

    /**
     * Fetches service-account history on a worker thread, using the last key stored in SPUtils
     * under the chat id as the cursor and storing the new last key back. Each pushed item is
     * parsed as BasePush, then ServicePush, then ServicePush2, and only BasePush results are
     * stored. Chat list rows are created when missing, and each item becomes a ChatEntity. Code 0
     * is posted to mainHandler whether or not a response arrived, so the refresh indicator always
     * ends.
     */
    void pullServiceMessages(final String chatId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String key = SPUtils.getString3(BaseIMActivity.this, chatId);
                CustomPacket responsePacket = ChatUtil.getInstance(context).getMessageHistory(chatId, key);
                if (responsePacket != null && responsePacket.getServicePushList() != null) {
                    String lastKey = responsePacket.getServicePushList().getLastKey();
                    SPUtils.put(BaseIMActivity.this, chatId, lastKey);
                    List<VWTProtocol.ServicePushAction> serviceActionPushList = responsePacket.getServicePushList().getServicePushsList();
                    for (int i = 0; i < serviceActionPushList.size(); i++) {
                        VWTProtocol.ServicePushAction serviceAction = serviceActionPushList.get(i);
                        Object bp = null;
                        Gson g = new Gson();
                        try {
                            bp = g.fromJson(serviceAction.getContent(), BasePush.class);
                        } catch (Exception e) {
                            try {
                                bp = g.fromJson(serviceAction.getContent(), ServicePush.class);
                            } catch (Exception e1) {
                                bp = g.fromJson(serviceAction.getContent(), ServicePush2.class);
                            }
                        }
                        long serverTime = serviceAction.getServerTime();
                        // A server time of 0 is replaced with the current time. The value later
                        // becomes the list row's last time.
                        serverTime = serverTime == 0 ? System.currentTimeMillis() : serverTime;
                        serviceAction.getToRoleId();
                        String telnum = LoginUtil.getCurrentMemberId();
                        if (bp instanceof BasePush) {
                            String contentStr = "";
                            BasePush push = (BasePush) bp;
                            String msgUUID = push.getMsgUUID();
                            String nameId = serverTime + "";
                            String pushName = push.getServiceName();
                            try {
                                // Items flagged as phone pushes are stored under the member id
                                // instead of the current member id. Errors reading the flag keep
                                // the current member id.
                                telnum = push.getIsTelnumPush() == 1 ? LoginUtil.getMemberId(context) : telnum;
                            } catch (Exception e) {

                            }
                            String listId = push.getServiceId();
                            // Content is stored as JSON when it is a list of content data, as-is
                            // when it is a String, and otherwise as its JSON form.
                            try {
                                ArrayList temp1 = (ArrayList) push.getContent();
                                contentStr = new Gson().toJson(temp1, new TypeToken<List<ServicePush2.ContentData>>() {
                                }.getType());
                            } catch (Exception e) {
                                try {
                                    String temp2 = (String) push.getContent();
                                    contentStr = temp2;
                                } catch (Exception e1) {
                                    contentStr = new Gson().toJson(push.getContent());
                                }
                            }
                            String listTitle = "";
                            MessageManager msgManager = MessageManager.getInstance(context.getApplicationContext());
                            ChatListInfo info = msgManager.getChatListInfo(push.getServiceId(), telnum);
                            // A new list row is typed "1" with isType "6" and marked read. Its
                            // sender id is "customer" when the service id matches the imported
                            // customer app's id, otherwise "system". Any error in that lookup
                            // keeps "system".
                            if (info == null) {
                                listTitle = push.getMainTitle();
                                info = new ChatListInfo();
                                info.setListID(push.getServiceId());
                                info.setSenderId("system");
                                try {
                                    if (push.getServiceId().equals(SNManage.getInstance().getKhjlImportApp().getAppId())) {
                                        info.setSenderId("customer");
                                    }
                                } catch (Exception e1) {
                                }
                                info.setSenderName(push.getServiceName());
                                info.setLoginNum(telnum);
                                info.setType("1");
                                info.setReserve1(push.getLogoAddr());
                                info.setIsDel("false");
                                info.setReserve3(push.getServiceType() + "");
                                info.setIsType("6");
                                info.setIsRead("1");
                                info.setLastContent("");
                                info.setLastSenderId(push.getServiceId());
                                info.setLastSenderName(push.getServiceName());
                                msgManager.saveChatListInfo(info);
                            } else {
                                // listTitle is non-empty only for a new row or a row without last
                                // content. Only then is the row's last content replaced after
                                // saving.
                                if (info.getLastContent() == null || info.getLastContent().equals("")) {
                                    listTitle = push.getMainTitle();
                                }
                            }
                            ChatEntity entity = new ChatEntity();
                            entity.setChatTime(push.getCreateTime() + "");
                            entity.setContent(contentStr);
                            entity.setLoginNum(telnum);
                            entity.setNameId(telnum);
                            entity.setState("true");
                            entity.setListId(listId);
                            entity.setTvInfoDes(push.getMainTitle());
                            entity.setTvInfoTime(push.getCreateTime() + "");
                            entity.setReserve1("200");
                            entity.setReserve2("6");
                            entity.setUuid(msgUUID);
                            entity.setName(pushName);
                            entity.setIsComeMsg("true");
                            // msgType decides Reserve3: news 10, text 1, "2" to "6" the same
                            // numbers, notice 11. For news and notice, contentStr becomes the main
                            // title, so the list row shows the title. Unlisted types leave
                            // Reserve3 unset.
                            if (push.getMsgType().equals("news")) {
                                entity.setReserve3("10");
                                contentStr = push.getMainTitle();
                            } else if (push.getMsgType().equals("text")) {
                                entity.setShowImage("");
                                entity.setReserve3("1");
                            } else if (push.getMsgType().equals("2")) {
                                entity.setContent("temp");
                                entity.setAudioInfo("");
                                entity.setShowImage(contentStr);
                                entity.setReserve3("2");
                                entity.setReserve1("sending");
                            } else if (push.getMsgType().equals("3")) {
                                // Type "3" content must have at least two '#'-separated parts:
                                // "a#b" stores "a" as content and "b" as the show image. Fewer
                                // parts throw ArrayIndexOutOfBoundsException.
                                entity.setContent(contentStr.split("#")[0]);
                                entity.setShowImage(contentStr.split("#")[1]);
                                entity.setAudioInfo("");
                                entity.setReserve3("3");
                                entity.setReserve1("sending");
                            } else if (push.getMsgType().equals("4")) {
                                entity.setShowImage("");
                                entity.setAudioInfo("");
                                entity.setReserve3("4");
                            } else if (push.getMsgType().equals("5")) {
                                entity.setContent("temp");
                                entity.setShowImage(contentStr);
                                entity.setAudioInfo("");
                                // Type "5" takes the description from the third '#' part, so
                                // "a#b#c" gives "c".
                                entity.setTvInfoDes(contentStr.split("#")[2]);
                                entity.setReserve3("5");
                                entity.setReserve1("sending");
                            } else if (push.getMsgType().equals("6")) {
                                entity.setContent(contentStr.split("#")[0]);
                                entity.setTvInfoDes(contentStr.split("#")[1]);
                                entity.setShowImage(contentStr.split("#")[2]);
                                entity.setAudioInfo("");
                                entity.setReserve3("6");
                            } else if (push.getMsgType().equals("notice")) {
                                entity.setAudioInfo("");
                                entity.setReserve3("11");
                                entity.setTvInfoDes(contentStr);
                                contentStr = push.getMainTitle();
                                entity.setContent(contentStr);
                            } else if (push.getMsgType().equals("newsMsg")) {
                                // newsMsg items are skipped entirely: no entity is saved and the
                                // list row is not updated.
                                continue;
                            }
                            // A positive talk id means the row was stored. Only then is the list
                            // row revived and stamped with the server time. Save errors are logged
                            // and do not stop the loop.
                            try {
                                int talkId = msgManager.saveChatEntity(entity);
                                if (talkId > 0) {
                                    LogFileUtil.getInstance().logSn("服务号入库talkId:" + talkId);
                                    info.setIsDel("false");
                                    info.setLastTime(nameId);
                                    if (listTitle != null && listTitle.length() > 0) {
                                        info.setLastContent(contentStr);
                                    }
                                    msgManager.updateListInfoOnReceive(info);
                                }
                            } catch (Exception e) {
                                LogFileUtil.getInstance().logSn("服务号异常:" + e.getMessage());
                            }
                        }
                    }
                    // The broadcast uses the service screen's class name as its action, with type
                    // 4 for listeners to refresh.
                    Intent intent1 = new Intent(ServiceNoIMActivity.class.getName());
                    intent1.putExtra("type", 4);
                    context.sendBroadcast(intent1);
                    Message msg = new Message();
                    msg.what = 0;
                    mainHandler.sendMessage(msg);
                } else {
                    mainHandler.sendEmptyMessage(0);
                }
            }
        }).start();
    }

    /**
     * Re-reads the first page sized to the current row count, so the same number of newest rows
     * stays visible. For example, 30 shown rows reload page 1 with 30 rows. Without a
     * MessageManager the list ends up empty.
     */
    protected void reloadMessages() {
        List<ChatEntity> newChatEntities = new ArrayList<ChatEntity>();
        if (messageManager instanceof MessageManager) {
            newChatEntities = ((MessageManager) messageManager).getChatEntitiesByPage(chatId, currentUserId, 1, chatEntities.size());
        }
        chatEntities.clear();
        chatEntities.addAll(newChatEntities);
        adapter.setChatList(chatEntities);
        adapter.notifyDataSetChanged();
    }

    /**
     * The emoji button's tag is the open flag for the face view: 1 while shown, null while hidden.
     * toggleInputMethod, toggleFacePanel, addButton and onKeyDown test it.
     */
    void showFunctionPanel() {
        expressButton.setTag(1);
        faceView.show();
    }

    void hideFunctionPanel() {
        expressButton.setTag(null);
        faceView.hide();
    }

    /**
     * Switches between keyboard and face view. With the face view closed it hides both keyboards
     * and opens it. Otherwise it shows the keyboard for whichever bottom bar is visible, normal or
     * fire, and closes the face view.
     */
    public void toggleInputMethod() {
        functionLayout.setVisibility(View.GONE);
        isPanelShown = false;
        if (expressButton.getTag() == null) {
            inputMethodManager.hideSoftInputFromWindow(messageEditText.getWindowToken(), 0);
            inputMethodManager.hideSoftInputFromWindow(fireEditText.getWindowToken(), 0);
            showFunctionPanel();
        } else {
            if (bottomLayout.getVisibility() == View.VISIBLE) {
                inputMethodManager.showSoftInput(messageEditText, 0);
            } else {
                inputMethodManager.showSoftInput(fireEditText, 0);
            }
            hideFunctionPanel();
        }
    }

    /**
     * Stamps the entity's protrait with the current sendType and then resets sendType to 1, so a
     * special mode applies to exactly one message. A safe send (2) restores the normal button and
     * input look. A private send (9 or 16) returns null when ChatOp reports the countdown as full,
     * so every caller must check for null. For example, after setSafeSendMode the next message
     * gets 2 and the one after gets 1.
     */
    ChatEntity prepareSendEntity(ChatEntity chatEntity) {
        chatEntity.setProtrait(sendType);
        if (sendType == 2) {
            submitButton.setBackgroundResource(R.drawable.item_im_fasong);
            sendMessageButton.setBackgroundResource(R.drawable.item_im_send_change);
            messageEditText.setBackgroundResource(R.drawable.im_send_text);
            sendTypeChanged = false;
        } else if (sendType == 9 || sendType == 16) {
            if (ChatOp.getInstance(context).isCountDownFull()) {
                showToast("私密通道繁忙，请稍后再试");
                sendType = 1;
                return null;
            }
        }
        functionAdapter.notifyDataSetChanged();
        sendType = 1;
        return chatEntity;
    }

    /**
     * Builds, stores and shows one outgoing message. Content, AudioInfo and ShowImage carry
     * different data per messageType, and Reserve3 records the type for later parsing.
     * Type-specific inputs must already be set: thumbnailPath and imageBytes for 2, recordFileName
     * and recordSeconds for 3, imageBytes for 4, videoFile for 5 and cardName for 7. A null from
     * prepareSendEntity aborts the whole send.
     */
    public void sendTypedMessage(int messageType, String extraInfo) {
        ChatEntity chatEntity = new ChatEntity();
        chatEntity = prepareSendEntity(chatEntity);
        if (chatEntity != null) {
            if (messageType == 1) {
                // A protrait of 9 means the fire input was used. Pending @-mention numbers go into
                // AudioInfo and are cleared, and both inputs are emptied after reading.
                if (chatEntity.getProtrait() == 9) {
                    chatEntity.setContent(fireEditText.getText().toString());
                } else {
                    chatEntity.setContent(messageEditText.getText().toString());
                }

                chatEntity.setAudioInfo(atPhones);
                atPhones = "";   //@功能处理
                chatEntity.setShowImage(extraInfo.equals("") ? "" : extraInfo);
                fireEditText.setText("");
                messageEditText.setText("");
            } else if (messageType == 2) {
                chatEntity.setContent(thumbnailPath);
                chatEntity.setAudioInfo(Base64.encodeToString(imageBytes, Base64.NO_WRAP));
                chatEntity.setShowImage("");
            } else if (messageType == 3) {
                // The recorded name is tried as a path first, then inside the user's .voice
                // folder. A failed read stores empty content, and AudioInfo keeps the file name.
                File voiceFile = new File(recordFileName);
                if (!voiceFile.isFile()) {
                    voiceFile = new File(Constant.getUserRootPath() + ".voice/", recordFileName);
                }
                byte[] bytes = FileUtils.readFileToBytes(voiceFile);
                String encodeResult = bytes != null ? Base64.encodeToString(bytes, Base64.NO_WRAP) : "";
                chatEntity.setContent(encodeResult);
                chatEntity.setAudioInfo(voiceFile.getName());
                chatEntity.setShowImage((int) recordSeconds + "");
            } else if (messageType == 4) {
                // Location content is "latitude#longitude#destination", with the map snapshot
                // bytes in ShowImage.
                chatEntity.setContent(extraInfo);
                chatEntity.setAudioInfo("");
                chatEntity.setShowImage(Base64.encodeToString(imageBytes, Base64.NO_WRAP));
            } else if (messageType == 5) {
                // Video messages store the file path, a micro-size PNG thumbnail encoded in Base64
                // when one can be made, and the file length in bytes.
                chatEntity.setContent(videoFile.getAbsolutePath());
                Bitmap bitmap = android.media.ThumbnailUtils.createVideoThumbnail(videoFile.getAbsolutePath(), MediaStore.Images.Thumbnails.MICRO_KIND);
                if (bitmap != null) {
                    byte[] bytes = ImageUtils.bitmap2Bytes(bitmap, Bitmap.CompressFormat.PNG);
                    chatEntity.setAudioInfo(Base64.encodeToString(bytes, Base64.NO_WRAP));
                }
                chatEntity.setShowImage(videoFile.length() + "");
            } else if (messageType == 6) {
                chatEntity.setContent("");
                // extraInfo is "path#size", split at the last '#' (the path may hold one). Without
                // a '#', substring throws StringIndexOutOfBoundsException.
                String filePath = extraInfo.substring(0, extraInfo.lastIndexOf("#"));
                // Example: "/sdcard/a#b.pdf#2048" gives path "/sdcard/a#b.pdf" and size "2048".
                // The file name becomes the description.
                String fileSize = extraInfo.substring(extraInfo.lastIndexOf("#") + 1);
                chatEntity.setAudioInfo(filePath);
                chatEntity.setShowImage(fileSize);
                chatEntity.setTvInfoDes(new File(filePath).getName());
            } else if (messageType == 7) {
                // Card messages carry the card content and the name stored by showCardDialog.
                chatEntity.setContent(extraInfo);
                chatEntity.setAudioInfo("");
                chatEntity.setShowImage("");
                chatEntity.setTvInfoDes(cardName);
            } else if (messageType == 8) {
                // Share messages copy every field from the application's current chat entity.
                chatEntity.setContent(VWeChatApplication.getInstance().getCurrentChat().getContent());
                chatEntity.setTvInfoDes(VWeChatApplication.getInstance().getCurrentChat().getShareTitle());
                chatEntity.setAudioInfo(VWeChatApplication.getInstance().getCurrentChat().getAudioInfo());
                chatEntity.setShowImage(VWeChatApplication.getInstance().getCurrentChat().getShowImage());
            } else if (messageType == 9) {
                // Type 9 makes a thumbnail from the first '#' part and sends it through a nested
                // type-2 call. That nested call runs prepareSendEntity again with sendType already
                // back to 1. This outer call then goes on to add its own entity with Reserve3 "9",
                // which removeLoadingItems drops from chatEntities on each refresh.
                thumbnailPath = extraInfo.split("#")[0];
                String thumbnailPath_ = ThumbnailUtils.savePic_2(thumbnailPath);
                File file = new File(thumbnailPath_);
                imageBytes = FileUtils.readFileToBytes(file);
                sendTypedMessage(2, "");
            } else if (ChatType.VOTE.getValue().equals(messageType + "")) {//发送表单投票
                // Vote content is the '#####'-joined name, vote id, title and end time built in
                // onActivityResult.
                chatEntity.setContent(extraInfo);
            }

            chatEntity.setName(chatName);
            chatEntity.setNameId(LoginUtil.getMemberId(context));
            chatEntity.setListId(chatId);
            chatEntity.setState("true");
            chatEntity.setLoginNum(LoginUtil.getMemberId(context));
            if (autoSend) {
                chatEntity.setReserve1("sending");
            } else {
                chatEntity.setReserve1("false");
            }
            chatEntity.setReserve3(messageType + "");
            chatEntity.setIsComeMsg("false");
            chatEntity.setUuid(UUID.randomUUID().toString());
            sendTime = System.currentTimeMillis() + "";
            chatEntity.setChatTime(sendTime);
            if (chatEntities.size() > 0) {
                chatEntity.setTvInfoTime((new Long(chatEntities.get(chatEntities.size() - 1).getTvInfoTime()) + 1) + "");
            } else {
                chatEntity.setTvInfoTime("0");
            }
            int id = -1;
            // The list row is created or updated before the message is saved. The returned id
            // becomes the entity's id, or stays -1 without a MessageManager.
            if (messageManager instanceof MessageManager) {
                updateChatListInfo();
                id = ((MessageManager) messageManager).saveChatEntity(chatEntity);
            }
            chatEntity.setId(id);
            chatEntities.add(chatEntity);
            // Marks a new item on the list view before the refresh, which rebinds the adapter and
            // scrolls to the bottom.
            messageListView.setNewItemCount();
            refreshMessages(true);
            if (autoSend) {
                onMessageSent(chatEntity, 0, false);
            }
        }
    }

    /**
     * Sends prepared text in extraInfo as a type-1 message, taking pending @-mentions. Unlike
     * sendTypedMessage, its fields are filled before prepareSendEntity. It always uses the
     * "sending" state and calls onMessageSent whatever autoSend is. Types other than 1 are stored
     * without content.
     */
    public void sendTypedMessageWithExtra(int messageType, String extraInfo, String cardName) {
        ChatEntity chatEntity = new ChatEntity();

        if (messageType == 1) {
            chatEntity.setContent(extraInfo);
            chatEntity.setAudioInfo(atPhones);
            atPhones = "";   //@功能处理
            chatEntity.setShowImage("");
            messageEditText.setText("");
        }
        chatEntity.setName(chatName);
        chatEntity.setNameId(LoginUtil.getMemberId(context));
        chatEntity.setListId(chatId);
        chatEntity.setState("true");
        chatEntity.setLoginNum(LoginUtil.getMemberId(context));
        chatEntity.setReserve1("sending");
        chatEntity.setReserve3(messageType + "");
        chatEntity.setIsComeMsg("false");
        chatEntity = prepareSendEntity(chatEntity);
        if (chatEntity != null) {
            chatEntity.setUuid(UUID.randomUUID().toString());
            sendTime = System.currentTimeMillis() + "";
            chatEntity.setChatTime(sendTime);
            if (chatEntities.size() > 0) {
                chatEntity.setTvInfoTime((new Long(chatEntities.get(chatEntities.size() - 1).getTvInfoTime()) + 1) + "");
            } else {
                chatEntity.setTvInfoTime("0");
            }
            int id = -1;
            if (messageManager instanceof MessageManager) {
                updateChatListInfo();
                id = ((MessageManager) messageManager).saveChatEntity(chatEntity);
            }
            chatEntity.setId(id);
            chatEntities.add(chatEntity);
            messageListView.setNewItemCount();
            refreshMessages(true);
            onMessageSent(chatEntity, 0, false);
        }
    }

    /**
     * Sends one type-2 image: the path as content and the given thumbnail string in AudioInfo.
     * Callers pass Base64 thumbnail data. Apart from that it follows the same prepare, stamp,
     * save, show and notify steps as sendTypedMessage.
     */
    protected void sendImageMessage(String imagePath, String thumbnail) {
        ChatEntity chatEntity = new ChatEntity();
        chatEntity.setContent(imagePath);
        chatEntity.setAudioInfo(thumbnail);
        chatEntity.setShowImage("");
        chatEntity.setName(chatName);
        chatEntity.setNameId(LoginUtil.getMemberId(context));
        chatEntity.setListId(chatId);
        chatEntity.setState("true");
        chatEntity.setLoginNum(LoginUtil.getMemberId(context));
        chatEntity.setReserve1("sending");
        chatEntity.setReserve3("2");
        chatEntity.setIsComeMsg("false");
        chatEntity = prepareSendEntity(chatEntity);
        if (chatEntity != null) {
            chatEntity.setUuid(UUID.randomUUID().toString());
            sendTime = System.currentTimeMillis() + "";
            chatEntity.setChatTime(sendTime);
            if (chatEntities.size() > 0) {
                chatEntity.setTvInfoTime((new Long(chatEntities.get(chatEntities.size() - 1).getTvInfoTime()) + 1) + "");
            } else {
                chatEntity.setTvInfoTime("0");
            }
            int id = -1;
            if (messageManager instanceof MessageManager) {
                updateChatListInfo();
                id = ((MessageManager) messageManager).saveChatEntity(chatEntity);
            }
            chatEntity.setId(id);
            chatEntities.add(chatEntity);
            messageListView.setNewItemCount();
            refreshMessages(true);
            onMessageSent(chatEntity, 0, false);
        }
    }

    /**
     * Only mode "1" chats are touched. A missing row is created with the task phone as sender, the
     * current time in Reserve3 and unread state. An existing row gets the member id, is undeleted
     * and has its last message updated. It casts messageManager without checking, so callers check
     * for MessageManager first.
     */
    public void updateChatListInfo() {
        if ("1".equals(chatMode)) {
            ChatListInfo chatListInfo = ((MessageManager) messageManager).getChatListInfo(chatId, currentUserId);
            if (chatListInfo == null) {
                chatListInfo = new ChatListInfo();
                chatListInfo.setIsDel("false");
                chatListInfo.setListID(chatId);
                chatListInfo.setSenderId(taskPhone);
                chatListInfo.setSenderName(chatName);
                chatListInfo.setLastTime("");
                chatListInfo.setLoginNum(LoginUtil.getMemberId(context));
                chatListInfo.setReserve1(taskPhone);
                chatListInfo.setReserve2(LoginUtil.getMemberId(context));
                chatListInfo.setReserve3(System.currentTimeMillis() + "");
                chatListInfo.setType("1");
                chatListInfo.setIsType("1");
                chatListInfo.setIsRead("0");
                ((MessageManager) messageManager).saveChatListInfo(chatListInfo);
            } else {
                chatListInfo.setLoginNum(LoginUtil.getMemberId(context));
                chatListInfo.setIsDel("false");
                ((MessageManager) messageManager).updateListInfoLastMessage(chatListInfo);
            }
        }
    }

    public void insertAtText(String name,int r) {
        // r of 0 inserts the name and a space, and any other r adds a leading '@': ("Tom", 1)
        // inserts "@Tom ". The cursor then moves to the end of the text wherever the insertion
        // happened.
        String atText=r==0?name+" ":"@" + name + " ";
        insertText(messageEditText, atText);
        messageEditText.setSelection(messageEditText.getText().length());
    }

    /**
     * Marks the stored row as sending again and reloads the same number of rows so the change
     * shows. It then re-reads the entity by id, gives it a new chat time and a TvInfoTime one past
     * the last row, and calls onMessageSent with 1 and isReSend true. Nothing happens without a
     * MessageManager.
     */
    public void resendMessage(ChatEntity chatEntity) {
        messageListView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_DISABLED);
        if (messageManager instanceof MessageManager) {
            ((MessageManager) messageManager).updateDetailReserve(chatEntity.getId(), "sending", "");
            chatEntities = ((MessageManager) messageManager).getChatEntitiesByPage(chatId, currentUserId, 1, chatEntities.size());
            adapter.setChatList(chatEntities);
            adapter.notifyDataSetChanged();
            chatEntity = ((MessageManager) messageManager).getChatEntity(chatId, currentUserId, chatEntity.getId());
            chatEntity.setChatTime(System.currentTimeMillis() + "");
            if (chatEntities.size() > 0) {
                chatEntity.setTvInfoTime((new Long(chatEntities.get(chatEntities.size() - 1).getTvInfoTime()) + 1) + "");
            } else {
                chatEntity.setTvInfoTime("0");
            }

            onMessageSent(chatEntity, 1, true);
        }
    }

    /**
     * Always posted to the UI thread, so worker threads may call it. It drops type-9 rows from
     * chatEntities, rebinds the adapter and scrolls to the bottom.
     */
    protected void refreshMessages(final boolean moveToEnd) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                removeLoadingItems();
                adapter.setChatList(chatEntities);
                adapter.notifyDataSetChanged();
                scrollToBottom();
            }
        });
    }

    protected void scrollToBottom() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Always-scroll transcript mode keeps the list at the bottom as rows are added.
                // The selection is only moved when the adapter holds more than one row.
                messageListView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                ListAdapter adapter = messageListView.getAdapter();
                if (null != adapter && adapter.getCount() > 1) {
                    messageListView.setSelection(adapter.getCount());
                }
            }
        });
    }

    /**
     * Uploads a file over a plain socket with a blocking connect and blocking writes, so it must
     * run off the main thread, where Android throws NetworkOnMainThreadException for socket I/O.
     * It writes one header line of ';'-separated key=value pairs ending in CRLF, reads one reply
     * line, and streams the file in 1 KB chunks only when the reply's JSON "result" is "200".
     * sendTime must be a millisecond string, or Long.parseLong throws.
     */
    protected String uploadFile(File file, String sendTime, String type, String voiceDes, int msgId, boolean isReSend, String uuid) {
        Socket socket = null;
        String filename = "";
        OutputStream outStream = null;
        PushbackInputStream inStream = null;
        RandomAccessFile raf = null;
        String head = "";
        String result_str = "";
        try {
            if ((filename = file.getName()) != null) {
                // For type "6" the file name is sent Base64-encoded. Type "8" adds the current
                // share's title, address, content and source, each Base64-encoded, and leaves
                // voiceLength empty.
                if (type.equals("6")) {
                    filename = com.calnolor.jttxl.ui.im.util.Base64.encodeBytes(file.getName().getBytes());
                }
                if (type.equals("8")) {
                    ChatEntity chatEntity = VWeChatApplication.getInstance().getCurrentChat();
                    if (chatEntity != null) {
                        head = "Content-Length=" + file.length() + ";filename=" + filename + ";sourceid=" + sourceId + ";taskId=" + chatId + ";fromUserId=" + currentUserId + ";sendTime=" + dateFormat.format(new Date(Long.parseLong(sendTime))) + ";type=" + type + ";voiceLength=;fileMD5=" + FileUtils.encodeFileMD5(file.getAbsolutePath()) + ";UUID=" + uuid + ";isReSend=" + isReSend + ";urlTitle=" + Base64.encodeToString(chatEntity.getShareTitle().getBytes(), Base64.NO_WRAP) + ";urlAddr=" + Base64.encodeToString(chatEntity.getShowImage().getBytes(), Base64.NO_WRAP) + ";urlContent=" + Base64.encodeToString(chatEntity.getContent().getBytes(), Base64.NO_WRAP) + ";urlSource=" + Base64.encodeToString(chatEntity.getShareAppName().getBytes(), Base64.NO_WRAP) + "\r\n";
                    }
                } else {
                    head = "Content-Length=" + file.length() + ";filename=" + filename + ";sourceid=" + sourceId + ";taskId=" + chatId + ";fromUserId=" + currentUserId + ";sendTime=" + dateFormat.format(new Date(Long.parseLong(sendTime))) + ";type=" + type + ";voiceLength=" + voiceDes + ";fileMD5=" + FileUtils.encodeFileMD5(file.getAbsolutePath()) + ";UUID=" + uuid + ";isReSend=" + isReSend + "\r\n";
                }
                socket = new Socket();
                // The connect timeout is 60 seconds. Host and port come from URLConnect, and the
                // port string is parsed to an Integer.
                socket.connect(new InetSocketAddress(URLConnect.getSysHost(getApplicationContext()), new Integer(URLConnect.getSysSocket(getApplicationContext()))), 1000 * 60);
                outStream = socket.getOutputStream();

                outStream.write(head.getBytes());
                inStream = new PushbackInputStream(socket.getInputStream());
                result_str = StreamTool.readLine(inStream);
                if (result_str != null && !"".equals(result_str)) {
                    if (new JSONObject(result_str).getString("result").equals("200")) {
                        raf = new RandomAccessFile(file, "r");
                        byte[] buffer = new byte[1024];
                        int len = 0;
                        while ((len = raf.read(buffer)) != -1) {
                            outStream.write(buffer, 0, len);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any failure, including a refused connection or an unparsable reply, marks the stored
            // message with Reserve1 "false".
            e.printStackTrace();
            if (messageManager instanceof MessageManager) {
                ((MessageManager) messageManager).updateDetailReserve(msgId, "false", "");
            }
        } finally {
            if (socket != null) {
                try {
                    // Output is shut down before the streams are closed, so the server sees the
                    // end of the data before the socket closes.
                    socket.shutdownOutput();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (raf != null) {
                try {
                    raf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (inStream != null) {
                try {
                    inStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (outStream != null) {
                try {
                    outStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Returns the server's reply line, or an empty string when the failure came before a reply
        // was read.
        return result_str;
    }

    /**
     * Hook for delivery. It is called with 0 for new sends and forwards and with 1 and isReSend
     * true for resends.
     */
    protected void onMessageSent(final ChatEntity chatEntity, int finishSendAndLoad, boolean isReSend) {
    }

    /**
     * Created on the main thread, so each case runs on the UI thread. Codes 0 and 1 rebind the
     * list after paging and end the refresh in two ways. Codes 2 and 3 reload from the database,
     * and 4 reports low storage. 5 broadcasts DETAIL_REFRESH_BROADCAST type 1, which this screen's
     * own receiver turns into a reload. 6 scrolls to the last row, 7 sends a file path and 8 sends
     * an image path.
     */
    Handler mainHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    adapter.setChatList(chatEntities);
                    adapter.notifyDataSetChanged();
                    messageListView.refreshOver("true");
                    if (messageListView.getIsService()) {
                        messageListView.onRefreshComplete(getString(R.string.pull_to_refresh_update) + new Date().toLocaleString());
                    }
                    break;
                case 1:
                    adapter.setChatList(chatEntities);
                    adapter.notifyDataSetChanged();
                    messageListView.refreshOver();
                    if (messageListView.getIsService()) {
                        messageListView.onRefreshComplete(getString(R.string.pull_to_refresh_update) + new Date().toLocaleString());
                    }
                    break;
                case 2:
                    reloadMessages();
                    break;
                case 3:
                    reloadMessages();
                    break;
                case 4:
                    Toast.makeText(BaseIMActivity.this, getString(R.string.show_sd_error), Toast.LENGTH_SHORT).show();
                    break;
                case 5:
                    Intent intent = new Intent("DETAIL_REFRESH_BROADCAST");
                    intent.putExtra("scale", true);
                    intent.putExtra("scaleUpIfNeeded", true);
                    intent.putExtra("type", 1);
                    sendBroadcast(intent);
                    break;
                case 6:
                    ListAdapter adapter = messageListView.getAdapter();
                    if (null != adapter && adapter.getCount() > 1) {
                        messageListView.setSelection(adapter.getCount() - 1);
                    }
                    break;
                case 7:
                    sendTypedMessage(6, msg.obj + "");
                    break;
                case 8:
                    // The image path is the first '#' part of the object, and a thumbnail is made
                    // from it. The Base64 of the thumbnail file is what sendImageMessage stores as
                    // AudioInfo.
                    thumbnailPath = (msg.obj + "").split("#")[0];
                    String thumbnailPath_ = ThumbnailUtils.savePic_2(thumbnailPath);
                    File file = new File(thumbnailPath_);
                    String imagePath = Base64.encodeToString(FileUtils.readFileToBytes(file), Base64.NO_WRAP);
                    sendImageMessage(thumbnailPath, imagePath);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Hook with no behaviour here.
     */
    public void onAction(int action) {
    }

    /**
     * Hook called after the chat name or phone may have changed: during initViews and when the
     * config screen returns.
     */
    protected void onChatInfoChanged() {

    }

    /**
     * With at least 100 MB free, it offers recording a new video, whose result is
     * requestVideoRecord, or picking one, whose result is requestVideoPick. Otherwise mainHandler
     * shows the storage toast.
     */
    public void showVideoPicker() {
        if (!hasEnoughStorage()) {
            mainHandler.sendEmptyMessage(4);
        } else {
            MyAlertDialog.Builder builder = new MyAlertDialog.Builder(this);
            builder.setListMode(true);
            String videItems = "拍摄视频" + ";" + "从手机相册选择";
            builder.setItems(videItems.split(";"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int position) {
                    switch (position) {
                        case 0:
                            Intent videoRecord = new Intent(BaseIMActivity.this, VideoRecorderActivity.class);
                            startActivityForResult(videoRecord, requestVideoRecord);
                            break;
                        case 1:
                            openVideoPicker();
                            break;
                    }
                }
            });
            builder.create().show();
        }
    }

    /**
     * Opens any app that can return video content. The chosen URI comes back under
     * requestVideoPick.
     */
    void openVideoPicker() {
        Intent videoPick = new Intent();
        // 通过 video/* 指定要检索的视频资源
        videoPick.setType("video/*");
        // 指定Action为Intent.ACTION_GET_CONTENT，即检索内容
        videoPick.setAction(Intent.ACTION_GET_CONTENT);
        //检索内容 并且获取返回值
        startActivityForResult(videoPick, requestVideoPick);
    }

    /**
     * True only when external storage is mounted and at least 100 MiB (104,857,600 bytes) is free.
     * For example, 20,000 free blocks of 4,096 bytes are 81,920,000 bytes, which gives false. The
     * product is computed as a long.
     */
    public static boolean hasEnoughStorage() {
        boolean enough = false;
        String str = Environment.getExternalStorageState();
        String sDStateType = Environment.MEDIA_MOUNTED;
        if (str.equals(sDStateType)) {
            File pathFile = Environment.getExternalStorageDirectory();
            StatFs statfs = new StatFs(pathFile.getPath());
            long blockSize = statfs.getBlockSize();
            long nSDFreeSize = statfs.getAvailableBlocks() * blockSize;
            Log.e("TAG", " ******" + (nSDFreeSize / 1204 / 1024) + "MB");
            if (nSDFreeSize < 100 * 1024 * 1024) {
                enough = false;
            } else {
                enough = true;
            }
        }
        return enough;
    }

    /**
     * Offers the camera or the album. The camera writes to a new "wwc_<userId>_<millis>.jpg" under
     * .Camera/ORIG/. When storage is not mounted the directory part is empty. The album allows up
     * to 9 images, and its result comes back under request code 0, which onActivityResult reads
     * with Album.parseResult.
     */
    public void showPhotoPicker() {
        if (!hasEnoughStorage()) {
            mainHandler.sendEmptyMessage(4);
        } else {
            MyAlertDialog.Builder builder = new MyAlertDialog.Builder(this);
            builder.setListMode(true);
            String photoItems = "拍照" + ";" + "从相册选择";
            builder.setItems(photoItems.split(";"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int position) {
                    if (position == 0) {
                        String fileName = "";
                        String path = "";
                        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                            path = Constant.getUserRootPath() + ".Camera/ORIG/";
                            File destDir1 = new File(path);
                            if (!destDir1.exists()) {
                                destDir1.mkdirs();
                            }
                        }
                        fileName = "wwc_" + currentUserId + "_" + System.currentTimeMillis() + ".jpg";
                        Uri imageUri = Uri.fromFile(new File(path, fileName));
                        // 点击拍照的item 创建Intent 指定Action为MediaStore.ACTION_IMAGE_CAPTURE
                        Intent photoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // The target path is also kept in the ACache under "theLargeThumb", so the
                        // result for request 1 can find the photo even if the activity was
                        // recreated while the camera was open.
                        selectedFilePath = path + fileName;
                        cache.put("theLargeThumb", selectedFilePath);
                        photoIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                        photoIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                        startActivityForResult(photoIntent, 1);
                    } else {
                        int maxSize = 9;
                        Album.startAlbum(BaseIMActivity.this, 0, maxSize, 3, getResources().getColor(R.color.albumColorPrimary),
                                getResources().getColor(R.color.albumColorPrimary), Album.ANDROIDTYPE, "发送", true, true);
                    }
                }
            });
            builder.create().show();
        }
    }

    /**
     * Handles every returned screen. A handler created here posts most sends so they run after
     * this method returns. The first block handles request codes that use custom result codes.
     * Anything not RESULT_OK then stops, except that a returning config screen still refreshes the
     * chat info and broadcasts. The rest handles the RESULT_OK requests.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        sendTypedMessage(2, "");
                        break;
                    case 2:
                        Toast.makeText(BaseIMActivity.this, "选择的文件不存在", Toast.LENGTH_SHORT).show();
                        break;
                    case 3:
                        Toast.makeText(BaseIMActivity.this, "请选择图片文件", Toast.LENGTH_SHORT).show();
                        break;
                    case 4:
                        Toast.makeText(BaseIMActivity.this, "视频文件大小不能超过5M", Toast.LENGTH_SHORT).show();
                        break;
                    case 5:
                        sendTypedMessage(5, "");
                        break;
                    case 6:
                        sendTypedMessage(6, msg.obj + "");
                        break;
                    case 7:
                        Toast.makeText(BaseIMActivity.this, "请选择图片文件", Toast.LENGTH_SHORT).show();
                        break;
                    case 8:
                        Toast.makeText(BaseIMActivity.this, "请选择视频文件", Toast.LENGTH_SHORT).show();
                        break;
                    case 9:
                        if (msg.obj != null) {
                            String string = msg.obj.toString();
                            // Code 9 objects are "<path><>" followed by Base64 thumbnail data.
                            // Base64 text has no '<', so splitting on "<>" separates the two as
                            // long as the path itself holds no "<>".
                            sendImageMessage(string.split("<>")[0], string.split("<>")[1]);
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        // The service resend screen answers with its own request code as the result code, which
        // triggers a reload without scrolling.
        if (requestCode == requestServiceResend) {
            if (resultCode == requestServiceResend) {
                messageListView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_DISABLED);
                mainHandler.sendEmptyMessage(3);
            }
        } else if (requestCode == 11001) {
            if (resultCode == 11001) {
                // @-mention result: the phone is appended with a trailing comma unless the string
                // already contains it as a substring, so "A," plus "B" becomes "A,B,". The name is
                // inserted without an '@'.
                String at_phone = data.getStringExtra("at_phone");
                if(!atPhones.contains(at_phone)){
                    atPhones +=at_phone+",";
                }
                insertAtText(data.getStringExtra("at_name"),0);
            }

        } else if (requestCode == requestChoose) {
            if (resultCode == requestChoose) {
                List<String> paths = new ArrayList<String>();
                paths = data.getStringArrayListExtra("CHOICE_LIST");
                // Each chosen path is posted as code 6, which sends a type-6 file message. The
                // path string must be "path#size".
                for (int i = 0; i < paths.size(); i++) {
                    Message msg = new Message();
                    msg.what = 6;
                    msg.obj = paths.get(i);
                    handler.sendMessage(msg);
                }
            }
        } else if (requestCode == 123) {
            // Result 4 forwards a message or, without one, offers the chosen contact card. Result
            // 5 sends a location with its map snapshot. Result 6 sends a vote.
            if (resultCode == 4) {
                forwardEntity = (ChatEntity) data.getParcelableExtra("forwardContent");
                if (forwardEntity != null) {
                    forwardChat(forwardEntity);
                } else {
                    showCardDialog(data.getStringExtra("sendNames"));
                }
            } else if (resultCode == 5) {
                double latitude = data.getDoubleExtra("latitude", 0);
                double longitude = data.getDoubleExtra("longitude", 0);
                String dest = data.getStringExtra("dest");
                String mapshotPath = data.getStringExtra("mapshotPath");
                File imageFile = new File(mapshotPath);
                imageBytes = FileUtils.readFileToBytes(imageFile);
                sendTypedMessage(4, latitude + "#" + longitude + "#" + dest);
            } else if (resultCode == 6) {
                String currentUserName = data.getStringExtra("name");
                String voteId = data.getStringExtra("voteId");
                String subName = data.getStringExtra("title");
                String endTime = data.getStringExtra("endTime");
                String content = currentUserName + "#####" + voteId + "#####" + subName + "#####" + endTime;
                sendTypedMessage(12, content);//发送表单投票
            }
        }
        if (resultCode != RESULT_OK) {
            if (requestCode == requestDetail) {
                if (senderText != null) {
                    onChatInfoChanged();
                    // The broadcast tells listeners of that action to refresh this chat,
                    // identified by chatId.
                    Intent intent = new Intent("com.calnolor.jttxl.V2");
                    intent.putExtra("type", 1);
                    intent.putExtra("msgId", chatId + "");
                    sendBroadcast(intent);
                }
            }
            return;
        }
        if (requestCode == 10086) {
            // The preview screen returns the thumbnail path and bytes, and they are sent as a
            // type-2 image.
            thumbnailPath = data.getStringExtra("theThumbnail");
            imageBytes = data.getByteArrayExtra("theTemps");
            handler.sendEmptyMessage(1);
        } else if (requestCode == requestDetail) {//返回刷新聊天列表
            // When the user left the group, this screen closes with RESULT_OK so its caller can
            // react. Otherwise cleared history, a new phone or name and a new background are
            // applied, and the function panel is rebuilt for the chat type.
            if (data.getBooleanExtra("QuitGroup", false)) {
                Intent in = new Intent();
                setResult(RESULT_OK, in);
                finish();
                overridePendingTransition(R.anim.push_in, R.anim.push_out);
            } else {
                if (data.getBooleanExtra("isClearChat", false)) {
                    mainHandler.sendEmptyMessage(2);
                }
                String telPhone = data.getStringExtra("taskPhone");
                if (telPhone != null && !telPhone.equals("")) {
                    taskPhone = telPhone;
                    onChatInfoChanged();
                }
                String groupName = data.getStringExtra("groupName");
                if (groupName != null && !groupName.equals("")) {
                    chatName = groupName;
                    onChatInfoChanged();
                }
                int intExtra = data.getIntExtra("type", 0);
                if (1 == intExtra) {
                    int backgroundId = data.getIntExtra("background", R.drawable.im_backbg);
                    detailLayout.setBackgroundResource(backgroundId);
                } else if (2 == intExtra) {
                    String backColorPath = data.getStringExtra("background");
                    File file = new File(backColorPath);
                    if (file.exists()) {
                        Drawable dr = loadBackgroundDrawable(file);
                        detailLayout.setBackgroundDrawable(dr);
                    }
                }
                // 刷新功能面板
                if (messageManager instanceof MessageManager) {
                    ChatListInfo info = ((MessageManager) messageManager).getChatListInfo(this.chatId, currentUserId);
                    if (info == null || StringUtils.isEmpty(info.getType()) || info.getType().equals("1")) {
                        initFunctionPager(true);
                    } else {
                        initFunctionPager(false);
                    }
                } else {
                    initFunctionPager(false);
                }
            }
        } else if (requestCode == 0) {
            if (data != null) {
                messageListView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                List<String> paths = Album.parseResult(data);
                // Items are handled in order, with a 10 ms pause between them. The first non-image
                // or missing file shows a toast and ends the loop, while earlier items are already
                // posted.
                for (int i = 0; i < paths.size(); i++) {
                    if (i != 0) {
                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException e) {
                        }
                    }
                    selectedFilePath = paths.get(i);
                    if (!FileUtils.isImage(selectedFilePath)) {
                        handler.sendEmptyMessage(7);
                        return;
                    }
                    if (!new File(selectedFilePath).exists()) {
                        handler.sendEmptyMessage(2);
                        return;
                    }
                    if (selectedFilePath != null) {
                        thumbnailPath = paths.get(i);
                        String thumbnailPath_ = ThumbnailUtils.savePic_2(thumbnailPath);
                        File file = new File(thumbnailPath_);
                        String imagePath = Base64.encodeToString(FileUtils.readFileToBytes(file), Base64.NO_WRAP);
                        Message msg = new Message();
                        msg.what = 9;
                        msg.obj = thumbnailPath + "<>" + imagePath;
                        handler.sendMessage(msg);
                    }
                }
            }
        } else if (requestCode == 1) {
            // Reads the camera target saved in showPhotoPicker. A thumbnail is made and the
            // full-size photo is deleted before the preview screen opens, and that screen's result
            // comes back as 10086.
            selectedFilePath = cache.getAsString("theLargeThumb");
            if (selectedFilePath != null && selectedFilePath.length() > 0) {
                thumbnailPath = ThumbnailUtils.savePic(selectedFilePath, false);
                File file = new File(selectedFilePath);
                if (file.exists()) {
                    // 删除缓存文件
                    file.delete();
                }
                Intent intent = new Intent(this, IMShowImageSendActivity.class);
                intent.putExtra("theThumbnail", thumbnailPath);
                intent.putExtra("isChoice", false);
                intent.putExtra("currentNum", currentUserId);
                startActivityForResult(intent, 10086);
            }
        } else if (requestCode == requestVideoRecord) {
            if (null != data) {
                // The recorder returns the video as a serializable File. A null file shows the
                // file-missing toast.
                videoFile = (File) data.getSerializableExtra("videoRecorderFile");
                if (null != videoFile) {
                    handler.sendEmptyMessage(5);
                } else {
                    handler.sendEmptyMessage(2);
                }
            }
        } else if (requestCode == requestVideoPick) {
            // The stored file path is read first. If it is missing, the document-URI resolution is
            // tried, and if that still gives nothing, getPathFromCursor is used.
            finishActivity(requestVideoPick);
            if (requestVideoPick == requestCode && null != data) {
                try {
                    // 获得视频的uri
                    Uri originalUri = data.getData();
                    String[] proj = {MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA, MediaStore.Video.Media.DISPLAY_NAME};
                    Cursor cursor = MediaStore.Video.query(getContentResolver(), originalUri, proj);
                    String videoPath = "";
                    if (null != cursor && cursor.moveToFirst()) {
                        // 根据查询结果取得视频路径
                        videoPath = cursor.getString(1);
                        if (videoPath == null) {
                            videoPath = getRealPathFromUri(context, videoPath, originalUri);
                        }
                        videoFile = new File(videoPath);
                    }
                    if (StringUtils.isEmpty(videoPath)) {
                        videoPath = getPathFromCursor(context, cursor, originalUri);
                        videoFile = new File(videoPath);
                    }
                    if (FileUtils.isVideo(videoPath)) {
                        if (cursor != null) {
                            cursor.close();
                        }
                        if (!videoFile.exists()) {
                            handler.sendEmptyMessage(2);
                        } else if (5242880L < videoFile.length()) {
                            handler.sendEmptyMessage(4);
                        } else {
                            handler.sendEmptyMessage(5);
                        }
                    } else {
                        handler.sendEmptyMessage(8);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Decodes a background image at reduced size in two passes: first only the bounds, then the
     * pixels with a power-of-two sample size. The bitmap is rotated by the file's EXIF degree and
     * wrapped as a Drawable through an ImageView. A missing file returns null.
     */
    Drawable loadBackgroundDrawable(File file) {
        Drawable dr = null;
        try {
            FileInputStream fis = null;
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            fis = new FileInputStream(file);

            BitmapFactory.decodeStream(fis, null, options);
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {

                }
            }
            int imageWidth = options.outWidth;
            int imageHeight = options.outHeight;
            int scale = 1;
            // The scale doubles while both halved dimensions stay at least 400. For 3000x2000:
            // 1500x1000 passes (scale 2), 750x500 passes (scale 4), 375 fails, so the image
            // decodes at scale 4 as 750x500.
            while (true) {
                if (imageWidth / scale / 2 < 400 || imageHeight / scale / 2 < 400) {
                    break;
                }
                scale *= 2;
            }
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inSampleSize = scale;
            fis = new FileInputStream(file);
            Bitmap bitmap = BitmapFactory.decodeStream(fis, null, opts);
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {

                }
            }
            int degree = ImageUtils.getRotateDegree(file.getAbsolutePath());
            bitmap = rotateBitmap(bitmap, degree);
            ImageView imageView = new ImageView(this);
            imageView.setImageBitmap(bitmap);
            dr = imageView.getDrawable();
        } catch (FileNotFoundException e) {
        }
        return dr;
    }

    /**
     * Returns a new bitmap rotated by the given degrees with filtering, keeping the full source
     * area.
     */
    Bitmap rotateBitmap(Bitmap bitmap, int rotate) {
        Matrix matrix = new Matrix();
        matrix.postRotate(rotate);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Deletes by name only inside the user's .voice folder. Names that do not exist there are
     * ignored.
     */
    void deleteVoiceFile(String fileName) {
        File file = new File(Constant.getUserRootPath() + ".voice/", fileName);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Creates a new dialog for each recording. The no-title feature is requested before
     * setContentView, because Android rejects window features requested after content is set. The
     * image and text views bound here are updated by the drag handling and updateRecordAmplitude.
     */
    void showRecordDialog() {
        recordDialog = new Dialog(this, R.style.DialogStyle);
        recordDialog.setCanceledOnTouchOutside(false);
        // 设置布局
        recordDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        recordDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        recordDialog.setContentView(R.layout.im_yuyin_dialog);
        recordImage = (ImageView) recordDialog.findViewById(R.id.dialog_img);
        recordHintText = (TextView) recordDialog.findViewById(R.id.show_text);
        recordCancelImage = (ImageView) recordDialog.findViewById(R.id.cancel_img);
        // 显示自定义对话框
        recordDialog.show();
    }

    /**
     * Builds the too-short toast by hand: an icon above white 18 sp text on the record background,
     * centred on screen.
     */
    void showShortVoiceToast() {
        Toast toast = new Toast(this);
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setGravity(Gravity.CENTER);
        ImageView imageView = new ImageView(this);
        imageView.setImageResource(R.drawable.voice_to_short);
        TextView textView = new TextView(this);
        textView.setText("说话时间太短");
        textView.setTextSize(18);
        textView.setTextColor(Color.WHITE);
        textView.setLayoutParams(new ViewGroup.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        linearLayout.addView(imageView);
        linearLayout.addView(textView);
        linearLayout.setGravity(Gravity.CENTER);
        linearLayout.setBackgroundResource(R.drawable.record_bg);
        toast.setView(linearLayout);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Starts the timer thread for the recording that was just begun. It ends by itself once
     * recordState leaves RECORDING.
     */
    void startRecordTimer() {
        recordThread = new Thread(recordTimerTask);
        recordThread.start();
    }

    Runnable recordTimerTask = new Runnable() {
        @Override
        public void run() {
            // Each tick sleeps 200 ms and adds 0.2 seconds. It samples the amplitude and posts
            // code 1 only while still recording, so a stopped recorder is never read.
            recordSeconds = 0;
            while (recordState == STATE_RECORDING) {
                // Once more than maxRecordSeconds have passed, this posts message 2 to
                // recordHandler once and ends the loop. The handler then moves recordState off
                // STATE_RECORDING.
                if ((recordSeconds > maxRecordSeconds) && (maxRecordSeconds != 0)) {
                    recordHandler.sendEmptyMessage(2);
                    break;
                }
                try {
                    Thread.sleep(200);
                    recordSeconds += 0.2;
                    if (recordState == STATE_RECORDING) {
                        amplitude = audioRecorder.getAmplitude();
                        recordHandler.sendEmptyMessage(1);
                    }
                } catch (InterruptedException error) {
                    error.printStackTrace();
                }
            }
        }
    };

    /**
     * Runs on the main thread. Code 0 stops a recording without sending and returns to idle when
     * it was under 1 second. Code 1 redraws the level image. Code 2 is posted by the timer at the
     * limit and by onPause: it sets recordAllowed false, restores the button and, if a recording
     * is running, stops it and sends it as type 3.
     */
    Handler recordHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (recordState == STATE_RECORDING) {
                        recordState = STATE_STOPPED;
                        if (recordDialog.isShowing()) {
                            recordDialog.dismiss();
                        }
                        if (!audioRecorder.IS_ERROR) {
                            audioRecorder.stop();
                            amplitude = 0;
                        }
                        if (recordSeconds < 1) {
                            if (!audioRecorder.IS_ERROR) {
                                showShortVoiceToast();
                            }
                            recordState = STATE_IDLE;
                        }
                    }
                    break;
                case 1:
                    updateRecordAmplitude();
                    break;
                case 2:
                    recordAllowed = false;
                    voiceButton.setBackgroundResource(R.drawable.fu_press_say);
                    voiceButton.setText("按住 说话");
                    if (recordState == STATE_RECORDING) {
                        recordState = STATE_STOPPED;
                        if (recordDialog.isShowing()) {
                            recordDialog.dismiss();
                        }

                        audioRecorder.stop();
                        amplitude = 0;
                        if (!audioRecorder.IS_ERROR) {
                            sendTypedMessage(3, "");
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    void updateRecordAmplitude() {
        // Picks one of 14 level images from the sampled amplitude. For example, 3000 lies between
        // 1600 and 3200 and shows image 05, and anything above 28000 shows image 14.
        if (amplitude < 200.0) {
            this.recordImage.setImageResource(R.drawable.record_animate_01);
        } else if (amplitude > 200.0 && amplitude < 400.0) {
            this.recordImage.setImageResource(R.drawable.record_animate_02);
        } else if (amplitude > 400.0 && amplitude < 800.0) {
            this.recordImage.setImageResource(R.drawable.record_animate_03);
        } else if (amplitude > 800.0 && amplitude < 1600.0) {
            this.recordImage.setImageResource(R.drawable.record_animate_04);
        } else if (amplitude > 1600.0 && amplitude < 3200.0) {
            this.recordImage.setImageResource(R.drawable.record_animate_05);
        } else if (amplitude > 3200.0 && amplitude < 5000.0) {
            this.recordImage.setImageResource(R.drawable.record_animate_06);
        } else if (amplitude > 5000.0 && amplitude < 7000.0) {
            this.recordImage.setImageResource(R.drawable.record_animate_07);
        } else if (amplitude > 7000.0 && amplitude < 10000.0) {
            this.recordImage.setImageResource(R.drawable.record_animate_08);
        } else if (amplitude > 10000.0 && amplitude < 14000.0) {
            this.recordImage.setImageResource(R.drawable.record_animate_09);
        } else if (amplitude > 14000.0 && amplitude < 17000.0) {
            this.recordImage.setImageResource(R.drawable.record_animate_10);
        } else if (amplitude > 17000.0 && amplitude < 20000.0) {
            this.recordImage.setImageResource(R.drawable.record_animate_11);
        } else if (amplitude > 20000.0 && amplitude < 24000.0) {
            this.recordImage.setImageResource(R.drawable.record_animate_12);
        } else if (amplitude > 24000.0 && amplitude < 28000.0) {
            this.recordImage.setImageResource(R.drawable.record_animate_13);
        } else if (amplitude > 28000.0) {
            this.recordImage.setImageResource(R.drawable.record_animate_14);
        }
    }

    /**
     * Each key press closes one overlay at a time in this order: face view, function panel,
     * contact popup, send-mode popup. Only a first back press with nothing open leaves the screen.
     * It clears this chat's @-reminder cache, stops playback, opens the home tab flagged as coming
     * from a notification and finishes.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (expressButton.getTag() != null) {
            hideFunctionPanel();
            dismissPopups();
        } else if (isPanelShown) {
            functionLayout.setVisibility(View.GONE);
            isPanelShown = false;
            dismissPopups();
        } else if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        } else if (sendPopupWindow != null && sendPopupWindow.isShowing()) {
            sendPopupWindow.dismiss();
        } else if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            //移除@消息
            cache.remove(LoginUtil.getCurrentMemberId() + "_remind_" + chatId);
            //进行音频停止和聊天页面跳转
            if (adapter.mediaPlayer != null && adapter.mediaPlayer.isPlaying()) {
                adapter.mediaPlayer.stop();
                adapter.isPlaying = false;
            }
            Intent intent = new Intent(this, HomeTabHostAcitivity.class);
            Bundle bundle = new Bundle();
            bundle.putBoolean(Constant.comingNotificationKey, true);
            bundle.putInt(Constant.comingNotificationTypeKey, Constant.flagOne);
            intent.putExtras(bundle);
            startActivity(intent);
            finish();
            overridePendingTransition(R.anim.push_in, R.anim.push_out);
            return true;
        }
        return false;
    }

    protected void showCardDialog(String contactsInfo) {
        // Card info must have at least three '#'-separated parts. "Ann#x#data" stores "Ann" as the
        // card name and "data" as the content, and confirming sends them as a type-7 message.
        if (StringUtils.isEmpty(contactsInfo) || contactsInfo.split("#").length <= 2) {
            return;
        }
        cardName = contactsInfo.split("#")[0];
        cardContent = contactsInfo.split("#")[2];
        MyAlertDialog.Builder builder = new MyAlertDialog.Builder(this);
        builder.setTitle("温馨提示");
        builder.setMessage("发送" + cardName + "的名片到当前聊天？").setCancelable(false).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                dialog.dismiss();
            }
        }).setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                sendTypedMessage(7, cardContent);
            }
        });
        builder.create().show();
    }

    protected String cardContent = "";
    protected String cardName = "";

    @Override
    protected Dialog onCreateDialog(int id) {
        if (id == fileDialogId) {
            Dialog dialog = OpenFileDialog.createDialog(this, "打开文件", new CallbackBundle() {
                        @Override
                        public void onFileSelected(Bundle bundle) {
                            String filepath = bundle.getString("path");
                            setTitle(filepath);
                            Toast.makeText(BaseIMActivity.this, filepath, Toast.LENGTH_SHORT).show();
                        }
                    },
                    ".wav;.mp3;.txt;.doc;.docx;.apk;.jpg;.xls;.ppt;.pdf;.png;.zip;.mp4;.avi;.3gp;.JPEG;",
                    FileIconUtils.fileTypeMap());
            return dialog;
        }
        return null;
    }

    /**
     * The authority checks below tell which system document provider a URI comes from.
     */
    public static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    public static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    /**
     * Returns the "_data" column of the first matching row. A null cursor or no rows gives null,
     * and the cursor is always closed in finally.
     */
    public static String getDataColumn(Context context, Uri uri, String selection,
                                String[] selectionArgs) {
        Cursor cursor = null;
        String column = "_data";
        String[] projection = {column};
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs,
                    null);
            if (cursor == null) {
                return null;
            }
            if (!cursor.moveToFirst()) {
                return null;
            }
            int column_index = cursor.getColumnIndexOrThrow(column);
            return cursor.getString(column_index);
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    public static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    /**
     * Resolves document URIs on KitKat and later. "primary:Movies/a.mp4" from external storage
     * becomes the storage root plus "/Movies/a.mp4". Download ids become public_downloads URIs.
     * "video:123" from the media provider is looked up with _id = 123. Anything unmatched returns
     * the given videoPath unchanged.
     */
    @SuppressLint("NewApi")
    public static String getRealPathFromUri(Context context, String videoPath, Uri originalUri) {
        final boolean isKitKat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
        if (isKitKat && DocumentsContract.isDocumentUri(context, originalUri)) {
            if (isExternalStorageDocument(originalUri)) {
                final String docId = DocumentsContract.getDocumentId(originalUri);
                final String[] split = docId.split(":");
                final String type = split[0];

                if ("primary".equalsIgnoreCase(type)) {
                    videoPath = Environment.getExternalStorageDirectory() + "/" + split[1];
                }

            } else if (isDownloadsDocument(originalUri)) {
                final String id = DocumentsContract.getDocumentId(originalUri);
                final Uri contentUri = ContentUris.withAppendedId(
                        Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));

                videoPath = getDataColumn(context, contentUri, null, null);
            } else if (isMediaDocument(originalUri)) {
                final String docId = DocumentsContract.getDocumentId(originalUri);
                final String[] split = docId.split(":");
                final String type = split[0];

                Uri contentUri = null;
                if ("video".equals(type)) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                }

                final String selection = "_id=?";
                final String[] selectionArgs = {
                        split[1]
                };

                videoPath = getDataColumn(context, contentUri, selection, selectionArgs);
            }
        }
        return videoPath;
    }

    public static String getPathFromCursor(Context context, Cursor cursor, Uri uri) {
        if (uri.getScheme().toString().compareTo("content") == 0) {
            Cursor cursor1 = context.getApplicationContext().getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor1.moveToFirst()) {
                String column_index = cursor1.getString(0);
                return column_index;
            }
        } else {
            if (uri.getScheme().toString().compareTo("file") == 0) {
                String path = uri.toString();
                path = uri.toString().replace("file://", "");
                if (!new File(path).exists() && !path.startsWith("/mnt")) {
                    path = "/mnt" + path;
                }
                return path;
            }
        }
        return "";
    }

    /**
     * Stores or clears the draft under the same key initViews reads. It posts code 2 so a
     * recording running when the screen is paused is stopped and sent.
     */
    @Override
    protected void onPause() {
        if (!TextUtils.isEmpty(messageEditText.getText().toString())) {
            cache.put(LoginUtil.getCurrentMemberId() + "_im_content_" + chatId, messageEditText.getText().toString());
        } else {
            cache.remove(LoginUtil.getCurrentMemberId() + "_im_content_" + chatId);
        }
        recordHandler.sendEmptyMessage(2);
        super.onPause();
    }

    /**
     * Re-arms recording after the onPause stop, re-reads the current user, redraws the list and
     * clears the app's notifications for incoming messages.
     */
    @Override
    protected void onResume() {
        recordAllowed = true;
        currentUserId = getCurrentUser(currentUserId);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        NotifySendUtil.getInstance().clearNotifyCache();
        NotifySendUtil.getInstance().cancelNotification();
        super.onResume();
    }

    /**
     * Pairs with the registration in onCreate.
     */
    @Override
    protected void onDestroy() {
        unregisterReceiver(detailRefreshReceiver);
        super.onDestroy();
    }

    /**
     * Type 1 or 2 posts code 2 and any other type posts code 3. A missing type reads as -1. Both
     * codes reload the visible rows from the database.
     */
    BroadcastReceiver detailRefreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("DETAIL_REFRESH_BROADCAST")) {
                if (intent.getIntExtra("type", -1) == 1) {
                    mainHandler.sendEmptyMessage(2);
                } else if (intent.getIntExtra("type", -1) == 2) {
                    mainHandler.sendEmptyMessage(2);
                } else {
                    mainHandler.sendEmptyMessage(3);
                }
            }
        }
    };

    /**
     * Comma-terminated phone numbers of @-mentioned members. The next type-1 send consumes and
     * clears them.
     */
    protected String atPhones="";
    protected String sendTime = "";
    /**
     * One-shot send mode: 1 normal, 2 safe send, 9 or 16 private. prepareSendEntity copies it into
     * the entity's protrait and resets it to 1.
     */
    public int sendType = 1;

    /**
     * Recorder file name chosen on finger-down. Sending and deleting both read it.
     */
    String recordFileName = "";

    protected String taskPhone = "";
    /**
     * Sent as sourceid in the upload header.
     */
    protected int sourceId = 0;
    public int currentPosition = 0;
    int fileDialogId = 0;

    /**
     * Main-thread handler for revoke feedback: 1 hides the loading dialog, 2 shows obj as a toast,
     * 3 shows obj through buiderShow.
     */
    protected Handler dialogHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    String str = msg.obj + "";
                    showToast(str);
                    break;
                case 3:
                    String sp = msg.obj + "";
                    buiderShow(sp);
                    break;
                case 1://将加载动画隐藏
                    if (loadingDialog != null) {
                        if (loadingDialog.isShowing()) {
                            loadingDialog.cancel();
                            loadingDialog.dismiss();
                        }
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Shows a loading dialog and reports the message's UUID for revoking. The task id is the
     * trimmed chatId, or "0" in mode "1", and it is parsed as a Long, so a non-numeric chatId
     * throws NumberFormatException. On failure, error 1 and 2 show fixed toasts and other errors
     * show the server message. Success is handled by onRevokeSuccess, which also hides the dialog.
     */
    protected void revokeMessage(final ChatEntity chatEntity) {
        loadingDialog = new LoadingDialog(context, R.style.dialogNeed, "消息撤回中...");
        loadingDialog.show();
        String tasks = chatId.trim();
        if ("1".equals(chatMode)) {
            tasks = "0";
        }
        ChatUtil chatUtil = ChatUtil.getInstance(context);
        chatUtil.reportMessageStatus(chatEntity.getUuid(), new Long(tasks), new ChatUtil.ResultCallback() {
            @Override
            public void onSuccess(String key) {
                onRevokeSuccess(chatEntity.getUuid(), key);
            }

            @Override
            public void onFailure(int error, String failureMessage) {
                dialogHandler.sendEmptyMessage(1);
                Message msg = new Message();
                msg.what = 2;
                if (error == 1) {
                    msg.obj = "网络连接错误！";
                } else if (error == 2) {
                    msg.obj = "请求超时！";
                } else {
                    msg.what = 3;
                    msg.obj = failureMessage;
                }
                dialogHandler.sendMessage(msg);
            }
        });
    }

    /**
     * 移除消息类型为9的条目
     */
    protected void removeLoadingItems() {
        // Matching rows are collected first and removed afterwards, because removing while
        // iterating the same list would throw ConcurrentModificationException. Every Reserve3 must
        // be numeric.
        List<ChatEntity> list = new ArrayList<ChatEntity>();
        for (ChatEntity entity : chatEntities) {
            if (entity != null && 9 == Integer.parseInt(entity.getReserve3())) {
                list.add(entity);
            }
        }
        chatEntities.removeAll(list);
    }

    /**
     * Replaces the revoked message with a local notice row. It deletes the original by UUID and
     * saves an entity with UUID "<memberId>_<uuid>", protrait 5, Reserve3 "0" and the server key
     * as its times. It then reloads the same number of rows, cancels the message's countdown and
     * refreshes. The loading dialog is hidden in finally, even when this fails.
     */
    private void onRevokeSuccess(String uuid, String tvInfoTime) {

        try {
            ChatEntity chatEntity = new ChatEntity();
            ((MessageManager) messageManager).deleteByUuid(uuid, LoginUtil.getCurrentMemberId());//删除本条消息
            chatEntity.setUuid(LoginUtil.getCurrentMemberId() + "_" + uuid);
            chatEntity.setChatTime(tvInfoTime);
            chatEntity.setTvInfoTime(tvInfoTime);
            chatEntity.setIsComeMsg("false");
            chatEntity.setListId(this.chatId);
            chatEntity.setNameId(LoginUtil.getCurrentMemberId());
            chatEntity.setContent("");
            chatEntity.setName(LoginUtil.getCurrentVwtUsername());
            chatEntity.setLoginNum(LoginUtil.getCurrentMemberId());
            chatEntity.setProtrait(5);
            chatEntity.setState("true");
            chatEntity.setReserve1("200");
            chatEntity.setReserve3("0");
            int talkId = ((MessageManager) messageManager).saveChatEntity(chatEntity);
            chatEntity.setId(talkId);
            chatEntities = ((MessageManager) messageManager).getChatEntitiesByPage(BaseIMActivity.this.chatId, currentUserId, 1, chatEntities.size());//刷新界面
            ChatOp.getInstance(context).cancelCountDown(uuid);
            refreshMessages(true);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            dialogHandler.sendEmptyMessage(1);//将加载动画隐藏

        }
    }
}
