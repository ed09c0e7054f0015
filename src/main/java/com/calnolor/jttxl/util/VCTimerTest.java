/*
 * Keeps one static Chronometer. The first startTimer builds it from that call's context, later
 * calls reset its base to now, and baseTime records the base.
 */
package com.calnolor.jttxl.util;

import android.content.Context;
import android.os.SystemClock;
import android.widget.Chronometer;

public class VCTimerTest {
    private static Chronometer chronometer = null;
    private static long baseTime = 0l;
    private long timerStart = 0l;

    /**
     * Private, so only the static methods are used.
     */
    private VCTimerTest() {

    }

    public static void startTimer(Context context) {
        if (chronometer == null) {
            chronometer = new Chronometer(context);
            chronometer.start();
        } else {
            chronometer.setBase(SystemClock.elapsedRealtime());
            chronometer.start();
        }
        baseTime = chronometer.getBase();
    }
}
