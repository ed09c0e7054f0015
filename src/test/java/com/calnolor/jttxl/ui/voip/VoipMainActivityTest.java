package com.calnolor.jttxl.ui.voip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentTabHost;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calnolor.jttxl.AppSession;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.RealTabs;
import com.calnolor.jttxl.ui.address.weixin.PersonSelectorAloneActivity;
import com.calnolor.jttxl.ui.voip.search.view.VoipSearchActivity;
import com.calnolor.jttxl.view.CustomPhoneNumKeyBoard;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

/** 拨号 (VoipMainActivity), opened from the person selector's call button */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabs.Host.class, RealTabs.Spec.class, RealTabs.Group.class, RealTabs.Tabs.class,
        RealTabs.Children.class})
public class VoipMainActivityTest {

    @Rule
    public AppSession session = AppSession.loggedIn();

    // Pops one queued Intent; null once the queue is empty.
    private static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private VoipMainActivity open() {
        PersonSelectorAloneActivity selector = Robolectric.buildActivity(PersonSelectorAloneActivity.class).setup().get();
        // Empties the queue so the next Intent read is the one the call button starts.
        while (next() != null) {
            // started on the way
        }
        selector.findViewById(R.id.ib_call).performClick();
        Intent intent = next();
        assertEquals(VoipMainActivity.class.getName(), intent.getComponent().getClassName());
        // Built with the selector's Intent, so the dial screen gets the extras it was started
        // with.
        VoipMainActivity voip = Robolectric.buildActivity(VoipMainActivity.class, intent).setup().get();
        // 200 ms lets the work posted during setup finish before any checks.
        session.idleFor(200);
        return voip;
    }

    @Test
    public void dialPadWithCallLogAndContactTabs() {
        VoipMainActivity voip = open();
        List<String> shows = AppSession.shows(voip.getWindow().getDecorView());
        assertTrue(shows.toString(), shows.containsAll(java.util.Arrays.asList("拨号", "最近通话", "本地通讯录", "呼叫")));
        CustomPhoneNumKeyBoard keyboard = voip.findViewById(R.id.keyboard);
        assertTrue(keyboard.isKeyboardShown());

        ((FragmentTabHost) voip.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        assertEquals("本地通讯录", ((TextView) voip.findViewById(R.id.toolbar_title)).getText().toString());
        assertFalse(keyboard.isKeyboardShown());

        // On that tab, the toolbar's right button opens search.
        voip.findViewById(R.id.toolbar_right).performClick();
        assertEquals(VoipSearchActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void keysTypeDeleteAndCall() {
        VoipMainActivity voip = open();
        CustomPhoneNumKeyBoard keyboard = voip.findViewById(R.id.keyboard);
        RecyclerView keys = voip.findViewById(R.id.keyboard_keys);
        EditText input = voip.findViewById(R.id.keyboard_input);
        // A RecyclerView binds no holders until it is measured and laid out. The 480x800 size only
        // serves to get the key views bound.
        keys.measure(0, 0);
        keys.layout(0, 0, 480, 800);
        // Keys are in grid order, so positions 0, 2 and 7 type 1, 3 and 8, giving "138".
        keys.findViewHolderForAdapterPosition(0).itemView.performClick();
        keys.findViewHolderForAdapterPosition(2).itemView.performClick();
        keys.findViewHolderForAdapterPosition(7).itemView.performClick();
        assertEquals("138", input.getText().toString());
        // Delete removes only the last digit: "138" becomes "13".
        voip.findViewById(R.id.keyboard_delete).performClick();
        assertEquals("13", input.getText().toString());

        // Calling hides the dial pad.
        voip.findViewById(R.id.keyboard_call).performClick();
        assertFalse(keyboard.isKeyboardShown());
    }

    /** the dial pad opened again with its own button is closed by Back, and the screen stays */
    @Test
    public void backClosesTheDialPadOpenedWithItsButton() {
        VoipMainActivity voip = open();
        // Hiding and then showing with the buttons leaves the pad open by its own button, the case
        // Back has to handle.
        voip.findViewById(R.id.keyboard_hide).performClick();
        voip.findViewById(R.id.keyboard_show).performClick();
        // Sends a full Back press, down then up.
        voip.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        voip.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Back closes the pad instead of leaving the screen.
        assertEquals(View.GONE, voip.findViewById(R.id.keyboard_layout).getVisibility());
        assertFalse(voip.isFinishing());
    }
}
