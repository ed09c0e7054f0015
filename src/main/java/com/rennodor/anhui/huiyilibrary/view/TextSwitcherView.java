/*
 * Cycles through a list of strings in a TextSwitcher, showing one per timer tick with vertical in
 * and out animations. A java.util.Timer started from the constructor fires on its own thread and
 * only posts a message. The Handler then calls updateTextSwitcher, which shows the item at
 * resIndex and advances it with wraparound. getResource swaps the list that the next tick reads,
 * and remore cancels the task.
 */
package com.rennodor.anhui.huiyilibrary.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.rennodor.anhui.huiyilibrary.R;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class TextSwitcherView extends TextSwitcher implements ViewSwitcher.ViewFactory {

    private int                resIndex           = 0;
    private Context            mContext;
    private ArrayList<String>  reArrayList        = new ArrayList<>();
    private final int          UPDATE_TEXTSWITCHER=1;
    //定时器连续启动次数
    private int timerStartAgainCount = 0;
    
    public TextSwitcherView(Context context) {
        super(context);
        this.mContext = context;
        init();
    }
    
    public TextSwitcherView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        init();
    }

    /**
     * Field initializers run before any constructor body, so timerTask and handler already exist
     * when this schedules them. The first tick comes after 530 ms and then one every 1020 ms, even
     * before any strings are supplied; ticks with an empty or null list change nothing.
     */
    private void init() {
        setFactory(this);
        setInAnimation(getContext(), R.anim.vertical_in);
        setOutAnimation(getContext(), R.anim.vertical_out);
        new Timer().schedule(timerTask, 530, 1020);
    }

    public TimerTask timerTask = new TimerTask() {
        @Override
        public void run() {
            Message message = new Message();
            message.what = UPDATE_TEXTSWITCHER;
            handler.sendMessage(message);
        }
    };

    /**
     * Created during construction, so it is bound to the looper of the thread that builds the
     * view. setText therefore runs there, not on the timer thread. The case 1 label matches
     * UPDATE_TEXTSWITCHER.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    updateTextSwitcher();
                    break;
                }
            }
        }
    };
    
    public void remore(){
        timerTask.cancel();
    }

    public void getResource(ArrayList<String> list) {
        reArrayList = list;
    }

    public void updateTextSwitcher() {
        if (reArrayList != null && reArrayList.size() > 0) {
            // If the list shrank since the last tick, resIndex can already be past the end, so it
            // is wrapped before get() reads it.
            if (resIndex > reArrayList.size() - 1) {
                resIndex = 0;
            }
            setText(reArrayList.get(resIndex++));
            // With three items, resIndex 2 shows item 2 and becomes 3, which wraps to 0 for the
            // next tick.
            if (resIndex > reArrayList.size() - 1) {
                resIndex = 0;
            }
        }
    }

    @Override
    public View makeView() {
        TextView textView = new TextView(getContext());
        textView.setTextSize(20);
        textView.setTextColor(0xff24aaff);
        textView.setMaxLines(3);
        return textView;
    }
}
