package com.calnolor.jttxl.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calnolor.jttxl.AppSession;
import com.calnolor.jttxl.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Sharing the app (drawer → settings → 分享, MoreActivityNew; web-bridge share): QR code, SMS invite, WeChat. */
@RunWith(RobolectricTestRunner.class)
public class ShareInfoActivityTest {

    @Rule
    public AppSession session = AppSession.loggedIn();

    /** MoreActivityNew starts it with no extras. */
    private ShareInfoActivity open() {
        ShareInfoActivity share = Robolectric.buildActivity(ShareInfoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ShareInfoActivity.class)).setup().get();
        // Opening waits for the QR code image, so each test starts with the screen loaded.
        session.idleUntil(() -> ((ImageView) share.findViewById(R.id.share_qr_code)).getDrawable() != null,
                10000, "the QR code");
        return share;
    }

    /** Text of the latest toast (util.ToastUtils shows its own view). */
    private static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        // ToastUtils toasts carry a tv_toast view. Plain toasts fall back to the shadow's text.
        TextView text = toast == null || toast.getView() == null ? null : toast.getView().findViewById(R.id.tv_toast);
        return text != null ? text.getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void smsInviteCarriesTheShortDownloadLink() {
        ShareInfoActivity share = open();
        assertEquals("分享", ((TextView) share.findViewById(R.id.txt_title)).getText().toString());
        session.idleUntil(() -> session.server.calls().contains("21007"), 10000, "the share texts (21007)");
        // The call is recorded when the request arrives, so the reply gets time to be handled
        // before sharing.
        session.idleFor(200);

        share.findViewById(R.id.share_sendmsg).performClick();
        session.idleUntil(() -> shadowOf(share).peekNextStartedActivity() != null, 10000, "the SMS screen");
        Intent sms = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        assertEquals("vnd.android-dir/mms-sms", sms.getType());
        String text = sms.getStringExtra("sms_body");
        // The download link is the server address followed by "s/", with the rest of the link
        // after that.
        assertTrue(text, text.startsWith("林晓邀请您使用" + share.getString(R.string.app_name) + "，点击下载：" + session.server.url() + "s/"));
        // The 21009 call has been made by the time the SMS screen opens.
        assertTrue(session.server.calls().contains("21009"));
    }

    @Test
    public void weChatShareWithoutWeChatSaysSo() {
        ShareInfoActivity share = open();
        session.idleUntil(() -> session.server.calls().contains("21007"), 10000, "the share texts (21007)");
        session.idleFor(200);
        share.findViewById(R.id.weixin).performClick();
        session.idleUntil(() -> "您的设备没有安装微信".equals(toast()), 10000, "the WeChat answer");
    }

    @Test
    public void withoutTheShareTextsNothingIsShared() {
        session.server.stop();
        ShareInfoActivity share = open();
        // Enough time for the failed share-text request to be handled, so the share is refused
        // rather than still waiting.
        session.idleFor(300);
        share.findViewById(R.id.share_sendmsg).performClick();
        assertEquals("未获取到分享信息，请检查网络", toast());
        assertEquals(null, shadowOf(share).getNextStartedActivity());
    }
}
