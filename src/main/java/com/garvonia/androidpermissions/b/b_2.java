package com.garvonia.androidpermissions.b;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.a.ag;

public class b_2 {
    private final Context a;
    private final NotificationManager b;

    public b_2(Context context) {
        // Uses the system notification service as the manager that later posts notifications.
        this(context, (NotificationManager) context.getSystemService("notification"));
    }

    private b_2(Context context, NotificationManager notificationManager) {
        this.a = context;
        this.b = notificationManager;
    }

    public Notification a(String title, String msg, Intent resultIntent, PendingIntent appIntent) {
        // The request code comes from the message hash, so calls with the same message text share
        // one PendingIntent slot, and different texts usually get separate ones.
        PendingIntent settingsIntent = PendingIntent.getActivity(a, msg.hashCode(), resultIntent, 1073741824);
        ag.d settingsNotificationBuilder = new ag.d(a, "android-permissions")
                .a(title)
                .b(msg)
                .a(true)
                .a(android.R.mipmap.sym_def_app_icon)
                .a(settingsIntent);
        settingsNotificationBuilder.b(appIntent);
        ag.c bigSettingsStyle = new ag.c(settingsNotificationBuilder).b(msg).a(title);
        return bigSettingsStyle.a();
    }

    /**
     * Posting again with the same tag and id replaces the earlier notification instead of adding
     * another.
     */
    public void a(String tag, int notificationId, Notification notification) {
        b.notify(tag, notificationId, notification);
    }
}
