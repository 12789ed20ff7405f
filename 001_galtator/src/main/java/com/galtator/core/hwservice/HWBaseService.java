/*
 * Base foreground service for subclasses named HWService followed by an integer index. On each
 * start it derives a notification id from that index and goes foreground. On its first start only,
 * it reads the engine, dataDir, romRootDir and bitness extras and starts the matching native
 * zygote through NativeUtil. onCreate registers a non-exported receiver for ACTION_SYSTEM_EXIT,
 * and both that receiver and onDestroy end the process through NativeUtil calls.
 */
package com.galtator.core.hwservice;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.galtator.annotation.Nullable;
import com.galtator.core.utils.NativeUtil;

/**
 * 父类服务
 */
public class HWBaseService extends Service {
    public static final String SERVICE_TAG = "SHENG_myservice";
    /**
     * Makes later onStartCommand calls on the same instance only refresh the foreground
     * notification, without starting native code again.
     */
    public boolean firstStart = true;
    public SystemExitReceiver receiver;
    public static final String ACTION_SYSTEM_EXIT = "com.galtator.vmos51.system_exit";

    static {
        // Loading in the static initializer makes the native methods available before onCreate
        // runs.
        System.loadLibrary("native-lib");
        System.loadLibrary("native-activity");
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public final void startForegroundNotification(int notificationId) {
        try {
            ServiceNotifier.init();
            // The channel id is the package name, so all subclasses share one channel, and the
            // builder below must use that same id.
            NotificationChannel channel = NotificationChannelFactory.createChannel(getPackageName(), "My Background Service", NotificationManager.IMPORTANCE_NONE);
            channel.setLightColor(Color.BLUE);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.createNotificationChannel(channel);

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, getPackageName());
            Notification notification = notificationBuilder.setOngoing(true)
                    .setSmallIcon(this.getApplicationInfo().icon)
                    .setContentTitle("App is running in background " + getClass().getSimpleName().replace("HWService", ""))
                    .setPriority(NotificationManager.IMPORTANCE_NONE)
                    .setCategory(Notification.CATEGORY_SERVICE)
                    .build();

            // Exceptions are only printed, so a failure to go foreground does not stop the start
            // sequence.
            this.startForeground(notificationId, notification);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        receiver = new SystemExitReceiver();
        // RECEIVER_NOT_EXPORTED limits the exit broadcast to senders inside this app.
        ContextCompat.registerReceiver(this, receiver, new IntentFilter(ACTION_SYSTEM_EXIT), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onDestroy() {
        // NativeUtil.killSelf runs before the base class teardown.
        NativeUtil.killSelf();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(@Nullable Intent intent, int flags, int startId) {
        String serviceName = this.getClass().getSimpleName();
        // The subclass name must be "HWService" plus an integer, or parseInt throws. For example,
        // HWService3 gives index 3 and notification id 10003.
        int index = Integer.parseInt(serviceName.replace("HWService", ""));
        int notificationId = index + 10000;
        Log.d("lchhws", serviceName + " hw service index " + index + " no:" + notificationId);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundNotification(notificationId);
        } else {
            // Below API 26 no channel exists, and an empty Notification is passed instead.
            startForeground(notificationId, new Notification());
        }

        if (firstStart) {
            // Engine 5 starts one native variant, and engine 7 picks 64_32 or 71_32 by is64bit
            // (default true); any other value starts nothing but still clears firstStart.
            int engine = intent.getIntExtra("engine", 0);
            String dataDir = intent.getStringExtra("dataDir");
            String romRootDir = intent.getStringExtra("romRootDir");
            boolean is64Bit = intent.getBooleanExtra("is64bit", true);
            if (engine == 5) {
                NativeUtil.startzygote_d(index, dataDir, romRootDir);
            } else if (engine == 7) {
                if (is64Bit) {
                    NativeUtil.startzygote_d_64_32(index, dataDir, romRootDir, intent.getIntExtra("isZygote64", 0));
                } else {
                    NativeUtil.startzygote_d_71_32(index, dataDir, romRootDir, 0);
                }
            }
            firstStart = false;
        }
        // START_NOT_STICKY keeps the system from recreating the service after it is killed unless
        // start intents are pending.
        return START_NOT_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(@Nullable Intent intent) {
        // Binding is not supported; callers reach the service only through start intents and the
        // exit broadcast.
        return null;
    }

    public static final class SystemExitReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(@Nullable Context context, @Nullable Intent intent) {
            // The uid kill runs before System.exit(0), which ends this process.
            NativeUtil.killuid(android.os.Process.myUid());
            System.exit(0);
        }
    }
}
