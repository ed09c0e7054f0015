/*
 * Extends ListView so that dispatchTouchEvent swallows every ACTION_MOVE event by returning true
 * without passing it on. Finger drags therefore never scroll the list, while down, up and other
 * events still go through the normal ListView handling.
 */
package com.rennodor.anhui.huiyilibrary.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class RollListView extends ListView {
    public RollListView(Context context) {
        super(context);
    }

    public RollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RollListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    //吞掉滑动事件，列表自身不随手指滚动
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return ev.getAction()==MotionEvent.ACTION_MOVE ? true : super.dispatchTouchEvent(ev);
    }
}
