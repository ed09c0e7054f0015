/*
 * Turns a list of chat messages into ListView rows for the chat screen, drawing each message as an
 * incoming (left) or outgoing (right) bubble. setChatList drops duplicates and sorts the messages
 * into chatList. getView fills a ChatHolder per row, draws the time header, sender, send state and
 * avatar, then picks one content block from the type code in reserve3. Every binder first calls
 * hideAllItems so that a recycled row shows only its own block. Long presses go through
 * showItemMenu or showForwardMenu, then showMenuDialog, then handleMenuAction, which edits the
 * database, chatList and the activity's own list. Voice playback state is shared across rows
 * through mediaPlayer, isPlaying and playingAnimation.
 */
package com.calnolor.jttxl.ui.im;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.ClipboardManager;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.Base64;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.facebook.react.bridge.WritableNativeMap;
import com.bramero.library_tbs.view.MyBrowserActivity;
import com.bramero.library_tbs.view.ServiceBrowserActivity;
import com.rennodor.utils.DensityUtils;
import com.rennodor.utils.FileUtils;
import com.rennodor.utils.ImageUtils;
import com.rennodor.utils.StringUtils;
import com.rennodor.votelibrary.activities.VoteDetailActivity;
import com.calnolor.jttxl.Constant;
import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.addressbook.InfoCheckUtil;
import com.calnolor.jttxl.androidrn.RNCommonModel;
import com.calnolor.jttxl.androidrn.RNReceiveActivity;
import com.calnolor.jttxl.androidrn.util.GoReactNative;
import com.calnolor.jttxl.netty.bean.NewsItem;
import com.calnolor.jttxl.netty.bean.StepRankItem;
import com.calnolor.jttxl.netty.util.ACache;
import com.calnolor.jttxl.netty.util.IMUtil;
import com.calnolor.jttxl.service.checkUpAddressUtil;
import com.calnolor.jttxl.ui.address.selector.AddressMainSelectorActivity;
import com.calnolor.jttxl.ui.address.weixin.WeixinDetailsActivity;
import com.calnolor.jttxl.ui.address.weixin.model.WeixinInfo;
import com.calnolor.jttxl.ui.address.weixin.service.WeixinService;
import com.calnolor.jttxl.ui.common.ChatOp;
import com.calnolor.jttxl.ui.common.MyURLSpan;
import com.calnolor.jttxl.ui.dialog.MyAlertDialog;
import com.calnolor.jttxl.ui.im.bean.ChatEntity;
import com.calnolor.jttxl.ui.im.bean.ChatListInfo;
import com.calnolor.jttxl.ui.im.bean.ChatType;
import com.calnolor.jttxl.ui.im.db.MessageManager;
import com.calnolor.jttxl.ui.im.message.MessageRelatedActivity;
import com.calnolor.jttxl.ui.im.operate.AsyncDownFileLoader;
import com.calnolor.jttxl.ui.im.operate.IMFilePreviewActivity;
import com.calnolor.jttxl.ui.im.operate.IMShowImageActivity;
import com.calnolor.jttxl.ui.im.operate.IMShowVideoActivity;
import com.calnolor.jttxl.ui.im.serverno.util.ServiceNoUtil;
import com.calnolor.jttxl.ui.im.util.FileIconUtils;
import com.calnolor.jttxl.util.DownImgUtil;
import com.calnolor.jttxl.util.ExpressionUtil;
import com.calnolor.jttxl.util.URLConnect;
import com.calnolor.jttxl.view.DefaultHeadUtil;
import com.calnolor.jttxl.view.HeadIconLoader;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Row view type 0 is an incoming message and 1 is everything else, so recycled views always match
 * the left or right layout that getView inflates for them.
 */
public class BaseIMAdapter extends BaseAdapter {

    protected BaseIMActivity activity = null;
    /**
     * The adapter's own list. setChatList refills it, and getCount swaps in a one-element
     * placeholder list when it is empty. Delete actions remove entries from it by index.
     */
    protected List<ChatEntity> chatList = new ArrayList<ChatEntity>();

    protected LayoutInflater inflater = null;
    protected WeixinService weixinService;
    /**
     * One MediaPlayer serves every voice row. playVoice releases the old one before it creates a
     * new one, so at most one clip plays at a time.
     */
    protected MediaPlayer mediaPlayer; //语音
    protected AudioManager audioManager;
    protected AsyncDownFileLoader fileLoader;
    protected AnimationDrawable playingAnimation;
    /**
     * True only from a successful start in playVoice until completion, a tap on another voice row,
     * or a voice long-press clears it. While it is true, mediaPlayer is non-null.
     */
    public boolean isPlaying = false;
    protected String appName = "";
    /**
     * Sent as app_id or group_id in browser and detail intents, used as the first key when a
     * message is deleted, and put first in the "groupId#listId#entityId" choice_info string that
     * the viewer activities receive.
     */
    String groupId = "0";
    ACache cache;
    ACache imageCache;
    String reqType;
    private String appType;
    /**
     * Second key for deletes and the middle part of choice_info. showItemMenu and the avatar
     * long-press also pass it to getChatListInfo.
     */
    protected String listId = "";
    /**
     * Holds the index of the last row deleted through the menu.
     */
    int pendingDeletePosition = 0;

    /**
     * Maps raw message text to its parsed, styled text so that scrolling back over a row does not
     * parse it again. setHtmlText fills it for HTML messages, and plain messages hand it to
     * ExpressionUtil.parseExpressions.
     */
    Map<String, SpannableStringBuilder> spannableCache = new HashMap<String, SpannableStringBuilder>();
    /**
     * Ids of messages that were drawn at position 0. Each one keeps its time header on later draws
     * even when it is less than a minute after the previous message.
     */
    List<Integer> shownTimeIds = new ArrayList<>();
    /**
     * Formats time headers to minute precision in the device's default time zone. The timestamps
     * fed to it are millisecond counts parsed from the entity's time strings.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    protected MessageManager messageManager;
    /**
     * Set by setRestricted. It only affects one branch of showItemMenu, where it removes the
     * recall entry from sent outgoing messages in chats whose type is not "2".
     */
    private boolean restricted = false;

    /**
     * setChatList runs before appName and the other fields are set, and initLoaders runs last. A
     * subclass that overrides initLoaders runs before its own field initialisers, as Java always
     * runs the superclass constructor first.
     */
    public BaseIMAdapter(BaseIMActivity activity, List<ChatEntity> chatList,
                         ListView lvChat, String app_name, String groupId, String listId,
                         String reqType, String appType) {
        inflater = LayoutInflater.from(activity);
        weixinService = new WeixinService();
        this.activity = activity;
        setChatList(chatList);
        appName = app_name;
        this.groupId = groupId;
        this.listId = listId;
        this.reqType = reqType;
        this.appType = appType;
        cache = ACache.get(activity);
        imageCache = ACache.get(activity, true);
        initLoaders();
    }

    /**
     * Supplies the message database access used by the menu actions and the burn-after-reading
     * click, and creates the file loader. Override it to substitute either one.
     */
    protected void initLoaders() {
        messageManager = MessageManager.getInstance(activity);
        fileLoader = new AsyncDownFileLoader(activity);
    }

    /**
     * Duplicates are removed through a HashSet, so equality comes from ChatEntity's equals and
     * hashCode. The caller's list is cleared and refilled in place, so the argument ends up
     * deduplicated and sorted too. The adapter then copies the same entity objects into its own
     * chatList.
     */
    public void setChatList(List<ChatEntity> chatList) {
        Set<ChatEntity> tempSetList = new HashSet<ChatEntity>();
        tempSetList.addAll(chatList);
        chatList.clear();
        chatList.addAll(tempSetList);
        try {
            // Sorting uses ChatEntity's natural order. If compareTo throws
            // ArrayIndexOutOfBoundsException, the exception is swallowed and the list keeps
            // whatever order the HashSet gave it.
            Collections.sort(chatList);
        } catch (ArrayIndexOutOfBoundsException e) {

        }
        this.chatList.clear();
        this.chatList.addAll(chatList);
    }

    protected void addLinkify(TextView tv) {
        String scheme = "message_private";
        Linkify.addLinks(tv, Patterns.WEB_URL, String.format("%s/?%s=", "linkclick://" + scheme + "_url", "uid"));
    }

    /**
     * An empty or null list is replaced by a single placeholder entity whose isComeMsg is
     * "isEmpty", and the count becomes 1. getView checks for that marker and draws the empty view.
     * The next setChatList clears the placeholder out again.
     */
    @Override
    public int getCount() {
        int size = this.chatList != null ? this.chatList.size() : 0;
        if (size == 0) {
            size = 1;
            this.chatList = new ArrayList<ChatEntity>();
            ChatEntity c = new ChatEntity();
            c.setIsComeMsg("isEmpty");
            this.chatList.add(c);
        }
        return size;
    }

    @Override
    public Object getItem(int position) {
        return chatList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * A null entity or a null isComeMsg counts as outgoing (type 1). The "isEmpty" placeholder
     * also gets type 1.
     */
    @Override
    public int getItemViewType(int position) {
        ChatEntity entity = chatList.get(position);
        int isReceive = 1;
        if (entity != null && entity.getIsComeMsg() != null) {
            isReceive = entity.getIsComeMsg().equals("true") ? 0 : 1;
        }
        return isReceive;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Binding order per row: the empty-state check, holder reuse or inflation, the time header,
     * the sender label, send state, avatar, content block by type, and finally the long-press
     * listeners in setItemListeners.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChatHolder holder = null;
        final ChatEntity entity = this.chatList.get(position);
        // The test looks at item 0, not the current position. While the placeholder is present the
        // list has one row, and it is drawn from announcement_empty_view with the nodata view
        // hidden and no holder tag.
        if (this.chatList.get(0).getIsComeMsg() != null && this.chatList.get(0).getIsComeMsg().equals("isEmpty")) {
            convertView = inflater.inflate(R.layout.announcement_empty_view, null);
            convertView.findViewById(R.id.nodata).setVisibility(View.INVISIBLE);
        } else {
            // A view is reused only if it carries a ChatHolder tag, which the empty view never
            // has, and only if the row is not position 0. Row 0 always gets a freshly inflated
            // view.
            if (convertView != null && position != 0 && convertView.getTag() instanceof ChatHolder) {
                holder = (ChatHolder) convertView.getTag();
            } else {
                holder = new ChatHolder();

                if ("true".equals(this.chatList.get(position).getIsComeMsg())) {
                    convertView = inflater.inflate(R.layout.im_chat_left_item, null);
                } else {
                    convertView = inflater.inflate(R.layout.im_chat_right_item, null);
                }
                holder.llRemindInfo = (LinearLayout) convertView
                        .findViewById(R.id.ll_remind_info);
                holder.tvRemindDesc = (TextView) convertView
                        .findViewById(R.id.tv_desc_something);
                holder.tvSeeInfo = (TextView) convertView
                        .findViewById(R.id.tv_see_info);

                holder.llServiceNo = (LinearLayout) convertView
                        .findViewById(R.id.ll_serviceno);
                holder.flTitleInfo = (FrameLayout) convertView
                        .findViewById(R.id.ri_title_info);
                holder.ivTitleImage = (ImageView) convertView
                        .findViewById(R.id.title_image);
                holder.tvTitleDes = (TextView) convertView.findViewById(R.id.title_des);
                holder.llChildInfo = (LinearLayout) convertView
                        .findViewById(R.id.ll_child_info);
                holder.allContentView = convertView.findViewById(R.id.all_content_view);
                holder.tvSender = (TextView) convertView.findViewById(R.id.txt_sender);
                holder.tvTime = (TextView) convertView
                        .findViewById(R.id.tv_time);
                holder.timeDivider = convertView
                        .findViewById(R.id.tv_time_divider);
                holder.llTextContent = (LinearLayout) convertView
                        .findViewById(R.id.ll_tv_content);
                holder.tvContent = (TextView) convertView
                        .findViewById(R.id.tv_content);
                holder.ivAvatar = (ImageView) convertView
                        .findViewById(R.id.iv_touxiang);// 头像
                holder.llContent = (LinearLayout) convertView
                        .findViewById(R.id.ll_content);// 图片内容
                holder.ivContent = (ImageView) convertView.findViewById(R.id.iv_content);// 图片
                holder.llVoice = (LinearLayout) convertView.findViewById(R.id.ll_yuyin);// 语音
                holder.ivAudioAnim = (ImageView) convertView.findViewById(R.id.iv_audio_anim);// 语音播放动画
                holder.tvVoiceLength = (TextView) convertView.findViewById(R.id.tv_yuyin_howlong);// 语音多少秒
                holder.llLoading = (LinearLayout) convertView
                        .findViewById(R.id.ll_Loading);
                holder.ivLoading = (ImageView) convertView
                        .findViewById(R.id.welcomeLoading);
                holder.ivNoSend = (ImageView) convertView
                        .findViewById(R.id.nosend);
                holder.llMap = (FrameLayout) convertView.findViewById(R.id.ll_map);//地图
                holder.ivMap = (ImageView) convertView.findViewById(R.id.iv_map);//地图
                holder.tvMap = (TextView) convertView.findViewById(R.id.tv_map);
                holder.flVideo = (FrameLayout) convertView.findViewById(R.id.ll_vedio);//视频
                holder.ivVideoPic = (ImageView) convertView.findViewById(R.id.ll_vedio_pic);
                holder.ivVideo = (ImageView) convertView.findViewById(R.id.iv_vedio);

                // The spinner animation starts once per inflated view. After that, the visibility
                // of llLoading and ivLoading decides whether it is seen.
                holder.loadingAnim = (AnimationDrawable) holder.ivLoading.getBackground();
                holder.loadingAnim.start(); //启动动画
                holder.llFile = (LinearLayout) convertView.findViewById(R.id.ll_file);//文件
                holder.ivFileIcon = (ImageView) convertView.findViewById(R.id.iv_file_icon);
                holder.tvFileName = (TextView) convertView.findViewById(R.id.tv_file_name);
                holder.tvFileSize = (TextView) convertView.findViewById(R.id.tv_file_size);
                holder.tvFileState = (TextView) convertView.findViewById(R.id.tv_file_state);
                holder.llCarte = (LinearLayout) convertView
                        .findViewById(R.id.ll_carte);// 名片
                holder.llCarte.setVisibility(View.GONE);
                holder.ivCarteHead = (ImageView) convertView.findViewById(R.id.carte_headimg);//名片头像
                holder.tvCarteName = (TextView) convertView.findViewById(R.id.carte_name);//名片名称
                holder.tvCarteNum = (TextView) convertView.findViewById(R.id.carte_num);
                holder.tvCarteNum.setVisibility(View.GONE);
                holder.llWebLink = (LinearLayout) convertView
                        .findViewById(R.id.ll_weblink);// 网页链接
                holder.llWebLink.setVisibility(View.GONE);
                holder.ivWebLinkHead = (ImageView) convertView.findViewById(R.id.weblink_headimg);//网页头像
                holder.tvWebLinkTitle = (TextView) convertView.findViewById(R.id.weblink_title);//网页标题
                holder.tvWebLinkName = (TextView) convertView.findViewById(R.id.weblink_name);//网页名称
                // 消息状态
                holder.tvMsgState = (TextView) convertView.findViewById(R.id.tv_msg_state);
                holder.llContentFire = (LinearLayout) convertView
                        .findViewById(R.id.ll_tv_content_fire);
                holder.ivFireSign = (ImageView) convertView
                        .findViewById(R.id.iv_fire_sign);
                holder.tvContentFire = (TextView) convertView
                        .findViewById(R.id.tv_content_fire);
                holder.llShenpi = (LinearLayout) convertView
                        .findViewById(R.id.ll_shenpi);
                holder.llShenpiCard = (LinearLayout) convertView.findViewById(R.id.shenpi);
                holder.tvSpName = (TextView) convertView.findViewById(R.id.sp_name);
                holder.tvSpContent1 = (TextView) convertView
                        .findViewById(R.id.sp_content1);
                holder.tvSpTitle = (TextView) convertView.findViewById(R.id.sp_title);
                holder.tvSpContent2 = (TextView) convertView
                        .findViewById(R.id.sp_content2);
                holder.tvSpContent3 = (TextView) convertView
                        .findViewById(R.id.sp_content3);
                holder.tvSpResult = (TextView) convertView.findViewById(R.id.sp_result);
                holder.tvShenpiDetail = (TextView) convertView
                        .findViewById(R.id.shenpi_detail);
                holder.topView = convertView
                        .findViewById(R.id.topView);
                holder.llShenpi.setVisibility(View.GONE);
                // The fixed order of the three content rows; the SHENPI branch fills them by
                // index.
                holder.spContents = new TextView[]{holder.tvSpContent1, holder.tvSpContent2, holder.tvSpContent3};
                // 消息卡片-审批
                holder.llMessageShenpi = (LinearLayout) convertView.findViewById(R.id.ll_message_shenpi);
                holder.llMessageShenpiContainer = (LinearLayout) convertView
                        .findViewById(R.id.ll_message_shenpi_container);
                holder.tvMessageSpTitle = (TextView) convertView.findViewById(R.id.message_sp_title);
                //工资
                holder.llSalary = (LinearLayout) convertView
                        .findViewById(R.id.ll_salary);
                holder.salaryLayout = (LinearLayout) convertView
                        .findViewById(R.id.salary_layout);
                holder.tvSalaryContent = (TextView) convertView
                        .findViewById(R.id.salary_content);
                holder.ivSalaryImage = (ImageView) convertView
                        .findViewById(R.id.salary_image);
                holder.rlSalaryDetail = (RelativeLayout) convertView
                        .findViewById(R.id.salary_detail);
                holder.tvSalaryHead = (TextView) convertView.findViewById(R.id.salary_head);
                holder.llSalary.setVisibility(View.GONE);
                holder.llVote = (LinearLayout) convertView.findViewById(R.id.ll_vote);
                holder.llVote.setVisibility(View.GONE);
                holder.llStepServiceNo = (LinearLayout) convertView.findViewById(R.id.ll_step_serviceno);
                holder.tvRankingNum = (TextView) convertView.findViewById(R.id.ranking_num_tv);
                holder.tvRankingTip = (TextView) convertView.findViewById(R.id.ranking_tip_tv);
                holder.tvStepNum = (TextView) convertView.findViewById(R.id.step_num_tv);
                holder.tvStepTip = (TextView) convertView.findViewById(R.id.step_tip_tv);
                holder.ivUserIcon = (ImageView) convertView.findViewById(R.id.user_icon_iv);
                holder.tvUserScoreTip = (TextView) convertView.findViewById(R.id.user_score_tip_tv);
                holder.llStepPraise = (LinearLayout) convertView.findViewById(R.id.ll_step_praise);
                holder.llPraise = (LinearLayout) convertView.findViewById(R.id.praise_ll);
                holder.ivPraiseUserIcon = (ImageView) convertView.findViewById(R.id.praise_user_icon_iv);
                holder.tvPraiseTip = (TextView) convertView.findViewById(R.id.praise_tip_tv);
                convertView.setTag(holder);
            }
            boolean isComeMsg = entity.getIsComeMsg().equals("true");
            // For rows after the first, the header shows when this message's tvInfoTime is at
            // least 60,000 ms after the previous row's, or when the message was once drawn at the
            // top. For example, previous 1000 and current 61000 gives a gap of 60000, so the
            // header shows; a current value of 60999 hides it.
            if (position > 0) {
                String curShow = entity.getTvInfoTime();
                String lastShow = chatList.get(position - 1).getTvInfoTime();
                // Both time strings must be decimal millisecond counts. Long.valueOf throws
                // NumberFormatException on anything else, including null.
                long dateCuTmp = Long.valueOf(curShow).longValue();
                long dateLastTmp = Long.valueOf(lastShow).longValue();
                boolean timeGap = isTimeGap(dateLastTmp, dateCuTmp);

                if (timeGap || shownTimeIds.contains(entity.getId())) {
                    holder.tvTime.setVisibility(View.VISIBLE);
                    // The gap test always uses tvInfoTime, but the label shows tvInfoTime only for
                    // incoming messages whose reserve2 is not "6". Outgoing and reserve2 "6"
                    // messages show chatTime instead.
                    if (isComeMsg && !"6".equals(entity.getReserve2())) {
                        holder.tvTime.setText(dateFormat.format(new Date(Long
                                .parseLong(entity.getTvInfoTime()))));
                    } else {
                        holder.tvTime.setText(dateFormat.format(new Date(Long
                                .parseLong(entity.getChatTime()))));
                    }
                } else {
                    holder.tvTime.setVisibility(View.GONE);
                }

            } else {
                // The first row always shows its time, and its id is kept so that the header stays
                // after older messages are added above it.
                shownTimeIds.add(entity.getId());
                holder.tvTime.setVisibility(View.VISIBLE);
                if (isComeMsg && !"6".equals(entity.getReserve2())) {
                    holder.tvTime.setText(dateFormat.format(new Date(Long
                            .parseLong(entity.getTvInfoTime()))));
                } else {
                    holder.tvTime.setText(dateFormat.format(new Date(Long
                            .parseLong(entity.getChatTime()))));
                }
            }
            if (isComeMsg) {
                holder.tvSender.setVisibility(View.VISIBLE);
                // The sender label uses the entity's name, then the member name looked up by
                // nameId, and shows "佚名" if both are empty.
                String name = entity.getName();
                if (StringUtils.isEmpty(entity.getName())) {
                    name = weixinService.getMemberName(entity.getNameId(), activity);
                }
                if (StringUtils.isEmpty(name)) {
                    name = "佚名";
                }
                holder.tvSender.setText(name);
                holder.ivAvatar.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Avatar taps do nothing for reserve2 "6" messages. For all other
                        // messages, isUserVisible decides between opening the member details and
                        // showing a hidden-user toast.
                        if (!"6".equals(entity.getReserve2())) {
                            if (isUserVisible(entity.getNameId())) {
                                Intent intent = new Intent(activity,
                                        WeixinDetailsActivity.class);
                                intent.putExtra("memberId", entity.getNameId());
                                activity.startActivity(intent);
                            } else {
                                activity.showToast("该用户已隐藏");
                            }
                        }
                    }
                });
                if ("6".equals(entity.getReserve2()))
                    holder.tvSender.setVisibility(View.GONE);
            } else {
                //如果是，来自系统消息
                if (ChatType.TEXT.getValue().equals(entity.getReserve3()) && entity.getProtrait() == 3) {
                    holder.tvSender.setVisibility(View.VISIBLE);
                    if (entity.getReserve1().equals("200")) {
                        holder.tvSender.setText("已成功发送安全短信");
                    }
                } else {
                    holder.tvSender.setVisibility(View.GONE);
                }
            }

            holder.tvMsgState.setVisibility(View.GONE);
            // reserve1 is the send state: "200" means delivered, "sending" means in flight, and
            // any other value is drawn as failed with a tappable resend icon.
            if (entity.getReserve1().equals("200")) {
                holder.llLoading.setVisibility(View.INVISIBLE);
                // Delivered outgoing messages with protrait 2 reuse the loading area to show a
                // status text instead of the spinner.
                if (!isComeMsg && entity.getProtrait() == 2) {
                    holder.llLoading.setVisibility(View.VISIBLE);
                    holder.ivLoading.setVisibility(View.GONE);
                    holder.ivNoSend.setVisibility(View.GONE);
                    holder.tvMsgState.setVisibility(View.VISIBLE);
                    // In chatMode "1" the status text comes from getStatusText by uuid and is not
                    // tappable. Otherwise the read status is shown, and tapping it opens
                    // MessageRelatedActivity with the chat title from senderText, groupId and the
                    // message uuid.
                    if(this.activity.chatMode.equals("1")){
                        holder.tvMsgState.setText(this.activity.msgRelatedPrefs.getStatusText(entity.getUuid()));
                    }else{
                        holder.tvMsgState.setText(this.activity.msgRelatedPrefs.getReadStatus(entity.getUuid()));
                        holder.tvMsgState.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(activity,
                                        MessageRelatedActivity.class);
                                intent.putExtra("group_name", StringUtils.defaultIfEmpty(activity.senderText.getText().toString()));
                                intent.putExtra("group_id", groupId);
                                intent.putExtra("msg_id", entity.getUuid());
                                activity.startActivity(intent);
                            }
                        });
                    }
                }
            } else if (entity.getReserve1().equals("sending")) {
                // The spinner shows only while activity.checkedStates has no entry for this uuid.
                // Once an entry exists, the loading area is hidden even though reserve1 still says
                // "sending".
                if (activity.checkedStates.get(entity.getUuid()) == null) {
                    holder.llLoading.setVisibility(View.VISIBLE);
                    holder.ivLoading.setVisibility(View.VISIBLE);
                    holder.ivNoSend.setVisibility(View.GONE);
                }  else {
                    holder.llLoading.setVisibility(View.INVISIBLE);
                }
            } else {
                holder.llLoading.setVisibility(View.VISIBLE);
                holder.ivLoading.setVisibility(View.GONE);
                holder.ivNoSend.setVisibility(View.VISIBLE);
                // Only outgoing failed messages get a resend tap. Incoming failed rows show the
                // icon without a click action from this branch.
                if (!isComeMsg) {
                    holder.ivNoSend.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // 重新发送
                            activity.resendMessage(entity);
                        }
                    });
                }
            }
            holder.ivAvatar.setVisibility(View.VISIBLE);

            // 头像显示
            String nameId = entity.getNameId();
            String type = entity.getReserve3();
            // Rows whose reserve2 is "6" get special avatars. GRAPHIC rows swap the normal bubble
            // for the llServiceNo layout, and other types keep the bubble with an avatar loaded
            // from activity.pendingText.
            if ("6".equals(entity.getReserve2())) {
                if(ChatType.GRAPHIC.getValue().equals(type)) {//单图文、多图文
                    holder.llServiceNo.setVisibility(View.VISIBLE);
                    holder.allContentView.setVisibility(View.GONE);
                } else {//其他消息
                    holder.allContentView.setVisibility(View.VISIBLE);
                    holder.llServiceNo.setVisibility(View.GONE);

                    // A stored image is rounded before display. Without one, the default icon
                    // depends on appType: "H5" uses work_default_2, "APK" uses work_default_1, and
                    // any other value uses work_default_3, except the sender name "移动审计", which
                    // gets its own icon.
                    Bitmap bitmap = ServiceNoUtil.loadServiceNoImage(activity, activity.pendingText);
                    if(null != bitmap) {
                        Bitmap roundBitmap = ImageUtils.toRound(bitmap);
                        holder.ivAvatar.setImageBitmap(roundBitmap);
                    } else {
                        int defid = 0;
                        if("H5".equals(appType)) {
                            defid = R.drawable.work_default_2;
                        } else if ("APK".equals(appType)) {
                            defid = R.drawable.work_default_1;
                        } else {
                            if(entity.getName().equals("移动审计")) {
                                defid = R.drawable.shenjzgl;
                            } else {
                                defid = R.drawable.work_default_3;
                            }

                        }
                        HeadIconLoader.getInstance().displayWithDefault(defid, activity.pendingText, holder.ivAvatar);
                    }

                }
            } else {
                holder.allContentView.setVisibility(View.VISIBLE);
                holder.llServiceNo.setVisibility(View.GONE);
                // Regular rows load the avatar from LoginUtil's URL for nameId, using the entity
                // name, the looked-up member name or "未知" as the name. With no URL, a default head
                // for nameId is drawn.
                String icon = LoginUtil.getAvatarUrl(nameId);
                if (!StringUtils.isEmpty(icon)) {
                    String name = entity.getName();
                    if (StringUtils.isEmpty(entity.getName())) {
                        name = weixinService.getMemberName(nameId, activity);
                    }
                    if (StringUtils.isEmpty(name)) {
                        name = "未知";
                    }
                    DefaultHeadUtil.getInstance().loadAvatar(nameId, name, icon, holder.ivAvatar);
                } else {
                    DefaultHeadUtil.getInstance().setDefaultHead(nameId, holder.ivAvatar);
                }
            }
            convertView.setVisibility(View.VISIBLE);
            //消息类型
            if (ChatType.OTHER.getValue().equals(type)) { //提示类消息
                bindRemind(holder, entity);
            } else if (ChatType.TEXT.getValue().equals(type)) { //文本消息
                // Protrait 9 is a revealed burn-after-reading text: it is shown as normal content
                // in the fire layout, without the fire sign.
                if (entity.getProtrait() == 9) {
                    hideAllItems(holder, holder.llContentFire, false);
                    holder.ivFireSign.setVisibility(View.GONE);
                    holder.tvContentFire.setTextColor(activity.getResources().getColor(R.color.chat_txt_color));
                    String content = entity.getContent();
                    setHtmlText(holder.tvContentFire, content);
                } else if (entity.getProtrait() == 16) {
                    hideAllItems(holder, holder.llContentFire, false);
                    holder.ivFireSign.setVisibility(View.VISIBLE);
                    holder.tvContentFire.setText("点击查看");
                    holder.tvContentFire.setTextColor(Color.parseColor("#989898"));
                    holder.llContentFire.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            activity.messageListView
                                    .setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
                            entity.setProtrait(9);
                            messageManager.updateProtrait(9, entity.getId());
                            notifyDataSetChanged();
                            ChatOp.getInstance(activity).startCountDown(entity.getListId(), entity.getUuid());
                        }
                    });
                } else {
                    hideAllItems(holder, holder.llTextContent, false);

                    // 有权限时移动审计消息可进入审计页面
                    if (InfoCheckUtil.getInstance(activity).hasAuditPermission(LoginUtil.getCurrentMemberId()) && entity.getName().equals("移动审计")) {
                        holder.llTextContent.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                GoReactNative.goReactNative(activity, "audit/auditMain", new WritableNativeMap());
                            }
                        });

                    }

                    setHtmlText(holder.tvContent, entity.getContent());

                }

            } else if (ChatType.IMAGE.getValue().equals(type)) { //图片消息
                hideAllItems(holder, holder.llContent, false);
                // For images, audioInfo holds either a file path (showImage "old") or a Base64
                // image with no line wraps. An empty value shows the failure picture.
                String imageData = entity.getAudioInfo();
                // 兼容旧版图片
                if (StringUtils.isNotEmpty(imageData)) {
                    if ("old".equals(entity.getShowImage())) {
                        bindImagePath(holder, imageData, entity);
                    } else {
                        byte[] imageBytes = Base64.decode(imageData, Base64.NO_WRAP);
                        bindImageBytes(holder, imageBytes, entity);
                    }
                } else {
                    holder.ivContent.setImageResource(R.drawable.im_pic_fail);
                }
            } else if (ChatType.VOICE.getValue().equals(type)) { //语音
                hideAllItems(holder, holder.llVoice, false);
                // A voice clip lives at <user root>.voice/<audioInfo>. If the file is missing, the
                // Base64 audio in the content is written there first. The write happens only when
                // the resolved path stays inside that directory, and write errors are printed
                // before bindVoice runs.
                final String voiceDir = Constant.getUserRootPath() + ".voice/";
                final String voicePath = voiceDir + entity.getAudioInfo();
                if (!fileExists(voicePath) && isInsideDir(voiceDir, voicePath)) {
                    String voiceInfo = entity.getContent();
                    byte[] voiceBytes = Base64.decode(voiceInfo, Base64.NO_WRAP);
                    try {
                        FileUtils.writeByteArrayToFile(new File(voicePath), voiceBytes);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                bindVoice(holder, voicePath, entity);
            } else if (ChatType.LOCATION.getValue().equals(type)) { //位置
                hideAllItems(holder, holder.llMap, false);
                // Location content has the form "latitude#longitude#place name". For example,
                // "12.5#45.25#Hall" splits into three parts and shows "Hall", while a value with
                // fewer than three parts shows "未知". showImage optionally carries the map snapshot
                // in Base64.
                String[] content = entity.getContent().split("#");
                if (StringUtils.isNotEmpty(entity.getShowImage())) {
                    byte[] mapBytes = Base64.decode(entity.getShowImage(), Base64.NO_WRAP);
                    holder.ivMap.setImageBitmap(ImageUtils.getBitmap(mapBytes, 0,
                            Constant.ImageValue.createRgb565Options()));
                }

                if (content.length > 2) {
                    holder.tvMap.setText(entity.getContent().split("#")[2]);
                } else {
                    holder.tvMap.setText("未知");
                }
            } else if (ChatType.VIDEO.getValue().equals(type)) { //视频
                hideAllItems(holder, holder.flVideo, false);
                // The video thumbnail is a file path when tvInfoDes is "old", and decode errors
                // then leave the image as it was. Otherwise it is Base64 bytes, and an empty
                // decode leaves it unchanged. No audioInfo at all shows the failure picture.
                String ss = this.chatList.get(position).getAudioInfo();
                // 缩略图处理
                if (StringUtils.isNotEmpty(ss)) {
                    if ("old".equals(entity.getTvInfoDes())) {
                        try {
                            Bitmap b = ImageUtils.getBitmap(ss,
                                    Constant.ImageValue.createRgb565Options());
                            holder.ivVideoPic.setImageBitmap(b);
                        } catch (Exception e) {
                        }
                    } else {
                        byte[] imageBytes = Base64.decode(ss, Base64.NO_WRAP);
                        if (null != imageBytes && imageBytes.length != 0) {
                            holder.ivVideoPic.setImageBitmap(ImageUtils.getBitmap(imageBytes, 0,
                                    Constant.ImageValue.createRgb565Options()));
                        }
                    }

                } else {
                    holder.ivVideoPic.setImageResource(R.drawable.im_pic_fail);
                }
                bindVideo(holder, entity, isComeMsg);
            } else if (ChatType.FILE.getValue().equals(type)) { //文件
                bindFile(holder, entity);
            } else if (ChatType.CARD.getValue().equals(type)) { //名片
                hideAllItems(holder, holder.llCarte, false);
                // For a card, the content is the shared member's id and tvInfoDes is the name to
                // show. The lookup result decides both the head image and what a tap does.
                final WeixinInfo info = weixinService.getMemberById(
                        entity.getContent(), activity);
                // If the card's member is not in the address book, the card shows a default head
                // and a tap reports the missing member.
                holder.tvCarteName.setText(entity.getTvInfoDes());
                if(null != info) {
                    HeadIconLoader.getInstance().loadHeadIcon(info.getTelNum(), info.getMemberName(), info.getAvatar(), holder.ivCarteHead);
                } else {
                    DefaultHeadUtil.getInstance().setDefaultHead(entity.getContent(), holder.ivCarteHead);
                }
                    holder.llCarte.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            if (info == null) {
                                activity.showToast("该用户不存在或已删除，请检查通讯录！");
                            } else {

                                // A card tap checks visibility with the member record's id, not
                                // the raw content string.
                                if (isUserVisible(info.getId())) {
                                    Intent intent = new Intent(activity, WeixinDetailsActivity.class);
                                    intent.putExtra("listID", groupId);
                                    intent.putExtra("memberId", info.getId());
                                    activity.startActivity(intent);
                                } else {
                                    activity.showToast("该用户已隐藏");
                                }
                            }


                        }
                    });
            } else if (ChatType.SHARE.getValue().equals(type)) { //分享类消息
                // For a share, tvInfoDes is the title, content is the source name, showImage is
                // the address opened in MyBrowserActivity, and audioInfo is either a local icon
                // file or a Base64 icon.
                hideAllItems(holder, holder.llWebLink, false);
                holder.tvWebLinkTitle.setText(entity.getTvInfoDes());
                holder.tvWebLinkName.setText(entity.getContent());
                String s = entity.getAudioInfo();
                String fileName = s;
                if (fileExists(fileName)) {
                    Bitmap b = ImageUtils.getBitmap(fileName,
                            Constant.ImageValue.createRgb565Options());
                    holder.ivWebLinkHead.setImageBitmap(b);
                } else {
                    // A Base64 icon is decoded only for incoming shares and is drawn with a
                    // 12-pixel corner rounding. Outgoing shares without a local file keep whatever
                    // icon the view already had.
                    if (isComeMsg) {
                        holder.llLoading.setVisibility(View.INVISIBLE);
                        if (s != null && !s.equals("")) {
                            try {
                                byte[] imageBytes = Base64.decode(s,
                                        Base64.NO_WRAP);
                                if (null != imageBytes
                                        && imageBytes.length != 0) {
                                    Bitmap bitmap = ImageUtils
                                            .getBitmap(
                                                    imageBytes,
                                                    0,
                                                    Constant.ImageValue
                                                            .createRgb565Options());
                                    Bitmap b = ImageUtils.toRoundCorner(bitmap,
                                            12);
                                    holder.ivWebLinkHead.setImageBitmap(b);
                                }
                            } catch (Exception e) {

                            }

                        }
                    }
                }

                holder.llWebLink.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity,
                                MyBrowserActivity.class);
                        intent.putExtra("url", entity.getShowImage());
                        activity.startActivity(intent);
                    }
                });
            } else if (ChatType.GRAPHIC.getValue().equals(type)) {//单图文、多图文
                // Passing null hides every standard block, because graphic rows from reserve2 "6"
                // were already switched to llServiceNo above. Content containing "mainTitle" is
                // parsed as a typed JSON array, and anything else as a fastjson list of NewsItem.
                hideAllItems(holder, null, false);
                if (entity.getContent().contains("mainTitle")) {
                    bindGraphicList(holder, convertView, entity.getContent(), reqType);
                } else {
                    bindNewsList(holder, convertView, entity.getContent(), reqType);
                }
            } else if (ChatType.STEP_SERVICE.getValue().equals(type)) {//步步服务号
                // Step-rank rows use their own cards; bindStepRank also hides the bubble and the
                // sender line.
                bindStepRank(holder, convertView, entity.getContent(), reqType);
            } else if (ChatType.SHENPI.getValue().equals(type)) {//审批
                hideAllItems(holder, holder.llShenpi, false);
                // Every colour string in the bean must be a format that Color.parseColor accepts,
                // or the call throws. The radii array gives corner pairs in the order top-left,
                // top-right, bottom-right, bottom-left, so the top corners get 10 and the bottom
                // corners 20.
                final ShenpiBean bean = ShenpiBean.parse(entity.getTvInfoDes());
                GradientDrawable gradientDrawable = new GradientDrawable();
                gradientDrawable.setShape(GradientDrawable.RECTANGLE);
                gradientDrawable.setCornerRadii(new float[]{10, 10, 10, 10, 20, 20, 20, 20});
                gradientDrawable.setColor(Color.parseColor(bean.getBgColor()));
                holder.llShenpiCard.setBackground(gradientDrawable);
                holder.tvSpName.setText(bean.getName());
                holder.topView.setBackgroundColor(Color.parseColor(bean.getTopColor()));
                holder.tvSpName.setTextColor(Color.parseColor(bean.getNameColor()));
                holder.tvSpTitle.setText(bean.getTitle());
                // Only three content rows exist in spContents, so topic entries past the third are
                // not shown. Rows past the entry count are hidden.
                for (int i = 0; i < holder.spContents.length; i++) {
                    if (i >= bean.getTopicInfo().size()) {
                        holder.spContents[i].setVisibility(View.GONE);
                        continue;
                    }
                    ShenpiBean.TopicInfoBean info = bean.getTopicInfo().get(i);
                    // Each row reads "label:value", with the label in gray_line and the colon and
                    // value in text_color. For example, label "A" and value "B" give "A:B" with
                    // frontLength 1: span 0–1 is grey and span 1–3 uses the text colour.
                    String content = info.getLabel() + ":" + info.getValue();
                    SpannableStringBuilder spBuilder = new SpannableStringBuilder(content);
                    int frontLength = info.getLabel().length();
                    spBuilder.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.gray_line)), 0, frontLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spBuilder.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.text_color)), frontLength, content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    holder.spContents[i].setText(spBuilder);
                    holder.spContents[i].setVisibility(View.VISIBLE);
                }
                holder.tvSpResult.setText(bean.getResult());
                holder.tvSpResult.setTextColor(Color.parseColor(bean.getResultColor()));
                // A tap opens the bean's address in ServiceBrowserActivity and records operation
                // "4" through reportOperationLogAsync.
                holder.llShenpi.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity,
                                ServiceBrowserActivity.class);
                        intent.putExtra("url", bean.getUrl());
                        intent.putExtra("app_id", groupId);
                        intent.putExtra("app_name", appName);
                        intent.putExtra("req_type", reqType);
                        intent.putExtra("newsID", android.R.attr.id);
                        intent.putExtra("hideRight", true);
                        intent.putExtra("hideFunction2", true);
                        activity.startActivity(intent);
                        checkUpAddressUtil.reportOperationLogAsync(LoginUtil.getMemberId(activity), "服务号",
                                "4", reqType, groupId);
                    }
                });
            } else if (ChatType.MESSAGE_SHENPI.getValue().equals(type)) {//邮件审批
                hideAllItems(holder, holder.llMessageShenpiContainer, false);
                // The time divider is forced visible for this card type only; other types leave it
                // as the layout or recycled view had it.
                holder.timeDivider.setVisibility(View.VISIBLE);
                String content = "";
                String id = "";
                int auditType = -1;
                try {
                    // tvInfoDes must be JSON with content, id and auditType. getString and getInt
                    // throw at the first missing key, so fields read before it keep their values
                    // and the rest stay "" or -1.
                    JSONObject jObc = new JSONObject(entity.getTvInfoDes());
                    content = jObc.getString("content");
                    id = jObc.getString("id");
                    auditType = jObc.getInt("auditType");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                GradientDrawable gradientDrawable = new GradientDrawable();
                gradientDrawable.setShape(GradientDrawable.RECTANGLE);
                gradientDrawable.setCornerRadius(5);
                gradientDrawable.setColor(Color.parseColor("#f1dac1"));
                holder.llMessageShenpi.setBackground(gradientDrawable);
                holder.tvMessageSpTitle.setText(content);
                final String detailsId = id;
                final int logtype = auditType;
                holder.llMessageShenpi.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity,
                                ServiceBrowserActivity.class);
                        // The details address is the system URL plus the details page, with id and
                        // type added as query values, so "7" and 2 give
                        // "...details.html?id=7&type=2".
                        intent.putExtra("url", URLConnect.getSysUrl(activity) + "h5/componentsnew/sendmessage/details.html?id=" + detailsId + "&type=" + logtype);
                        intent.putExtra("app_id", groupId);
                        intent.putExtra("app_name", "审批详情");
                        intent.putExtra("req_type", reqType);
                        intent.putExtra("hideRight", true);
                        intent.putExtra("hideFunction2", true);
                        activity.startActivity(intent);
                        checkUpAddressUtil.reportOperationLogAsync(LoginUtil.getMemberId(activity), "服务号",
                                "4", reqType, groupId);
                    }
                });
            } else if (ChatType.NESMSG.getValue().equals(type)) {//发送工资条消息提醒
                // Passing true also hides the normal bubble and the sender line, so only the
                // salary card shows.
                hideAllItems(holder, holder.llSalary, true);
                final NewsMsg msg = NewsMsg.parse(entity.getTvInfoDes());
                // When there is an image, it is resolved by URLConnect and loaded by Glide, and
                // the body is drawn in a light grey. Without one, the image is hidden and the body
                // uses news_conetnt.
                if (StringUtils.isNotBlank(msg.getImageUrl())) {
                    String muUrl = URLConnect.resolveUrl(msg.getImageUrl());
                    holder.ivSalaryImage.setVisibility(View.VISIBLE);
                    Glide.with(activity).load(muUrl).into(holder.ivSalaryImage);
                    holder.tvSalaryHead.setText(msg.getTitle());
                    holder.tvSalaryContent.setText(msg.getContent());
                    holder.tvSalaryContent.setTextColor(Color.parseColor("#a0a0a0"));

                } else {
                    holder.tvSalaryHead.setText(msg.getTitle());
                    holder.ivSalaryImage.setVisibility(View.GONE);
                    holder.tvSalaryContent.setText(msg.getContent());
                    holder.tvSalaryContent.setTextColor(activity.getResources().getColor(R.color.news_conetnt));
                }
                // The tap target needs exactly one of url or item to be non-blank: a url opens the
                // browser, and an item opens the React Native salary password page with the item
                // and the title as batchName. If both or neither are set, this branch adds no
                // listener.
                if (StringUtils.isNotBlank(msg.getUrl()) && StringUtils.isBlank(msg.getItem())) {
                    holder.llSalary.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(activity,
                                    ServiceBrowserActivity.class);
                            intent.putExtra("app_id", "");
                            intent.putExtra("url", msg.getUrl());
                            intent.putExtra("hideRight", true);
                            activity.startActivity(intent);
                        }
                    });
                } else if (StringUtils.isNotBlank(msg.getItem()) && StringUtils.isBlank(msg.getUrl())) {
                    final String item = msg.getItem();
                    final String batchName = msg.getTitle();
                    holder.llSalary.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(activity,
                                    RNReceiveActivity.class);
                            activity.startActivity(intent);
                            WritableNativeMap params = new WritableNativeMap();
                            params.putString("item", item);
                            params.putString("batchName", batchName);
                            RNCommonModel.sendMsgToRN("salary/salaryInputPwd", params);

                        }
                    });
                }
            } else if (ChatType.VOTE.getValue().equals(type)) {//投票
                // Vote content is four parts joined by "#####": group name, vote id, vote title,
                // end time. For example, "G#####42#####T#####E" gives vote_name_tv "G",
                // vote_title_tv "T", end time "E", and a tap opens vote 42. The id must parse as a
                // long when tapped.
                String content = entity.getContent();
                if (content.contains("#####")) {
                    String[] split = content.split("#####");
                    String groupName = split[0];
                    final String voteId = split[1];
                    String voteTitle = split[2];
                    String voteTime = split[3];
                    hideAllItems(holder, holder.llVote, false);
                    TextView groupNameTv = (TextView) holder.llVote.findViewById(R.id.vote_title_tv);
                    TextView title = (TextView) holder.llVote.findViewById(R.id.vote_name_tv);
                    TextView endTime = (TextView) holder.llVote.findViewById(R.id.vote_end_time_tv);
                    title.setText(groupName);
                    groupNameTv.setText(voteTitle);
                    endTime.setText(voteTime);
                    holder.llVote.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(activity, VoteDetailActivity.class);
                            intent.putExtra("voteId", Long.parseLong(voteId));
                            activity.startActivity(intent);
                        }
                    });
                }
            } else {
                // An unknown type hides the whole row. A later row reusing this view is made
                // visible again before its content is bound.
                convertView.setVisibility(View.GONE);
            }
            // Every non-empty row gets the long-press listeners, whatever its type.
            setItemListeners(holder, position, entity);
        }
        return convertView;
    }

    /**
     * content is a fastjson StepRankItem. Null content binds nothing but still installs both click
     * listeners. Flag 2 draws the praise card for the member in userId; any other flag draws the
     * daily rank card led by fristRangId.
     */
    private void bindStepRank(ChatHolder holder, View convertView, String content, final String reqType) {
        final StepRankItem rankItem = null!=content?JSON.parseObject(content, StepRankItem.class):null;
        String rankUserPhone = "";
        if (null != rankItem) {
            String userName = weixinService.getMemberName(rankItem.getUserId(), activity);
            if (StringUtils.isEmpty(userName)) {
                userName = "未知";
            }
            if (rankItem.getFlag() == 2) {
                hideAllItems(holder, holder.llStepPraise, true);
                String icon = LoginUtil.getAvatarUrl(rankItem.getUserId());
                if (!StringUtils.isEmpty(icon)) {
                    DefaultHeadUtil.getInstance().loadAvatar(rankItem.getUserId(), userName, icon, holder.ivPraiseUserIcon);
                } else {
                    DefaultHeadUtil.getInstance().setDefaultHead(rankItem.getUserId(), holder.ivPraiseUserIcon);
                }
                holder.tvPraiseTip.setText(userName + "刚刚赞了你");
                WeixinInfo info = weixinService.getMemberById(rankItem.getUserId(), activity);
                if (info != null && info.getTelNum() != null) {
                    rankUserPhone = info.getTelNum();
                }
            } else {
                hideAllItems(holder, holder.llStepServiceNo, true);
                int color = 0;
                // colour must be a decimal integer, because it is used as a step threshold. For
                // example, colour "10000" with 12000 steps colours the card gold (#fff9bf16); 9000
                // steps colours it blue (#ff419de4).
                int colorCode = Integer.parseInt(rankItem.getColour());
                if (rankItem.getSteps() >= colorCode) {
                    color = Color.parseColor("#fff9bf16");
                } else {
                    color = Color.parseColor("#ff419de4");
                }
                holder.tvRankingNum.setTextColor(color);
                holder.tvRankingTip.setTextColor(color);
                holder.tvStepNum.setTextColor(color);
                holder.tvStepTip.setTextColor(color);
                holder.tvUserScoreTip.setTextColor(color);
                holder.tvRankingNum.setText("" + rankItem.getRang());
                holder.tvStepNum.setText("" + rankItem.getSteps());
                String icon = LoginUtil.getAvatarUrl(rankItem.getFristRangId());
                String fristName = weixinService.getMemberName(rankItem.getFristRangId(), activity);
                if (StringUtils.isEmpty(fristName)) {
                    fristName = "未知";
                }
                holder.tvUserScoreTip.setText(rankItem.getContent());
                if (!StringUtils.isEmpty(icon)) {
                    DefaultHeadUtil.getInstance().loadAvatar(rankItem.getFristRangId(), fristName, icon, holder.ivUserIcon);
                } else {
                    DefaultHeadUtil.getInstance().setDefaultHead(rankItem.getFristRangId(), holder.ivUserIcon);
                }
            }
        }
        // selectUser is the praising member's phone number. It stays empty for rank cards and when
        // the praiser has no member record or phone.
        final String selectUser = rankUserPhone;
        // Both cards open the same React Native rank list for the item's day. isPush is "0" with
        // the praiser selected for the praise card, and "1" with no user for the rank card.
        holder.llStepPraise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, RNReceiveActivity.class);
                activity.startActivity(intent);
                WritableNativeMap params = new WritableNativeMap();
                params.putString("selectDay", rankItem.getTime());
                params.putString("selectUser", selectUser);
                params.putString("isPush", "0");
                RNCommonModel.sendMsgToRN("steps/stepsRankList", params);
            }
        });
        holder.llStepServiceNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, RNReceiveActivity.class);
                activity.startActivity(intent);
                WritableNativeMap params = new WritableNativeMap();
                params.putString("selectDay", rankItem.getTime());
                params.putString("selectUser", "");
                params.putString("isPush", "1");
                RNCommonModel.sendMsgToRN("steps/stepsRankList", params);
            }
        });
    }

    /**
     * Hides every content block in the holder, then shows child (null shows none). The flag also
     * hides the bubble wrapper and sender line. Any new block added to ChatHolder has to be added
     * here too, or recycled rows will keep showing it.
     */
    protected void hideAllItems(ChatHolder holder, View child, boolean hideAllItems) {
        holder.llStepPraise.setVisibility(View.GONE);
        holder.llStepServiceNo.setVisibility(View.GONE);
        holder.llRemindInfo.setVisibility(View.GONE);
        holder.llContent.setVisibility(View.GONE);
        holder.llTextContent.setVisibility(View.GONE);
        holder.llVoice.setVisibility(View.GONE);
        holder.llMap.setVisibility(View.GONE);
        holder.flVideo.setVisibility(View.GONE);
        holder.llFile.setVisibility(View.GONE);
        holder.llCarte.setVisibility(View.GONE);
        holder.llWebLink.setVisibility(View.GONE);
        holder.llSalary.setVisibility(View.GONE);
        holder.llContentFire.setVisibility(View.GONE);
        holder.llVote.setVisibility(View.GONE);
        holder.llShenpi.setVisibility(View.GONE);
        holder.llMessageShenpiContainer.setVisibility(View.GONE);
        if (null != child) {
            child.setVisibility(View.VISIBLE);
        }
        if (hideAllItems) {
            holder.allContentView.setVisibility(View.GONE);
            holder.tvSender.setVisibility(View.GONE);
        }
    }

    /**
     * A match of anything between angle brackets sends the text down the HTML path. For example,
     * "x <y> z" is treated as HTML, while "a < b" with no closing bracket stays plain.
     */
    private void setHtmlText(TextView textView,String content) {
        if (Pattern.compile("<([^>]*)>").matcher(content).find()) {//包含html标签
            try {
                // After parsing, every span is cleared and only the link ranges are put back as
                // MyURLSpan. Other HTML styling such as bold is dropped, and link taps go through
                // MyURLSpan.
                Spannable text = (Spannable) Html.fromHtml(content);
                URLSpan[] spans = text.getSpans(0, text.length(), URLSpan.class);
                SpannableStringBuilder builder = new SpannableStringBuilder(text);
                builder.clearSpans();
                for (URLSpan span : spans) {
                    builder.setSpan(new MyURLSpan(activity, span.getURL()), text.getSpanStart(span), text.getSpanEnd(span),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                // The cache is looked up by the raw HTML, so messages with the same text but
                // different links keep separate spans. On a miss, parseExpressions builds the
                // result.
                SpannableStringBuilder spannable = spannableCache.get(content);
                if (spannable == null) {
                    spannable = ExpressionUtil.parseExpressions(builder, new HashMap<String, SpannableStringBuilder>());
                    spannableCache.put(content, spannable);
                }
                // LinkMovementMethod is what lets taps reach the clickable spans. addLinkify then
                // adds web-address links on top of the result.
                textView.setText(spannable);                textView.setMovementMethod(LinkMovementMethod.getInstance());
                addLinkify(textView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                // On a cache miss, parseExpressions receives the shared spannableCache itself, so
                // any caching of plain text is left to that call. Exceptions are printed and leave
                // the view's old text in place.
                SpannableStringBuilder spannable = spannableCache.get(content);
                textView.setText(spannable == null ? ExpressionUtil.parseExpressions(
                        new SpannableStringBuilder(content),spannableCache) : spannable);
                addLinkify(textView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
    /**
     * The first NewsItem is the headline: it gets the title, image and tap action. The rest are
     * handed to ServiceNoUtil.addNewsItemViews as child rows. An empty array binds nothing.
     */
    private void bindNewsList(ChatHolder holder, View convertView, String content, final String reqType) {
        List jsonList = new ArrayList<>();
        List<NewsItem> items = JSON.parseArray(content, NewsItem.class);
        if(items.size() > 0) {
            NewsItem item = items.get(0);

            final String picUrl = item.getPicUrl();
            String titleDesc = item.getTitle();
            final String url = item.getUrl();
            final String newsId = item.getId()+"";

            holder.flTitleInfo.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    String Url = url;
                    // When activity.chatStatus is not "0", ServiceNoUtil.buildUrlParams appends
                    // extra parameters to the article address before it is opened.
                    if (!activity.chatStatus.equals("0")) {
                        String urlStr = ServiceNoUtil.buildUrlParams(activity, activity.chatStatus,
                                Url, groupId);
                        Url += urlStr;
                    }
                    Intent intent = new Intent(activity,
                            ServiceBrowserActivity.class);
                    intent.putExtra("url", Url);
                    intent.putExtra("app_id", groupId);
                    intent.putExtra("app_name", appName);
                    intent.putExtra("req_type", reqType);
                    intent.putExtra("newsID", newsId);
                    intent.putExtra("hideRight", true);
                    intent.putExtra("hideFunction2", true);
                    activity.startActivity(intent);
                    checkUpAddressUtil.reportOperationLogAsync(LoginUtil.getMemberId(activity), "服务号",
                            "4", reqType, groupId);
                }
            });
            holder.tvTitleDes.setText(titleDesc);

            // The bitmap comes from the same cache as imageCache, keyed by picUrl. A missing image
            // shows empty_photo while DownImgUtil downloads into the title_image view of this row.
            // An empty picUrl with no cache entry sets a null bitmap and clears the image.
            Bitmap b = ACache.get(activity, true).getAsBitmap(picUrl);
            if (!StringUtils.isEmpty(picUrl) && b == null) {
                b = ((BitmapDrawable)activity.getResources().getDrawable(R.drawable.empty_photo)).getBitmap();
                holder.ivTitleImage.setImageBitmap(b);
                synchronized (this) {
                    new DownImgUtil(activity, convertView, R.id.title_image)
                            .execute(picUrl);
                }
            } else {
                holder.ivTitleImage.setImageBitmap(b);
            }

            items.remove(0);
            jsonList.addAll(items);

            ServiceNoUtil.addNewsItemViews(activity, jsonList, holder.llChildInfo, groupId, reqType);
        }
    }
    /**
     * Every array entry is an object with a type. The "mainTitle" entry binds the headline, and if
     * there are several, the last one wins. All other entries are collected in order for
     * ServiceNoUtil.addJsonItemViews. A JSONException anywhere stops binding and skips the child
     * rows.
     */
    private void bindGraphicList(ChatHolder holder, View convertView, String content, final String reqType) {
        List<JSONObject> jsonList = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(content);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObj = jsonArray.getJSONObject(i);
                String type = jsonObj.getString("type");
                if ("mainTitle".equals(type)) {
                    String id = "";
                    try {
                        // id is optional; a missing id leaves newsID empty in the intent.
                        id = jsonObj.getString("id");
                    } catch (Exception e) {
                    }
                    final String picUrl = jsonObj.getString("titlePicUrl");
                    String titleDesc = jsonObj.getString("titleDesc");
                    // The headline text passes through LoginUtil.formatTitle before it is shown.
                    titleDesc = LoginUtil.formatTitle(titleDesc);
                    final String url = jsonObj.getString("clickUrl");
                    final String newsId = id;

                    holder.flTitleInfo.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            String Url = url;
                            if (!activity.chatStatus.equals("0")) {
                                String urlStr = ServiceNoUtil.buildUrlParams(activity,
                                        activity.chatStatus, Url, groupId);
                                Url += urlStr;
                            }
                            Intent intent = new Intent(activity,
                                    ServiceBrowserActivity.class);
                            // This intent has no hideRight or hideFunction2 extras, unlike the one
                            // built in bindNewsList.
                            intent.putExtra("url", Url);
                            intent.putExtra("app_id", groupId);
                            intent.putExtra("app_name", appName);
                            intent.putExtra("req_type", reqType);
                            intent.putExtra("newsID", newsId);
                            activity.startActivity(intent);
                            checkUpAddressUtil.reportOperationLogAsync(LoginUtil.getMemberId(activity),
                                    "服务号", "4", reqType, groupId);
                        }
                    });
                    holder.tvTitleDes.setText(titleDesc);

                    Bitmap b = ACache.get(activity, true).getAsBitmap(picUrl);
                    if (!StringUtils.isEmpty(picUrl) && b == null) {
                        b = ((BitmapDrawable)activity.getResources().getDrawable(R.drawable.empty_photo)).getBitmap();
                        holder.ivTitleImage.setImageBitmap(b);
                        synchronized (this) {
                            new DownImgUtil(activity, convertView,
                                    R.id.title_image).execute(picUrl);
                        }

                    } else {
                        holder.ivTitleImage.setImageBitmap(b);
                    }

                } else {
                    jsonList.add(jsonArray.getJSONObject(i));
                }
            }

            ServiceNoUtil.addJsonItemViews(activity, jsonList, holder.llChildInfo, groupId, reqType);

        } catch (JSONException e) {
        }
    }

    /**
     * Reminder rows hide the bubble and sender. Protrait 2 also hides the description, the
     * see-more text and the time header. 5 shows a recall notice, with "你" when the current member
     * recalled it. 8 prefixes the content with "您" or the sender name. Other values keep the views
     * as they are.
     */
    void bindRemind(ChatHolder holder, ChatEntity entity) {

        hideAllItems(holder, holder.llRemindInfo, true);
        switch (entity.getProtrait()) {
            case 2:
                holder.tvRemindDesc.setVisibility(View.GONE);
                holder.tvSeeInfo.setVisibility(View.GONE);
                holder.tvTime.setVisibility(View.GONE);
                break;
            case 5:
                holder.tvSeeInfo.setVisibility(View.GONE);
                if (entity.getNameId().equals(LoginUtil.getCurrentMemberId())) {
                    holder.tvRemindDesc.setText("你撤回了一条消息");
                } else {
                    holder.tvRemindDesc.setText(entity.getName() + "撤回了一条消息");
                }
                break;
            case 8:
                holder.tvSeeInfo.setVisibility(View.GONE);
                if (entity.getNameId().equals(LoginUtil.getCurrentMemberId())) {
                    holder.tvRemindDesc.setText("您" + entity.getContent());
                } else {
                    holder.tvRemindDesc.setText(entity.getName() + entity.getContent());
                }
                break;

            default:

                break;

        }

    }

    private boolean fileExists(String fileName) {
        return new File(fileName).exists();
    }

    /**
     * Both paths are made canonical, which resolves ".." and symbolic links, and a separator is
     * appended to the base so that the directory itself and siblings sharing its name prefix do
     * not count. For example, base /r/.voice and path /r/.voice/../x resolve to /r/x, so the
     * result is false. IOException also gives false.
     */
    private boolean isInsideDir(String dir, String path) {
        try {
            String base = new File(dir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * audioInfo is the local file name (empty means not yet downloaded), tvInfoDes is the display
     * name that also picks the icon, and showImage is the size in bytes.
     */
    private void bindFile(ChatHolder holder, ChatEntity entity) {
        String fileName = entity.getAudioInfo();
        String fileDes = entity.getTvInfoDes();
        String sendStatus = entity.getReserve1();
        hideAllItems(holder, holder.llFile, false);

        // Outgoing files show "已发送" only at reserve1 "200" and an empty status otherwise. Incoming
        // files show "未下载" when audioInfo is null or empty and "已下载" otherwise.
        String status = "";
        if (entity.getIsComeMsg().equals("false")) {
            if (sendStatus.equals("200")) {
                status = "已发送";
            }
        } else {
            status = fileName == null || "".equals(fileName) ? "未下载" : "已下载";
        }

        holder.ivFileIcon.setBackgroundResource(FileIconUtils.getFileIcon(fileDes));
        holder.tvFileName.setText(fileDes);
        String showImage = entity.getShowImage();
        // An empty size counts as 0. A non-numeric size makes Long.parseLong throw, and a size of
        // 0 leaves the card without a preview tap from this method.
        if (StringUtils.isEmpty(showImage)) {
            showImage = "0";
        }
        String byteCountToDisplaySize = FileUtils
                .byteCountToDisplaySize(Long.parseLong(showImage));
        holder.tvFileSize.setText(byteCountToDisplaySize);
        holder.tvFileState.setText(status);
        if (Long.parseLong(showImage) > 0) {
            holder.llFile.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity,
                            IMFilePreviewActivity.class);
                    intent.putExtra("activityName", activity.getClass().getName());
                    intent.putExtra("choice_info", groupId + "#" + listId + "#" + entity.getId());
                    // The preview opens for a result with the activity's requestServiceResend code
                    // and receives only the ids in choice_info, not the file.
                    activity.startActivityForResult(intent, activity.requestServiceResend);
                }
            });
        }
    }

    private void bindVideo(ChatHolder holder, ChatEntity entity, boolean isComeMsg) {
        // An incoming video's local copy is looked up under <user root>.Video/ using only the last
        // name component of the content path. An outgoing video uses the content path as it is.
        final String videoPath = isComeMsg ? (Constant.getUserRootPath() + ".Video/" + new File(entity.getContent()).getName()) : entity.getContent();
        holder.ivVideo.setImageBitmap(null);
        // A "temp" content value or a missing file shows the inactive icon, and a tap opens
        // IMShowVideoActivity for a result instead of playing directly.
        if (entity.getContent().equals("temp") || !pathExists(videoPath)) {
            holder.ivVideo.setImageResource(R.drawable.scan_detail_movie_icon_xml_d);
            holder.flVideo.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // 打开视频文件
                    Intent intent = new Intent(activity,
                            IMShowVideoActivity.class);
                    intent.putExtra("activityName", activity.getClass().getName());
                    intent.putExtra("choice_info", groupId + "#" + listId + "#" + entity.getId());
                    activity.startActivityForResult(intent, activity.requestServiceResend);
                }
            });
        } else {
            holder.ivVideo.setImageResource(R.drawable.scan_detail_movie_icon_xml);
            holder.flVideo.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // This opens videoPath, the checked local copy for incoming messages.
                    Uri videoUri = Uri.fromFile(new File(videoPath));
                    intent.setDataAndType(videoUri, "video/*");
                    activity.startActivity(intent);
                }
            });
        }
    }

    /**
     * A decode failure clears the image. A tap passes only the ids in choice_info to
     * IMShowImageActivity, which loads the image itself.
     */
    void bindImageBytes(ChatHolder holder, byte[] bytes, ChatEntity entity) {
        try {
            holder.ivContent.setImageBitmap(ImageUtils.getBitmap(bytes, 0,
                    Constant.ImageValue.createRgb565Options()));
        } catch (Exception e) {
            holder.ivContent.setImageBitmap(null);
        }
        holder.llContent.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity,
                        IMShowImageActivity.class);
                intent.putExtra("activityName", activity.getClass().getName());
                intent.putExtra("choice_info", groupId + "#" + listId + "#" + entity.getId());

                activity.startActivity(intent);
            }
        });
    }

    /**
     * Same as bindImageBytes, but the image is decoded from a file path.
     */
    void bindImagePath(ChatHolder holder, String imagePath, ChatEntity entity) {
        try {
            Bitmap b = ImageUtils.getBitmap(imagePath,
                    Constant.ImageValue.createRgb565Options());

            holder.ivContent.setImageBitmap(b);
        } catch (Exception e) {
            holder.ivContent.setImageBitmap(null);
        }
        holder.llContent.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity,
                        IMShowImageActivity.class);
                intent.putExtra("activityName", activity.getClass().getName());
                intent.putExtra("choice_info", groupId + "#" + listId + "#" + entity.getId());
                activity.startActivity(intent);
            }
        });
    }

    void bindVoice(ChatHolder holder, final String voicePath, final ChatEntity entity) {
        holder.llContent.setVisibility(View.GONE);
        holder.llTextContent.setVisibility(View.GONE);
        holder.llVoice.setVisibility(View.VISIBLE);
        holder.llMap.setVisibility(View.GONE);
        holder.flVideo.setVisibility(View.GONE);
        holder.llFile.setVisibility(View.GONE);
        // showImage holds the clip length in whole seconds, shown as, for example, 5''. It must
        // parse as an integer, or the new Integer call below throws.
        holder.tvVoiceLength.setText(entity.getShowImage() + "''");

        if (entity.getIsComeMsg().equals("true")) {
            holder.ivAudioAnim.setBackgroundResource(R.drawable.ic_chat_audio_playing2);
        } else {
            holder.ivAudioAnim.setBackgroundResource(R.drawable.ic_chat_audio_playing2_1);
        }
        int audioLength = new Integer(entity.getShowImage());
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.llVoice.getLayoutParams();
        layoutParams.width = voiceWidth(audioLength);
        holder.llVoice.setLayoutParams(layoutParams);

        holder.llVoice.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (entity.getIsComeMsg().equals("true")) {
                    // The still icon is swapped for the animated drawable before playback, so
                    // playingAnimation picks up the AnimationDrawable from the background.
                    v.findViewById(R.id.iv_audio_anim).setBackgroundResource(R.drawable.anim_message_audio_playing);
                } else {
                    v.findViewById(R.id.iv_audio_anim).setBackgroundResource(R.drawable.anim_message_audio_playing_1);
                }

                String audioInfo = entity.getAudioInfo();

                playingAnimation = (AnimationDrawable) v.findViewById(R.id.iv_audio_anim).getBackground();
                // playVoice works out the file path again from audioInfo through voicePath rather
                // than using the voicePath argument.
                playVoice(audioInfo, playingAnimation, entity, v);
            }
        });
    }

    /**
     * The menu is built as a ";"-separated label list. For chat type "2", failed incoming messages
     * add a private-chat entry unless the sender's role resolves to 3 or the sender has no member
     * record. Protrait 9 and 16 drop copy and forward. reserve1 "false" adds resend.
     * showMenuDialog then strips recall unless reserve1 is "200".
     */
    protected void showItemMenu(int chatPosition, ChatEntity entity) {
        ChatListInfo chatListInfo = messageManager.getChatListInfo(entity.getListId(), listId);
        WeixinService weixinService = new WeixinService();
        WeixinInfo info = weixinService.getMemberById(entity.getNameId(), activity);

        // For example, type "2", reserve1 "false", outgoing, protrait 0 gives "复制;重发;转发;撤回;删除".
        // showMenuDialog removes "撤回;" because reserve1 is not "200", leaving four entries.
        if (chatListInfo.getType().equals("2")) {
            if (entity.getReserve1().equals("false")) {
                String menuStr = "";
                if (entity.getIsComeMsg().equals("true")) {
                    if ((info == null ? 3 : LoginUtil.resolveRoleAuth(
                            LoginUtil.getEnterpriseCorpId(), info.getRoleAuth(),
                            info.getVisitAuth())) == 3) {
                        menuStr = "复制;重发;转发;删除";
                    } else {
                        menuStr = "复制;重发;转发;私聊;删除";
                    }
                } else {
                    if (2 == entity.getProtrait()) {
                        menuStr = "复制;重发;转发;删除";
                    } else if (9 == entity.getProtrait() || 16 == entity.getProtrait()) {
                        menuStr = "重发;撤回;删除";
                    } else {
                        menuStr = "复制;重发;转发;撤回;删除";
                    }
                }
                showMenuDialog(menuStr, entity, chatPosition);
            } else {
                String menuStr = "";
                if (entity.getIsComeMsg().equals("true")) {
                    menuStr = "复制;转发;删除";
                } else {
                    if (2 == entity.getProtrait()) {
                        menuStr = "复制;转发;删除";
                    } else if (9 == entity.getProtrait() || 16 == entity.getProtrait()) {
                        menuStr = "撤回;删除";
                    } else {
                        menuStr = "复制;转发;撤回;删除";
                    }
                }
                showMenuDialog(menuStr, entity, chatPosition);
            }
        } else {
            if (entity.getReserve1().equals("false")) {
                String menuStr = "";
                if (entity.getIsComeMsg().equals("true")) {
                    menuStr = "复制;重发;转发;删除";
                } else {
                    if (2 == entity.getProtrait()) {
                        menuStr = "复制;重发;转发;删除";
                    } else if (9 == entity.getProtrait() || 16 == entity.getProtrait()) {
                        menuStr = "重发;撤回;删除";
                    } else {
                        menuStr = "复制;重发;转发;撤回;删除";
                    }
                }
                showMenuDialog(menuStr, entity, chatPosition);
            } else {
                String menuStr = "";
                if (entity.getIsComeMsg().equals("true")) {
                    menuStr = "复制;转发;删除";
                } else {
                    if (2 == entity.getProtrait()) {
                        menuStr = "复制;转发;删除";
                    } else if (9 == entity.getProtrait() || 16 == entity.getProtrait()) {
                        menuStr = "撤回;删除";
                    } else {
                        menuStr = "复制;转发;撤回;删除";
                        if (restricted) {
                            menuStr = "复制;转发;删除";
                        }
                    }
                }
                showMenuDialog(menuStr, entity, chatPosition);
            }
        }
    }

    public void setRestricted(boolean isRestricted) {
        this.restricted = isRestricted;
    }

    /**
     * Long presses on the text, fire and avatar views open the full menu, and most media blocks
     * open the forward menu. A listener that returns false leaves the press unconsumed, so a click
     * listener on the same view still fires when the finger lifts.
     */
    protected void setItemListeners(final ChatHolder holder, final int c, final ChatEntity entity) {
        // 文本长按菜单
        holder.llTextContent.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showItemMenu(c, entity);
                return false;
            }
        });

        //重要消息添加长按菜单
        holder.llContentFire.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                showItemMenu(c, entity);
                return true;
            }
        });

        //@群成员功能
        holder.ivAvatar.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // Only incoming messages in chat type "2", not isType "6", and whose reserve1 is
                // not "false" get the avatar menu. It offers mentioning the sender and, unless the
                // role resolves to 3 or the member is unknown, a private chat.
                ChatListInfo chatListInfo = messageManager.getChatListInfo(entity.getListId(), listId);
                WeixinService weixinService = new WeixinService();
                WeixinInfo info = weixinService.getMemberById(entity.getNameId(), activity);
                if ("6".equals(chatListInfo.getIsType())
                        || !chatListInfo.getType().equals("2")
                        || !entity.getIsComeMsg().equals("true") || entity.getReserve1().equals("false")) {
                    return false;
                }
                String menuStr = "";
                if ((info == null ? 3 : LoginUtil.resolveRoleAuth(
                        LoginUtil.getEnterpriseCorpId(), info.getRoleAuth(),
                        info.getVisitAuth())) == 3) {
                    menuStr = "@ Ta";
                } else {
                    menuStr = "私聊;@ Ta";
                }
                showMenuDialog(menuStr, entity, c);
                return false;
            }
        });

        holder.llMap.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The map opens only with at least three "#" parts. The first two must parse as
                // doubles, or the Double constructor throws.
                if (entity.getContent().split("#").length >= 3) {
                    Intent intent = new Intent(activity,
                            IMLocation2Activity.class);
                    intent.putExtra("latitude",
                            new Double(entity.getContent().split("#")[0]));
                    intent.putExtra("longitude",
                            new Double(entity.getContent().split("#")[1]));
                    intent.putExtra("dest", entity.getContent().split("#")[2]);
                    activity.startActivity(intent);
                } else {
                    Toast.makeText(activity, "位置信息错误！", Toast.LENGTH_SHORT)
                            .show();
                }
            }
        });
        holder.llMap.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showForwardMenu(c, entity);
                return true;
            }
        });
        holder.llContent.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showForwardMenu(c, entity);
                return false;
            }
        });
        holder.llVoice.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Any playing clip is stopped and the flag cleared before the menu opens;
                // notifyDataSetChanged redraws the rows so the voice icons go back to their still
                // state.
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                    isPlaying = false;
                } else {
                    isPlaying = false;
                }
                notifyDataSetChanged();
                showForwardMenu(c, entity);
                return false;
            }
        });
        holder.flVideo.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showForwardMenu(c, entity);
                return false;
            }
        });
        holder.llFile.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showForwardMenu(c, entity);
                return false;
            }
        });
        holder.llCarte.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showForwardMenu(c, entity);
                return false;
            }
        });
        holder.llWebLink.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showForwardMenu(c, entity);
                return false;
            }
        });
        // Clearing the vote block's long-press listener drops any one that the recycled view still
        // had.
        holder.llVote.setOnLongClickListener(null);
    }

    /**
     * 语音条宽度：3秒及以下固定80dp，3到60秒按时长增加，超过60秒固定220dp
     */
    private int voiceWidth(int soundLength) {
        // Between 4 and 60 seconds, the width grows 7 dp per full three seconds, using integer
        // division. For example, 10 s gives 80 + 3·7 = 101 dp, 4 s gives 87 dp, and 60 s gives 80
        // + 140 = 220 dp, which matches the cap used above 60.
        return soundLength <= 3 ? DensityUtils.dp2px(activity, 80) : soundLength > 3 && soundLength <= 60 ?
                DensityUtils.dp2px(activity, 80 + ((soundLength / 3) * 7)) : DensityUtils.dp2px(activity, 220);
    }

    /**
     * 根据语音文件名得到文件路径
     */
    private String voicePath(String content) {
        String voicePath = null;
        // The file name is joined to the user's .voice directory, the same directory getView
        // writes decoded clips into.
        File file = new File(Constant.getUserRootPath() + ".voice/", content);
        try {
            voicePath = file.getAbsolutePath();
        } catch (Exception e) {
        }
        return voicePath;
    }

    /**
     * A tap while nothing plays starts this clip. A tap on another voice row while a clip plays
     * only stops the current one, because the playing row itself is made unclickable. Stopping
     * releases the player and redraws the list.
     */
    private void playVoice(String audioInfo, final AnimationDrawable animation, final ChatEntity entity, final View v) {

        if (!isPlaying) {
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
            mediaPlayer = new MediaPlayer();
            audioManager = (AudioManager) activity
                    .getSystemService(Context.AUDIO_SERVICE);
            // The audio mode is set to normal before playback starts and again on completion.
            audioManager.setMode(AudioManager.MODE_NORMAL);
            try {
                String filePath = voicePath(audioInfo);
                mediaPlayer.setDataSource(filePath);
                // prepare runs synchronously on the calling thread. A failure here or in
                // setDataSource is printed, the player is released, and isPlaying stays false, so
                // the animation never starts.
                mediaPlayer.prepare();
                animation.start();
                mediaPlayer.start();
                // The row stays unclickable until playback completes, which turns clicking back on
                // and restores the still icon.
                v.setClickable(false);
                isPlaying = true;
                mediaPlayer
                        .setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                // The completion callback releases the player and clears the field
                                // first. The UI reset that follows runs only if isPlaying was not
                                // already cleared elsewhere.
                                mp.release();
                                mediaPlayer = null;
                                // 停止动画
                                if (isPlaying) {
                                    isPlaying = false;
                                    animation.stop();
                                    v.setClickable(true);
                                    if (entity.getIsComeMsg().equals("true")) {
                                        v.findViewById(R.id.iv_audio_anim).setBackgroundResource(R.drawable.ic_chat_audio_playing2);
                                    } else {
                                        v.findViewById(R.id.iv_audio_anim).setBackgroundResource(R.drawable.ic_chat_audio_playing2_1);
                                    }
                                    audioManager.setMode(AudioManager.MODE_NORMAL);
                                }
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        } else {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
            isPlaying = false;
            notifyDataSetChanged();
        }
    }

    /**
     * Gives false for an empty path and true for any existing file or directory. A null path
     * throws when equals is called on it.
     */
    boolean pathExists(String filePath) {
        boolean pathExists = false;
        if (!filePath.equals("")) {
            File file = new File(filePath);
            pathExists = file.exists() || (file.isDirectory());
        }
        return pathExists;
    }

    /**
     * Here reserve1 "true" adds resend. Media types (image, video, voice, file) with an empty
     * reserve2 lose the forward entry. For example, an outgoing image with reserve1 "200",
     * protrait 0 and no reserve2 gives "转发;撤回;删除", which becomes "撤回;删除".
     */
    protected void showForwardMenu(int chatPosition, ChatEntity entity) {
        String menuStr = "";
        if (entity.getReserve1().equals("true")) {
            if (entity.getIsComeMsg().equals("true")) {
                menuStr = "重发;转发;删除";
            } else {
                if (2 == entity.getProtrait()) {
                    menuStr = "重发;转发;删除";
                } else {
                    menuStr = "重发;转发;撤回;删除";
                }
            }
        } else {
            if (entity.getIsComeMsg().equals("true")) {
                menuStr = "转发;删除";
            } else {
                if (2 == entity.getProtrait()) {
                    menuStr = "转发;删除";
                } else {
                    menuStr = "转发;撤回;删除";
                }
            }
        }
        if (StringUtils.isEmpty(entity.getReserve2())
                && (ChatType.IMAGE.getValue().equals(entity.getReserve3())
                || ChatType.VIDEO.getValue().equals(entity.getReserve3())
                || ChatType.VOICE.getValue().equals(entity.getReserve3())
                || ChatType.FILE.getValue().equals(entity.getReserve3()))) {//多媒体不支持转发
            menuStr = menuStr.replace("转发;", "");
        }
        showMenuDialog(menuStr, entity, chatPosition);
    }

    private void showMenuDialog(String menuStr, final ChatEntity entity, final int c) {
        // 未发送成功或服务号消息不能撤回
        if (!entity.getReserve1().equals("200") || "6".equals(entity.getReserve2())) {
            menuStr = menuStr.replace("撤回;", "");
        }
        // Every menu string built above ends with a label other than recall, so removing "撤回;" is
        // enough to drop it. The tapped label text, not its index, decides the action.
        final String[] items = menuStr.split(";");
        MyAlertDialog.Builder builder = new MyAlertDialog.Builder(activity);
        builder.setCancelable(true);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {

                handleMenuAction(items[i], entity, c);
            }
        });
        builder.create().show();
    }

    /**
     * Actions are matched by label text, so the strings here must stay identical to those built in
     * the menu methods. The safety-SMS label has no action.
     */
    private void handleMenuAction(String iname, ChatEntity entity, int position) {
        if ("复制".equals(iname)) {
            ClipboardManager cmb = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            cmb.setText(entity.getContent());
        } else if ("重发".equals(iname)) {
            activity.resendMessage(entity);
        } else if ("删除".equals(iname)) {
            // Deleting removes the row from the database by groupId, listId and id, then removes
            // the same index from both activity.chatEntities and chatList. Both lists must
            // therefore hold the same rows in the same order. Any burn countdown for the uuid is
            // cancelled.
            pendingDeletePosition = position;
            messageManager.deleteDetailInfo(groupId,listId,entity.getId());
            activity.chatEntities.remove(position);
            chatList.remove(position);
            ChatOp.getInstance(activity).cancelCountDown(entity.getUuid());
            notifyDataSetChanged();
        }  else if ("@ Ta".equals(iname)) {
            String id = entity.getNameId();
            // The mentioned member's nameId is appended to activity.atPhones followed by a comma,
            // and the name is inserted into the input text.
            activity.atPhones += id + ",";
            activity.insertAtText(entity.getName(), 1);
        } else if ("私聊".equals(iname)) {
            // A private chat opens IMDetailActivity for the sender with a prefixed task id, then
            // finishes the current chat screen with a push transition.
            Intent intent = new Intent(activity, IMDetailActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("taskId", IMUtil.withPrefix(entity.getNameId()));
            intent.putExtra("taskName", entity.getName());
            intent.putExtra("taskPhone", entity.getNameId());
            intent.putExtra("type", "1");
            activity.startActivity(intent);
            activity.finish();
            activity.overridePendingTransition(R.anim.push_in, R.anim.push_out);
        } else if ("安全短信".equals(iname)) {
        } else if ("撤回".equals(iname)) {
            activity.revokeMessage(entity);
        } else if ("转发".equals(iname)) {
            Intent intent = new Intent(activity, AddressMainSelectorActivity.class);
            // The whole entity goes into the intent extra, so ChatEntity has to be Serializable or
            // Parcelable. The result comes back under request code 123.
            intent.putExtra("forwardContent", entity);
            intent.putExtra("initCount", 1);
            activity.startActivityForResult(intent,123);
        }
    }

    /**
     * Returns true when the later time is at least 60,000 ms after the earlier one. A negative
     * difference, meaning the later row has the older timestamp, gives false.
     */
    public boolean isTimeGap(long datelast, long datecur) {
        long diff = datecur - datelast;
        if (diff >= 1000 * 60) {
            return true;
        }
        return false;
    }

    /**
     * One holder per inflated row, stored as the view's tag and filled once at inflation. The
     * outer class reads even the private fields, because Java lets an enclosing class access its
     * nested class's private members.
     */
    protected static final class ChatHolder {

        LinearLayout llLoading;
        public ImageView ivLoading, ivNoSend;
        AnimationDrawable loadingAnim;
        public FrameLayout llMap;
        public ImageView ivMap;
        public TextView tvMap;
        public FrameLayout flVideo;
        public ImageView ivVideoPic, ivVideo;
        public LinearLayout llFile;
        public ImageView ivFileIcon;
        public TextView tvFileName, tvFileSize, tvFileState;
        //服务号
        public LinearLayout llServiceNo;
        FrameLayout flTitleInfo;
        public ImageView ivTitleImage;
        public TextView tvTitleDes;
        public LinearLayout llChildInfo;
        public View allContentView;
        //步行数排行
        public LinearLayout llStepServiceNo;
        public TextView tvRankingNum, tvRankingTip, tvStepNum, tvStepTip;
        public ImageView ivUserIcon;
        public TextView tvUserScoreTip;
        public LinearLayout llStepPraise;
        public LinearLayout llPraise;
        public ImageView ivPraiseUserIcon;
        public TextView tvPraiseTip;

        public LinearLayout llCarte;
        public ImageView ivCarteHead;
        public TextView tvCarteName;
        public TextView tvCarteNum;

        public LinearLayout llWebLink;
        public ImageView ivWebLinkHead;
        public TextView tvWebLinkTitle, tvWebLinkName;
        // 重要消息
        public LinearLayout llContentFire;
        public ImageView ivFireSign;
        public TextView tvContentFire;
        //审批
        public LinearLayout llShenpi, llShenpiCard;
        public TextView tvSpName, tvSpTitle, tvSpContent1, tvSpContent2, tvSpContent3, tvSpResult, tvShenpiDetail;
        public View topView;
        public TextView[] spContents;
        //消息列表（邮箱）
        public LinearLayout llMessageShenpi, llMessageShenpiContainer;
        public TextView tvMessageSpTitle;
        //工资
        public LinearLayout salaryLayout;

        public TextView tvSalaryContent;
        public ImageView ivSalaryImage;
        public RelativeLayout rlSalaryDetail;
        public TextView tvSalaryHead;
        public LinearLayout llSalary;
        // 提示类消息
        private LinearLayout llRemindInfo;
        private TextView tvRemindDesc, tvSeeInfo;
        // 内容
        private LinearLayout llContent, llVoice;
        // 时间
        private TextView tvTime;
        private View timeDivider;
        // 头像
        private ImageView ivAvatar;
        //文本内容
        private LinearLayout llTextContent;
        private TextView tvContent;
        //图片内容
        private ImageView ivContent;
        //语音
        private ImageView ivAudioAnim;
        private TextView tvVoiceLength, tvSender;
        private TextView tvMsgState;
        private LinearLayout llVote;
    }

    /**
     * Visibility is decided by checkGrade, comparing the current member's reserve field 9 with the
     * target's value, which is held on a temporary WeixinInfo. If the target's lookup throws, a
     * null value is passed to checkGrade.
     */
    private boolean isUserVisible(String nameId) {
        WeixinService service = new WeixinService();
        // 客户端登录UserId
        String userId = LoginUtil.getCurrentMemberId();
        String reserveField9 = service.getReserveField92(userId);
        // 用户userId
        String requestId = null;
        try {
            requestId = service.getReserveField92(nameId);
        } catch (Exception e) {
            // 该用户不在当前客户端联系人列表中，预留字段为null
        }
        WeixinInfo weixinInfo = new WeixinInfo();
        weixinInfo.setReserveField9(requestId);
        return service.checkGrade(weixinInfo, reserveField9);
    }

}
