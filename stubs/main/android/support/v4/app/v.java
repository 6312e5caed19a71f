/*
 * Stand-in for the support library's notification helper under the short name that
 * FloatWindowService imports; its builder b_2 hands each call on to NotificationCompat.Builder.
 */
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

public class v {

    public static class b_2 {
        private final NotificationCompat.Builder builder;

        public b_2(Context context, String channelId) {
            builder = new NotificationCompat.Builder(context, channelId);
        }

        public void c(boolean ongoing) {
            builder.setOngoing(ongoing);
        }

        public void b(boolean autoCancel) {
            builder.setAutoCancel(autoCancel);
        }

        public void b(int defaults) {
            builder.setDefaults(defaults);
        }

        public void c(CharSequence title) {
            builder.setContentTitle(title);
        }

        public void a(CharSequence text) {
            builder.setContentText(text);
        }

        public void c(int priority) {
            builder.setPriority(priority);
        }

        public void a(PendingIntent intent) {
            builder.setContentIntent(intent);
        }

        public void a(int smallIcon) {
            builder.setSmallIcon(smallIcon);
        }

        public Notification a() {
            return builder.build();
        }
    }
}
