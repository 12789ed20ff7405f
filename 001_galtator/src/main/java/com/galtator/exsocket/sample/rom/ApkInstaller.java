package com.galtator.exsocket.sample.rom;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.IPackageInstallObserver;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.galtator.exsocket.utils.ReflectUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Installs an APK in the ROM: through a PackageInstaller session, or on old ROMs the hidden installPackage. */
public class ApkInstaller {
    public static final String ACTION_RESULT = "com.galtator.exsocket.rom.INSTALL_RESULT";

    public void install(Context context, InputStream apk, IntentCallback callback) throws IOException {
        PackageInstaller packageInstaller = context.getPackageManager().getPackageInstaller();
        int sessionId = packageInstaller.createSession(new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL));
        String action = ACTION_RESULT + "." + sessionId;
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                ctx.unregisterReceiver(this);
                callback.onIntent(intent);
            }
        }, new IntentFilter(action), Context.RECEIVER_NOT_EXPORTED);
        try (PackageInstaller.Session session = packageInstaller.openSession(sessionId)) {
            try (OutputStream out = session.openWrite("base.apk", 0, -1)) {
                byte[] buffer = new byte[65536];
                int n;
                while ((n = apk.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                session.fsync(out);
            } finally {
                apk.close();
            }
            Intent result = new Intent(action).setPackage(context.getPackageName());
            session.commit(PendingIntent.getBroadcast(context, sessionId, result,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE).getIntentSender());
        }
    }

    public void installFromUri(Context context, Uri uri, IPackageInstallObserver observer) {
        ReflectUtils.invokeMethod(PackageManager.class, context.getPackageManager(), "installPackage",
                new Class[]{Uri.class, IPackageInstallObserver.class, int.class, String.class},
                new Object[]{uri, observer, 2, context.getPackageName()});
    }
}
