/*
 * Wraps the NotificationChannel constructor, which needs API 26, for HWBaseService's channel
 * setup, and its only caller sits behind the same API check.
 */
package com.galtator.core.hwservice;

import android.app.NotificationChannel;

public final class NotificationChannelFactory {
    public static NotificationChannel createChannel(String channelId, CharSequence name, int importance){
        return new NotificationChannel(channelId, name, importance);
    }
}
