/*
 * Binds the main conversation list, turning each ChatListInfo row into a recycled item view with
 * an avatar, title, preview text, time, unread badge and unread dot. Rows with a non-empty isType
 * other than "1" are fixed service entries that bindItemClick sends to their own screens. All
 * other rows are single or group chats that open IMDetailActivity or offer delete and pin. The
 * adapter shares state with IMMainActivity: it reads and writes topChatId, tempNames and
 * searchEdit, calls handleChatOperation and reloadChatData, and uses the activity's messageManager
 * and cache, so these must exist before construction. Read marking runs on background threads
 * through MessageManager, and the cloud-disk entry goes through a login request before
 * CloudDiskActivity opens.
 */
package com.calnolor.jttxl.ui.im.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.facebook.react.bridge.WritableNativeMap;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.bramero.library_tbs.view.ServiceBrowserActivity;
import com.rennodor.officesms.model.tool.SignPermissionCheckTool;
import com.rennodor.officesms.ui.activity.OfficeSmsMainActivity;
import com.rennodor.officesms.ui.view.Toaster;
import com.rennodor.utils.ImageUtils;
import com.rennodor.utils.StringUtils;
import com.rennodor.votelibrary.activities.VoteDetailActivity;
import com.rennodor.votelibrary.activities.VoteMainActivity;
import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.VWeChatApplication;
import com.calnolor.jttxl.androidrn.util.GoReactNative;
import com.calnolor.jttxl.entity.EnterpriseInfo;
import com.calnolor.jttxl.mail.emailnotify.view.EmailNotifysActivity;
import com.calnolor.jttxl.model.bean.CloudRool;
import com.calnolor.jttxl.model.bean.RootBean;
import com.calnolor.jttxl.model.bean.ServerinfoBean;
import com.calnolor.jttxl.model.bean.UserExtInfoBean;
import com.calnolor.jttxl.netty.util.ACache;
import com.calnolor.jttxl.service.IMService;
import com.calnolor.jttxl.ui.address.weixin.service.WeixinService;
import com.calnolor.jttxl.ui.common.CommonReq;
import com.calnolor.jttxl.ui.dialog.MyAlertDialog;
import com.calnolor.jttxl.ui.im.IMDetailActivity;
import com.calnolor.jttxl.ui.im.IMMainActivity;
import com.calnolor.jttxl.ui.im.announcement.AnnouncementListActivity;
import com.calnolor.jttxl.ui.im.bean.ChatListInfo;
import com.calnolor.jttxl.ui.im.db.MessageManager;
import com.calnolor.jttxl.ui.im.serverno.ServiceNoIMActivity;
import com.calnolor.jttxl.ui.im.serverno.util.ServiceNoUtil;
import com.calnolor.jttxl.ui.im.work.LoadingDialog;
import com.calnolor.jttxl.ui.im.workplatform.CloudDiskActivity;
import com.calnolor.jttxl.ui.im.workplatform.WorkGridActivity;
import com.calnolor.jttxl.ui.im.workplatform.db.SNManage;
import com.calnolor.jttxl.ui.im.workplatform.model.CollectionAppDTO;
import com.calnolor.jttxl.ui.setting.MeCustomerManagerActivity;
import com.calnolor.jttxl.util.AllUtil;
import com.calnolor.jttxl.util.CloudICallBack;
import com.calnolor.jttxl.util.CloudInterfaceTool;
import com.calnolor.jttxl.util.CloudToolUtilXml;
import com.calnolor.jttxl.util.ExpressionUtil;
import com.calnolor.jttxl.util.SPUtils;
import com.calnolor.jttxl.util.ToastUtils;
import com.calnolor.jttxl.view.HeadIconLoader;
import com.calnolor.jttxl.view.customeravatar.CircularImageView;
import com.calnolor.jttxl.view.customeravatar.GroupAvatarOp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * List显示适配器
 */
public class IMMainAdapter extends BaseAdapter {

    public Map<String, Object> extraMap = new HashMap<String, Object>();

    private LayoutInflater inflater;
    private IMMainActivity activity;
    /**
     * Backing rows that getView indexes by position. refreshList refills this same list object in
     * place and never swaps it for another.
     */
    private List<ChatListInfo> chatList = new ArrayList<ChatListInfo>();

    /**
     * Used as the key inside the "topChatId" SharedPreferences file when the pinned chat is saved
     * or cleared, and as the user argument to markChatRead for entries listed in the cached
     * "OPENLIST".
     */
    String userKey = "";
    /**
     * Starts true and is set to false only after a successful cloud-disk login, at which point its
     * value is written to the "isFirst" preference.
     */
    private boolean firstLaunch = true;
    /**
     * Replaced on every cloud-disk login attempt; the login callbacks dismiss whichever dialog
     * this field holds when they run.
     */
    private LoadingDialog loadingDialog;
    MessageManager messageManager;
    ACache cache;
    private final DisplayImageOptions displayOptions;

    /**
     * Copies listData through refreshList, so later changes to the caller's list do not show until
     * refreshList is called again. messageManager and cache come from the activity, so the
     * activity must set them before it creates the adapter.
     */
    public IMMainAdapter(IMMainActivity act, List<ChatListInfo> listData, String userKey) {
        this.inflater = LayoutInflater.from(act);
        this.activity = act;
        refreshList(listData);
        this.userKey = userKey;
        this.messageManager = act.messageManager;
        cache = act.cache;
        displayOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    /**
     * Refills the existing list without notifying the view, so callers must call
     * notifyDataSetChanged afterwards to redraw. listData must not be null, because
     * removeDuplicates iterates it directly.
     */
    public void refreshList(List<ChatListInfo> listData) {
        chatList.clear();
        chatList.addAll(removeDuplicates(listData));
    }

    /**
     * Keeps the first occurrence of each row and preserves order, with equality decided by
     * ChatListInfo's equals and hashCode. For example, [A, B, A2] where A2 equals A gives [A, B].
     */
    private List<ChatListInfo> removeDuplicates(List<ChatListInfo> listData) {
        Set<ChatListInfo> uniqueSet = new HashSet<>();
        List<ChatListInfo> uniqueList = new ArrayList<>();
        for (ChatListInfo chat : listData) {
            if (uniqueSet.add(chat)) {
                uniqueList.add(chat);
            }
        }
        return uniqueList;
    }

    @Override
    public int getCount() {
        return chatList != null ? this.chatList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the ChatListInfo. Code that needs the row has to
        // read it from its own copy of the list.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Picks one of two binding paths. A non-empty isType other than "1" selects a fixed service
     * entry, styled per type and wired by bindItemClick. Any other row is a chat, whose type "1"
     * means single chat and any other value group chat, and gets its own click and long-click
     * handlers set inline below.
     */
    @SuppressLint({"NewApi", "ResourceAsColor"})
    @Override
    public View getView(final int position, View convertView,
                        ViewGroup parent) {
        ListItemsView listItemsView;
        // The view lookups run once per inflated view. The holder is stored as the tag so recycled
        // views skip findViewById.
        if (convertView == null) {
            listItemsView = new ListItemsView();
            // 获取list_item布局文件的视图
            convertView = inflater.inflate(R.layout.im_main_list_item, null);

            // 获取控件对象
            listItemsView.itemLayout = (RelativeLayout) convertView.findViewById(R.id.rl_im_info);

            listItemsView.avatarImage = (ImageView) convertView.findViewById(R.id.iv_image_info);
            listItemsView.groupAvatar = (CircularImageView) convertView.findViewById(R.id.iv_image_group);
            listItemsView.senderText = (TextView) convertView.findViewById(R.id.tv_sender);

            listItemsView.contentText = (TextView) convertView.findViewById(R.id.tv_content);

            listItemsView.timeText = (TextView) convertView.findViewById(R.id.tv_time);

            listItemsView.numText = (TextView) convertView.findViewById(R.id.ll_num_tv);
            listItemsView.imageFrame = (FrameLayout) convertView.findViewById(R.id.ll_image_info);
            listItemsView.infoLayout = (LinearLayout) convertView.findViewById(R.id.ll_im_info);

            listItemsView.unreadDot = (ImageView) convertView.findViewById(R.id.ll_is_show);
            // The image frame is made visible only when the view is first created; no branch below
            // hides it.
            listItemsView.imageFrame.setVisibility(View.VISIBLE);

            listItemsView.remindText = (TextView) convertView.findViewById(R.id.tv_remind);
            // 设置控件集到convertView
            convertView.setTag(listItemsView);
        } else {
            // A recycled view still carries the visibility, text and listeners of the row it
            // showed before. Every branch below must therefore set each state it depends on, or
            // the old row's state shows through.
            listItemsView = (ListItemsView) convertView.getTag();
        }

        // 设置文字和图片
        final ChatListInfo info = chatList.get(position);
        // A missing time, an empty string or the literal text "null" falls back to the current
        // time in milliseconds. That makes the row display as just now; for example, null becomes
        // a string such as "1700000000000".
        String time = chatList.get(position).getLastTime();
        if (time == null || "".equals(time) || "null".equals(time)) {
            time = System.currentTimeMillis() + "";
        }
        /**
         * 会话中显示的群组成员
         */
        String[] suppersTargetArray = {};
        // reserve1 holds comma-separated member numbers. When it is empty the array stays empty,
        // and a length of 0 counts as at most two members in the avatar choice further down.
        if (StringUtils.isNotEmpty(info.getReserve1())) {
            suppersTargetArray = info.getReserve1().split(",");
        }

        // Service-entry path. It first resets the avatar views, the remind label and the
        // background that a recycled chat row may have changed.
        if (!StringUtils.isEmpty(info.getIsType()) && !"1".equals(info.getIsType())) {
            listItemsView.avatarImage.setVisibility(View.VISIBLE);
            listItemsView.groupAvatar.setVisibility(View.GONE);
            listItemsView.remindText.setVisibility(View.GONE);
            listItemsView.itemLayout.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.item_im_click));
            if (info.getIsType().equals("6")) {
                //工作平台
                listItemsView.senderText.setText(info.getSenderName());
                String context = info.getLastContent();

                // Any text in angle brackets is taken as markup and rendered with Html.fromHtml;
                // otherwise the text is shown as is. For example, "<b>Due</b>" renders bold, while
                // "Due today" stays plain. lastContent must not be null here, because the matcher
                // reads it directly.
                Pattern pattern = Pattern.compile("<([^>]*)>");
                Matcher matcher = pattern.matcher(context);
                if (matcher.find()) {
                    listItemsView.contentText.setText(Html.fromHtml(info.getLastContent()));
                } else {
                    listItemsView.contentText.setText(info.getLastContent());
                }
                listItemsView.unreadDot.setVisibility(View.GONE);
                listItemsView.avatarImage.setImageResource(R.drawable.service_icon_1);
                listItemsView.timeText.setText(AllUtil.formatDisplayTime(time));
                // 设置消息条数
                convertView.findViewById(R.id.ll_num_tv).setVisibility(View.GONE);
                // reserve1 is an icon path relative to the base URL cached under "sysUrl". A fixed
                // base is used when the cache has none.
                String fileUrlSubPath = info.getReserve1();
                String fileUrl = cache.getAsString("sysUrl");
                if (StringUtils.isEmpty(fileUrl)) {
                    fileUrl = "http://203.0.113.10:8081/";
                }
                fileUrl += fileUrlSubPath;
                // Shows the placeholder icon straight away. The Glide request below then replaces
                // it with the rounded downloaded bitmap once the full URL loads, using the final
                // copies captured for the anonymous target.
                loadIcon(listItemsView, info, fileUrlSubPath, null);
                final ListItemsView finalListItemsView = listItemsView;
                String finalFileUrlSubPath = fileUrlSubPath;
                Glide.with(activity).load(fileUrl).asBitmap().into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        loadBitmap(resource, glideAnimation);
                    }

                    public void loadBitmap(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        loadIcon(finalListItemsView, info, finalFileUrlSubPath, resource);
                    }
                });
                // The per-user "public_warning_box" preference gates this badge. When it is "true"
                // or unset the unread count shows; any other value hides the badge.
                String keys = LoginUtil.getCurrentUserName() + "public_warning_box";
                String value = SPUtils.getString3(activity, keys);
                setBadgeCount(info.getNum(), convertView, value);
            } else if (info.getIsType().equals("2")) {
                //我的任务
                listItemsView.itemLayout.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.item_im_click));
                // The task, meeting, activity and announcement entries (isType 2 to 5) use fixed
                // titles and icons and always hide the count badge.
                listItemsView.senderText.setText("我的任务");
                listItemsView.contentText.setText(info.getLastContent());
                listItemsView.timeText.setText(AllUtil.formatDisplayTime(time));
                listItemsView.avatarImage.setImageResource(R.drawable.work2_taskblow_icon);
                // 设置消息条数
                convertView.findViewById(R.id.ll_num_tv).setVisibility(View.GONE);
            } else if (info.getIsType().equals("3")) {
                //会议
                listItemsView.senderText.setText("我的会议");
                listItemsView.contentText.setText(info.getLastContent());
                listItemsView.timeText.setText(AllUtil.formatDisplayTime(time));
                listItemsView.avatarImage.setImageResource(R.drawable.work3_meeting_icon);
                // 设置消息条数
                convertView.findViewById(R.id.ll_num_tv).setVisibility(View.GONE);
            } else if (info.getIsType().equals("4")) {
                //最新活动
                listItemsView.senderText.setText("最新活动");
                listItemsView.contentText.setText(info.getLastContent());
                listItemsView.timeText.setText(AllUtil.formatDisplayTime(time));
                listItemsView.avatarImage.setImageResource(R.drawable.work1_circle_icon);
                // 设置消息条数
                convertView.findViewById(R.id.ll_num_tv).setVisibility(View.GONE);
            } else if (info.getIsType().equals("5")) {
                //我的公告
                listItemsView.senderText.setText("我的公告");
                listItemsView.contentText.setText(info.getLastContent());
                listItemsView.timeText.setText(AllUtil.formatDisplayTime(time));
                listItemsView.avatarImage.setImageResource(R.drawable.work4_announcement);
                // 设置消息条数
                convertView.findViewById(R.id.ll_num_tv).setVisibility(View.GONE);
            } else if (info.getIsType().equals("7")) {
                //139邮箱
                listItemsView.senderText.setText("139邮箱");
                listItemsView.contentText.setText(info.getLastContent());
                listItemsView.timeText.setText(AllUtil.formatDisplayTime(time));
                // Tries a stored service-number bitmap first and rounds it. Without one, the
                // default icon is shown and HeadIconLoader fetches reserve1 asynchronously, but
                // only when reserve1 is non-empty.
                String iconUrl = info.getReserve1();
                Bitmap icon = ServiceNoUtil.loadServiceNoImage(activity, iconUrl);
                if (icon != null) {
                    icon = ImageUtils.toRound(icon);
                    listItemsView.avatarImage.setImageBitmap(icon);
                } else {
                    listItemsView.avatarImage.setImageResource(R.drawable.work_default_2);
                    if (!StringUtils.isEmpty(iconUrl)) {
                        // 设置头像
                        HeadIconLoader.getInstance().loadHeadIcon(iconUrl, listItemsView.avatarImage);
                    }
                }

                // 设置消息条数
                convertView.findViewById(R.id.ll_num_tv).setVisibility(View.GONE);
                convertView.findViewById(R.id.ll_num_tv).setVisibility(View.GONE);
            } else if (info.getIsType().equals("8")) {
                // isType 8 shows the last sender's name with the group icon and no count badge.
                listItemsView.senderText.setText(info.getLastSenderName());
                listItemsView.contentText.setText(info.getLastContent());
                listItemsView.timeText.setText(AllUtil.formatDisplayTime(time));
                listItemsView.avatarImage.setImageResource(R.drawable.per_group);
                convertView.findViewById(R.id.ll_num_tv).setVisibility(View.GONE);
            } else if ("9".equals(info.getIsType())) {
                //邮件
                listItemsView.senderText.setText(info.getSenderName());
                listItemsView.contentText.setText(info.getLastContent());
                listItemsView.timeText.setText(AllUtil.formatDisplayTime(time));
                listItemsView.avatarImage.setImageResource(R.drawable.mail_icon);
                // 设置消息条数
                String mail = LoginUtil.getCurrentUserName();
                // The per-user mailbox alert preference works like the three-argument
                // setBadgeCount. "true" or unset shows the count, and any other value hides it.
                String key = mail + "mailbox_alert_box";
                String mailboxAlert = SPUtils.getString3(activity, key);
                if (!TextUtils.isEmpty(mailboxAlert)) {
                    if (mailboxAlert.equals("true")) {
                        setBadgeCount(info.getNum(), convertView);
                    } else {
                        convertView.findViewById(R.id.ll_num_tv).setVisibility(View.GONE);
                    }
                } else {
                    setBadgeCount(info.getNum(), convertView);
                }
            } else if ("10".equals(info.getIsType())) {
                //短信
                listItemsView.senderText.setText(info.getLastSenderName());
                listItemsView.timeText.setText(AllUtil.formatDisplayTime(time));
                listItemsView.avatarImage.setImageResource(R.drawable.office_sms);
                // 设置消息条数
                convertView.findViewById(R.id.ll_num_tv).setVisibility(View.GONE);

                // Draft check. A non-empty cache value under memberId + "_im_content_" + listID
                // replaces the preview with that draft and shows the draft label. For member "m1"
                // and list "42" the key is "m1_im_content_42".
                if (!TextUtils.isEmpty(cache.getAsString(LoginUtil.getMemberId(activity) + "_im_content_" + info.getListID()))) {
                    listItemsView.remindText.setVisibility(View.VISIBLE);
                    listItemsView.remindText.setText("[草稿] ");
                    listItemsView.contentText.setText(cache.getAsString(LoginUtil.getMemberId(activity) + "_im_content_" + info.getListID()));
                } else {
                    listItemsView.contentText.setText(info.getLastContent());
                }

            } else if ("11".equals(info.getIsType())) {
                //云盘消息
                listItemsView.senderText.setText(info.getLastSenderName());
                listItemsView.timeText.setText(AllUtil.formatDisplayTime(time));
                listItemsView.avatarImage.setImageResource(R.drawable.clou_disk_set);
                convertView.findViewById(R.id.ll_num_tv).setVisibility(View.GONE);
                listItemsView.contentText.setText(info.getLastContent());
            }

            // Unread dot for every service entry except isType 6, which hid it above. isRead "0"
            // shows the dot, and any other non-empty value hides it. The per-user
            // "checkBox_notice" preference, when set to anything but "true", hides it regardless
            // of isRead. A null or empty isRead also hides it.
            if (!info.getIsType().equals("6")) {
                if ((info.getIsRead() != null && !info.getIsRead().equals(""))) { // 没有数据、没有条数，不显示此小框
                    if (info.getIsRead().equals("0")) { // 为0表示未读，显示小框
                        convertView.findViewById(R.id.ll_is_show).setVisibility(View.VISIBLE);
                    } else {
                        convertView.findViewById(R.id.ll_is_show).setVisibility(View.GONE);
                    }
                    // 判断是否关闭公告提醒
                    String checkBoxNotice = SPUtils.getString3(
                            VWeChatApplication.getInstance().getApplicationContext(),
                            LoginUtil.getCurrentUserName() + "checkBox_notice");
                    if (!TextUtils.isEmpty(checkBoxNotice)) {
                        if (!checkBoxNotice.equals("true")) { // 如果关闭了提醒，不显示未读标志
                            convertView.findViewById(R.id.ll_is_show).setVisibility(View.GONE);
                        }
                    }
                } else { // 没有未读数据不显示此小框
                    convertView.findViewById(R.id.ll_is_show).setVisibility(View.GONE);
                }
            }

            // Attaching the handlers on every bind replaces the listeners a recycled view carried
            // from its previous row.
            bindItemClick(listItemsView, info, position);



        } else {
            // Chat path. The unread dot is always hidden and the count badge does the job instead.
            // getType() must not be null, because equals is called on it.
            convertView.findViewById(R.id.ll_is_show).setVisibility(View.GONE);
            if (info.getType().equals("1")) {
                //单聊
                if (!StringUtils.isEmpty(info.getSenderName())) {
                    listItemsView.senderText.setText(info.getSenderName());
                } else {
                    // Falls back to a name lookup when senderName is empty. reserve1 is stripped
                    // of ";" and of the current member id, leaving the other party's number; for
                    // example, "m1;m2" with member "m1" gives "m2". A name that stays empty shows
                    // as the anonymous placeholder.
                    String targetNum = info.getReserve1();
                    targetNum = targetNum.replaceAll(";", "");
                    targetNum = targetNum.replaceAll(LoginUtil.getMemberId(activity), "");
                    WeixinService weixinService = new WeixinService();
                    String targetName = weixinService.getMemberName(targetNum, activity);
                    if (targetName != null && !"".equals(targetName)) {
                        listItemsView.senderText.setText(targetName);
                    } else {
                        listItemsView.senderText.setText("佚名");
                    }
                    // Stores the shown name back into the row, so later binds and the click extras
                    // reuse it without another lookup.
                    info.setSenderName(listItemsView.senderText.getText() + "");
                }

            } else {
                //群聊
                String senderName = info.getSenderName();
                if (StringUtils.isEmpty(senderName)) {
                    WeixinService weixinService = new WeixinService();
                    // Group chats without a stored name take a name built from the member numbers
                    // in reserve1.
                    senderName = weixinService.getMemberNamesLimited(suppersTargetArray);
                }
                if (senderName == null) {
                    senderName = "";
                }
                listItemsView.senderText.setText(senderName);
                // tempNames is bounded by clearing it completely once it holds more than 20
                // entries, rather than evicting single ones. After a clear, it fills again one row
                // at a time as rows are bound.
                if (activity.tempNames.size() > 20) {
                    activity.tempNames.clear();
                }
                // Records the shown group name under the chat's list id in the activity's shared
                // map.
                activity.tempNames.put(info.getListID(), senderName);
            }

            // Turns the last content into displayable text through ExpressionUtil and keeps only
            // its plain string, so the highlight below works on character offsets of that text.
            String text = StringUtils.defaultIfEmpty(ExpressionUtil.toSpannable(info.getLastContent()).toString());
            // A lastSenderId of "content#" marks a search result. The first occurrence of the
            // search box text is colored red. For "meeting at 3" and the search "at", start is 8
            // and the span covers 8 to 10. A saved draft takes priority over the highlighted text.
            if ("content#".equals(info.getLastSenderId())) {
                SpannableStringBuilder stringBuilder = new SpannableStringBuilder(text);
                String searchString = activity.searchEdit.getText().toString();
                int start = text.indexOf(searchString);
                if (start != -1) {
                    ForegroundColorSpan redSpan = new ForegroundColorSpan(0xFFFF0000);
                    stringBuilder.setSpan(redSpan, start, start + searchString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    if (!TextUtils.isEmpty(cache.getAsString(LoginUtil.getMemberId(activity) + "_im_content_" + info.getListID()))) {
                        listItemsView.remindText.setText("[草稿] ");
                        listItemsView.contentText.setText(cache.getAsString(LoginUtil.getMemberId(activity) + "_im_content_" + info.getListID()));
                    } else {
                        listItemsView.contentText.setText(stringBuilder);
                    }
                } else {
                    if (!TextUtils.isEmpty(cache.getAsString(LoginUtil.getMemberId(activity) + "_im_content_" + info.getListID()))) {
                        listItemsView.remindText.setText("[草稿] ");
                        listItemsView.contentText.setText(cache.getAsString(LoginUtil.getMemberId(activity) + "_im_content_" + info.getListID()));
                    } else {
                        // When the search text is not found in the content, the search text itself
                        // is shown as the preview and the remind label is hidden.
                        listItemsView.contentText.setText(searchString);
                        listItemsView.remindText.setVisibility(View.GONE);
                    }
                }
            } else {
                // The reminder flag is cached per member and chat under memberId + "_remind_" +
                // listID. Only the exact value "true" shows the remind label.
                String key = LoginUtil.getMemberId(activity) + "_remind_" + info.getListID();
                String remindStatus = cache.getAsString(key);
                if (remindStatus == null) {
                    remindStatus = "";
                }
                if ("true".equals(remindStatus)) {
                    listItemsView.remindText.setVisibility(View.VISIBLE);
                } else {
                    listItemsView.remindText.setVisibility(View.GONE);
                }
                // A saved draft makes the label visible again and puts the draft in place of the
                // last content, even when the reminder flag is off.
                if (!TextUtils.isEmpty(cache.getAsString(LoginUtil.getMemberId(activity) + "_im_content_" + info.getListID()))) {
                    listItemsView.remindText.setVisibility(View.VISIBLE);
                    listItemsView.remindText.setText("[草稿] ");
                    listItemsView.contentText.setText(cache.getAsString(LoginUtil.getMemberId(activity) + "_im_content_" + info.getListID()));
                } else {
                    listItemsView.contentText.setText(text);
                }
            }


            listItemsView.timeText.setText(AllUtil.formatDisplayTime(time));

            // The chat whose id matches the activity's topChatId gets the pinned background; every
            // other row gets the normal one, which also resets recycled views.
            if (info.getListID().equals(activity.topChatId)) {
                listItemsView.itemLayout.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.item_im_click_top));
            } else {
                listItemsView.itemLayout.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.item_im_click));
            }

            //设置消息条数
            String key = LoginUtil.getCurrentUserName() + "_REMIND_ALL1";
            // The global per-user "_REMIND_ALL1" flag, read from the ACache singleton, gates the
            // chat badge in the same way as the other badge preferences.
            String value = ACache.getInstance().getAsString(key);
            setBadgeCount(info.getNum(), convertView, value);

            // Before IMDetailActivity opens, the click clears the stored unread badge for this
            // chat, sets the row's count to "0" and redraws, so the badge is gone on return. The
            // intent carries the list id, name, reserve1, reserve2 and type.
            listItemsView.itemLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, IMDetailActivity.class);
                    //消除同一会话小圆点数字
                    IMService.clearUnreadBadge(info.getListID(), activity);
                    info.setNum("0");
                    notifyDataSetChanged();
                    intent.putExtra("taskId", "" + chatList.get(position).getListID());
                    intent.putExtra("taskName", info.getSenderName());
                    intent.putExtra("taskPhone", info.getReserve1());
                    intent.putExtra("senderId", info.getReserve2());
                    intent.putExtra("type", info.getType());
                    activity.startActivity(intent);

                    if (info.getNum() != null && !"".equals(info.getNum())) {
                        Integer.parseInt(chatList.get(position).getNum());
                    }
                }
            });
            listItemsView.itemLayout.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    // The dialog is built on the activity's parent, so this adapter expects
                    // IMMainActivity to run inside a host activity. Item 0 deletes the chat, and
                    // item 1 pins or unpins it, labelled according to whether it is already
                    // pinned.
                    MyAlertDialog.Builder dialog = new MyAlertDialog.Builder(activity.getParent());
                    dialog.setListMode(true);

                    final ChatListInfo chatInfo = chatList.get(position);
                    String topText = "置顶";

                    String listId = chatInfo.getListID();
                    if (listId.equals(activity.topChatId)) {
                        topText = "取消置顶";
                    }

                    dialog.setListItems(new String[]{"删除", topText}, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // 删除
                            if (which == 0) {
                                // Deleting the pinned chat first resets topChatId to the "-1"
                                // no-pin value and saves it under userKey, so a deleted id is
                                // never restored as pinned.
                                if (chatInfo.getListID().equals(activity.topChatId)) {
                                    activity.topChatId = "-1";
                                    SharedPreferences mSharedPreferences = activity.getSharedPreferences("topChatId", 0);
                                    SharedPreferences.Editor mSPEditor = mSharedPreferences.edit();
                                    mSPEditor.putString(userKey, "-1");
                                    mSPEditor.commit();
                                }
                                // The chat's type is passed along with its id, and the activity
                                // carries out the removal.
                                activity.handleChatOperation(chatInfo.getListID(), chatInfo.getType());
                            } else {
                                // 置顶
                                if (chatInfo.getListID().equals(activity.topChatId)) {
                                    activity.topChatId = "-1";
                                    activity.reloadChatData();
                                    SharedPreferences mSharedPreferences = activity.getSharedPreferences("topChatId", 0);
                                    SharedPreferences.Editor mSPEditor = mSharedPreferences.edit();
                                    mSPEditor.putString(userKey, "-1");
                                    mSPEditor.commit();
                                } else {
                                    activity.topChatId = chatInfo.getListID();
                                    activity.reloadChatData();
                                    SharedPreferences mSharedPreferences = activity.getSharedPreferences("topChatId", 0);
                                    SharedPreferences.Editor mSPEditor = mSharedPreferences.edit();
                                    mSPEditor.putString(userKey, activity.topChatId);
                                    mSPEditor.commit();
                                }
                            }
                            // Redraws after either choice so the background and dialog labels
                            // reflect the new pin state.
                            notifyDataSetChanged();
                        }
                    });
                    dialog.create().show();
                    return true;
                }
            });

            // A single chat with at most two members shows the sender's own avatar, loaded by
            // member id and display name. Other chats build a group avatar.
            if (info.getType().equals("1") && suppersTargetArray.length <= 2) {
                String chaterNum = info.getSenderId();
                String targetName = LoginUtil.getNameByMemberId(chaterNum);
                HeadIconLoader.getInstance().loadHeadIcon(info.getSenderId(), targetName, listItemsView.avatarImage);
                listItemsView.avatarImage.setVisibility(View.VISIBLE);
                listItemsView.groupAvatar.setVisibility(View.GONE);
            } else {
                // Removes the current member from the member list. For example, "m1,m2,m3" with
                // current member "m1" becomes "m1,m2,m3," then "m2,m3," and finally "m2,m3" once
                // the trailing comma is cut. If nothing remains, the default group icon is used.
                String allSupperTargetNumber = info.getReserve1() + ",";
                allSupperTargetNumber = allSupperTargetNumber.replace(LoginUtil.getCurrentMemberId() + ",", "");
                if (allSupperTargetNumber.endsWith(",")) {
                    allSupperTargetNumber = allSupperTargetNumber.substring(0, allSupperTargetNumber.lastIndexOf(','));
                }
                if (StringUtils.isEmpty(allSupperTargetNumber)) {
                    listItemsView.avatarImage.setVisibility(View.VISIBLE);
                    listItemsView.avatarImage.setImageResource(R.drawable.per_group);
                    listItemsView.groupAvatar.setVisibility(View.GONE);
                } else {
                    listItemsView.avatarImage.setVisibility(View.GONE);
                    listItemsView.groupAvatar.setVisibility(View.VISIBLE);
                    // GroupAvatarOp composes the image from the remaining member numbers and
                    // receives the position and list id along with them.
                    GroupAvatarOp.getInstance(activity).loadAvatar(1, position, allSupperTargetNumber, listItemsView.groupAvatar, info.getListID());
                }
            }
        }


        return convertView;
    }

    /**
     * With a downloaded bitmap, sets it rounded. Without one, picks a placeholder from bkField
     * ("H5", "APK" or "salary") or the sender name. The try block catches a null sender name from
     * that last check. The vote and step-ranking list ids, built from the member id plus a suffix,
     * override the earlier choice. HeadIconLoader then shows the placeholder while it loads the
     * sub-path.
     */
    private void loadIcon(ListItemsView listItemsView, ChatListInfo info, String fileUrlSubPath, Bitmap resource) {
        int placeholderResId = R.drawable.work_default_3;
        if (resource != null) {
            resource = ImageUtils.toRound(resource);
            listItemsView.avatarImage.setImageBitmap(resource);
        } else {
            try {
                if ("H5".equals(info.getBkField())) {
                    placeholderResId = R.drawable.work_default_2;
                } else if ("APK".equals(info.getBkField())) {
                    placeholderResId = R.drawable.work_default_1;
                } else if ("salary".equals(info.getBkField())) {
                    placeholderResId = R.drawable.salary_pass;
                } else if (info.getSenderName().equals("移动审计")) {
                    placeholderResId = R.drawable.shenjzgl;
                }
            } catch (Exception e) {
            }
            if (info.getListID() != null && info.getListID().equals(LoginUtil.getMemberId(activity) + "vote")) {
                placeholderResId = R.drawable.toupiao;
            }
            if (info.getListID() != null && info.getListID().equals(LoginUtil.getMemberId(activity) + "step_ranking")) {
                placeholderResId = R.drawable.health_step;
            }
            HeadIconLoader.getInstance().displayWithDefault(placeholderResId, fileUrlSubPath, listItemsView.avatarImage);
        }
    }

    /**
     * View holder stored as the item view's tag, so recycled views reuse these references.
     */
    public final class ListItemsView {
        RelativeLayout itemLayout;
        ImageView avatarImage;
        CircularImageView groupAvatar;
        TextView senderText;
        TextView contentText;
        TextView timeText;
        TextView numText;

        FrameLayout imageFrame;
        LinearLayout infoLayout;
        ImageView unreadDot;
        TextView remindText;
    }

    /**
     * Click dispatch for service entries by isType. Most arms open a screen, and some also mark
     * the entry read and broadcast a cleared count. The long click offers deletion.
     */
    void bindItemClick(ListItemsView itemsView, ChatListInfo info, int pos) {
        itemsView.itemLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Null, empty or "1" does nothing. getView never calls this method for those
                // values, because they take the chat path instead.
                if (info.getIsType() == null || "".equals(info.getIsType()) || info.getIsType().equals("1")) {

                } else if (info.getIsType().equals("2")) {
                    //我的任务
                    // 走rn
                    WritableNativeMap writableNativeMap = new WritableNativeMap();
                    // The task entry opens the React Native route "task/taskMain" with from set to
                    // "myjoin". It then calls markTypeRead with code "2", "1" and the current
                    // member id.
                    writableNativeMap.putString("from","myjoin");
                    GoReactNative.goReactNative(activity, "task/taskMain",writableNativeMap);
                    messageManager.markTypeRead("2", "1", LoginUtil.getMemberId(activity));
                } else if (info.getIsType().equals("3")) {
                    //我的会议
                } else if (info.getIsType().equals("4")) {
                    //最新活动
                    Intent intent3 = new Intent(activity, MeCustomerManagerActivity.class);
                    intent3.putExtra("flag", 1);
                    activity.startActivity(intent3);
                    messageManager.markTypeRead("4", "1", LoginUtil.getMemberId(activity));
                } else if (info.getIsType().equals("5")) {
                    //我的公告
                    Intent intent1 = new Intent(activity, AnnouncementListActivity.class);
                    activity.startActivity(intent1);
                    messageManager.markTypeRead("5", "1", LoginUtil.getMemberId(activity));
                } else if (info.getIsType().equals("6")) {
                    //工作平台
                    String openTables = cache.getAsString("OPENLIST");
                    if (StringUtils.isNotEmpty(openTables) && openTables.contains(info.getListID())) {
                        CollectionAppDTO collectionAppDTO = null;
                        collectionAppDTO = SNManage.getInstance().getCollectionApp(info.getListID());
                        if (collectionAppDTO == null) {
                            Toast.makeText(activity, "应用未找到，请稍候再试", Toast.LENGTH_SHORT).show();
                        } else {
                            SNManage.getInstance().openApp(activity, collectionAppDTO);
                        }
                        info.setNum("0");
                        notifyDataSetChanged();
                        Intent clearStatus = new Intent("com.calnolor.jttxl.V1");
                        clearStatus.putExtra("type", 3);
                        clearStatus.putExtra("nums", 0);
                        activity.sendBroadcast(clearStatus);
                        // Marks the chat read on a worker thread so the database write stays off
                        // the UI thread. Failures are only printed.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    messageManager.markChatRead(activity, info.getListID(), userKey);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                    } else {
                        // serviceType comes from reserve3 and selects the handling below,
                        // alongside bkField.
                        CollectionAppDTO collectionAppDTO = null;
                        collectionAppDTO = SNManage.getInstance().getCollectionApp(info.getListID());
                        String serviceType = info.getReserve3();
                        if (info == null) {
                            com.calnolor.jttxl.util.Toast.makeText(activity, "应用未找到，请到工作台安装此引用", com.calnolor.jttxl.util.Toast.DURATION_SHORT).show();
                        } else if (collectionAppDTO != null && collectionAppDTO.getName() != null && (collectionAppDTO.getName().contains("工作审批") || collectionAppDTO.getName().contains("日程"))) {
                            Intent getSingleIMAppIntent = new Intent(activity, ServiceNoIMActivity.class);
                            //消除同一会话小圆点数字
                            IMService.clearUnreadBadge(info.getListID(), activity);
                            getSingleIMAppIntent.putExtra("app_id", info.getListID());
                            getSingleIMAppIntent.putExtra("app_name", info.getSenderName());
                            getSingleIMAppIntent.putExtra("app_url", info.getReserve1());
                            getSingleIMAppIntent.putExtra("req_type", info.getSenderId());
                            getSingleIMAppIntent.putExtra("SN_TYPE", info.getReserve3());
                            getSingleIMAppIntent.putExtra("SN_MENU", info.getReserve2());
                            getSingleIMAppIntent.putExtra("SERVICE_TYPE", info.getBkField());
                            activity.startActivity(getSingleIMAppIntent);

                            info.setNum("0");
                            notifyDataSetChanged();
                            Intent clearStatus = new Intent("com.calnolor.jttxl.V1");
                            clearStatus.putExtra("type", 3);
                            clearStatus.putExtra("nums", 0);
                            activity.sendBroadcast(clearStatus);

                        } else {
                            // The vote entry, with list id equal to memberId + "vote", clears its
                            // badge and marks itself read in the background. It then opens the
                            // vote screen.
                            if (info != null && info.getListID() != null && info.getListID().equals(LoginUtil.getMemberId(activity) + "vote")) {
                                IMService.clearUnreadBadge(info.getListID(), activity);
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            messageManager.markChatRead(activity, info.getListID(), LoginUtil.getMemberId(activity));
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }).start();

                                Intent intentVote = new Intent(activity, VoteDetailActivity.class);
                                long voteId = 0;
                                try {
                                    // Chooses the vote screen. A blank reserve3 opens the vote
                                    // list. A number such as "123" opens the detail screen with
                                    // voteId 123. A value that fails to parse, such as "abc",
                                    // still opens the detail screen with voteId 0.
                                    String VOTE_ID = info.getReserve3();
                                    if (StringUtils.isBlank(VOTE_ID)) {
                                        intentVote = new Intent(activity, VoteMainActivity.class);
                                    } else {
                                        voteId = Long.parseLong(VOTE_ID);
                                        intentVote.putExtra("voteId", voteId);
                                    }
                                } catch (Exception e) {
                                    intentVote.putExtra("voteId", voteId);
                                }
                                activity.startActivity(intentVote);
                                info.setNum("0");
                                notifyDataSetChanged();
                                Intent clearStatus = new Intent("com.calnolor.jttxl.V1");
                                clearStatus.putExtra("type", 3);
                                clearStatus.putExtra("nums", 0);
                                activity.sendBroadcast(clearStatus);
                                return;
                            } else if ("1".equals(serviceType) || "APK".equals(info.getBkField())) {
                                try {
                                    SNManage.getInstance().openApp(VWeChatApplication.getInstance(), collectionAppDTO);
                                    clearChatsOfType("1", info.getListID());
                                    return;
                                } catch (Exception e) {
                                    activity.showToast3("应用未找到，请到工作台安装此引用");
                                    return;
                                }
                            } else if ("2".equals(serviceType) || "H5".equals(info.getBkField())) {
                                try {
                                    if (info.getSenderName().equals("139邮箱")) {
                                        // This mail entry opens the app held by
                                        // WorkGridActivity.info139. It then marks the chat read
                                        // for every member id returned by loadEnterpriseList, not
                                        // only the current one.
                                        SNManage.getInstance().openApp(activity, WorkGridActivity.info139.getCollectionApp());
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    List<EnterpriseInfo> enterpriseInfoList = LoginUtil.loadEnterpriseList((JSONArray) null);
                                                    for (EnterpriseInfo enterpriseInfo : enterpriseInfoList) {
                                                        messageManager.markChatRead(activity, info.getListID(), enterpriseInfo.getMemberID());
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }).start();
                                        return;
                                    } else if (info.getSenderName().equals("电话会议")) {
                                        return;
                                    } else if (info.getSenderName().equals("工作流") || info.getSenderName().equals("运营短信审批")) {
                                        Intent getSingleIMAppIntent = new Intent(activity, ServiceNoIMActivity.class);
                                        //消除同一会话小圆点数字
                                        IMService.clearUnreadBadge(info.getListID(), activity);
                                        getSingleIMAppIntent.putExtra("app_id", info.getListID());
                                        getSingleIMAppIntent.putExtra("app_name", info.getSenderName());
                                        getSingleIMAppIntent.putExtra("app_url", info.getReserve1());
                                        getSingleIMAppIntent.putExtra("req_type", info.getSenderId());
                                        getSingleIMAppIntent.putExtra("SN_TYPE", info.getReserve3());
                                        getSingleIMAppIntent.putExtra("SN_MENU", info.getReserve2());
                                        getSingleIMAppIntent.putExtra("SERVICE_TYPE", info.getBkField());
                                        activity.startActivity(getSingleIMAppIntent);
                                        return;
                                    }
                                    // Any other web app opens through SNManage. The chat is marked
                                    // read for the row's own login number rather than the current
                                    // member id.
                                    SNManage.getInstance().openApp(activity, collectionAppDTO);
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                messageManager.markChatRead(activity, info.getListID(), info.getLoginNum());
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }).start();
                                    return;
                                } catch (Exception e) {
                                    return;
                                }
                            } else if ("3".equals(serviceType)) {

                            }
                            // Fallback for serviceType "3" and every case not handled above: open
                            // ServiceNoIMActivity with the row's fields as extras, zero the local
                            // count, redraw and send the zero-count broadcast.
                            Intent getSingleIMAppIntent = new Intent(activity, ServiceNoIMActivity.class);
                            //消除同一会话小圆点数字
                            IMService.clearUnreadBadge(info.getListID(), activity);
                            getSingleIMAppIntent.putExtra("app_id", info.getListID());
                            getSingleIMAppIntent.putExtra("app_name", info.getSenderName());
                            getSingleIMAppIntent.putExtra("app_url", info.getReserve1());
                            getSingleIMAppIntent.putExtra("req_type", info.getSenderId());
                            getSingleIMAppIntent.putExtra("SN_TYPE", info.getReserve3());
                            getSingleIMAppIntent.putExtra("SN_MENU", info.getReserve2());
                            getSingleIMAppIntent.putExtra("SERVICE_TYPE", info.getBkField());
                            activity.startActivity(getSingleIMAppIntent);

                            info.setNum("0");
                            notifyDataSetChanged();
                            Intent clearStatus = new Intent("com.calnolor.jttxl.V1");
                            clearStatus.putExtra("type", 3);
                            clearStatus.putExtra("nums", 0);
                            activity.sendBroadcast(clearStatus);
                        }
                    }
                } else if (info.getIsType().equals("7")) {
                    // 139邮箱
                    Intent intent = new Intent(activity, ServiceBrowserActivity.class);
                    intent.putExtra("app_id", info.getSenderId());
                    intent.putExtra("app_name", "139邮箱");
                    intent.putExtra("url", info.getReserve2());
                    intent.putExtra("req_type", "corp");
                    activity.startActivity(intent);
                    messageManager.markTypeRead("7", "1", LoginUtil.getMemberId(activity));

                } else if (info.getIsType().equals("8")) {
                    // Marks isType 8 read, then sends two broadcasts: "V2" with type 20, and "V1"
                    // with type 1005 carrying lastSenderId as departId.
                    messageManager.markTypeRead("8", "1", LoginUtil.getMemberId(activity));
                    Intent intent = new Intent("com.calnolor.jttxl.V2");
                    intent.putExtra("type", 20);
                    activity.sendBroadcast(intent);
                    Intent intent2 = new Intent("com.calnolor.jttxl.V1");
                    intent2.putExtra("type", 1005);
                    intent2.putExtra("departId", info.getLastSenderId());
                    activity.sendBroadcast(intent2);
                } else if ("9".equals(info.getIsType())) {
                    EmailNotifysActivity.start(activity);
                } else if ("10".equals(info.getIsType())) {
                    // The SMS entry asks SignPermissionCheckTool whether the member may use it.
                    // The callbacks switch to the UI thread before touching views. isSupport 0 or
                    // 1 shows the no-permission message. Any other value, for example 2, opens
                    // OfficeSmsMainActivity with the member id, name, corp id and phone.
                    SignPermissionCheckTool check = new SignPermissionCheckTool();
                    check.querySign(LoginUtil.getCurrentMemberId(), LoginUtil.getEnterpriseCorpId(), new SignPermissionCheckTool.ResultListener() {
                        @Override
                        public void onSuccess(final long isSupport, String mailSupport, String smsSupport, String voisSupport) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (isSupport == 0L) {
                                        Toaster.show(activity, "您无权限使用");
                                    } else if (isSupport == 1L) {
                                        Toaster.show(activity, "您无权限使用");
                                    } else {
                                        Intent intent = new Intent(activity, OfficeSmsMainActivity.class);
                                        intent.putExtra("user_id", LoginUtil.getCurrentMemberId());
                                        intent.putExtra("user_name", LoginUtil.getCurrentVwtUsername());
                                        intent.putExtra("corp_id", LoginUtil.getEnterpriseCorpId());
                                        intent.putExtra("user_PHONE", LoginUtil.getCurrentUserName());
                                        activity.startActivity(intent);
                                    }
                                }
                            });
                        }

                        @Override
                        public void onFail(final String failMsg) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // A failed query shows the message returned by the permission
                                    // check as is.
                                    Toaster.show(activity, failMsg);
                                }
                            });
                        }
                    });
                } else if ("11".equals(info.getIsType())) {
                    //云盘
                    CommonReq.getInstance(activity).sendModuleLog("2");
                    // The cloud-disk entry logs module "2" through CommonReq before it starts the
                    // login flow.
                    openCloudDisk();
                }
            }
        });
        // Every service entry except isType 9 gets a single delete option. isType 6 is removed
        // through the activity's handleChatOperation. Others are deleted from MessageManager, with
        // errors only printed, and then reloadChatData refreshes the list. The dialog can be
        // dismissed by touching outside it.
        itemsView.itemLayout.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                if (!"9".equals(info.getIsType())) {
                    final MyAlertDialog.Builder dialog1 = new MyAlertDialog.Builder(activity.getParent());
                    dialog1.setListMode(true);


                    dialog1.setListItems(new String[]{"删除"}, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // 删除
                            if (which == 0) {
                                if ("6".equals(info.getIsType())) {
                                    activity.handleChatOperation(info.getListID(), info.getIsType());
                                } else {
                                    try {
                                        messageManager.deleteChat(info.getListID(), LoginUtil.getMemberId(activity));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    activity.reloadChatData();
                                }
                            }
                        }
                    });
                    AlertDialog dialogv = dialog1.create();
                    dialogv.setCanceledOnTouchOutside(true);
                    dialogv.setCancelable(true);
                    dialogv.show();
                }
                // Returns true in every case, isType 9 included, so a long press never also fires
                // the click.
                return true;
            }
        });
    }

    /**
     * Preference gate in front of the two-argument overload. An empty value or "true" applies the
     * count rule. Any other value hides the badge and resets its text to "0". For example, value
     * "false" with count "5" shows no badge.
     */
    void setBadgeCount(String notifyInfo, View convertView, String value) {
        if (!TextUtils.isEmpty(value)) {
            if (value.equals("true")) {
                setBadgeCount(notifyInfo, convertView);
            } else {
                ((TextView) convertView.findViewById(R.id.ll_num_tv)).setText("0");
                convertView.findViewById(R.id.ll_num_tv).setVisibility(View.GONE);
            }
        } else {
            setBadgeCount(notifyInfo, convertView);
        }
    }


    /**
     * Count rule. Above 99 the badge shows "99+"; for example, "150" gives "99+". From 1 to 99 the
     * number shows as is, so "7" shows "7". Zero, negatives, null or an empty string hide it. The
     * count must be a decimal integer string, because Integer.parseInt throws on anything else.
     */
    void setBadgeCount(String notifyInfo, View convertView) {
        if (!StringUtils.isEmpty(notifyInfo)) {
            if (Integer.parseInt(notifyInfo) > 0) {
                if (Integer.parseInt(notifyInfo) > 99) {
                    ((TextView) convertView.findViewById(R.id.ll_num_tv)).setText("99+");
                } else {
                    ((TextView) convertView.findViewById(R.id.ll_num_tv)).setText(notifyInfo);
                }
                // 设置消息条数
                convertView.findViewById(R.id.ll_num_tv).setVisibility(View.VISIBLE);
            } else {
                ((TextView) convertView.findViewById(R.id.ll_num_tv)).setText("0");
                convertView.findViewById(R.id.ll_num_tv).setVisibility(View.GONE);
            }
        } else {
            ((TextView) convertView.findViewById(R.id.ll_num_tv)).setText("0");
            convertView.findViewById(R.id.ll_num_tv).setVisibility(View.GONE);
        }
    }
    /**
     * On a worker thread, loads the chat list of every enterprise member id. For each chat there
     * whose reserve3 equals type, it calls markChatRead with the given listID and that member id.
     * markChatRead therefore runs once per matching chat, always for listID. Exceptions are only
     * printed.
     */
    public void clearChatsOfType(final String type, final String listID) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    List<EnterpriseInfo> enterpriseInfoList = LoginUtil.loadEnterpriseList((JSONArray) null);
                    for (EnterpriseInfo enterpriseInfo : enterpriseInfoList) {
                        List<ChatListInfo> chatListInfos = messageManager.getChatList(enterpriseInfo.getMemberID());
                        for (ChatListInfo chatListInfo : chatListInfos) {
                            if (type.equals(chatListInfo.getReserve3())) {
                                messageManager.markChatRead(activity, listID, enterpriseInfo.getMemberID());
                            }
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * While the "isFirst" preference reads true, the confirmation dialog is shown first. Otherwise
     * the method stores the root catalog id, shows a loading dialog and posts the login XML.
     */
    private void openCloudDisk() {
        if (SPUtils.getBooleanOrTrue(activity, "isFirst")) {// 第一次登陆
            showFirstLoginDialog();
        } else {
            SPUtils.put(activity, "parentCatalogId", "oW11cqG9W00700019700101000000001");

            loadingDialog = new LoadingDialog(activity, R.style.dialogNeed, "正在进入云盘...");
            loadingDialog.show();
            CloudInterfaceTool.postAndDecode(CloudToolUtilXml.buildLoginXml(activity), "https://aas.caiyun.feixin.10086.cn/tellin/thirdlogin.do", new CloudICallBack() {

                @Override
                public void onFailure(String responseString) {
                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            new ToastUtils(activity).show("云盘登陆失败");
                        }
                    });
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }

                }

                @Override
                public void onSuccess2(String responseString) {
                    // Success opens CloudDiskActivity only when the parsed result is non-null and
                    // isLoginId is true. It passes the root, server-info and user-info beans with
                    // isFirst false, and records "isFirst" as false. Any other response is treated
                    // as a failed login.
                    CloudRool cloudRool = CloudInterfaceTool.parseCloudRool(responseString);

                    if (cloudRool != null && cloudRool.isLoginId()) {
                        RootBean rootBean = cloudRool.getRootBean();
                        ServerinfoBean serverinfoBean = cloudRool.getServerinfoBean();
                        UserExtInfoBean userExtInfoBean = cloudRool.getUserExtInfoBean();
                        if (loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        firstLaunch = false;
                        SPUtils.put(activity, "isFirst", firstLaunch);
                        Intent intent = new Intent(activity, CloudDiskActivity.class);
                        intent.putExtra("rootBean", rootBean);
                        intent.putExtra("serverinfoBean", serverinfoBean);
                        intent.putExtra("userExtInfoBean", userExtInfoBean);
                        intent.putExtra("isFirst", false);
                        activity.startActivity(intent);
                    } else {
                        if (loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }

                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                new ToastUtils(activity).show("云盘登陆失败");
                            }
                        });
                    }

                }
            });
        }
    }

    /**
     * Stores the root catalog id, then shows a dialog that cannot be cancelled, describing the
     * storage offered. The positive slot carries the cancel label and does nothing. The negative
     * slot carries the confirm label and runs the same login as openCloudDisk, except that
     * CloudDiskActivity receives isFirst true.
     */
    public void showFirstLoginDialog() {
        SPUtils.put(activity, "parentCatalogId", "oW11cqG9W00700019700101000000001");

        AlertDialog.Builder builder = new MyAlertDialog.Builder(activity);
        builder.setTitle("温馨提示");
        builder.setMessage("将为您开通中国移动和彩云业务," + "资费为0元/月," + "和彩云为中国移动用户提供" + "16G免费储存空间," + "非中国移动用户提供8G免费存储空间,");
        builder.setCancelable(false).setPositiveButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 取消按钮
            }
        }).setNegativeButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 确定按钮
                loadingDialog = new LoadingDialog(activity, R.style.dialogNeed, "正在自动登录云盘...");
                loadingDialog.show();

                CloudInterfaceTool.postAndDecode(CloudToolUtilXml.buildLoginXml(activity), "https://aas.caiyun.feixin.10086.cn/tellin/thirdlogin.do",
                        new CloudICallBack() {
                            @Override
                            public void onFailure(String responseString) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        new ToastUtils(activity).show("云盘登陆失败");
                                    }
                                });
                                if (loadingDialog.isShowing()) {
                                    loadingDialog.dismiss();
                                }
                            }

                            @Override
                            public void onSuccess2(String responseString) {
                                CloudRool cloudRool = CloudInterfaceTool.parseCloudRool(responseString);
                                if (cloudRool != null && cloudRool.isLoginId()) {
                                    RootBean rootBean = cloudRool.getRootBean();
                                    ServerinfoBean serverinfoBean = cloudRool.getServerinfoBean();
                                    UserExtInfoBean userExtInfoBean = cloudRool.getUserExtInfoBean();
                                    if (loadingDialog.isShowing()) {
                                        loadingDialog.dismiss();
                                    }
                                    // Only a successful login clears the first-run state, so after
                                    // a cancel or a failed login the next click shows this dialog
                                    // again.
                                    firstLaunch = false;
                                    SPUtils.put(activity, "isFirst", firstLaunch);
                                    Intent intent = new Intent(activity, CloudDiskActivity.class);
                                    intent.putExtra("rootBean", rootBean);
                                    intent.putExtra("serverinfoBean", serverinfoBean);
                                    intent.putExtra("userExtInfoBean", userExtInfoBean);
                                    intent.putExtra("isFirst", true);
                                    activity.startActivity(intent);
                                } else {
                                    if (loadingDialog.isShowing()) {
                                        loadingDialog.dismiss();
                                    }
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            new ToastUtils(activity).show("云盘登陆失败");
                                        }
                                    });
                                }

                            }
                        });

            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();

    }
}
