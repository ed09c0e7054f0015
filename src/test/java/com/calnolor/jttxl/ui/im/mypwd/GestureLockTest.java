package com.calnolor.jttxl.ui.im.mypwd;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.VWeChatApplication;
import com.calnolor.jttxl.ui.im.ImTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.*;

/**
 * The gesture lock: setting a pattern (SetPwdActivity, as the gesture settings screen opens it with
 * isOpen) and unlocking with it (GesturesInActivity, as LoginUtil.showGesturesIfNeeded opens it).
 */
@RunWith(RobolectricTestRunner.class)
public class GestureLockTest {

    @Before
    public void setUp() {
        ImTestSupport.freshChatState();
        ImTestSupport.loggedIn(null);
    }

    /** draws a pattern through the dots (0..8, row by row) on the lock view, as a finger would */
    public static void draw(Activity screen, int... dots) {
        View lock = screen.findViewById(R.id.mLocusPassWordView);
        // The dots form a 3x3 square centred in the view, sized by the shorter side. For example,
        // a 600x800 view gives side 600, left 0, top 100 and cell 200, so dot 4 is touched at
        // (300, 400).
        float side = Math.min(lock.getWidth(), lock.getHeight());
        // A view with no size would put every touch at a single point.
        assertTrue("the lock view is laid out", side > 0);
        float left = (lock.getWidth() - side) / 2f;
        float top = (lock.getHeight() - side) / 2f;
        float cell = side / 3f;
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < dots.length; i++) {
            float x = left + cell * (dots[i] % 3) + cell / 2f;
            float y = top + cell * (dots[i] / 3) + cell / 2f;
            // The first dot gets ACTION_DOWN and every later dot ACTION_MOVE, 1 ms apart under one
            // down time. The UP on the last dot, 1 ms later, ends the drawing.
            lock.dispatchTouchEvent(MotionEvent.obtain(t, t + i, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
            if (i == dots.length - 1) {
                lock.dispatchTouchEvent(MotionEvent.obtain(t, t + i + 1, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** draws the pattern twice on the gesture settings screen, as GesturesSetActivity opens it */
    public static SetPwdActivity setPattern(int... dots) {
        Intent open = new Intent(VWeChatApplication.getInstance(), SetPwdActivity.class).putExtra("isOpen", true);
        SetPwdActivity set = Robolectric.buildActivity(SetPwdActivity.class, open).setup().get();
        draw(set, dots);
        // Each drawing has to be confirmed with btn_function2 before the next step. The texts
        // checked are the screen's prompts between the steps.
        assertEquals("样式已录制", text(set, R.id.tv_des));
        set.findViewById(R.id.btn_function2).performClick();
        assertEquals("请再次绘制手势图案", text(set, R.id.tv_des));
        draw(set, dots);
        assertEquals("图案绘制成功!", text(set, R.id.tv_des));
        // The second confirmation saves the pattern and finishes the screen.
        set.findViewById(R.id.btn_function2).performClick();
        return set;
    }

    @Test
    public void aPatternDrawnTwiceIsSavedAndUnlocksTheApp() {
        assertTrue(LoginUtil.isLocusPasswordEmpty(LoginUtil.getUserKey()));
        SetPwdActivity set = setPattern(0, 1, 2, 5, 8);
        assertTrue(set.isFinishing());
        assertFalse(LoginUtil.isLocusPasswordEmpty(LoginUtil.getUserKey()));

        GesturesInActivity unlock = Robolectric.buildActivity(GesturesInActivity.class,
                new Intent(VWeChatApplication.getInstance(), GesturesInActivity.class)).setup().get();
        assertFalse(unlock.isFinishing());
        draw(unlock, 0, 3, 6);
        // One wrong pattern leaves 4 tries, so the lock allows 5 in all.
        assertEquals("密码错误,还可以再输入4次", text(unlock, R.id.tv_desinfo));
        assertFalse(unlock.isFinishing());
        draw(unlock, 0, 1, 2, 5, 8);
        assertTrue(unlock.isFinishing());
    }

    @Test
    public void aSecondDrawingThatDiffersIsNotSaved() {
        Intent open = new Intent(VWeChatApplication.getInstance(), SetPwdActivity.class).putExtra("isOpen", true);
        SetPwdActivity set = Robolectric.buildActivity(SetPwdActivity.class, open).setup().get();
        draw(set, 0, 1, 2);
        set.findViewById(R.id.btn_function2).performClick();
        draw(set, 6, 7, 8);
        set.findViewById(R.id.btn_function2).performClick();
        assertFalse(set.isFinishing());
        // After a second drawing that differs, the confirm button stays disabled and nothing is
        // saved.
        assertFalse(set.findViewById(R.id.btn_function2).isEnabled());
        assertTrue(LoginUtil.isLocusPasswordEmpty(LoginUtil.getUserKey()));
    }

    @Test
    public void fiveWrongPatternsCloseTheLockAndAskForALogin() {
        setPattern(0, 1, 2, 5, 8);
        GesturesInActivity unlock = Robolectric.buildActivity(GesturesInActivity.class,
                new Intent(VWeChatApplication.getInstance(), GesturesInActivity.class)).setup().get();
        // Five wrong drawings use up every try. The looper is idled after each one so that the
        // closing dialog gets shown.
        for (int i = 0; i < 5; i++) {
            draw(unlock, 0, 3, 6);
            ShadowLooper.idleMainLooper();
        }
        android.app.AlertDialog closed = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(closed.isShowing());
        // Confirming the dialog clears the saved pattern, opens LoginActivity and finishes the
        // lock.
        closed.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(LoginUtil.isLocusPasswordEmpty(LoginUtil.getUserKey()));
        Intent next = org.robolectric.Shadows.shadowOf(unlock).getNextStartedActivity();
        assertEquals(com.calnolor.jttxl.LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(unlock.isFinishing());
    }

    @Test
    public void changingThePatternAsksForTheOldOneFirst() {
        setPattern(0, 1, 2, 5, 8);
        CheckPwdActivity check = Robolectric.buildActivity(CheckPwdActivity.class,
                new Intent(VWeChatApplication.getInstance(), CheckPwdActivity.class)).setup().get();
        assertEquals("请绘制解锁图案", text(check, R.id.tv_des));
        draw(check, 6, 7, 8);
        // A wrong old pattern only shows a toast, and the screen stays open for another try.
        assertEquals("错误的密码,请重新输入", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertFalse(check.isFinishing());
        draw(check, 0, 1, 2, 5, 8);
        assertTrue(check.isFinishing());
        // The right old pattern finishes the check and opens SetPwdActivity to draw the new
        // pattern.
        assertEquals(SetPwdActivity.class.getName(),
                org.robolectric.Shadows.shadowOf(check).getNextStartedActivity().getComponent().getClassName());
    }
}
