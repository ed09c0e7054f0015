package com.calnolor.jttxl.ui.address.weixin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.calnolor.jttxl.AppSession;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.ui.address.AddressFixture;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** "我要纠错", opened from the member card's menu, sends the correction (6013). */
@RunWith(RobolectricTestRunner.class)
public class ErrorCorrectionActivityTest {

    @Rule
    public AppSession session = AppSession.loggedIn();

    private ErrorCorrectionActivity screen;

    @Before
    public void setUp() {
        // Fills the local book from the server, so the card for m1002 has data.
        AddressFixture.sync(session, 1);
        Intent cardIntent = new Intent(RuntimeEnvironment.getApplication(), WeixinDetailsActivity.class);
        cardIntent.putExtra("memberId", "m1002");
        cardIntent.putExtra("orgName", "");
        WeixinDetailsActivity card = Robolectric.buildActivity(WeixinDetailsActivity.class, cardIntent).setup().get();
        // Menu item 3 of the card opens the correction screen.
        card.popupLayout.findViewById(R.id.ll_function_3).performClick();
        Intent intent = shadowOf(card).getNextStartedActivity();
        assertEquals("m1002", intent.getStringExtra("memberId"));
        // Opened with the intent the card started, so it gets the card's own extras.
        screen = Robolectric.buildActivity(ErrorCorrectionActivity.class, intent).setup().get();
    }

    @Test
    public void sendsTheCorrection() {
        assertEquals("我要纠错", ((TextView) screen.findViewById(R.id.a_topbar_title_text)).getText().toString());
        ((EditText) screen.findViewById(R.id.et_more_content)).setText("周明已调到技术部");
        screen.findViewById(R.id.btn_submit).performClick();
        // The submission is sent asynchronously; success shows this toast and closes the screen.
        session.idleUntil(() -> "提交成功！".equals(ShadowToast.getTextOfLatestToast()), 10000, "the correction");
        assertTrue(screen.isFinishing());
        // The server stores each correction it receives; this is the first.
        JSONObject sent = session.server.store().table("corrections").get(0);
        assertEquals("m1002", sent.getString("memberId"));
        assertEquals("周明已调到技术部", sent.getString("content"));
    }

    @Test
    public void anEmptyCorrectionIsNotSent() {
        // Empty content is refused before any request is made.
        screen.findViewById(R.id.btn_submit).performClick();
        assertEquals("请输入纠错内容", ShadowToast.getTextOfLatestToast());
        // Nothing reached the server.
        assertTrue(session.server.store().table("corrections").isEmpty());
    }
}
