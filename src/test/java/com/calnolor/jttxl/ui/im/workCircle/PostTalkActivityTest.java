package com.calnolor.jttxl.ui.im.workCircle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.calnolor.jttxl.AppSession;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.entity.WorkCircleInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Posting to the work circle: the editor the circle opens, and the share of a page from the browser. */
@RunWith(RobolectricTestRunner.class)
public class PostTalkActivityTest {

    @Rule
    public AppSession session = AppSession.loggedIn();

    /**
     * the app's toasts use their own layout, so the text is read from the view; this throws if no
     * toast has been shown yet
     */
    private static String latestToast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toastContentTextView))
                .getText().toString();
    }

    /**
     * null until the feed sets an adapter, so idle conditions can poll it safely; the ListView
     * wraps the feed in a HeaderViewListAdapter, whose count would include header and footer rows
     */
    private static ListAdapter posts(WorkCircleActivity circle) {
        ListView list = (ListView) circle.findViewById(R.id.workCircleListView);
        return list.getAdapter() == null ? null : ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    @Test
    public void textPostFromTheCircleAppearsOnTop() {
        Intent open = new Intent().putExtra("position", 0)
                .setClassName(RuntimeEnvironment.getApplication(), WorkCircleActivity.class.getName());
        WorkCircleActivity circle = Robolectric.buildActivity(WorkCircleActivity.class, open).setup().get();
        // the seeded feed holds two posts; the count of 3 after the refresh builds on this
        session.idleUntil(() -> posts(circle) != null && posts(circle).getCount() == 2, 15000, "the feed");

        // a long press on the camera opens the text-only editor
        circle.findViewById(R.id.cameraImageView).performLongClick();
        // the editor is started for a result; its intent is kept so the result can be delivered
        // back to the circle below
        ShadowActivity.IntentForResult editor = shadowOf(circle).getNextStartedActivityForResult();
        assertEquals(PostTalkActivity.class.getName(), editor.intent.getComponent().getClassName());
        PostTalkActivity post = Robolectric.buildActivity(PostTalkActivity.class, editor.intent).setup().get();

        // ll_deletes is the submit button; with neither picture nor text it only toasts
        post.findViewById(R.id.ll_deletes).performClick();
        assertEquals("请选择图片或者输入想说的话", latestToast());
        ((EditText) post.findViewById(R.id.post_talk_content_et)).setText("周五的活动改到体育馆。");
        post.findViewById(R.id.ll_deletes).performClick();
        // the editor finishes itself once the server has answered, so finishing marks the end of
        // the post
        session.idleUntil(post::isFinishing, 10000, "the post");
        assertEquals("发表到同事圈成功", latestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(post).getResultCode());
        // a text post goes out with sendType "1", the shared link below with "3"
        assertEquals("1", session.server.lastRequest("1403").field("sendType"));
        // get(0) relies on this being the first stored post by m1001
        List<JSONObject> stored = session.server.store().select("workCircle", "senderPhoneNumber", "m1001");
        assertEquals("周五的活动改到体育馆。", stored.get(0).getString("content"));

        // back in the circle, the result refreshes the feed: the new post is first
        shadowOf(circle).receiveResult(editor.intent, Activity.RESULT_OK, null);
        // two seeded posts plus the new one
        session.idleUntil(() -> posts(circle).getCount() == 3, 10000, "the refreshed feed");
        WorkCircleInfo first = (WorkCircleInfo) posts(circle).getItem(0);
        assertEquals("周五的活动改到体育馆。", first.getContent());
        assertEquals("m1001", first.getSenderPhoneNumber());
        // the delete link shows because the sender is the logged-in user m1001
        assertEquals(View.VISIBLE, posts(circle).getView(0, null, null)
                .findViewById(R.id.circle_delete_tv).getVisibility());
    }

    @Test
    public void pageSharedFromTheBrowserIsPostedAsALink() throws Exception {
        // what the browser's "work circle" share does (WebLibraryInit module 49)
        java.io.File thumb = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "web_screenshot_1.jpg");
        // a real JPEG file, since the share uploads it as the request's file; 8x8 keeps it small
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.RGB_565);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(thumb)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 80, out);
        }
        Intent share = new Intent(RuntimeEnvironment.getApplication(), PostTalkByShareActivity.class)
                .setType("text").setAction(Intent.ACTION_SEND)
                .putExtra("shareType", 1)
                .putExtra("url", "https://example.org/news/1")
                .putExtra("title", "公司新闻")
                .putExtra("file", thumb.getAbsolutePath())
                .putExtra("isShareByWebView", true);
        PostTalkByShareActivity post = Robolectric.buildActivity(PostTalkByShareActivity.class, share).setup().get();

        // with isShareByWebView the page is shown as a link box titled with the page's title
        assertEquals(View.VISIBLE, post.findViewById(R.id.ll_html).getVisibility());
        assertEquals("公司新闻", ((TextView) post.findViewById(R.id.linkTextView)).getText().toString());
        ((EditText) post.findViewById(R.id.post_talk_content_et)).setText("值得一看");
        post.findViewById(R.id.ll_deletes).performClick();
        session.idleUntil(post::isFinishing, 10000, "the shared post");

        assertEquals("3", session.server.lastRequest("1403").field("sendType"));
        assertEquals("https://example.org/news/1", session.server.lastRequest("1403").field("urlLink"));
        // the page title travels in reserve1
        assertEquals("公司新闻", session.server.lastRequest("1403").field("reserve1"));
        assertNotNull(session.server.lastRequest("1403").file("fileName"));
        JSONObject stored = session.server.store().find("workCircle", "urlLink", "https://example.org/news/1");
        // the server keeps the uploaded thumbnail under workcircle/img/
        assertTrue(stored.getString("image").startsWith("workcircle/img/"));
    }
}
