/*
 * Builds a silent, ongoing notification and either posts it or uses it to put a service in the
 * foreground. createForegroundNotification first registers the channel on Android O and later,
 * then builds the notification. showNotification and startForegroundNotification both call it and
 * use channelId.hashCode() as the notification id, so both post under the same id for a given
 * channel.
 */
package com.galtator.virtual.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.galtator.core.hwservice.NotificationChannelFactory;

public class NotificationHelper {
    public static Notification createForegroundNotification(Service context,
                                                            String channelId,
                                                            String channelName,
                                                            int iconRes, String title) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android O; older versions ignore the channel id given to the
        // builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = NotificationChannelFactory.createChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
            // The empty vibration pattern, null sound and disabled vibration make the channel
            // silent, and on O and later the channel's settings apply; the builder's null vibrate
            // and sound cover older versions.
            channel.setVibrationPattern(new long[0]);
            channel.setSound(null, null);
            channel.enableVibration(false);
            notificationManager.createNotificationChannel(channel);
        }

        // Ongoing, with auto-cancel off, so a tap does not clear it.
        return new NotificationCompat.Builder(context, channelId)
                .setVibrate(null)
                .setSound(null)
                .setSmallIcon(iconRes)
                .setContentTitle(title)
                .setAutoCancel(false)
                .setOngoing(true)
                .build();
    }

    public static void showNotification(@NonNull Service context,
                                        @NonNull String channelId,
                                        @NonNull String channelName,
                                        int iconRes, @NonNull String title) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting again with the same channel id replaces the earlier notification rather than
        // adding a second one.
        notificationManager.notify(channelId.hashCode(), createForegroundNotification(context, channelId, channelName, iconRes, title));
    }

    public static void startForegroundNotification(@NonNull Service context,
                                                   @NonNull String channelId,
                                                   @NonNull String channelName,
                                                   int iconRes, @NonNull String title) {
        try {
            Log.i("ServiceUtils", "startForeground [" + context + "] " + channelId.hashCode() + " " + channelId + " " + channelName + " " + iconRes + " " + title);
            context.startForeground(channelId.hashCode(), createForegroundNotification(context, channelId, channelName, iconRes, title));
        } catch (Exception e) {
            // Any exception from startForeground is printed and swallowed, so the caller gets no
            // signal that the service did not enter the foreground.
            e.printStackTrace();
        }
    }
}
