package com.calnolor.jttxl.ui.im.workCircle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.calnolor.jttxl.AppSession;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.netty.util.ACache;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The replies to the user's posts (the circle's "N条新消息" tip): new ones, then the older ones kept. */
@RunWith(RobolectricTestRunner.class)
public class WorkCircleMsgInfoActivityTest {

    @Rule
    public AppSession session = AppSession.loggedIn();

    /**
     * two replies to the same post: r1 carries a replyContent and is shown as a comment, r2 has
     * none and is shown as a like; r2's later sendTime puts it first
     */
    private static final String NEW = "[{\"messageId\":\"wc9001\",\"replyId\":\"r1\",\"sendPersonCell\":\"m1003\","
            + "\"sendType\":1,\"type\":1,\"replyContent\":\"报名+1\",\"content\":\"羽毛球活动\",\"sendTime\":\"2016-06-02 17:00:00\"},"
            + "{\"messageId\":\"wc9001\",\"replyId\":\"r2\",\"sendPersonCell\":\"m1005\",\"sendType\":2,\"type\":2,"
            + "\"content\":\"羽毛球活动\",\"sendTime\":\"2016-06-02 18:00:00\"}]";

    /**
     * a new instance each time; the cache is read as it opens
     */
    private static WorkCircleMsgInfoActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WorkCircleMsgInfoActivity.class);
        return Robolectric.buildActivity(WorkCircleMsgInfoActivity.class, intent).setup().get();
    }

    private static ListView list(WorkCircleMsgInfoActivity a) {
        return (ListView) a.findViewById(R.id.lv_list);
    }

    /**
     * null until the adapter is set, so the idle conditions can poll it
     */
    private static ListAdapter rows(WorkCircleMsgInfoActivity a) {
        return list(a).getAdapter() == null ? null : ((HeaderViewListAdapter) list(a).getAdapter()).getWrappedAdapter();
    }

    private static String cell(WorkCircleMsgInfoActivity a, int position, int id) {
        return ((TextView) rows(a).getView(position, null, list(a)).findViewById(id)).getText().toString();
    }

    @Test
    public void newRepliesShowFirstAndMoveToTheHistoryOnLeaving() {
        ACache cache = ACache.get(RuntimeEnvironment.getApplication());
        cache.put("WORK_CIRCLE_MSG_NEW_m1001", NEW);
        WorkCircleMsgInfoActivity first = open();
        session.idleUntil(() -> rows(first) != null && rows(first).getCount() == 2, 10000, "the new replies");
        // newest first: the like, then the comment
        assertEquals("赞了你的动态", cell(first, 0, R.id.msg_reply));
        assertEquals("报名+1", cell(first, 1, R.id.msg_reply));
        assertEquals("羽毛球活动", cell(first, 1, R.id.msg_content));
        // the new-replies entry is cleared as soon as they are shown
        assertNull(cache.getAsString("WORK_CIRCLE_MSG_NEW_m1001"));

        // leaving with back moves the shown replies into the history key
        first.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(2, JSON.parseArray(cache.getAsString("WORK_CIRCLE_MSG_HISTORY_NEW_m1001")).size());

        // next time nothing is new; the footer brings back the earlier ones
        WorkCircleMsgInfoActivity again = open();
        session.idleUntil(() -> rows(again) != null, 10000, "the screen");
        // nothing new: the list has no data rows, only its footer
        assertEquals(0, rows(again).getCount());
        // the ListView's own count includes the footer, so its last position is the footer
        int last = list(again).getCount() - 1;
        // the footer is taken from the wrapping adapter; the wrapped one has no footer
        android.view.View footer = list(again).getAdapter().getView(last, null, list(again));
        assertEquals("查看更早的消息...",
                ((TextView) footer.findViewById(R.id.listview_foot_more)).getText().toString());
        list(again).performItemClick(footer, last, 0);
        session.idleUntil(() -> rows(again).getCount() == 2, 10000, "the earlier replies");
        // the history keeps the newest-first order, so the like's sender comes first
        assertEquals("m1005", cell(again, 0, R.id.msg_from));
    }

    @Test
    public void clearedRepliesDoNotComeBackOnLeaving() {
        ACache cache = ACache.get(RuntimeEnvironment.getApplication());
        cache.put("WORK_CIRCLE_MSG_NEW_m1001", NEW);
        WorkCircleMsgInfoActivity screen = open();
        session.idleUntil(() -> rows(screen) != null && rows(screen).getCount() == 2, 10000, "the new replies");

        // clearing asks for confirmation first
        screen.findViewById(R.id.a_topbar_right_btn).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // lets the clearing run before back is pressed; leaving first could still save the replies
        // to the history
        session.idleFor(50);
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertNull(cache.getAsString("WORK_CIRCLE_MSG_HISTORY_NEW_m1001"));
    }
}
