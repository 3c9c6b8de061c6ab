/*
 * Shows one push notification whose tap opens a URL in whichever app handles it, and clears every
 * notification the app has posted. Each call reuses one channel and one notification id, so a new
 * message replaces the one already shown rather than adding another.
 */
package com.fenletix.onetouch;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

/**
 * The notification of a push message; tapping it opens the message's link.
 */
public class Notification {

    private static final String CHANNEL_ID = "push";
    /**
     * A fixed id, so notify() replaces an earlier notification instead of stacking a second one,
     * and hideNotification's cancelAll removes it.
     */
    private static final int NOTIFICATION_ID = 1;

    public static void showNotification(Context context, String title, String message, String url) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist from Android 8; creating one again with the same id does not add a second
        // channel, so this can run on every call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH));
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // The context is not necessarily an activity, and starting an activity from outside one
        // needs a new task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 0 with FLAG_UPDATE_CURRENT keeps one pending intent and swaps in the latest
        // URL; Android 12 and later require a mutability flag.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // A null title falls back to the app name; auto-cancel removes the notification once it is
        // tapped.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(title != null ? title : context.getString(R.string.app_name))
                .setContentText(message)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        manager.notify(NOTIFICATION_ID, builder.build());
    }

    public static void hideNotification(Context context) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }
}
