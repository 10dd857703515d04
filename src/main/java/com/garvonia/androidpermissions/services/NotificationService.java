/*
 * Builds expandable notifications that cancel themselves on tap, open an activity when tapped and
 * send a caller-given intent when dismissed, then posts them through the system notification
 * manager. The public constructor looks that manager up once, and every later notify call goes to
 * it.
 */
package com.garvonia.androidpermissions.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

public class NotificationService {
    private final Context context;
    private final NotificationManager notificationManager;

    public NotificationService(Context context) {
        // Uses the system notification service as the manager that later posts notifications.
        this(context, (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private NotificationService(Context context, NotificationManager notificationManager) {
        this.context = context;
        this.notificationManager = notificationManager;
    }

    /**
     * msg must not be null, since its hash is taken first; appIntent may be null, which leaves the
     * notification with no delete intent.
     */
    public Notification buildNotification(String title, String msg, Intent resultIntent, PendingIntent appIntent) {
        // The request code comes from the message hash, so calls with the same message text share
        // one PendingIntent slot, and different texts usually get separate ones.
        PendingIntent settingsIntent = PendingIntent.getActivity(context, msg.hashCode(), resultIntent, PendingIntent.FLAG_ONE_SHOT);
        // On Android 8 and later the notification shows only if a channel with this id exists;
        // earlier versions ignore the id.
        NotificationCompat.Builder settingsNotificationBuilder = new NotificationCompat.Builder(context, "android-permissions")
                .setContentTitle(title)
                .setContentText(msg)
                .setAutoCancel(true)
                .setSmallIcon(android.R.mipmap.sym_def_app_icon)
                .setContentIntent(settingsIntent);
        // Sent only when the user clears or swipes the notification away; a tap fires the content
        // intent instead.
        settingsNotificationBuilder.setDeleteIntent(appIntent);
        NotificationCompat.BigTextStyle bigSettingsStyle = new NotificationCompat.BigTextStyle(settingsNotificationBuilder).bigText(msg).setBigContentTitle(title);
        return bigSettingsStyle.build();
    }

    /**
     * Posting again with the same tag and id replaces the earlier notification instead of adding
     * another.
     */
    public void notify(String tag, int notificationId, Notification notification) {
        notificationManager.notify(tag, notificationId, notification);
    }
}
