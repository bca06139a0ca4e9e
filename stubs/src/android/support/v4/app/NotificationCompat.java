package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

/**
 * Stand-in for the support library's NotificationCompat: the Builder hands each setting on to a
 * framework Notification.Builder made for the given channel, and build() returns the framework's
 * Notification. Priority and sound are passed on, although since Android 8 the framework takes
 * them from the channel.
 */
@SuppressWarnings("deprecation")
public class NotificationCompat {

    public static final int PRIORITY_MAX = Notification.PRIORITY_MAX;
    public static final int VISIBILITY_PUBLIC = Notification.VISIBILITY_PUBLIC;

    private NotificationCompat() {
    }

    public abstract static class Style {

        abstract Notification.Style toFrameworkStyle();
    }

    public static class BigTextStyle extends Style {

        private final Notification.BigTextStyle frameworkStyle = new Notification.BigTextStyle();

        public BigTextStyle() {
        }

        public BigTextStyle bigText(CharSequence text) {
            frameworkStyle.bigText(text);
            return this;
        }

        @Override
        Notification.Style toFrameworkStyle() {
            return frameworkStyle;
        }
    }

    public static class Builder {

        private final Notification.Builder frameworkBuilder;

        public Builder(Context context, String channelId) {
            // Unlike the support library's Builder, which works on older Android releases too,
            // this stub always calls the framework constructor that takes a channel id, which
            // exists only from Android 8 (API 26), so on earlier releases it cannot build a
            // notification.
            frameworkBuilder = new Notification.Builder(context, channelId);
        }

        public Builder setPriority(int priority) {
            frameworkBuilder.setPriority(priority);
            return this;
        }

        public Builder setVisibility(int visibility) {
            frameworkBuilder.setVisibility(visibility);
            return this;
        }

        public Builder setSmallIcon(int icon) {
            frameworkBuilder.setSmallIcon(icon);
            return this;
        }

        public Builder setLargeIcon(Bitmap icon) {
            frameworkBuilder.setLargeIcon(icon);
            return this;
        }

        public Builder setColor(int argb) {
            frameworkBuilder.setColor(argb);
            return this;
        }

        public Builder setContentTitle(CharSequence title) {
            frameworkBuilder.setContentTitle(title);
            return this;
        }

        public Builder setContentText(CharSequence text) {
            frameworkBuilder.setContentText(text);
            return this;
        }

        public Builder setSound(Uri sound) {
            frameworkBuilder.setSound(sound);
            return this;
        }

        public Builder setStyle(Style style) {
            frameworkBuilder.setStyle(style == null ? null : style.toFrameworkStyle());
            return this;
        }

        public Builder setAutoCancel(boolean autoCancel) {
            frameworkBuilder.setAutoCancel(autoCancel);
            return this;
        }

        public Builder setContentIntent(PendingIntent intent) {
            frameworkBuilder.setContentIntent(intent);
            return this;
        }

        public Notification build() {
            return frameworkBuilder.build();
        }
    }
}
