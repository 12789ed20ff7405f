// Stand-in for the ROM's activity manager service: an app started in the VM gets a process on this machine
// (a child of this JVM whose command line is the package name, ending with the JVM), so its pid and its
// memory (pss, from /proc) are real, and the top of the activity stack. The foreground activity's requested orientation
// (its manifest's screenOrientation; none on the home screen) turns the engine's screen.
package guest;

import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;

import com.galtator.core.utils.VMTools;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ActivityService {
    public static final class ProcessRecord {
        public final Process process;
        public final int pid;
        public final int uid;
        public final String packageName;

        ProcessRecord(Process process, int uid, String packageName) {
            this.process = process;
            this.pid = (int) process.pid();
            this.uid = uid;
            this.packageName = packageName;
        }
    }

    public final Rom rom;
    public final Map<Integer, ProcessRecord> processes = new LinkedHashMap<>();
    /** Packages with a started activity, the foreground one last. */
    public final List<String> stack = new ArrayList<>();
    public final List<String> broadcasts = new ArrayList<>();

    ActivityService(Rom rom) {
        this.rom = rom;
    }

    /** The package's process, started if it runs no process yet; null when the package is not installed. */
    public synchronized ProcessRecord startProcess(String packageName) throws IOException {
        PackageInfo info = rom.packages.get(packageName);
        if (info == null) {
            return null;
        }
        for (ProcessRecord record : processes.values()) {
            if (record.packageName.equals(packageName)) {
                return record;
            }
        }
        // cat waits on a pipe of this JVM, so the process ends with it
        Process process = new ProcessBuilder("bash", "-c", "exec -a \"$0\" cat", packageName).start();
        // as a started app attaches before its start returns: the process bears the package's name
        for (int i = 0; i < 500 && process.isAlive() && !new String(Files.readAllBytes(Paths.get("/proc", process.pid() + "", "cmdline")))
                .startsWith(packageName + "\0"); i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
        }
        ProcessRecord record = new ProcessRecord(process, info.applicationInfo.uid, packageName);
        processes.put(record.pid, record);
        return record;
    }

    /** Starts the package's (first) activity and brings it to the front; gives its process, or null. */
    public synchronized ProcessRecord startActivity(String packageName) throws IOException {
        ProcessRecord record = startProcess(packageName);
        if (record != null) {
            stack.remove(packageName);
            stack.add(packageName);
            VMTools.screen.setOrientation(requestedOrientation());
        }
        return record;
    }

    /** The orientation the foreground activity asks for (its manifest's); the home screen's launcher asks for none. */
    public synchronized int requestedOrientation() {
        PackageInfo info = stack.isEmpty() ? null : rom.packages.get(foreground());
        ActivityInfo[] activities = info == null ? null : info.activities;
        return activities != null && activities.length > 0 ? activities[0].screenOrientation : ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    }

    /** Delivers a broadcast; one sent to a package starts that package's process for its receivers. */
    public synchronized ProcessRecord broadcast(String action, String packageName) throws IOException {
        broadcasts.add(action);
        return packageName != null ? startProcess(packageName) : null;
    }

    public synchronized boolean forceStop(String packageName) {
        stack.remove(packageName);
        VMTools.screen.setOrientation(requestedOrientation());
        return processes.values().removeIf(record -> {
            if (record.packageName.equals(packageName)) {
                record.process.destroy();
                return true;
            }
            return false;
        });
    }

    public synchronized String foreground() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1);
    }

    public synchronized void home() {
        stack.clear();
        VMTools.screen.setOrientation(requestedOrientation());
    }

    public synchronized void back() {
        if (!stack.isEmpty()) {
            stack.remove(stack.size() - 1);
        }
        VMTools.screen.setOrientation(requestedOrientation());
    }

    /** The process's proportional set size in bytes (0 for a pid that is not an app's process). */
    public synchronized long pss(int pid) throws IOException {
        if (!processes.containsKey(pid)) {
            return 0;
        }
        for (String line : Files.readAllLines(Paths.get("/proc/" + pid + "/smaps_rollup"))) {
            if (line.startsWith("Pss:")) {
                return Long.parseLong(line.replaceAll("\\D", "")) * 1024;
            }
        }
        return 0;
    }
}
