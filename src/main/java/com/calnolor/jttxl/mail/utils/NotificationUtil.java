/*
 * Posts a titled notification with the default sound and can later cancel it by id.
 */
package com.calnolor.jttxl.mail.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.calnolor.jttxl.R;

public class NotificationUtil {

    /**
     * Only showNotification sets this field, so cancelNotification does nothing until a
     * notification has been shown.
     */
    public static NotificationManager notificationManager;

    private static void showNotification(Context context, String notificationString) {
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = new Notification.Builder(context)
                .setSmallIcon(R.drawable.icon_v)
                .setContentTitle(notificationString).build();
        notification.tickerText = notificationString;
        notification.defaults = Notification.DEFAULT_SOUND;

        // The icon resource id also serves as the notification id. Each new message therefore
        // replaces the previous one, and cancelNotification needs this same id.
        notificationManager.notify(R.drawable.icon_v, notification);

    }

    public static void cancelNotification(int id) {
        if (notificationManager != null) {
            notificationManager.cancel(id);
        }
    }

    /**
     * 发送Notification消息
     *
     * @param context         上下文
     * @param notificationMsg 消息
     * @return 总是 true
     */
    public static boolean sendNotification(Context context, String notificationMsg) {
        showNotification(context, notificationMsg);
        return true;
    }
}
