// Stand-in for the support library's NotificationCompat (served only as an AAR), the part
// NotificationService uses: Builder builds a notification through android.app.Notification.Builder
// (on its channel from API 26), and BigTextStyle gives it the big-text style through
// Notification.BigTextStyle.
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

public class NotificationCompat {

    /**
     * This Builder has no build() of its own, unlike the support library's; a notification is
     * built only through BigTextStyle.build(), so a style must be attached first.
     */
    public static class Builder {

        final Notification.Builder builder;

        public Builder(Context context, String channelId) {
            if (Build.VERSION.SDK_INT >= 26) {
                builder = new Notification.Builder(context, channelId);
            } else {
                builder = new Notification.Builder(context);
            }
        }

        public Builder setContentTitle(CharSequence title) {
            builder.setContentTitle(title);
            return this;
        }

        public Builder setContentText(CharSequence text) {
            builder.setContentText(text);
            return this;
        }

        public Builder setAutoCancel(boolean autoCancel) {
            builder.setAutoCancel(autoCancel);
            return this;
        }

        public Builder setSmallIcon(int icon) {
            builder.setSmallIcon(icon);
            return this;
        }

        public Builder setContentIntent(PendingIntent intent) {
            builder.setContentIntent(intent);
            return this;
        }

        public Builder setDeleteIntent(PendingIntent intent) {
            builder.setDeleteIntent(intent);
            return this;
        }
    }

    public static class BigTextStyle {

        private final Builder builder;
        private final Notification.BigTextStyle style = new Notification.BigTextStyle();

        public BigTextStyle(Builder builder) {
            this.builder = builder;
            builder.builder.setStyle(style);
        }

        public BigTextStyle bigText(CharSequence text) {
            style.bigText(text);
            return this;
        }

        public BigTextStyle setBigContentTitle(CharSequence title) {
            style.setBigContentTitle(title);
            return this;
        }

        public Notification build() {
            return builder.builder.build();
        }
    }
}
