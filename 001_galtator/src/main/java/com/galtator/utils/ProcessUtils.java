package com.galtator.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Processes read from /proc, and this app's processes from ActivityManager. */
public class ProcessUtils {

    /** A process found in /proc. */
    public static class ProcessEntry {
        public final int pid;
        public final int ppid;
        public final String name;

        public ProcessEntry(int pid, int ppid, String name) {
            this.pid = pid;
            this.ppid = ppid;
            this.name = name;
        }

        @Override
        public String toString() {
            return pid + " " + name;
        }
    }

    /** The command line name of a process, or null. */
    public static String getProcessName(int pid) {
        String cmdline = FileUtils.readText(new File("/proc/" + pid + "/cmdline"));
        if (cmdline == null) {
            return null;
        }
        int end = cmdline.indexOf('\0');
        String name = (end >= 0 ? cmdline.substring(0, end) : cmdline).trim();
        return name.isEmpty() ? null : name;
    }

    /** The process from /proc/pid/stat, or null when there is none. */
    public static ProcessEntry getProcess(int pid) {
        String stat = FileUtils.readText(new File("/proc/" + pid + "/stat"));
        if (stat == null) {
            return null;
        }
        // pid (comm) state ppid ...: comm may hold spaces, so it ends at the last ')'
        int open = stat.indexOf('(');
        int close = stat.lastIndexOf(')');
        if (open < 0 || close < open) {
            return null;
        }
        String[] rest = stat.substring(close + 1).trim().split("\\s+");
        int ppid = rest.length > 1 ? Integer.parseInt(rest[1]) : 0;
        String name = getProcessName(pid);
        return new ProcessEntry(pid, ppid, name != null ? name : stat.substring(open + 1, close));
    }

    /** Every descendant of pid, children before grandchildren. */
    public static List<ProcessEntry> getChildProcesses(int pid) {
        List<ProcessEntry> all = new ArrayList<>();
        String[] names = new File("/proc").list();
        if (names != null) {
            for (String name : names) {
                if (name.matches("\\d+")) {
                    ProcessEntry entry = getProcess(Integer.parseInt(name));
                    if (entry != null) {
                        all.add(entry);
                    }
                }
            }
        }
        List<ProcessEntry> children = new ArrayList<>();
        List<Integer> parents = new ArrayList<>();
        parents.add(pid);
        for (int i = 0; i < parents.size(); i++) {
            for (ProcessEntry entry : all) {
                if (entry.ppid == parents.get(i) && entry.pid != pid && !parents.contains(entry.pid)) {
                    children.add(entry);
                    parents.add(entry.pid);
                }
            }
        }
        return children;
    }

    /**
     * Pids of this app's processes of one kind: 0 the main process, 1 the VM engine's process
     * (":vm", where the manifest runs the engine services), any other value the remaining processes.
     */
    public static List<Integer> getProcessIds(Context context, int type) {
        List<Integer> pids = new ArrayList<>();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) {
            return pids;
        }
        String packageName = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            if (info.uid != Process.myUid() || info.processName == null) {
                continue;
            }
            String suffix = info.processName.replace(packageName, "");
            int kind = suffix.isEmpty() ? 0 : ":vm".equals(suffix) ? 1 : 2;
            if (kind == Math.min(type, 2)) {
                pids.add(info.pid);
            }
        }
        return pids;
    }
}
