/*
 * Android service that runs silent contact updates while the app is in the background. While a
 * pending count is within the limit it polls every 5000 ms through a handler. It also reacts to
 * screen-off and close-system-dialogs broadcasts. Each poll calls checkUpdate, which asks
 * UpdateTaskPresenter to update with a listener whose finish or completion stops the service. When
 * the count leaves the range or background updating is off, it stops polling and stops itself,
 * resetting the count only while the flag is on.
 */
package com.calnolor.jttxl.addressbook.task;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;

import com.rennodor.utils.AppUtils;
import com.calnolor.jttxl.addressbook.model.UpdateBackgroundModel;
import com.calnolor.jttxl.addressbook.presenter.UpdateTaskPresenter;
import com.calnolor.jttxl.addressbook.view.IUpdateTaskListener;

public class UpdateBackGroundService extends Service {

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Removing queued messages before rescheduling keeps a single poll pending even if
            // startMonitoring scheduled another.
            removeMessages(0);
            sendEmptyMessageDelayed(0, 5000);
            // Not forced, so the check is skipped while the app is in the foreground.
            checkUpdate(false);
        }
    };
    private IntentFilter filter;
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action) ||
                    Intent.ACTION_SCREEN_OFF.equals(action)) {
                // These events force a check even if the app is still reported as in the
                // foreground.
                checkUpdate(true);
            }
        }
    };

    public static void start(Context context) {
        context.startService(new Intent(context, UpdateBackGroundService.class));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        registerReceiver(receiver, getIntentFilter());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start re-checks the stored count; outside 1 to the limit the count is reset and the
        // service stops.
        if (UpdateBackgroundModel.getInstance().isWithinSilentLimit()) {
            startMonitoring();
        } else {
            stopUpdate();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void startMonitoring() {
        handler.sendEmptyMessageDelayed(0, 5000);
        registerReceiver(receiver, getIntentFilter());
    }

    private IntentFilter getIntentFilter() {
        if (filter == null) {
            filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        }
        return filter;
    }

    private void checkUpdate(boolean forceUpdate) {
        if (UpdateBackgroundModel.getInstance().isWithinSilentLimit() &&
                UpdateBackgroundModel.getInstance().isBackground()) {
            if (forceUpdate || !AppUtils.isForeground(this)) {
                // 只有当 app 退到后台才开始进行后台更新
                UpdateTaskPresenter.getInstance().update(new BackGroundTaskListener());
            }
        } else {
            // With the flag on but the count out of range, the count is reset. With the flag off,
            // polling and the service stop but the count is kept.
            if (UpdateBackgroundModel.getInstance().isBackground()) {
                stopUpdate();
            } else {
                handler.removeMessages(0);
                stopSelf();
            }
        }
    }

    /**
     * A count of 0 makes later isWithinSilentLimit checks false until a new count is stored.
     */
    private void stopUpdate() {
        UpdateBackgroundModel.getInstance().setUpdateCount(0);
        handler.removeMessages(0);
        stopSelf();
    }

    /**
     * Listener for background checks; only finish and complete stop the service, and errors are
     * ignored, so polling continues and retries.
     */
    private class BackGroundTaskListener implements IUpdateTaskListener {

        @Override
        public void onMessage(String msg) {
        }

        @Override
        public void onFinish() {
            stopUpdate();
        }

        @Override
        public void onProgress(int progress) {
        }

        @Override
        public void onError(String msg) {
        }

        @Override
        public void onComplete() {
            stopUpdate();
        }

        @Override
        public int getState() {
            // 3 differs from the default proxy's 1, which update compares when deciding to queue
            // another check.
            return 3;
        }
    }
}
