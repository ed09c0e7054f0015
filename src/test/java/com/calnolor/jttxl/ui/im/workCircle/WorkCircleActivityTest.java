package com.calnolor.jttxl.ui.im.workCircle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.calnolor.jttxl.AppSession;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.entity.WorkCircleInfo;
import com.calnolor.jttxl.netty.util.ACache;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The work circle (同事圈): the company's feed, likes, comments, deleting, the new-message tip. */
@RunWith(RobolectricTestRunner.class)
public class WorkCircleActivityTest {

    @Rule
    public AppSession session = AppSession.loggedIn();

    /** Opens it with the Intent the workbench tile (and WebLibraryInit module 106) builds. */
    private WorkCircleActivity openCircle() {
        // the same extras as the workbench tile, so the circle takes the same path
        Intent intent = new Intent().putExtra("position", 0)
                .setClassName(RuntimeEnvironment.getApplication(), WorkCircleActivity.class.getName());
        WorkCircleActivity circle = Robolectric.buildActivity(WorkCircleActivity.class, intent).setup().get();
        // the 1401 call alone isn't enough, because its answer is handled later; loadLayout is
        // also GONE after a failed load, so this returns on the error path too
        session.idleUntil(() -> session.server.calls().contains("1401")
                && circle.findViewById(R.id.loadLayout).getVisibility() == View.GONE, 15000, "the feed");
        return circle;
    }

    /**
     * throws while no adapter is set; use count() where the feed may not have loaded
     */
    private static ListAdapter posts(WorkCircleActivity circle) {
        return ((HeaderViewListAdapter) ((ListView) circle.findViewById(R.id.workCircleListView)).getAdapter())
                .getWrappedAdapter();
    }

    private static int count(WorkCircleActivity circle) {
        // 0 before any adapter is set, e.g. after a failed first load
        return ((ListView) circle.findViewById(R.id.workCircleListView)).getAdapter() == null ? 0 : posts(circle).getCount();
    }

    /**
     * each call inflates a fresh row from the adapter's current data, so a row read after a change
     * shows that change; the ListView is passed as parent so the row is laid out as in the list
     */
    private static View row(WorkCircleActivity circle, int position) {
        return posts(circle).getView(position, null, (ListView) circle.findViewById(R.id.workCircleListView));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** the text of the last toast (the app's toasts have their own layout) */
    private static String latestToast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toastContentTextView))
                .getText().toString();
    }

    /**
     * must run before openCircle, because the feed is fetched when the circle opens; its sendtime
     * is newer than the seeded posts, so it lands on top and the badminton post moves to position
     * 2
     */
    private void addOwnPost() {
        JSONObject post = new JSONObject();
        post.put("pk_message", "wc9003");
        post.put("corpId", "10001");
        post.put("senderPhoneNumber", "m1001");
        post.put("senderName", "林晓");
        post.put("content", "下周一例会改到十点。");
        post.put("image", "");
        post.put("sendtime", "2016-06-04 09:00:00");
        session.server.store().table("workCircle").add(post);
    }

    /** The like/comment popup of a post, as its reply button opens it. */
    private View replyPopup(WorkCircleActivity circle, int position) {
        // each call clicks again and takes the application's latest popup, so the popup is never a
        // stale one
        row(circle, position).findViewById(R.id.circle_reply_btn).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup.getContentView();
    }

    @Test
    public void feedShowsTheCompanysPostsNewestFirst() {
        WorkCircleActivity circle = openCircle();

        assertEquals("m1001", session.server.lastRequest("1401").field("userName"));
        assertEquals("10001", session.server.lastRequest("1401").field("corpId"));
        // the first load sends refreshFlag "0"
        assertEquals("0", session.server.lastRequest("1401").field("refreshFlag"));
        assertEquals(2, posts(circle).getCount());

        View pictures = row(circle, 0);
        assertEquals("郑强", text(pictures, R.id.circle_name_tv));
        assertEquals(2, ((GridView) pictures.findViewById(R.id.circle_image_gv)).getAdapter().getCount());
        WorkCircleInfo withPictures = (WorkCircleInfo) posts(circle).getItem(0);
        // image names from the server are turned into absolute URLs under the server's address
        assertEquals(session.server.url() + "workcircle/img/wc9002_2.jpg", withPictures.getImageUrls().get(1));
        // no likes hides the likes line; not the user's own post hides delete
        assertEquals(View.GONE, pictures.findViewById(R.id.circle_zan_tv).getVisibility());
        assertEquals(View.GONE, pictures.findViewById(R.id.circle_delete_tv).getVisibility());

        // replies are joined to their post; the likes come as one entry of names
        View commented = row(circle, 1);
        assertEquals("综合部周五下午组织羽毛球活动，欢迎报名。", text(commented, R.id.circle_content_tv));
        assertEquals(View.GONE, commented.findViewById(R.id.circle_image_gv).getVisibility());
        assertEquals("赞：王磊", text(commented, R.id.circle_zan_tv));
        assertEquals(1, ((ListView) commented.findViewById(R.id.circle_reply_lv)).getAdapter().getCount());
        assertEquals("报名+1", ((WorkCircleInfo) posts(circle).getItem(1)).getReplyInfoList().get(0).getContent());

        // fewer posts than a page: nothing more to load
        assertEquals(3, Integer.parseInt(circle.findViewById(R.id.workCircleListView).getTag().toString()));
    }

    @Test
    public void likeCommentAndDeleteOwnPost() {
        addOwnPost();
        WorkCircleActivity circle = openCircle();
        // two seeded posts plus the own post
        assertEquals(3, posts(circle).getCount());
        assertEquals(View.VISIBLE, row(circle, 0).findViewById(R.id.circle_delete_tv).getVisibility());

        // like the badminton post (the 3rd), then take it back
        replyPopup(circle, 2).findViewById(R.id.zan_icon_ImageView).performClick();
        // polls the rebuilt row, since the like shows only once the server has answered
        session.idleUntil(() -> text(row(circle, 2), R.id.circle_zan_tv).contains("林晓"), 10000, "the like");
        // the user's name is appended after the earlier likers, comma-separated
        assertEquals("赞：王磊,林晓", text(row(circle, 2), R.id.circle_zan_tv));
        // a second tap on the same icon takes the like back
        replyPopup(circle, 2).findViewById(R.id.zan_icon_ImageView).performClick();
        session.idleUntil(() -> "赞：王磊".equals(text(row(circle, 2), R.id.circle_zan_tv)), 10000, "the unlike");
        // only the earlier like is left in the store
        assertEquals(1, session.server.store().select("workCircleLikes", "pk_message", "wc9001").size());

        // comment on it
        replyPopup(circle, 2).findViewById(R.id.coment_icon_ImageView).performClick();
        assertEquals(View.VISIBLE, circle.findViewById(R.id.workcircleReplyLayout).getVisibility());
        ((EditText) circle.findViewById(R.id.msg_content)).setText("我也去");
        circle.findViewById(R.id.msg_submit).performClick();
        // the new comment is appended after the existing one
        session.idleUntil(() -> ((WorkCircleInfo) posts(circle).getItem(2)).getReplyInfoList().size() == 2,
                10000, "the comment");
        assertEquals("我也去", ((WorkCircleInfo) posts(circle).getItem(2)).getReplyInfoList().get(1).getContent());
        // the reply bar closes once the comment is sent
        assertEquals(View.GONE, circle.findViewById(R.id.workcircleReplyLayout).getVisibility());
        List<JSONObject> stored = session.server.store().select("workCircleReplies", "pk_message", "wc9001");
        assertEquals("m1001", stored.get(stored.size() - 1).getString("senderPhoneNumber"));

        // delete the own post, after confirming
        row(circle, 0).findViewById(R.id.circle_delete_tv).performClick();
        // nothing is deleted until the confirmation's positive button is pressed
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        session.idleUntil(() -> posts(circle).getCount() == 2, 10000, "the delete");
        assertEquals("删除成功", latestToast());
        assertNull(session.server.store().find("workCircle", "pk_message", "wc9003"));
    }

    @Test
    public void unknownUserGetsRetryAndNewRepliesShowATip() {
        // the member row is kept so it can be restored before the retry
        JSONObject me = session.server.store().find("members", "id", "m1001");
        session.server.store().table("members").remove(me);
        // must be cached before the circle opens; two entries give the "2条新消息" tip
        ACache.get(RuntimeEnvironment.getApplication()).put("WORK_CIRCLE_MSG_NEW_m1001",
                "[{\"sendPersonCell\":\"m1002\",\"pk_message\":\"wc9001\"},{\"sendPersonCell\":\"m1003\",\"pk_message\":\"wc9001\"}]");
        WorkCircleActivity circle = openCircle();

        // the server doesn't know the user (301): nothing listed, retry offered
        assertEquals(View.VISIBLE, circle.findViewById(R.id.retry_btn).getVisibility());
        assertEquals("该说说不存在或已删除", latestToast());
        session.server.store().table("members").add(me);
        circle.findViewById(R.id.retry_btn).performClick();
        // count() because the failed load may have left no adapter
        session.idleUntil(() -> count(circle) == 2, 10000, "the feed after retry");

        // replies to the user's posts that came over the chat connection
        assertEquals(View.VISIBLE, circle.findViewById(R.id.show_info).getVisibility());
        assertEquals("2条新消息", text(circle.getWindow().getDecorView(), R.id.siv_desc));
        circle.findViewById(R.id.show_info).performClick();
        assertEquals(WorkCircleMsgInfoActivity.class.getName(),
                shadowOf(circle).getNextStartedActivity().getComponent().getClassName());
        // a sender's name opens that person's posts
        row(circle, 1).findViewById(R.id.circle_name_tv).performClick();
        Intent person = shadowOf(circle).getNextStartedActivity();
        assertEquals(PersonalWorkCircleActivity.class.getName(), person.getComponent().getClassName());
        assertEquals("m1002", person.getStringExtra("personalNum"));
        // the camera shows in the company feed; in a personal circle it is INVISIBLE
        assertTrue(circle.findViewById(R.id.cameraImageView).getVisibility() == View.VISIBLE);
    }

    @Test
    public void personalCircleShowsOnlyThatMembersPosts() {
        // as a sender's name in the feed opens it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PersonalWorkCircleActivity.class)
                .putExtra("personalNum", "m1002");
        PersonalWorkCircleActivity person = Robolectric.buildActivity(PersonalWorkCircleActivity.class, intent)
                .setup().get();
        // m1002 has exactly one post
        session.idleUntil(() -> session.server.calls().contains("1402") && count(person) == 1, 15000, "the posts");
        assertEquals("m1002", session.server.lastRequest("1402").field("senderPhoneNumber"));
        assertEquals("周明", text(row(person, 0), R.id.circle_name_tv));
        // INVISIBLE, not GONE
        assertEquals(View.INVISIBLE, person.findViewById(R.id.cameraImageView).getVisibility());
        // in one's own circle a name opens nothing more
        row(person, 0).findViewById(R.id.circle_name_tv).performClick();
        // null: no activity was started
        assertNull(shadowOf(person).getNextStartedActivity());
    }
}
