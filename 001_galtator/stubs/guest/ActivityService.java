// Stand-in for the ROM's activity manager service: apps started in the VM get a process record (pid,
// uid, package) and the top of the activity stack; a process's memory (pss) is the size of the app's
// files it maps (its APK and data folder under the VM's root folder).
package guest;

import android.content.pm.PackageInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ActivityService {
    public static final class ProcessRecord {
        public final int pid;
        public final int uid;
        public final String packageName;

        ProcessRecord(int pid, int uid, String packageName) {
            this.pid = pid;
            this.uid = uid;
            this.packageName = packageName;
        }
    }

    public final Rom rom;
    public final Map<Integer, ProcessRecord> processes = new LinkedHashMap<>();
    /** Packages with a started activity, the foreground one last. */
    public final List<String> stack = new ArrayList<>();
    public final List<String> broadcasts = new ArrayList<>();
    public int nextPid = 1000;

    ActivityService(Rom rom) {
        this.rom = rom;
    }

    /** The package's process, started if it runs no process yet; null when the package is not installed. */
    public synchronized ProcessRecord startProcess(String packageName) {
        PackageInfo info = rom.packages.get(packageName);
        if (info == null) {
            return null;
        }
        for (ProcessRecord record : processes.values()) {
            if (record.packageName.equals(packageName)) {
                return record;
            }
        }
        ProcessRecord record = new ProcessRecord(nextPid++, info.applicationInfo.uid, packageName);
        processes.put(record.pid, record);
        return record;
    }

    /** Starts an activity of the package and brings it to the front; gives its process, or null. */
    public synchronized ProcessRecord startActivity(String packageName) {
        ProcessRecord record = startProcess(packageName);
        if (record != null) {
            stack.remove(packageName);
            stack.add(packageName);
        }
        return record;
    }

    /** Delivers a broadcast; one sent to a package starts that package's process for its receivers. */
    public synchronized ProcessRecord broadcast(String action, String packageName) {
        broadcasts.add(action);
        return packageName != null ? startProcess(packageName) : null;
    }

    public synchronized boolean forceStop(String packageName) {
        stack.remove(packageName);
        return processes.values().removeIf(record -> record.packageName.equals(packageName));
    }

    public synchronized String foreground() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1);
    }

    public synchronized void home() {
        stack.clear();
    }

    public synchronized void back() {
        if (!stack.isEmpty()) {
            stack.remove(stack.size() - 1);
        }
    }

    public synchronized long pss(int pid) {
        ProcessRecord record = processes.get(pid);
        if (record == null) {
            return 0;
        }
        PackageInfo info = rom.packages.get(record.packageName);
        return info == null ? 0 : size(rom.file(info.applicationInfo.sourceDir)) + size(rom.file(info.applicationInfo.dataDir));
    }

    static long size(File file) {
        File[] children = file.listFiles();
        long total = file.isFile() ? file.length() : 0;
        if (children != null) {
            for (File child : children) {
                total += size(child);
            }
        }
        return total;
    }
}
