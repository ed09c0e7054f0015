/*
 * Shows a floating overlay window announcing an incoming call, animates three dots inside it and
 * lets the user drag it around the screen. onCreate calls showRocket, which inflates the layout,
 * colors part of its text, starts the dot animation and adds the view to the WindowManager. The
 * animation runs on a Handler that redraws the dots and re-posts message 10086 every 400 ms, using
 * animaData as the step counter. onDestroy removes the overlay and ends the loop by clearing
 * pending 10086 messages.
 */
package com.rennodor.anhui.huiyilibrary.view.util.service;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rennodor.anhui.huiyilibrary.R;

public class HuiyiPhoneService extends Service {

    @Nullable
    WindowManager mWindowManager;
    View mhuiyiFloatView;
    private WindowManager.LayoutParams params;
    /**
     * The touch listener reuses this single params instance, so each drag changes these x/y
     * offsets and applies them again.
     */
    private final WindowManager.LayoutParams mParams = new WindowManager.LayoutParams();

    private int mScreenWidth;
    private int mScreenHeight;
    ImageView circle_1;
    ImageView circle_2;
    ImageView circle_3;
    /**
     * Step counter read by AnimatorNet. It only grows, and the animation phase is taken modulo 5.
     */
    int animaData = 0;

    private boolean mAnimatorState = false;
    /**
     * Every handled message re-posts 10086 after 400 ms, whatever its what value, so once started
     * the loop runs until stopAnimator removes the pending message.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 10086) {
                AnimatorNet(animaData);
                animaData++;
            }
            handler.sendEmptyMessageDelayed(10086, 400);
        }
    };

    public HuiyiPhoneService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        showRocket();
        super.onCreate();
    }

    private void showRocket() {
        mWindowManager = (WindowManager) getSystemService(android.content.Context.WINDOW_SERVICE);
        mScreenWidth = mWindowManager.getDefaultDisplay().getWidth();
        mScreenHeight = mWindowManager.getDefaultDisplay().getHeight();
        params = mParams;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        // Because the window is not focusable, key input goes to the app beneath. Keep-screen-on
        // holds the display awake while the overlay is shown.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        params.format = PixelFormat.TRANSLUCENT;
        params.type = WindowManager.LayoutParams.TYPE_TOAST;

        // With CENTER gravity, params.x and params.y are offsets from the screen center and start
        // at 0, 0.
        params.gravity = Gravity.CENTER;

        mhuiyiFloatView = View.inflate(this, R.layout.huiyi_float_window, null);

        RelativeLayout wd = (RelativeLayout) mhuiyiFloatView.findViewById(R.id.huiyi_float_wd);

        TextView text = (TextView) mhuiyiFloatView.findViewById(R.id.text);
        if (getPackageName().equals("com.rennodor.zhxy")) {  //此处增加对智慧校园包名的兼容
            text.setText("您将收到智慧校园电话");
        }
        // Rebuilds the current text as a Spannable so a color span can cover characters 4 through
        // 6; the end index 7 is exclusive.
        SpannableStringBuilder builder = new SpannableStringBuilder(text.getText().toString());
        ForegroundColorSpan redSpan = new ForegroundColorSpan(getBaseContext().getResources().getColor(R.color.title_btn));
        builder.setSpan(redSpan, 4, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Setting the same span object again moves it instead of adding a second one. Here it
        // widens the range to characters 4–7, which in "您将收到智慧校园电话" covers 智慧校园.
        if (getPackageName().equals("com.rennodor.zhxy")) {
            builder.setSpan(redSpan, 4, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        text.setText(builder);
        // The dots must be bound before the first 10086 message is handled, because AnimatorNet
        // uses them.
        initAnimator(wd);
        startAnimator();

        mWindowManager.addView(mhuiyiFloatView, params);

        mhuiyiFloatView.setOnTouchListener(new View.OnTouchListener() {

            private int startX;
            private int startY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Records the raw screen position so that each MOVE applies only the
                        // distance since the previous event.
                        startX = (int) event.getRawX();
                        startY = (int) event.getRawY();
                        break;

                    case MotionEvent.ACTION_MOVE:
                        Log.i("touch event move", "move");

                        int newX = (int) event.getRawX();
                        int newY = (int) event.getRawY();

                        // Example: a DOWN at (100, 200) followed by a MOVE to (110, 195) gives dx
                        // 10 and dy -5. That shifts the window 10 right and 5 up.
                        int dx = newX - startX;
                        int dy = newY - startY;

                        params.x = params.x + dx;
                        params.y = params.y + dy;

                        mWindowManager.updateViewLayout(mhuiyiFloatView, params);

                        // Resetting the baseline keeps the deltas incremental. Without it, each
                        // MOVE would add the whole distance since DOWN again and the window would
                        // run ahead of the finger.
                        startX = (int) event.getRawX();
                        startY = (int) event.getRawY();
                        break;
                    case MotionEvent.ACTION_UP:
                        if (params.x > 100 && params.x < 200 && params.y > 350) {
                        }
                        break;
                }


                // Consuming every event keeps this view as the touch target, so it goes on
                // receiving MOVE events after DOWN.
                return true;
            }
        });


    }

    public void startAnimator() {
        // Skips posting when the animation is already running, because a second initial message
        // would start a parallel 400 ms chain and double the speed.
        if (mAnimatorState) {

        } else {
            handler.sendEmptyMessage(10086);
        }
        mAnimatorState = true;
    }

    public void stopAnimator() {
        mAnimatorState = false;
        handler.removeMessages(10086);
    }

    private void initAnimator(RelativeLayout rl) {
        circle_1 = (ImageView) rl.findViewById(R.id.circle_1);
        circle_2 = (ImageView) rl.findViewById(R.id.circle_2);
        circle_3 = (ImageView) rl.findViewById(R.id.circle_3);
    }

    /**
     * Five phases 400 ms apart make a 2-second cycle: dot 1 lit, then dots 1–2, dots 2–3, dot 3,
     * then all gray. For example, data 7 gives 7 % 5 = 2, so circle_2 and circle_3 turn blue.
     */
    private void AnimatorNet(int data) {
        switch (data % 5) {
            case 0:
                circle_1.setBackgroundResource(R.drawable.blue);
                circle_2.setBackgroundResource(R.drawable.gray);
                circle_3.setBackgroundResource(R.drawable.gray);
                break;
            case 1:
                circle_1.setBackgroundResource(R.drawable.blue);
                circle_2.setBackgroundResource(R.drawable.blue);
                circle_3.setBackgroundResource(R.drawable.gray);
                break;
            case 2:
                circle_1.setBackgroundResource(R.drawable.gray);
                circle_2.setBackgroundResource(R.drawable.blue);
                circle_3.setBackgroundResource(R.drawable.blue);
                break;
            case 3:
                circle_1.setBackgroundResource(R.drawable.gray);
                circle_2.setBackgroundResource(R.drawable.gray);
                circle_3.setBackgroundResource(R.drawable.blue);
                break;
            case 4:
                circle_1.setBackgroundResource(R.drawable.gray);
                circle_2.setBackgroundResource(R.drawable.gray);
                circle_3.setBackgroundResource(R.drawable.gray);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Guards against showRocket having stopped before the window manager or view was assigned.
        if (mWindowManager != null && mhuiyiFloatView != null) {
            mWindowManager.removeView(mhuiyiFloatView);
        }
        // Removing pending 10086 messages breaks the self-reposting chain, so the handler stops
        // touching the views once the overlay is gone.
        stopAnimator();
        super.onDestroy();
    }
}
