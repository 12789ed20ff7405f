// Stand-in for a running ROM inside the VM (the guest Android system the in-ROM agent lives in): its
// root folder (the VM's root folder on this machine), system properties, clipboard, touches, input focus and
// media store, sensors, what its location, telephony and Wi-Fi services show its apps, plus its package manager and
// activity manager (PackageService, ActivityService), camera (CameraService) and audio (AudioService). The agent's
// other system services (media sessions) are this machine's.
package guest;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.view.KeyEvent;

import com.galtator.exsocket.rom.ExRomService;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class Rom {
    private static volatile Rom current;

    public final Context host;
    public final int romId;
    public final File root;
    public final Map<String, String> properties = new ConcurrentHashMap<>();
    public final List<String> media = new ArrayList<>();
    public final PackageService packages;
    public final ActivityService activities;
    public final ExRomService agent;
    public volatile String clipboard = "";
    /** The touches the screen got: action, x, y in the screen's pixels. */
    public final List<int[]> touches = new CopyOnWriteArrayList<>();
    /** The text of the focused input field of the foreground app. */
    public final StringBuilder focusedText = new StringBuilder();
    /** Whether that field has focus (the app put it there, its keyboard is up); BACK takes the focus away. */
    public volatile boolean inputFocused;
    /** Each package's location ("" for every app), as the location service gives it. */
    public final Map<String, Location> locations = new ConcurrentHashMap<>();
    /** The satellites, cells and Wi-Fi networks that the location, telephony and Wi-Fi services report. */
    public volatile JSONObject gnssStatus;
    public volatile JSONArray cells = new JSONArray();
    public volatile JSONArray wifiScan = new JSONArray();
    public final CameraService camera = new CameraService();
    public final AudioService audio = new AudioService(this);
    /** The sensors' last values, by sensor type. */
    public final Map<Integer, float[]> sensors = new ConcurrentHashMap<>();

    private Rom(Context host, int romId, File root) {
        this.host = host;
        this.romId = romId;
        this.root = root;
        this.packages = new PackageService(this);
        this.activities = new ActivityService(this);
        this.agent = new ExRomService() {
            {
                attachBaseContext(host);
            }
        };
        properties.put("ro.galtator.romid", String.valueOf(romId));
    }

    /**
     * Boots the ROM on the VM's root folder and starts its agent, which connects to the engine's sockets
     * (linked at /dev/socket/socket/ under the root); host is the app whose package parser reads the APKs.
     */
    public static Rom boot(Context host, int romId, File root) {
        current = new Rom(host, romId, root);
        new File(root, "data/app").mkdirs();
        current.packages.scanAppFolder();
        new File(root, "sdcard").mkdirs();
        current.agent.onCreate();
        return current;
    }

    /** A broadcast of the ROM's system: a removed package's (ACTION_PACKAGE_REMOVED) reaches the agent's receiver. */
    public void sendBroadcast(Intent intent) {
        if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
            agent.packageRemoved.onReceive(host, intent);
        }
    }

    /** startService inside the ROM: the agent's actions reach the agent. */
    public void startService(Intent intent) {
        if (ExRomService.ACTION_CUSTOM_CLICK.equals(intent.getAction()) && "com.android.secex".equals(intent.getPackage())) {
            agent.onStartCommand(intent, 0, 1);
        }
    }

    public static Rom get() {
        return current;
    }

    /** A guest path ("/sdcard/a.jpg") as the file under the VM's root folder. */
    public File file(String guestPath) {
        return new File(root, guestPath);
    }

    public String guestPath(File file) {
        return file.getAbsolutePath().substring(root.getAbsolutePath().length());
    }

    /**
     * A key press: HOME and BACK move the activity stack (BACK first takes the focus from a focused field), DEL
     * edits the focused field, others type.
     */
    public synchronized void key(int action, int keyCode) {
        if (action != KeyEvent.ACTION_DOWN) {
            return;
        }
        if (keyCode == KeyEvent.KEYCODE_HOME) {
            activities.home();
        } else if (keyCode == KeyEvent.KEYCODE_BACK && inputFocused) {
            inputFocused = false;
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            activities.back();
        } else if (keyCode == KeyEvent.KEYCODE_DEL) {
            if (focusedText.length() > 0) {
                focusedText.setLength(focusedText.length() - 1);
            }
        } else if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
            focusedText.append((char) ('0' + keyCode - KeyEvent.KEYCODE_0));
        } else if (keyCode >= KeyEvent.KEYCODE_A && keyCode <= KeyEvent.KEYCODE_Z) {
            focusedText.append((char) ('a' + keyCode - KeyEvent.KEYCODE_A));
        } else if (keyCode == KeyEvent.KEYCODE_SPACE) {
            focusedText.append(' ');
        }
    }

    public synchronized void type(String text) {
        focusedText.append(text);
    }

    /** The ROM's shell tools the host runs: pm path / list packages, monkey -p (launch), am force-stop. */
    public String shell(String command) throws java.io.IOException {
        String[] args = command.trim().split("\\s+");
        String tool = args[0] + " " + (args.length > 1 ? args[1] : "");
        if (tool.equals("pm path") && packages.get(args[2]) != null) {
            return "package:" + packages.get(args[2]).applicationInfo.sourceDir + "\n";
        } else if (tool.equals("pm list")) {
            StringBuilder out = new StringBuilder();
            for (String name : packages.installed.keySet()) {
                out.append("package:").append(name).append('\n');
            }
            return out.toString();
        } else if (tool.equals("monkey -p")) {
            return activities.startActivity(args[2]) != null ? "Events injected: 1\n" : "** No activities found to run, monkey aborted.\n";
        } else if (tool.equals("am force-stop")) {
            activities.forceStop(args[2]);
            return "";
        }
        return null;
    }

    /** Adds a file that exists under the root to the media store; gives its content id, or -1. */
    public synchronized int scan(String guestPath) {
        if (!file(guestPath).isFile()) {
            media.remove(guestPath);
            return -1;
        }
        if (!media.contains(guestPath)) {
            media.add(guestPath);
        }
        return media.indexOf(guestPath) + 1;
    }
}
