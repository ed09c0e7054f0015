/*
 * Lists the current user's chat entries of type "2" and lets the user pick one, either to open its
 * chat screen or to return its members to the caller. onCreate registers this screen for avatar
 * events on EventBus and for a delete broadcast, then loadGroups fills chatList from
 * MessageManager. The adapter and the list's click handler both index that same chatList by
 * position. openGroup branches on the "type" intent extra: any value but 2 sends several
 * broadcasts and starts IMDetailActivity with the caller's extras passed on, while 2 turns the
 * group's member ids into strings and returns them with result code 12345. onDestroy undoes both
 * registrations.
 */
package com.calnolor.jttxl.ui.address.weixin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.rennodor.utils.StringUtils;
import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.NotProguard;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.netty.util.ACache;
import com.calnolor.jttxl.ui.address.weixin.adpter.ImGroupSelectorAdpater;
import com.calnolor.jttxl.ui.address.weixin.model.WeixinInfo;
import com.calnolor.jttxl.ui.address.weixin.service.WeixinService;
import com.calnolor.jttxl.ui.common.GroupAvatarEventBus;
import com.calnolor.jttxl.ui.im.IMDetailActivity;
import com.calnolor.jttxl.ui.im.bean.ChatEntity;
import com.calnolor.jttxl.ui.im.bean.ChatListInfo;
import com.calnolor.jttxl.ui.im.db.MessageManager;
import com.calnolor.jttxl.view.customeravatar.CircularImageView;
import com.calnolor.jttxl.view.customeravatar.GroupAvatarOp;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

@NotProguard
public class WeixinImGroupSelectorActivity extends com.calnolor.jttxl.ui.BaseActivity {
    ACache cacheHelper;
    private LinearLayout editButton;
    private ListView listView;
    private ImGroupSelectorAdpater adapter;
    private MessageManager messageManager;
    /**
     * Holds only the filtered entries and is shared with the adapter, so a clicked position
     * indexes directly into it.
     */
    private List<ChatListInfo> chatList = new ArrayList<ChatListInfo>();
    /**
     * Read once from the "type" extra and defaults to 0; openGroup treats 2 as the
     * member-returning mode and every other value as the open-chat mode.
     */
    private int type = 0;
    /**
     * These three are re-read from the launching intent on each loadGroups and forwarded unchanged
     * to IMDetailActivity.
     */
    private ArrayList<String> addressCloud;
    private boolean addressCloudTrue;
    private boolean cloudPreview;

    BroadcastReceiver deleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra yields 0; the id is turned into a string because MessageManager
            // takes string ids along with the member id.
            long groupId = intent.getLongExtra("deletedGroupId", 0);
            messageManager.deleteListInfo("" + groupId, LoginUtil.getMemberId(ctx));
            messageManager.clearChatList("" + groupId, LoginUtil.getMemberId(ctx));
            // Reloading after both deletions rebuilds chatList and the adapter, so the removed
            // entry leaves the list.
            loadGroups();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.weixin_im_selector);
        cacheHelper = ACache.get(this);
        EventBus.getDefault().register(this);
        messageManager = MessageManager.getInstance(this);
        type = getIntent().getIntExtra("type", 0);
        // The flagged overload exists from API 33; RECEIVER_NOT_EXPORTED keeps broadcasts from
        // other apps from reaching this receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(deleteReceiver, new IntentFilter("com.bramero.shandong.WeixinImGroupSelectorActivityAndIMMainActivity"), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(deleteReceiver, new IntentFilter("com.bramero.shandong.WeixinImGroupSelectorActivityAndIMMainActivity"));
        }
        // Views must be found before listeners are bound and before loadGroups touches listView.
        findViews();
        bindListeners();
        loadGroups();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        unregisterReceiver(deleteReceiver);
    }

    /**
     * 群头像刷新
     *
     * @param bus
     */
    @Subscribe
    @NotProguard
    public void onEventMainThread(GroupAvatarEventBus bus) {
        if (bus == null)
            return;

        // Only type 2 events act here; the row's avatar view is found by its tag, the group id,
        // and gets the new bitmaps in place, while a row not found by tag makes the whole adapter
        // refresh when bitmaps exist.
        if (bus.getType() == 2) {
            ArrayList<Bitmap> bitmap = GroupAvatarOp.getInstance(ctx).getGroupBitmaps(bus.getGroupId());
            if (bitmap != null) {
                CircularImageView imageView = (CircularImageView) listView.findViewWithTag(bus.getGroupId());
                if (imageView != null && bitmap.size() > 0) {
                    imageView.setImageBitmaps(bitmap);
                } else {
                    if (bitmap.size() > 0) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    private void loadGroups() {
        addressCloud = getIntent().getStringArrayListExtra("addresscloud");
        addressCloudTrue = getIntent().getBooleanExtra("addresscloudtrue", false);
        cloudPreview = getIntent().getBooleanExtra("CLOUD_PREVE", false);
        // The empty message and the list swap visibility based on the count of all visible chat
        // entries returned for this member.
        List<ChatListInfo> list = messageManager.getVisibleChatListInfos(LoginUtil.getMemberId(this));
        if (list.size() == 0) {
            this.findViewById(R.id.tv_noresult).setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            this.findViewById(R.id.tv_noresult).setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
        // Clearing first stops repeated loads, such as those from the delete receiver, from
        // duplicating rows.
        chatList.clear();
        for (ChatListInfo info : list) {
            // Only entries whose type is "2" are kept; entries of types "1", "2", "2" give two
            // rows.
            if (info.getType().equals("2")) {
                chatList.add(info);
            }
        }
        // A fresh adapter is bound on every load, over the same chatList instance.
        adapter = new ImGroupSelectorAdpater(chatList, this);
        listView.setAdapter(adapter);
    }

    private void bindListeners() {
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openGroup(position);
            }
        });
    }

    private void openGroup(int position) {
        // May be null when nothing is being forwarded; it is passed along in both branches.
        ChatEntity forwardChatEntity = getIntent().getParcelableExtra("forwardContent");
        if (type != 2) {
            // Before the chat opens, broadcasts go out to other screens; the second carries the
            // caller's listID as closeId with type 99.
            Intent broadcastIntent = new Intent("com.bramero.sendCarte");
            broadcastIntent.putExtra("type", 0);
            sendBroadcast(broadcastIntent);
            String closeId = getIntent().getStringExtra("listID");
            Intent broadcastIntent2 = new Intent("com.calnolor.jttxl.V3");
            broadcastIntent2.putExtra("type", 99);
            broadcastIntent2.putExtra("closeId", closeId);
            sendBroadcast(broadcastIntent2);

            Intent voipIntent = new Intent("com.bramero.voipapp10");
            voipIntent.putExtra("type", 4);
            sendBroadcast(voipIntent);
            ChatListInfo listInfo = chatList.get(position);
            Intent i = new Intent(
                    "com.calnolor.jttxl.V1");
            i.putExtra("type", 4);
            sendBroadcast(i);
            Intent intent = new Intent(this, IMDetailActivity.class);
            if (StringUtils.isEmpty(closeId)) {

            }
            intent.putExtra("taskId", "" + listInfo.getListID());
            intent.putExtra("taskName", listInfo.getSenderName());
            intent.putExtra("taskPhone", listInfo.getReserve1());
            intent.putExtra("isSendCarte", getIntent().getBooleanExtra("isSendCarte", false));
            intent.putExtra("sendNames", getIntent().getStringExtra("sendNames"));
            intent.putExtra("addresscloudtrue", addressCloudTrue);
            intent.putExtra("addresscloud", addressCloud);
            intent.putExtra("CLOUDPREVE", cloudPreview);
            intent.putExtra("type", "2");
            // isSame is false only when forward content exists and its list id differs from the
            // chosen entry's; forwarding from list A into B gives false, while choosing A or
            // forwarding nothing gives true with FLAG_ACTIVITY_CLEAR_TOP, which reuses an
            // IMDetailActivity already in the task.
            if (null != forwardChatEntity && !listInfo.getListID().equals(forwardChatEntity.getListId())) {
                intent.putExtra("isSame", false);
            } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("isSame", true);
            }

            intent.putExtra("forwardContent", forwardChatEntity);
            startActivity(intent);
            overridePendingTransition(R.anim.push_in,
                    R.anim.push_out);
            sendBroadcast(i);
            // A null or empty count just closes the screen; otherwise the count is parsed as an
            // int, so a non-numeric value throws NumberFormatException before finish runs.
            if (listInfo.getNum() == null || "".equals(listInfo.getNum())) {
                finish();
            } else {
                int s = Integer.parseInt(listInfo.getNum());
                Intent mainIntent = new Intent(
                        "com.calnolor.jttxl.V1");
                mainIntent.putExtra("type", 3);
                mainIntent.putExtra("nums", s);
                finish();
            }
        } else {
            Intent intent = new Intent();
            List<String> names = new ArrayList<String>();
            ChatListInfo listInfo = chatList.get(position);
            WeixinService wes = new WeixinService();
            // reserve1 is split on commas into member ids and each id is looked up, with unknown
            // ids dropped; "5,7" with 7 unknown gives one string "name#tel#5#avatar".
            String[] ids = listInfo.getReserve1().split(",");
            for (String id : ids) {
                WeixinInfo weixinInfo = wes.getMemberById(id, this);
                if (weixinInfo != null) {
                    names.add(weixinInfo.getMemberName() + "#" + weixinInfo.getTelNum() + "#" + weixinInfo.getId() + "#" + weixinInfo.getAvatar());
                }
            }
            // The cast holds because names was created as an ArrayList.
            intent.putStringArrayListExtra("sendNames", (ArrayList<String>) names);
            intent.putExtra("forwardContent", forwardChatEntity);
            // The caller must match result code 12345 to read sendNames and forwardContent.
            setResult(12345, intent);
            finish();
        }
    }

    private void findViews() {
        editButton = (LinearLayout) this.findViewById(R.id.btn_edit);
        listView = (ListView) this.findViewById(R.id.lv_list);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press, with repeat count 0, closes the screen and consumes the key;
        // repeats from a held key go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
