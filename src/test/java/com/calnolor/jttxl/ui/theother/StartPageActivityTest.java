package com.calnolor.jttxl.ui.theother;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnolor.jttxl.AppSession;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.RealTabs;
import com.calnolor.jttxl.ui.main.HomeTabHostAcitivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** the splash the main screen opens for request 996 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabs.Host.class, RealTabs.Spec.class, RealTabs.Group.class, RealTabs.Tabs.class,
        RealTabs.Children.class})
public class StartPageActivityTest {

    @Rule
    public AppSession session = AppSession.loggedIn();

    /** the Intent the main screen's first start builds */
    private Intent splashIntent() {
        // Building the main screen starts several activities for result, and the loop skips them
        // until the splash. If the splash never comes, the next read returns null and the loop
        // ends in a NullPointerException.
        HomeTabHostAcitivity home = session.home().get();
        ShadowActivity.IntentForResult started;
        do {
            started = shadowOf((Activity) home).getNextStartedActivityForResult();
        } while (started.intent.getComponent() == null
                || !StartPageActivity.class.getName().equals(started.intent.getComponent().getClassName()));
        return started.intent;
    }

    @Test
    public void firstStartSplashClosesItselfAfterThreeSeconds() {
        // Uses the main screen's own Intent, so the splash gets that screen's extras.
        StartPageActivity splash = Robolectric.buildActivity(StartPageActivity.class, splashIntent()).setup().get();
        // the seed company has its own start picture: the splash counts down with 跳过
        assertEquals(View.VISIBLE, splash.findViewById(R.id.start_page_skip_tv).getVisibility());
        // After 2 s of the 3 s countdown the splash must still be open. After 3.5 s in total it
        // must have closed itself with RESULT_OK.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertFalse(splash.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(splash.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(splash).getResultCode());
    }

    @Test
    public void companySplashShowsItsPictureAndCanBeSkipped() throws Exception {
        // Placed where the splash looks up the logged-in company's picture, in the 10001 folder.
        File picture = new File(HomeTabHostAcitivity.splashDir + "/10001/splash_pic.jpg");
        picture.getParentFile().mkdirs();
        // A small RGB_565 bitmap is enough for the decoded picture to become a BitmapDrawable.
        Bitmap bitmap = Bitmap.createBitmap(36, 64, Bitmap.Config.RGB_565);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Started directly with showCountdown set, without going through the main screen.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StartPageActivity.class)
                .putExtra("showCountdown", true);
        StartPageActivity splash = Robolectric.buildActivity(StartPageActivity.class, intent).setup().get();
        assertTrue(((ImageView) splash.findViewById(R.id.start_page_iv)).getDrawable() instanceof BitmapDrawable);
        // After just over one second the label reads "跳过 " followed by the remaining count.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        TextView skip = splash.findViewById(R.id.start_page_skip_tv);
        assertTrue(skip.getText().toString(), skip.getText().toString().startsWith("跳过 "));
        // Skipping ends the splash at once with RESULT_OK, just as the countdown does.
        skip.performClick();
        assertTrue(splash.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(splash).getResultCode());
    }
}
