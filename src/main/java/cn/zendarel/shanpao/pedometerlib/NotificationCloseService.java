package cn.zendarel.shanpao.pedometerlib;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Handle the notification ,avoid ForegroudService will show a notification.
 * Only can finish the work for Android 4.3 version and above.
 */
public class NotificationCloseService extends Service {
    public static final String EXTRA_KEY_NOTIFY_ID = "notify_id";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        startForeground(intent != null ? intent.getIntExtra(EXTRA_KEY_NOTIFY_ID, 1500) : 1500, new Notification());
        stopForeground(true);
        stopSelf();
        return super.onStartCommand(intent, flags, startId);
    }
}
