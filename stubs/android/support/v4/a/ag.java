// Stand-in for the support library's NotificationCompat (served only as an AAR), the part b_2
// uses: ag.d builds a notification through android.app.Notification.Builder (on its channel from
// API 26), and ag.c gives it the big-text style through Notification.BigTextStyle.
package android.support.v4.a;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

public class ag {

    /** Notification builder: a/b title and text, a(boolean) auto-cancel, a(int) small icon,
     * a/b content and delete intents. */
    public static class d {

        final Notification.Builder builder;

        public d(Context context, String channelId) {
            if (Build.VERSION.SDK_INT >= 26) {
                builder = new Notification.Builder(context, channelId);
            } else {
                builder = new Notification.Builder(context);
            }
        }

        public d a(CharSequence title) {
            builder.setContentTitle(title);
            return this;
        }

        public d b(CharSequence text) {
            builder.setContentText(text);
            return this;
        }

        public d a(boolean autoCancel) {
            builder.setAutoCancel(autoCancel);
            return this;
        }

        public d a(int icon) {
            builder.setSmallIcon(icon);
            return this;
        }

        public d a(PendingIntent intent) {
            builder.setContentIntent(intent);
            return this;
        }

        public d b(PendingIntent intent) {
            builder.setDeleteIntent(intent);
            return this;
        }
    }

    /** Big-text style: b(text) the big text, a(title) the big content title, a() builds. */
    public static class c {

        private final d builder;
        private final Notification.BigTextStyle style = new Notification.BigTextStyle();

        public c(d builder) {
            this.builder = builder;
            builder.builder.setStyle(style);
        }

        public c b(CharSequence text) {
            style.bigText(text);
            return this;
        }

        public c a(CharSequence title) {
            style.setBigContentTitle(title);
            return this;
        }

        public Notification a() {
            return builder.builder.build();
        }
    }
}
