/*
 * Installs and uninstalls Android packages by several routes: a helper ApkInstaller call on newer
 * releases, a legacy observer-based install that maps package names back to apk paths, pm commands
 * run as child processes or under su, and a PackageInstaller uninstall that blocks for its result.
 * A lazily created singleton holds the context, package manager, reflected delete method and a
 * one-thread executor, so init must run before the queueing, uninstall and install methods. Queued
 * PendingInstall and UninstallTask runnables run one at a time on that executor and report through
 * the shared InstallCallback. runningTasks lists queued install paths, and pendingPaths links
 * package names to apk paths for the legacy observer.
 */
package com.galtator.exsocket.sample.rom;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageDeleteObserver;
import android.content.pm.IPackageInstallObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.RemoteException;
import android.util.ArrayMap;
import android.util.Log;

import com.galtator.exsocket.DebugConfig;
import com.galtator.exsocket.utils.LogUtils;
import com.galtator.exsocket.utils.MultiUserIntents;
import com.galtator.exsocket.utils.PackageHelper;
import com.galtator.exsocket.utils.sync.ResultWaiter;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;

public class InstallManager {
    /**
     * Created on the first getInstance call and returned by every later call.
     */
    public static InstallManager instance;
    public Context context;
    public PackageManager packageManager;
    public DeleteObserver deleteObserver;
    /**
     * Null until init runs, so enqueueInstall and submitUninstall dereference null if called
     * before init.
     */
    public ThreadPoolExecutor executor;
    public ApkInstaller installer = new ApkInstaller();
    public InstallCallback callback;
    /**
     * Keyed by apk path: enqueueing the same path twice replaces the first entry, and whichever
     * task finishes first removes the key.
     */
    public ConcurrentHashMap<String, PendingInstall> runningTasks = new ConcurrentHashMap<>();
    /**
     * Maps package name to apk path for legacy installs; every access synchronizes on the map
     * itself because ArrayMap is not thread safe and observer callbacks may arrive on another
     * thread.
     */
    public ArrayMap<String, String> pendingPaths = new ArrayMap<>();
    /**
     * Stays null when the reflective lookup in init fails, which makes deleteViaReflection throw.
     */
    public Method deleteMethod;

    public static InstallManager getInstance() {
        if (instance == null) {
            instance = new InstallManager();
        }
        return instance;
    }

    public void init(Context context) {
        int processNumber = Runtime.getRuntime().availableProcessors();
        // One core thread, one maximum and an unbounded queue: installs and uninstalls run
        // strictly one after another in submission order, and execute does not reject work while
        // the pool is running.
        executor = new ThreadPoolExecutor(1, 1,
                0L, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>());

        this.context = context;
        packageManager = context.getPackageManager();
        deleteObserver = new DeleteObserver();
        // hidden PackageManager.deletePackage(String, IPackageDeleteObserver, int)
        Class[] argsClasses = {String.class, IPackageDeleteObserver.class, int.class};
        try {
            // getMethod searches the public methods of the runtime class, including inherited
            // ones; a missing method only prints a stack trace.
            deleteMethod = packageManager.getClass().getMethod("deletePackage", argsClasses);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes a package through the hidden PackageManager.deletePackage method.
     *
     * @param packageName package to delete
     */
    public void deleteViaReflection(String packageName) throws IllegalArgumentException, IllegalAccessException, InvocationTargetException {
        if (deleteMethod == null) {
            throw new IllegalAccessException("deletePackage is not available");
        }
        // Flags are 0 and the outcome goes to deleteObserver, whose callback is empty, so the
        // caller learns only whether the reflective call itself threw.
        deleteMethod.invoke(packageManager, packageName, deleteObserver, 0);
    }


    /**
     * install via Runtime.getRuntime().exec("su")
     *
     * @param path path of apk file
     */
    public void installWithSu(String path) {
        // The outcome is only logged; the method returns nothing to the caller.
        boolean result = true;
        BufferedReader reader = null;
        DataOutputStream os = null;
        try {
            Process process = Runtime.getRuntime().exec("su");
            os = new DataOutputStream(process.getOutputStream());

            // quote the path so the shell takes it as one argument
            String command = "pm install -r '" + String.valueOf(path).replace("'", "'\\''") + "'\n";
            os.write(command.getBytes(Charset.forName("utf-8")));
            os.flush();
            // Sending exit ends the su shell, which lets waitFor return.
            os.writeBytes("exit\n");
            os.flush();
            process.waitFor();
            reader = new BufferedReader(new InputStreamReader(process.getErrorStream()));

            String line = "";
            String message = "";
            while ((line = reader.readLine()) != null) {
                if (DebugConfig.enabled) {
                    LogUtils.debug("exvmosR", "line " + line);
                }
                message += line;
            }
            // Success is judged from stderr alone: any "Failure" text means false, and an empty
            // stderr counts as success.
            result = !message.contains("Failure");
        } catch (Exception e) {
            result = false;
            if (DebugConfig.enabled) {
                LogUtils.debug("exvmosR", e.getMessage());
            }
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
                if (DebugConfig.enabled)
                    LogUtils.debug("exvmosR", e.getMessage());
            }
        }
        if (DebugConfig.enabled)
            LogUtils.debug("exvmosR", "result " + result);
    }

    /**
     * Throws IllegalArgumentException when no file exists at the path.
     */
    public final void installApk(String path) throws IllegalArgumentException, IOException {
        installApkFile(new File(path));
    }

    @SuppressLint("MissingPermission")
    public final int uninstall(String packageName, int userId) {
        // Blocks the calling thread for up to 25 s while uninstallSync waits.
        return uninstallSync(packageName, userId);
    }

    /**
     * Each call registers a new receiver that listens for package added and removed broadcasts.
     */
    public void registerPackageReceiver() {
        IntentFilter intent = new IntentFilter();
        intent.addAction(Intent.ACTION_PACKAGE_ADDED);
        intent.addAction(Intent.ACTION_PACKAGE_REMOVED);
        intent.addDataScheme("package");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.registerReceiver(new InstallReceiver(), intent, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(new InstallReceiver(), intent);
        }
    }

    public void setCallback(InstallCallback callback) {
        this.callback = callback;
    }

    public void enqueueInstall(String path) {
        if (!executor.isShutdown()) {
            PendingInstall pendingInstall = new PendingInstall(path);
            // The path is stored before the task is handed to the executor, so it is listed as
            // pending while it waits in the queue.
            runningTasks.put(path, pendingInstall);
            if (DebugConfig.enabled)
                LogUtils.debug("exvmosR", " executeInstall put " + path + " mRunningTask " + runningTasks);
            // Runs installWithPm later on the single worker thread; nothing happens once the
            // executor is shut down.
            executor.execute(pendingInstall);
        }
    }

    /**
     * Uninstalls through PackageInstaller and waits for the result.
     *
     * @return 1 on success, -1 on failure
     */
    @SuppressLint("MissingPermission")
    public final int uninstallSync(final String packageName, int userId) {
        final ResultWaiter<Integer> waiter = new ResultWaiter<>();
        // The result receiver is registered for the user before the uninstall starts, so a quick
        // result broadcast is not missed.
        PackageResultReceiver receiver = new PackageResultReceiver(packageName);
        MultiUserIntents.registerReceiverForUser(context, receiver, receiver.filter, userId, null);

        PackageManager packageManager = context.getPackageManager();
        PackageInstaller installer = PackageHelper.getPackageInstaller(packageManager, context, userId);
        // The receiver must be unregistered on this early return too, since the finally block
        // below is not reached.
        if (installer == null) {
            Log.e("exvmosR", "PackageInstaller get fail");
            context.unregisterReceiver(receiver);
            return -1;
        }
        // Read before the uninstall so checkUninstallResult can later test whether the package's
        // native library directory is gone.
        ApplicationInfo appInfo = PackageHelper.getApplicationInfo(packageManager, packageName, PackageManager.MATCH_UNINSTALLED_PACKAGES, userId);

        receiver.setListener((Intent callback) -> {
                    checkUninstallResult(appInfo, userId, packageName, waiter, callback);
                }
        );
        // Request code 0 with FLAG_UPDATE_CURRENT means every call shares the same PendingIntent,
        // its extras replaced each time.
        Intent callback = new Intent(context, PackageResultReceiver.class);
        int result;
        try {
            installer.uninstall(packageName,
                    PendingIntent.getBroadcast(context, 0, callback, PendingIntent.FLAG_UPDATE_CURRENT).getIntentSender());

            // wait up to 25 s for the result
            result = waiter.get(25000L, -1);
        } finally {
            // Runs even when installer.uninstall throws, so the receiver never stays registered.
            context.unregisterReceiver(receiver);
        }
        return result;
    }

    /**
     * Returns the queued apk paths as a JSON array string, for example ["/a.apk","/b.apk"];
     * ConcurrentHashMap iteration has no fixed order and may miss concurrent changes.
     */
    public String getPendingInstallList() {

        JSONArray pendingInstallList = new JSONArray();
        for (PendingInstall pendingInstall : runningTasks.values()) {
            pendingInstallList.put(pendingInstall.apkPath);
            if (DebugConfig.enabled) {
                LogUtils.debug("exvmosR", "pendingInstallList fileParcel " + pendingInstall.apkPath);
            }
        }
        if (DebugConfig.enabled) {
            LogUtils.debug("exvmosR", "pendingInstallList " + pendingInstallList.toString());
        }
        return pendingInstallList.toString();
    }

    /**
     * Sets 1 on the waiter when the uninstall succeeded, else -1.
     */
    public static void checkUninstallResult(ApplicationInfo appInfo,
                                            int userId, String packageName, ResultWaiter<Integer> waiter, Intent callbackIntent) {
        int result = -1;
        try {
            // With appInfo known and userId -1, the result comes from the filesystem: the package
            // counts as removed once its nativeLibraryDir no longer exists.
            if (appInfo != null && userId == -1) {
                // the package is still installed while its native library dir exists
                String lib = appInfo.nativeLibraryDir;
                File libFile = new File(lib);
                if (libFile.exists()) {
                    result = -1;
                } else {
                    result = 1;
                }
            } else {
                result = -1;
                // A callback whose data is "package:com.x" gives "com.x"; null data throws, and
                // the catch leaves the result at -1.
                String callbackPackage = callbackIntent.getDataString().replace("package:", "");
                if (packageName.equals(callbackPackage)) {
                    result = 1;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Always reached, even after an exception, so the waiting uninstallSync thread always gets
        // a value.
        waiter.set(result);
    }

    public final String takePendingPathOf(String packageName) {
        String apkPath;
        // Lookup and removal share one lock, so each stored path is handed out at most once.
        synchronized (pendingPaths) {
            if (DebugConfig.enabled) {
                LogUtils.debug("exvmosR", "findAndRemoveIntallPkgFromList " + packageName
                        + " in " + pendingPaths);
            }
            apkPath = pendingPaths.get(packageName);
            if (apkPath != null) {
                pendingPaths.remove(packageName);
            }
        }
        if (DebugConfig.enabled) {
            LogUtils.debug("exvmosR", " find " + packageName + " as  " + apkPath + ",remove from " + pendingPaths);
        }
        return apkPath;
    }

    public final void installPackageWithShell(String apkPath) {
        // The -i installer argument is the literal text packageName and the target user is 0; the
        // command is run through sh -c.
        String command = "pm install -r -d -i packageName --user 0 " + apkPath;
        if (DebugConfig.enabled) {
            LogUtils.debug("exvmosR", "installByPmCmd " + command);
        }
        String[] cmdArray = {"/system/bin/sh", "-c", command};
        try {
            // execCommandLines throws on a nonzero exit or empty output; that is only printed here
            // and the caller gets no result.
            List<String> lines = execCommandLines(cmdArray, Integer.MAX_VALUE);
            for (String line : lines) {
                if (DebugConfig.enabled) {
                    LogUtils.debug("exvmosR", "installByPmCmd line " + line);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public final int installWithPm(String apkPath) {
        // String.valueOf turns a null path into the text "null", which pm then treats as a file
        // name.
        String[] cmdArray = {"/system/bin/pm", "install", "-r", "-d", String.valueOf(apkPath)};
        if (DebugConfig.enabled) {
            LogUtils.debug("exvmosR", "cmd------------- " + Arrays.asList(cmdArray));
        }
        return execInstallCommand(cmdArray);
    }

    /**
     * Runs a pm install command.
     *
     * @return 1 when pm printed "Success", else -1
     */
    public final int execInstallCommand(String command) {
        // Splits only on whitespace with no quote handling, so "pm install -r /a b.apk" becomes
        // five tokens.
        StringTokenizer tokenizer = new StringTokenizer(command);
        String[] cmdArray = new String[tokenizer.countTokens()];
        for (int i = 0; tokenizer.hasMoreTokens(); i++) {
            cmdArray[i] = tokenizer.nextToken();
        }
        return execInstallCommand(cmdArray);
    }

    private int execInstallCommand(String[] cmdArray) {
        Runtime runtime = Runtime.getRuntime();
        Timer timer = null;
        Process proc = null;
        try {
            proc = runtime.exec(cmdArray);
            final InputStream errorStream = proc.getErrorStream();
            final InputStream response = proc.getInputStream();

            BufferedReader read = new BufferedReader(new InputStreamReader(response));
            String result = "", err = "", line = "";
            if (DebugConfig.enabled) {
                LogUtils.debug("exvmosRexe", "read-------- " + result);
            }
            // The timer closes both streams after 90 s, making a blocked readLine throw
            // IOException, which the catch below turns into -1.
            timer = new Timer();
            // close the streams if the command hangs, which ends the reads below
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (DebugConfig.enabled) {
                        LogUtils.debug("exvmosRexe", "timeout--------to close ");
                    }
                    try {
                        if (errorStream != null) {
                            errorStream.close();
                        }
                        if (response != null) {
                            response.close();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 90 * 1000);
            // Standard output is read to its end before standard error is read.
            while ((line = read.readLine()) != null) {
                if (DebugConfig.enabled) {
                    LogUtils.debug("exvmosRexe", "nor-------- " + line);
                }
                result += line;
            }
            if (DebugConfig.enabled) {
                LogUtils.debug("exvmosRexe", "result-------- " + result);
            }
            read = new BufferedReader(new InputStreamReader(errorStream));
            while ((line = read.readLine()) != null) {
                if (DebugConfig.enabled) {
                    LogUtils.debug("exvmosRexe", "err-------- " + line);
                }
                err += line;
            }
            if (DebugConfig.enabled) {
                LogUtils.debug("exvmosRexe", "error-------- " + err);
            }
            timer.cancel();
            // Lines are joined without separators, so output "Performing Streamed Install" then
            // "Success" becomes "...InstallSuccess" and still ends with Success, returning 1.
            if (result.endsWith("Success")) {
                if (DebugConfig.enabled) {
                    LogUtils.debug("exvmosRexe", "install: Success");
                }
                return 1;
            } else {
                if (DebugConfig.enabled) {
                    LogUtils.debug("exvmosRexe", "install: error " + err);
                }
                return -1;
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (DebugConfig.enabled) {
                LogUtils.debug("exvmosRexe", "except--------wait too long time ");
            }
            if (timer != null) {
                timer.cancel();
            }
            return -1;
        } finally {
            // Runs on every path, including the early returns, so the child process does not
            // outlive this call.
            if (proc != null) {
                // also closes the process's streams
                proc.destroy();
            }
        }
    }

    public final void installApkFile(File apkFile) throws IOException, IllegalArgumentException {
        if (apkFile.exists()) {
            // SDK above 25 means Android 8.0 (API 26) and newer.
            if (Build.VERSION.SDK_INT > 25) {
                installer.install(context, new FileInputStream(apkFile), new IntentCallback() {
                    @Override
                    public void onIntent(Intent intent) {
                        try {
                            // A missing extra defaults to 1, which is STATUS_FAILURE and so maps
                            // to -1; STATUS_PENDING_USER_ACTION is -1 and passes through unchanged
                            // as -1.
                            int status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, 1);
                            int result;
                            if (InstallManager.this.callback != null) {
                                // success is reported as 1, failure as -1, other codes as they are
                                switch (status) {
                                    case PackageInstaller.STATUS_SUCCESS:
                                        result = 1;
                                        break;
                                    case PackageInstaller.STATUS_FAILURE:
                                        result = -1;
                                        break;
                                    default:
                                        result = status;
                                        break;
                                }
                                InstallManager.this.callback.onResult(result, apkFile.getAbsolutePath());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                Uri packageURI = Uri.fromFile(apkFile);
                // Null for an apk that cannot be parsed; no path is stored then, and
                // InstallObserver reports a null path.
                PackageInfo archiveInfo = packageManager.getPackageArchiveInfo(apkFile.getAbsolutePath(), 0);
                if (archiveInfo != null) {
                    synchronized (pendingPaths) {
                        pendingPaths.put(archiveInfo.packageName, apkFile.getAbsolutePath());
                    }
                }
                // The result comes back later through InstallObserver.packageInstalled.
                installer.installFromUri(context, packageURI, new InstallObserver());
            }
        } else {
            // Thrown with no message when the file is missing.
            throw new IllegalArgumentException();
        }
    }

    public Process execCommand(String[] cmdArray) throws IOException {
        return Runtime.getRuntime().exec(cmdArray);
    }

    /**
     * Collects at most maxLines lines of standard output, each lowercased and trimmed; a nonzero
     * exit code, an empty output or an interrupt is turned into IOException.
     */
    public List<String> execCommandLines(String[] cmdArray, int maxLines) throws IOException {
        List<String> result = new ArrayList<>(20);
        Process process = null;
        InputStream responseStream = null;
        OutputStream stdInStream = null;
        InputStream errorStream = null;
        BufferedReader reader = null;
        try {
            process = this.execCommand(cmdArray);
            responseStream = process.getInputStream();
            stdInStream = process.getOutputStream();
            errorStream = process.getErrorStream();
            reader = new BufferedReader(new InputStreamReader(responseStream));

            // Once maxLines lines are collected the loop stops reading and the rest of the output
            // is left unread.
            for (String line = reader.readLine(); line != null && result.size() < maxLines; line = reader.readLine()) {
                result.add(line.toLowerCase().trim());
            }
            process.waitFor();
            if (process.exitValue() != 0) {
                throw new IOException("Command line returned OS error code '" + process.exitValue() + "' for command " + Arrays.asList(cmdArray));
            } else if (result.size() == 0) {
                throw new IOException("Command line did not return any info for command " + Arrays.asList(cmdArray));
            }
        } catch (InterruptedException e) {
            throw new IOException("Command line threw an InterruptedException '" + e.getMessage() + "' for command " + Arrays.asList(cmdArray));
        } finally {
            try {
                if (responseStream != null) {
                    responseStream.close();
                }
                if (stdInStream != null) {
                    stdInStream.close();
                }
                if (errorStream != null) {
                    errorStream.close();
                }
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException ignored) {
            }
            if (process != null) {
                process.destroy();
            }
        }
        return result;
    }

    /**
     * Queued behind any pending installs on the same single-thread executor; ignored after
     * shutdown.
     */
    public void submitUninstall(String packageName, int userId) {
        if (!executor.isShutdown()) {
            executor.execute(new UninstallTask(packageName, userId));
        }
    }

    /**
     * onResult codes depend on the route: 1 or -1 from pm, 1, -1 or a raw status from the newer
     * installer, and the raw legacy code from InstallObserver.
     */
    public interface InstallCallback {
        void onComplete(int result, String packageName);

        void onResult(int result, String filePath);

        // called when an uninstall task starts
        void onStart(String packageName);

        void onPrepare(String filePath);
    }

    /**
     * Reports onStart, then onComplete with 1 or -1 from uninstallSync; exceptions are printed and
     * skipped, so onComplete may never arrive.
     */
    public class UninstallTask implements Runnable {
        public String packageName;
        public int userId;

        public UninstallTask(String packageName, int userId) {
            this.packageName = packageName;
            this.userId = userId;
        }

        @Override
        public void run() {
            int result;
            try {
                if (InstallManager.this.callback != null) {
                    InstallManager.this.callback.onStart(packageName);
                }
                result = uninstall(packageName, userId);
                if (InstallManager.this.callback != null) {
                    InstallManager.this.callback.onComplete(result, packageName);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The apk path is both the task's input and its key in runningTasks.
     */
    public class PendingInstall implements Runnable {
        public String apkPath;

        public PendingInstall(String apkPath) {
            this.apkPath = apkPath;
        }

        @Override
        public void run() {
            int result;
            try {
                if (DebugConfig.enabled) {
                    LogUtils.debug("exvmosR", "InstallRunner " + apkPath);
                }
                if (InstallManager.this.callback != null) {
                    InstallManager.this.callback.onPrepare(apkPath);
                }
                result = installWithPm(apkPath);
                if (InstallManager.this.callback != null) {
                    InstallManager.this.callback.onResult(result, apkPath);
                }
                // Skipped if installWithPm or a callback throws, in which case the path stays
                // listed as pending.
                runningTasks.remove(apkPath);
                if (DebugConfig.enabled) {
                    LogUtils.debug("exvmosR", apkPath + " executeInstall remove " + runningTasks);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Receives the result of a legacy install and reports it with the apk path.
     */
    public class InstallObserver extends IPackageInstallObserver.Stub {

        @Override
        public void packageInstalled(String packageName, int result)
                throws RemoteException {
            // Takes the stored path and removes it, so a second callback for the same package gets
            // null.
            String apkPath = takePendingPathOf(packageName);
            if (apkPath == null) {
                if (DebugConfig.enabled) {
                    LogUtils.debug("exvmosR", "may be lost by a mistake");
                }
            }
            if (InstallManager.this.callback != null) {
                InstallManager.this.callback.onResult(result, apkPath);
            }
            if (DebugConfig.enabled) {
                LogUtils.debug("exvmosR", "packageInstalled " + apkPath + " returnCode " + result);
            }
        }
    }

    /**
     * packageDeleted is empty, so results of deleteViaReflection are dropped.
     */
    public class DeleteObserver extends IPackageDeleteObserver.Stub {

        @Override
        public void packageDeleted(String packageName, int returnCode)
                throws RemoteException {

        }
    }

    /**
     * 监听安装卸载的广播
     */
    public class InstallReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            context.getPackageManager();
            // Only added packages are handled; removal broadcasts reach this receiver but nothing
            // is done with them.
            if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {
                // 接收安装广播
                Uri data = intent.getData();
                if (data == null) {
                    return;
                }
                // For data "package:com.x" the scheme-specific part is "com.x"; the name is only
                // logged.
                String packageName = data.getSchemeSpecificPart();
                if (packageName == null) {
                    return;
                }
                if (DebugConfig.enabled) {
                    LogUtils.debug("exvmosR", "InstallBroadcastReceiver packageName:" + packageName);
                }
            }
        }
    }
}
