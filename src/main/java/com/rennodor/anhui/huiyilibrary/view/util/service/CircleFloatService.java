/*
 * Floats a draggable overlay view over other apps while tracking elapsed time, and reopens a
 * stored activity intent when the view is tapped. On creation it registers with HuiyiFloatManager
 * and stops itself if no CircleIntent is set. Otherwise it adds the view at its saved or default
 * position and starts a Chronometer offset by the intent's recordingTime. Touch handling moves the
 * window with the finger. A short tap launches the intent with the updated time, while a drag or a
 * press held for a second saves the new position to a file that is read back on the next start.
 */
package com.rennodor.anhui.huiyilibrary.view.util.service;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Chronometer;

import com.rennodor.anhui.huiyilibrary.R;
import com.rennodor.anhui.huiyilibrary.view.util.HuiyiFloatManager;
import com.rennodor.anhui.huiyilibrary.view.util.Utils;
import com.rennodor.anhui.huiyilibrary.view.util.service.vo.HuiyiCirclegps;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;

public class CircleFloatService extends Service {
    WindowManager mWindowManager;
    View miCrcleView;
    /**
     * Shared window parameters: the touch handler changes x and y in place and pushes them with
     * updateViewLayout, and the same values are saved and restored.
     */
    WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_TOAST);
    private int mScreenWidth;
    private int mScreenHeight;
    private Intent intent;
    private Chronometer countChrmt;
    private Long recordingTime;
    public void setIntent(Intent intent) {
        this.intent = intent;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        HuiyiFloatManager.getInstance().setCircleService(this);
        // Registration happens before this check, so the manager holds this service even when it
        // stops itself at once; onDestroy then skips view removal because mWindowManager is still
        // null.
        if (HuiyiFloatManager.CircleIntent == null) {
            stopSelf();
            return;
        }
        showCircle();
        intent = HuiyiFloatManager.CircleIntent;
        recordingTime = intent
                .getLongExtra("recordingTime", 0);
        countChrmt = new Chronometer(getBaseContext());
        // Backdating the base by recordingTime makes the chronometer continue from the time
        // already counted; with 30000 passed in, it reads 30 s at start.
        countChrmt.setBase(SystemClock.elapsedRealtime() - recordingTime);
        countChrmt.start();
    }

    private void showCircle() {
        mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        mScreenWidth = mWindowManager.getDefaultDisplay().getWidth();
        mScreenHeight = mWindowManager.getDefaultDisplay().getHeight();
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.flags =WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        params.format = PixelFormat.TRANSLUCENT;
        // With centered gravity, params.x and params.y are offsets from the screen center rather
        // than from a corner.
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        params.type = WindowManager.LayoutParams.TYPE_TOAST;
        initView();
    }

    private void initView() {
        miCrcleView = View.inflate(this, R.layout.circle_float_bar, null);
        mWindowManager.addView(miCrcleView, params);
        initTouchView();
        miCrcleView.setOnTouchListener(new View.OnTouchListener() {
            private int startX;
            private int startY;
            private int allmovex;
            private int allmovey;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        startX = (int) event.getRawX();//获取触摸事件触摸位置的原始X坐标
                        startY = (int) event.getRawY();
                        // Each press clears the long-press flag at once and schedules the static
                        // handler to set it after one second.
                        handler.sendEmptyMessage(20175271);
                        handler.sendEmptyMessageDelayed(20175272, 1000);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        Log.i("touch event move", "move");
                        //获取当前拖动控件的坐标，(这里严格来说是获取的是前一个MotionEvent 和当前的MotionEvent的坐标)
                        int newX = (int) event.getRawX();
                        int newY = (int) event.getRawY();

                        //计算偏移量，刷新视图
                        int dX = newX - startX;
                        int dY = newY - startY;

                        // Movement is summed as absolute pixel steps on each axis, so a jitter of
                        // 2 then 1 pixel totals 3 and still counts as a tap.
                        allmovex += Math.abs(dX);
                        allmovey += Math.abs(dY);


                        params.x += dX;
                        params.y += dY;

                        mWindowManager.updateViewLayout(miCrcleView, params);

                        //再次初始化起始坐标
                        startX = (int) event.getRawX();
                        startY = (int) event.getRawY();

                        break;
                    case MotionEvent.ACTION_UP:
                        int px = Utils.dip2px(getBaseContext(), 1);

                        Log.i(getPackageName(), "px:" + px + ":allmovex+" + allmovex + ":allomovey" + allmovey);
                        // A tap needs no long press and at most 3 pixels of summed movement per
                        // axis; anything else is treated as a drag, and the position is saved.
                        if (!isLongclick && allmovex <= 3 && allmovey <= 3) {
                            //只有点击的时候才启动会议界面。
                            startHuiyiMeetingActivity();
                        } else {
                            saveDatatoLocal(params.x, params.y);
                        }
                        // Resetting here prepares the accumulators and the flag for the next
                        // gesture.
                        isLongclick = false;
                        allmovex = 0;
                        allmovey = 0;
                        break;
                }
                return true;
            }
        });

    }

    /**
     * Serializes the position as a HuiyiCirclegps to a fixed file under external storage; any
     * failure is only printed.
     */
    private void saveDatatoLocal(int x, int y) {
        ObjectOutputStream oos = null;
        FileOutputStream fos = null;
        HuiyiCirclegps huiyiCirclegps = new HuiyiCirclegps();
        huiyiCirclegps.setCircleX(x);
        huiyiCirclegps.setCircleY(y);
        try {
            fos = new FileOutputStream(Environment.getExternalStorageDirectory().toString() + "/V_WeChat/" + "CircleGps.txt");

            oos = new ObjectOutputStream(fos);
            //写入文件
            oos.writeObject(huiyiCirclegps);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (oos != null)
                    oos.close();
                if (fos != null)
                    fos.close();
            } catch (Exception ex) {
            }
        }
    }

    private static volatile boolean isLongclick = false;
    // 按下时清除长按标记，按住一秒后标记为长按
    private static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 20175271) isLongclick = false;
            else if (msg.what == 20175272) isLongclick = true;
        }
    };

    /**
     * Reads the saved position back; a missing or unreadable file, or a stream that fails the
     * class check, returns null.
     */
    private HuiyiCirclegps getDataformLocal() {
        ObjectInputStream ois = null;
        FileInputStream fis = null;
        HuiyiCirclegps gps = null;
        try {
            fis = new FileInputStream(Environment.getExternalStorageDirectory().toString() + "/V_WeChat/" + "CircleGps.txt");

            ois = new ObjectInputStream(fis) {
                @Override
                protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                    Class<?> cls = super.resolveClass(desc);
                    // Classes not assignable from HuiyiCirclegps are rejected with
                    // InvalidClassException, which the catch below turns into a null result.
                    if (!cls.isAssignableFrom(HuiyiCirclegps.class)) {
                        throw new InvalidClassException(desc.getName(), "Unexpected class");
                    }
                    return cls;
                }
            };
            //读取文件
            gps = (HuiyiCirclegps) ois.readObject();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (ois != null)
                    ois.close();
                if (fis != null)
                    fis.close();
            } catch (Exception ex) {

            }
        }
        return gps;
    }

    private void initTouchView() {
        HuiyiCirclegps gps = getDataformLocal();
        // Without a saved position the view is shifted 150dp right of center and y stays 0;
        // otherwise the stored offsets replace both coordinates.
        if (gps == null) {
            int px = Utils.dip2px(getBaseContext(), 150);

            params.x += px;
        } else {
            params.x = gps.getCircleX();
            params.y = gps.getCircleY();
        }
        Log.i(getPackageName(), "params x:" + params.x + "y:" + params.y);
        // The view was already added in initView, which updateViewLayout needs before it can apply
        // the new position.
        mWindowManager.updateViewLayout(miCrcleView, params);
    }

    @Override
    public void onDestroy() {
        if (mWindowManager != null) {
            if (mWindowManager != null) {
                mWindowManager.removeView(miCrcleView);
            }
        }
        super.onDestroy();
    }

    private void startHuiyiMeetingActivity() {
        countChrmt.stop();
        // Elapsed time is recomputed from the base, so it equals the initial recordingTime plus
        // the time this service ran; 30000 ms passed in plus 10 s running yields 40000.
        recordingTime = SystemClock.elapsedRealtime() - countChrmt.getBase();
        if (intent != null) {
            intent.putExtra("recordingTime", recordingTime);
            // A new-task flag is needed because the activity is started from a service context,
            // not from an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }
}
