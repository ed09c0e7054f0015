package com.calnolor.jttxl.ui.theother;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;

import com.calnolor.jttxl.AppSession;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.ui.im.mypwd.CheckPwdActivity;
import com.calnolor.jttxl.ui.im.mypwd.GestureLockTest;
import com.calnolor.jttxl.ui.im.mypwd.SetPwdActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** 设置 -> 手势密码: the switch sets a pattern (SetPwdActivity) and, checked with it, turns it off (CheckPwdActivity) */
@RunWith(RobolectricTestRunner.class)
public class GesturesSetActivityTest {

    @Rule
    public AppSession session = AppSession.loggedIn();

    @Test
    public void theSwitchSetsAPatternAndTurnsItOffAfterAskingForIt() {
        MoreActivityNew more = Robolectric.buildActivity(MoreActivityNew.class).setup().get();
        // Opened through the real settings entry, so the Intent is the one the app builds.
        GesturesSetActivity gestures = MoreActivityNewTest.open(more, R.id.gesture, GesturesSetActivity.class);
        CheckBox gestureSwitch = gestures.findViewById(R.id.gesture_switch_cb);
        assertFalse(gestureSwitch.isChecked());
        assertEquals(View.GONE, gestures.findViewById(R.id.gesture_change_rl).getVisibility());

        // Tapping the switch only starts pattern setup; the switch stays unchecked until a pattern
        // is confirmed.
        SetPwdActivity set = MoreActivityNewTest.open(gestures, R.id.gesture_switch_cb, SetPwdActivity.class);
        assertFalse(gestureSwitch.isChecked());
        // The same five points are drawn twice, first to enter the pattern and then to confirm it,
        // each time followed by the second button.
        GestureLockTest.draw(set, 0, 1, 2, 5, 8);
        set.findViewById(R.id.btn_function2).performClick();
        GestureLockTest.draw(set, 0, 1, 2, 5, 8);
        set.findViewById(R.id.btn_function2).performClick();
        // Lets the posted finish and result reach the switch screen.
        session.idleFor(100);
        assertTrue(set.isFinishing());
        assertTrue(gestureSwitch.isChecked());
        assertEquals(View.VISIBLE, gestures.findViewById(R.id.gesture_change_rl).getVisibility());

        // Tapping the checked switch asks for the stored pattern, with isClose set, instead of
        // turning it off directly.
        CheckPwdActivity check = MoreActivityNewTest.open(gestures, R.id.gesture_switch_cb, CheckPwdActivity.class);
        assertTrue(check.getIntent().getBooleanExtra("isClose", false));
        // Only the pattern set above lets the switch be turned off.
        GestureLockTest.draw(check, 0, 1, 2, 5, 8);
        session.idleFor(100);
        assertTrue(check.isFinishing());
        assertFalse(gestureSwitch.isChecked());
        assertEquals(View.GONE, gestures.findViewById(R.id.gesture_change_rl).getVisibility());
    }
}
