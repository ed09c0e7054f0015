/*
 * Shows the images of one chat session in a swipeable pager, starting at the message named by
 * `choice_info`. `loadChatEntities` splits the "#"-separated session id, partner and integer, then
 * loads the current message and the session's messages from `getSpecialChatEntities`. It sorts
 * them and builds two parallel lists, display paths and `audioInfo` values, which are handed to
 * `IMShowImagePagerAdapter`. `currentIndex` then picks the first page. Tapping the pager or
 * pressing back removes the "bitmapTemp" cache entry and finishes. The activity registers with
 * `ActivityManager` in `onCreate` and unregisters in `onDestroy`.
 */
package com.calnolor.jttxl.ui.im.operate;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;

import com.rennodor.utils.StringUtils;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.netty.util.ACache;
import com.calnolor.jttxl.ui.ActivityManager;
import com.calnolor.jttxl.ui.im.IMDetailActivity;
import com.calnolor.jttxl.ui.im.adapter.IMShowImagePagerAdapter;
import com.calnolor.jttxl.ui.im.bean.ChatEntity;
import com.calnolor.jttxl.ui.im.db.MessageManager;
import com.calnolor.jttxl.ui.im.serverno.ServiceNoIMActivity;
import com.calnolor.jttxl.util.URLConnect;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * [Description:] 显示大图Activity
 */
public class IMShowImageActivity extends Activity {

    private ViewPager viewPager;
    private int currentIndex;
    private ArrayList<String> contentPaths = new ArrayList<String>(); // 内容路径，原图片，原语音,原视频
    private ArrayList<String> audioInfos = new ArrayList<String>(); // 路径集合
    private List<ChatEntity> chatEntities = new ArrayList<ChatEntity>();

    public MessageManager messageManager;
    ACache cache;
    String sessionId;
    String sessionPartner;
    ChatEntity currentEntity;
    Object messageDb;
    String activityName = ""; // 区分跳转页面标识

    /*********************************************************
     * [生命周期] Life Cycle
     ********************************************************/

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.work_show_image_1);
        cache = ACache.get(this);

        // Paired with `removeActivity` in `onDestroy`.
        ActivityManager.addActivity(this);

        initViewPager();
        setListeners();
    }

    // 加载ViewPager
    private void initViewPager() {
        // Must run before the adapter is built, because it fills `contentPaths`, `audioInfos` and
        // `currentIndex`.
        loadChatEntities();
        viewPager = (ViewPager) findViewById(R.id.viewpagerLayout);
        // 告诉相邻(当前)的2个页面 不要销毁
        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(new IMShowImagePagerAdapter(contentPaths, audioInfos, this));
        viewPager.setCurrentItem(currentIndex);
    }

    private void setListeners() {
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int i) {
                // Keeps `currentIndex` in step with the page the user swipes to.
                currentIndex = i;
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        viewPager.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The "bitmapTemp" entry is removed on both exits, here and in `onKeyDown`.
                cache.remove("bitmapTemp");
                IMShowImageActivity.this.finish();
                overridePendingTransition(R.anim.push_in, R.anim.push_out);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean b = false;
        // Only the first back-key event is handled; other events return false.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            cache.remove("bitmapTemp");
            finish();
            overridePendingTransition(R.anim.push_in, R.anim.push_out);
            b = true;
        }
        return b;
    }

    /******************************************************************
     * [初始化]
     ******************************************************************/

    private void loadChatEntities() {
        String choice_info = getIntent().getStringExtra("choice_info");
        if (choice_info == null || "".equals(choice_info)) {
            // `finish()` does not stop `initViewPager`, which goes on with empty lists and a pager
            // with no pages.
            finish();
        } else {
            String[] spIds = choice_info.split("#");
            sessionId = spIds[0];
            sessionPartner = spIds[1];

            // 从数据库中或取所有原图片
            activityName = getIntent().getStringExtra("activityName");
            // The MessageManager-backed source is used only when activityName is empty or names
            // IMDetailActivity or ServiceNoIMActivity; otherwise chatEntities stays empty and no
            // pages are shown.
            if (StringUtils.isEmpty(activityName) || activityName.equals(IMDetailActivity.class.getName())
                    || activityName.equals(ServiceNoIMActivity.class.getName())) {
                messageDb = MessageManager.getInstance(this);
            }
            int i = 0;
            if (StringUtils.isEmpty(activityName) || activityName.equals(IMDetailActivity.class.getName())
                    || activityName.equals(ServiceNoIMActivity.class.getName())) {
                currentEntity = ((MessageManager) messageDb).getChatEntity(spIds[0], spIds[1],
                        new Integer(spIds[2]).intValue()); // 当前消息
                messageManager = MessageManager.getInstance(this);
                chatEntities = messageManager.getSpecialChatEntities(sessionId, sessionPartner); // 所有图片消息
            }

            // Sorting uses `ChatEntity`'s natural order. It has to come before the loop, because
            // `currentIndex` is a position in the sorted list.
            Collections.sort(chatEntities);

            for (ChatEntity ce : chatEntities) {
                String path = ce.getContent(); // 原始图片
                String fileInfo = ce.getAudioInfo();
                // Each branch below adds exactly one path, so `audioInfos` and `contentPaths` stay
                // index-aligned for the adapter.
                audioInfos.add(fileInfo);
                File file = new File(path);
                // An existing local file comes first, then the server URL resolved from
                // `reserve2`, and as a last resort the raw content path.
                if (file.exists()) {
                    contentPaths.add(path);
                } else if (!StringUtils.isEmpty(ce.getReserve2())) { // 1.若本地保存原图路径不存在，读取服务请求,显示中图
                    String imagePath = URLConnect.resolveUrl(ce.getReserve2());
                    contentPaths.add(imagePath);
                } else {
                    contentPaths.add(path);
                }

                // When no uuid matches, `currentIndex` keeps its default of 0 and the pager opens
                // at the first page.
                if (ce.getUuid().equals(currentEntity.getUuid())) {
                    currentIndex = i;
                }
                i++;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityManager.removeActivity(this);
    }

}
