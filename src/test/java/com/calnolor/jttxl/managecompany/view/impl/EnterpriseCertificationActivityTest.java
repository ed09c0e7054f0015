package com.calnolor.jttxl.managecompany.view.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bramero.library_tbs.view.ServiceBrowserActivity;
import com.calnolor.jttxl.AppSession;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.ui.address.AddressFixture;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** Company certification, opened from the manage screen's banner (2503 state, 2504 submit). */
@RunWith(RobolectricTestRunner.class)
public class EnterpriseCertificationActivityTest {

    @Rule
    public AppSession session = AppSession.loggedIn();

    @Before
    public void setUp() {
        // Set before the sync so the synced address book carries the admin flag to the client.
        session.server.store().find("members", "id", "m1001").put("internetManager", true);
        AddressFixture.sync(session, 1);
    }

    private EnterpriseCertificationActivity open() {
        ManageEntranceActivity manage = Robolectric.buildActivity(ManageEntranceActivity.class).setup().get();
        manage.findViewById(R.id.certification).performClick();
        Intent intent = shadowOf(manage).getNextStartedActivity();
        EnterpriseCertificationActivity screen = Robolectric.buildActivity(EnterpriseCertificationActivity.class, intent)
                .setup().get();
        // The state request is recorded when sent; the extra idle lets its answer reach the
        // screen.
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

    /** the media provider as far as starting a camera Intent uses it: a scan that finds nothing */
    public static class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            return new Bundle();
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** step 1 the company form (2501), step 2 the letter upload (2502), then the submission (2504) */
    @Test
    public void bothStepsThenSubmit() throws Exception {
        EnterpriseCertificationActivity screen = open();
        screen.findViewById(R.id.step1).performClick();
        Intent formIntent = shadowOf(screen).getNextStartedActivityForResult().intent;
        EnterEnterpriseInfoActivity form = Robolectric.buildActivity(EnterEnterpriseInfoActivity.class, formIntent)
                .setup().get();
        // the user's number is filled in; the name is asked first
        assertEquals(AppSession.TEL, text(form, R.id.phone));
        form.findViewById(R.id.save).performClick();
        assertEquals("请输入企业名称！", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.enterprise_name)).setText("星河数据有限公司");
        ((EditText) form.findViewById(R.id.contact)).setText("林晓");
        ((EditText) form.findViewById(R.id.address)).setText("合肥市高新区");
        form.findViewById(R.id.city).performClick();
        // Positions in the city and headcount dialogs; the asserts below pin what they pick.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
        form.findViewById(R.id.count).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("安徽省", text(form, R.id.city));
        assertEquals("51-200人", text(form, R.id.count));
        form.findViewById(R.id.save).performClick();
        // (its toast "保存成功" is posted from the request thread after finish(): a finishing screen shows none)
        session.idleUntil(form::isFinishing, 10000, "the company information (2501)");
        // The form's result is handed back by hand; without it the step 1 mark never shows.
        shadowOf(screen).receiveResult(formIntent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.step1_done).getVisibility());

        screen.findViewById(R.id.step2).performClick();
        Intent letterIntent = shadowOf(screen).getNextStartedActivityForResult().intent;
        SubmitDocumentsActivity letter = Robolectric.buildActivity(SubmitDocumentsActivity.class, letterIntent)
                .setup().get();
        letter.findViewById(R.id.read_convention).performClick();
        Intent page = shadowOf(letter).getNextStartedActivity();
        assertEquals(ServiceBrowserActivity.class.getName(), page.getComponent().getClassName());
        String url = page.getStringExtra("url");
        // The agreement page comes from the session's server with a query string attached.
        assertTrue(url, url.startsWith(session.server.url()) && url.contains("/h5/html/agreeMent/index.html?"));
        letter.findViewById(R.id.save).performClick();
        assertEquals("请同意" + letter.getString(R.string.vwt_services_protocols), ShadowToast.getTextOfLatestToast());
        ((CheckBox) letter.findViewById(R.id.agree_convention)).setChecked(true);
        letter.findViewById(R.id.save).performClick();
        assertEquals("请选择照片！", ShadowToast.getTextOfLatestToast());
        // the photo: gallery or camera, through the system chooser (starting it hands the camera's
        // file to the media scanner, a provider the test host lacks: one that finds nothing)
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        letter.findViewById(R.id.photo).performClick();
        Intent chooser = shadowOf(letter).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        File photo = new File(letter.getCacheDir(), "letter.jpg");
        // The chooser result carries only a file Uri, as a gallery pick would.
        Files.write(photo.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        shadowOf(letter).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        letter.findViewById(R.id.save).performClick();
        session.idleUntil(letter::isFinishing, 10000, "the letter (2502)");
        // The path the server stored comes back to the certification screen as "info".
        assertEquals("/cert/10001/letter.jpg", shadowOf(letter).getResultIntent().getStringExtra("info"));
        shadowOf(screen).receiveResult(letterIntent, shadowOf(letter).getResultCode(), shadowOf(letter).getResultIntent());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.step2_done).getVisibility());

        screen.findViewById(R.id.submit).performClick();
        session.idleUntil(screen::isFinishing, 10000, "the submission (2504)");
        // Checked on the server, not just on the screen's closing.
        assertTrue(session.server.store().find("certifications", "corpId", "10001").getBooleanValue("submitted"));
    }

    @Test
    public void aSubmittedCertificationShowsAsSubmitted() {
        JSONObject cert = new JSONObject();
        cert.put("corpId", "10001");
        cert.put("submitted", true);
        // Stored before opening so the first state request already reports it submitted.
        session.server.store().table("certifications").add(cert);
        EnterpriseCertificationActivity screen = open();
        assertEquals("已提交", ((Button) screen.findViewById(R.id.submit)).getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.step2_done).getVisibility());
    }
}
