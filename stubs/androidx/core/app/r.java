/* Stand-in for androidx.core.app.NotificationCompat under its obfuscated name r (the served
 * androidx.core has no such name); g_2 is its Builder, here over android.app.Notification.Builder. */
package androidx.core.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.net.Uri;

public class r {
    public static class g_2 {
        private final Notification.Builder builder;

        public g_2(Context context, String channelId) {
            builder = new Notification.Builder(context, channelId);
        }

        /** setContentTitle */
        public g_2 P(CharSequence title) { builder.setContentTitle(title); return this; }
        /** setContentText */
        public g_2 O(CharSequence text) { builder.setContentText(text); return this; }
        /** setSmallIcon */
        public g_2 t0(int icon) { builder.setSmallIcon(icon); return this; }
        /** setContentIntent */
        public g_2 N(PendingIntent intent) { builder.setContentIntent(intent); return this; }
        /** setPriority */
        public g_2 k0(int priority) { builder.setPriority(priority); return this; }
        /** setOngoing */
        public g_2 j0(boolean ongoing) { builder.setOngoing(ongoing); return this; }
        /** setSound */
        public g_2 x0(Uri sound) { builder.setSound(sound); return this; }
        /** build */
        public Notification h() { return builder.build(); }
    }
}
