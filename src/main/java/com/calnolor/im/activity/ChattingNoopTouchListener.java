/*
 * Touch listener that consumes nothing: returning false lets each touch event continue to the
 * view's own handling.
 */
package com.calnolor.im.activity;

import android.view.MotionEvent;
import android.view.View;

class ChattingNoopTouchListener implements View.OnTouchListener
{
    final ChattingActivity activity;

    ChattingNoopTouchListener(ChattingActivity activity)
    {
        this.activity= activity;
    }

    public boolean onTouch(View v, MotionEvent event)
    {
        return false;
    }
}
