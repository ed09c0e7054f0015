package com.calnolor.im.activity;

import android.view.MotionEvent;
import android.view.View;

class ChattingActivity$10 implements View.OnTouchListener
{
    final ChattingActivity activity;

    ChattingActivity$10(ChattingActivity activity)
    {
        this.activity= activity;
    }

    public boolean onTouch(View v, MotionEvent event)
    {
        return false;
    }
}
