/*
 * Keeps one shared record of facts about the current process: its context, pid, uid, package name,
 * process name, process type and debug flag. init fills the record, and the static getters read
 * it. init, or setApplication for the context alone, must run before getContext; otherwise
 * getContext throws. Until init runs, the other getters return null, 0 or false. init names the
 * process through resolveProcessName. It then strips the package name from that name, and the
 * remaining suffix decides whether the process counts as main, server, container or undefined.
 */
package com.galtator.sdk;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.text.TextUtils;

import com.galtator.annotation.NonNull;
import com.galtator.logger.Logger;
import com.galtator.sdk.context.RunMode;
import com.galtator.utils.ProcessUtils;

import java.lang.reflect.Method;
import java.util.List;
import java.util.regex.Pattern;

public class AppContext2 {

    /**
     * Used by init as the suffix of the main process, in place of the empty remainder that
     * stripping the package name leaves.
     */
    public static final String MAIN_PROCESS = "main";

    /**
     * 服务进程后缀
     */
    public static final String SERVER_PROCESS_SUFFIX = ":server";

    /** 应用上下文 */
    public Context context;

    /** 当前应用程序的 UID */
    public int uid;

    /** 当前应用程序的 pid */
    public int pid;

    /** 应用包名 */
    public String packageName;

    /** 进程名 */
    public String processName;

    /** 进程后缀 */
    public String processSuffix;

    /** 进程类型 */
    public RunMode processType;

    /** 是否是调试包 */
    public boolean debuggable;

    /** 主线程的 Handler */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Sets only the context and leaves the other fields alone; a null argument is ignored, so any
     * context set earlier stays.
     */
    public static void setApplication(Application application) {
        if (application != null) {
            AppContext2.InstanceHolder.getInstance().context = application;
        }
    }

    @NonNull
    public static Context getContext() {
        Context context = AppContext2.InstanceHolder.getInstance().context;
        // Neither init nor setApplication has supplied a context yet; the message carries the pid
        // so the failing process can be identified in logs.
        if (context == null) {
            throw new IllegalArgumentException(Process.myPid() + " applicationContext is null.");
        }
        return context;
    }


    public static Handler getMainHandler() {
        return AppContext2.InstanceHolder.getInstance().mainHandler;
    }

    /**
     * Reads the value that init stored, so it is null until init has run.
     */
    @NonNull
    public static String getPackageName() {
        return AppContext2.InstanceHolder.getInstance().packageName;
    }

    public static int getPid() {
        return AppContext2.InstanceHolder.getInstance().pid;
    }

    @NonNull
    public static String getProcessName() {
        return AppContext2.InstanceHolder.getInstance().processName;
    }

    @NonNull
    public static String getProcessSuffix() {
        return AppContext2.InstanceHolder.getInstance().processSuffix;
    }

    public static RunMode getProcessType() {
        return AppContext2.InstanceHolder.getInstance().processType;
    }

    /**
     * Goes through getContext, so it throws the same exception when no context has been set.
     */
    public static int getTargetSdkVersion() {
        return AppContext2.getContext().getApplicationInfo().targetSdkVersion;
    }

    public static int getUid() {
        return AppContext2.InstanceHolder.getInstance().uid;
    }

    /**
     * Like the three checks below, it compares against the type that init chose; before init the
     * type is null, so all four return false.
     */
    public static boolean isContainerProcess() {
        return RunMode.CONTAINER == AppContext2.InstanceHolder.getInstance().processType;
    }

    public static boolean isDebuggable() {
        return AppContext2.InstanceHolder.getInstance().debuggable;
    }

    public static boolean isMainProcess() {
        return RunMode.MAIN == AppContext2.InstanceHolder.getInstance().processType;
    }

    public static boolean isServerProcess() {
        return RunMode.SERVER == AppContext2.InstanceHolder.getInstance().processType;
    }

    public static boolean isUndefinedProcess() {
        return RunMode.UNDEFINED == AppContext2.InstanceHolder.getInstance().processType;
    }



    /**
     * 初始化
     *
     * @param context 上下文
     */
    public static void init(@NonNull Context context) {
        try {
            // The whole setup sits in one try block; if any step throws, the fields assigned
            // before it keep their values and the stack trace is printed.
            AppContext2 instance = AppContext2.InstanceHolder.getInstance();
            instance.context = context;
            instance.pid = Process.myPid();
            instance.uid = Process.myUid();
            instance.packageName = context.getPackageName();
            String processName = resolveProcessName(context);
            // A null name becomes empty so that the replace and equals calls below cannot throw.
            processName = processName == null ? "" : processName;
            instance.processName = processName;
            // Removes every occurrence of the package name; with package com.example and process
            // com.example:server, the suffix is ":server".
            String processSuffix = processName.replace(instance.packageName, "");
            // Only a process name exactly equal to the package name counts as the main process.
            if (instance.packageName.equals(processName)) {
                instance.processType = RunMode.MAIN;
            } else if (SERVER_PROCESS_SUFFIX.equals(processSuffix)) {
                instance.processType = RunMode.SERVER;
            } else if (Pattern.matches("", processSuffix)) {
                instance.processType = RunMode.CONTAINER;
            } else {
                instance.processType = RunMode.UNDEFINED;
            }
            // isMainProcess reads the type that was assigned just above, so this line must stay
            // after the classification.
            instance.processSuffix = isMainProcess() ? MAIN_PROCESS : processSuffix;
            // Tests the FLAG_DEBUGGABLE bit in the application flags.
            instance.debuggable = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
            Logger.info("AppContext setup " + instance);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @param context {@link Context}
     * @return 进程名
     */
    public static String resolveProcessName(Context context) {
        // Tries up to three sources in turn, asking the next only while the name is still null or
        // empty. First comes Application.getProcessName on API 28 and later, or
        // ActivityThread.currentProcessName through reflection below that. Next is ProcessUtils by
        // pid, and last the ActivityManager list of running processes. The result is null if every
        // source fails.
        String processName = null;
        //这里我们做个兼容
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                processName = Application.getProcessName();
            } else {
                Class<?> activityThread = Class.forName("android.app.ActivityThread");
                Method method = activityThread.getDeclaredMethod("currentProcessName");
                method.setAccessible(true);
                // currentProcessName is static, so it is invoked with a null receiver.
                processName = (String) method.invoke(null);
            }
        } catch (Exception e) {
            // A failure here is only logged, and the fallbacks below still run.
            Logger.warn(e);
        }


        if (TextUtils.isEmpty(processName)) {
            processName = ProcessUtils.getProcessName(Process.myPid());
        }

        //使用系统接口
        if (TextUtils.isEmpty(processName)) {
            try {
                ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
                // getRunningAppProcesses can return null, and then the name stays unresolved.
                if (processes != null) {
                    int pid = Process.myPid();
                    for (ActivityManager.RunningAppProcessInfo process : processes) {
                        // Picks the entry whose pid is this process's own pid.
                        if (process.pid == pid) {
                            processName = process.processName;
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                Logger.warn(e);
            }
        }
        return processName;
    }

    @Override
    public String toString() {
        return "context=" + context +
                ", uid=" + uid +
                ", pid=" + pid +
                ", packageName='" + packageName + '\'' +
                ", processName='" + processName + '\'' +
                ", processType=" + processType +
                ", debuggable=" + debuggable +
                '}';
    }

    /**
     * Private so that the only instance is the one held by InstanceHolder.
     */
    private AppContext2() {
    }

    /**
     * INSTANCE is built when this holder class is first loaded, and class initialization creates
     * it exactly once even across threads.
     */
    public static class InstanceHolder {
        /**
         * The lint warning is silenced because the shared instance keeps a Context in a static
         * field.
         */
        @SuppressLint("StaticFieldLeak")
        public static final AppContext2 INSTANCE = new AppContext2();

        public static AppContext2 getInstance() {
            return InstanceHolder.INSTANCE;
        }

        private InstanceHolder() {
        }
    }
}
