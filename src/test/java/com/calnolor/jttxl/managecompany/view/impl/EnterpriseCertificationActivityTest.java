package com.calnolor.jttxl.managecompany.view.impl;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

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
import org.robolectric.shadows.ShadowToast;

/** Company certification, opened from the manage screen's banner (2503 state, 2504 submit). */
@RunWith(RobolectricTestRunner.class)
public class EnterpriseCertificationActivityTest {

    @Rule
    public AppSession session = AppSession.loggedIn();

    @Before
    public void setUp() {
        session.server.store().find("members", "id", "m1001").put("internetManager", true);
        AddressFixture.sync(session, 1);
    }

    private EnterpriseCertificationActivity open() {
        ManageEntranceActivity manage = Robolectric.buildActivity(ManageEntranceActivity.class).setup().get();
        manage.findViewById(R.id.certification).performClick();
        Intent intent = shadowOf(manage).getNextStartedActivity();
        EnterpriseCertificationActivity screen = Robolectric.buildActivity(EnterpriseCertificationActivity.class, intent)
                .setup().get();
        session.idleUntil(() -> session.server.calls().toString().contains("2503"), 10000, "the state (2503)");
        session.idleFor(300);
        return screen;
    }

    @Test
    public void submittingNeedsBothSteps() {
        EnterpriseCertificationActivity screen = open();
        screen.findViewById(R.id.submit).performClick();
        assertEquals("请填写企业信息", ShadowToast.getTextOfLatestToast());
        // the company information step done on the server: the screen marks it, the letter is still missing
        session.server.store().find("certifications", "corpId", "10001").put("corpPrefectStatus", 1);
        screen = open();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.step1_done).getVisibility());
        screen.findViewById(R.id.submit).performClick();
        assertEquals("请上传认证公函", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSubmittedCertificationShowsAsSubmitted() {
        JSONObject cert = new JSONObject();
        cert.put("corpId", "10001");
        cert.put("submitted", true);
        session.server.store().table("certifications").add(cert);
        EnterpriseCertificationActivity screen = open();
        assertEquals("已提交", ((Button) screen.findViewById(R.id.submit)).getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.step2_done).getVisibility());
    }
}
