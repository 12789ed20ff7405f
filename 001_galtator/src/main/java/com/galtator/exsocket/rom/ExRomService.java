/*
 * Runs as an Android service and bridges its ROM to the host. onCreate starts RomDispatcher with
 * the ROM id and socket folder, then starts media-session tracking and a mute monitor whose
 * changes go up as text 6014. handle is the entry point for host commands: it switches on the
 * command code and acts on the Rom object's properties, packages, activities, input and location
 * state. It returns a ProtocolMessage, or null for commands that produce no answer. onStartCommand
 * and the package-removed receiver push actions up through report, which logs failures instead of
 * throwing them.
 */
package com.galtator.exsocket.rom;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.IBinder;

import com.galtator.exsocket.CommandArgs;
import com.galtator.exsocket.protocol.ProtocolMessage;
import com.galtator.exsocket.utils.LogUtils;
import com.galtator.exsocket.utils.MediaSessionTracker;
import com.galtator.exsocket.utils.VolumeMuteMonitor;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import guest.ActivityService;
import guest.Rom;

import static com.galtator.exsocket.sample.engine.EngineClient.*;

/**
 * The in-ROM agent (package com.android.secex): connects the ROM to the host's engine and plug-in
 * sockets, carries out the host's commands on the ROM's system services, reports the ROM's media
 * sessions (20) and volume mute (6014) to the host and hands the helper app's clicks (CUSTOM_CLICK) up
 * as plug-in action 42 with their data, and each package removed in the ROM as action 1013.
 */
public class ExRomService extends Service {
    public static final String ACTION_CUSTOM_CLICK = "com.galtator.exsocket.rom.CUSTOM_CLICK";
    public static final int CUSTOM_CLICK = 42;
    public static final int PACKAGE_REMOVED = 1013;

    /** The ROM's ACTION_PACKAGE_REMOVED broadcasts (data "package:name"). */
    public final BroadcastReceiver packageRemoved = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // getSchemeSpecificPart drops the "package:" prefix, e.g. "package:com.example.app"
            // reports "com.example.app".
            report(PACKAGE_REMOVED, intent.getData().getSchemeSpecificPart());
        }
    };

    public static String getProperty(String key, String def) {
        // Reads the Rom's in-memory property map, the same map SET_PROPERTY and KEY_VALUES write;
        // a key that is not there gives def.
        String value = Rom.get().properties.get(key);
        return value != null ? value : def;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            // A missing ro.galtator.romid gives ROM 0. A non-numeric one throws
            // NumberFormatException, which the catch below logs, and the dispatcher is then not
            // started.
            RomDispatcher.getInstance().start(Integer.parseInt(getProperty("ro.galtator.romid", "0")),
                    Rom.get().file("/dev/socket/socket/").getPath() + "/");
        } catch (Exception e) {
            LogUtils.error("exvmosR", "agent start: " + e);
        }
        // Kept in its own try, so a failure to start the dispatcher above does not stop these
        // reports from being set up.
        try {
            MediaSessionTracker.start(this);
            VolumeMuteMonitor muteMonitor = new VolumeMuteMonitor(this);
            muteMonitor.setListener(mute -> RomDispatcher.getInstance().sendText(6014, String.valueOf(mute)));
            muteMonitor.register();
        } catch (Exception e) {
            LogUtils.error("exvmosR", "reports start: " + e);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_CUSTOM_CLICK.equals(intent.getAction())) {
            report(CUSTOM_CLICK, intent.getStringExtra("data"));
        }
        // The system does not recreate the service after a kill unless start intents are pending,
        // so a lost click is not delivered again.
        return START_NOT_STICKY;
    }

    /**
     * Catches and logs failures, so callers on the main thread, such as onReceive and
     * onStartCommand, never see an exception from the dispatcher.
     */
    static void report(int action, String data) {
        try {
            RomDispatcher.getInstance().sendAction(action, data);
        } catch (Exception e) {
            LogUtils.error("exvmosR", "action " + action + ": " + e);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    static ProtocolMessage answer(int status, Object payload) {
        ProtocolMessage msg = new ProtocolMessage();
        msg.status = status;
        msg.value = status;
        msg.payload = payload;
        return msg;
    }

    /** Carries out one host command; the answer's status is 1 or -1 for a result, 0 for plain data. */
    public static ProtocolMessage handle(int command, CommandArgs args) {
        Rom rom = Rom.get();
        // A null args leaves text null; commands that parse text, such as INSTALL, then throw, and
        // the catch below turns that into a -1 answer.
        String text = args != null ? args.text : null;
        try {
            switch (command) {
                case PING:
                    return answer(0, "ok");
                case SET_PROPERTY: {
                    // Splits at the first '=', so "a=b=c" sets a to "b=c"; text with no '=' gives
                    // eq -1, substring throws, and the answer is -1.
                    int eq = text.indexOf('=');
                    rom.properties.put(text.substring(0, eq), text.substring(eq + 1));
                    return null;
                }
                case KEY_VALUES:
                    // "key=value#key=value#": each pair set as SET_PROPERTY sets one
                    for (String pair : text.split("#")) {
                        // Skips pieces with no '=' or with an empty key, e.g. "a=1#=2#b" sets only
                        // a. Each pair goes through the full handle, so its error becomes a
                        // discarded -1 answer and the loop goes on.
                        if (pair.indexOf('=') > 0) {
                            handle(SET_PROPERTY, new CommandArgs(0, pair));
                        }
                    }
                    return null;
                case GET_PROPERTY: {
                    StringBuilder sb = new StringBuilder();
                    for (java.util.Map.Entry<String, String> e : rom.properties.entrySet()) {
                        sb.append(e.getKey()).append('=').append(e.getValue()).append('\n');
                    }
                    return answer(0, sb.toString());
                }
                case KEY_EVENT:
                    // args.code goes in as the first argument and the parsed text as the second;
                    // text must be a decimal integer, or the parse error becomes a -1 answer.
                    rom.key(args.code, Integer.parseInt(text));
                    return null;
                case INPUT_TEXT:
                    rom.type(text);
                    return null;
                case SET_CLIPBOARD:
                    rom.clipboard = text;
                    return null;
                case INSTALL: {
                    JSONObject json = new JSONObject(text);
                    return answer(1, rom.packages.install(json.getString("path")));
                }
                case UNINSTALL:
                    return answer(rom.packages.uninstall(text) ? 1 : -1, text);
                case START_INTENT: {
                    JSONObject json = new JSONObject(text);
                    // packageName is tried first, then package; with neither, pkg is null, nothing
                    // is started and the answer is -1.
                    String pkg = json.optString("packageName", json.optString("package", null));
                    ActivityService.ProcessRecord process = pkg != null ? rom.activities.startActivity(pkg) : null;
                    return process != null ? answer(1, String.valueOf(process.pid)) : answer(-1, "no activity for " + text);
                }
                case BROADCAST: {
                    JSONObject json = new JSONObject(text);
                    // A component such as "pkg/.Receiver" gives only the part before '/';
                    // otherwise package is used, which may be null.
                    String pkg = json.has("component") ? json.getString("component").split("/")[0] : json.optString("package", null);
                    ActivityService.ProcessRecord process = rom.activities.broadcast(json.optString("action"), pkg);
                    // Status is 1 even when no process was found; the payload is then an empty
                    // string in place of a pid.
                    return answer(1, process != null ? String.valueOf(process.pid) : "");
                }
                case FORCE_STOP:
                case KILL_PACKAGE: {
                    String pkg = new JSONObject(text).getString("pkg");
                    return answer(rom.activities.forceStop(pkg) ? 1 : -1, pkg);
                }
                case QUERY_LIST:
                    // 1: the installed apps' APK paths, 2: with the system's (the stand-in ROM has none apart)
                    return answer(0, args.code == 1 || args.code == 2 ? rom.packages.sourceDirs() : new ArrayList<String>());
                case EXEC: {
                    // A null shell result is answered with -1 and the command text echoed back.
                    String out = rom.shell(text);
                    return out != null ? answer(0, out) : answer(-1, "not found: " + text);
                }
                case PROCESS_PSS: {
                    // Input is a JSON array of pids, e.g. [12, 34] gives {"12": pss(12), "34":
                    // pss(34)}; a repeated pid ends up as one key.
                    JSONArray pids = new JSONArray(text);
                    JSONObject pss = new JSONObject();
                    for (int i = 0; i < pids.length(); i++) {
                        pss.put(String.valueOf(pids.getInt(i)), rom.activities.pss(pids.getInt(i)));
                    }
                    return answer(0, pss.toString());
                }
                case SCAN_FILE: {
                    JSONArray paths = new JSONObject(text).getJSONArray("paths");
                    JSONArray uris = new JSONArray();
                    for (int i = 0; i < paths.length(); i++) {
                        // An id of 0 or below puts a JSON null at that index, so the output array
                        // stays aligned with the input paths.
                        int id = rom.scan(paths.getString(i));
                        uris.put(id > 0 ? "content://media/external/file/" + id : null);
                    }
                    return answer(0, uris.toString());
                }
                case FILE_CHANGED:
                    rom.scan(text);
                    return null;
                case SERVICE_METHOD:
                    // A missing serviceName or methodName, or an unknown method, throws and is
                    // answered with -1.
                    return answer(0, invokeService(rom, new JSONObject(text)));
                case LOCATION: {
                    // a package's location ("pkg", "" for every app): action 1 sets it, 0 takes it back
                    JSONObject json = new JSONObject(text);
                    String pkg = json.optString("pkg");
                    // Only 0 removes; any other action value sets. A missing pkg reads as "", the
                    // same key as the every-app entry.
                    if (json.getInt("action") == 0) {
                        rom.locations.remove(pkg);
                        return null;
                    }
                    // Each field below is required; a missing one throws before put, so the
                    // package's previous location stays in place.
                    Location location = new Location(LocationManager.GPS_PROVIDER);
                    location.setLatitude(json.getDouble("latitude"));
                    location.setLongitude(json.getDouble("longitude"));
                    location.setAltitude(json.getDouble("altitude"));
                    location.setSpeed((float) json.getDouble("speed"));
                    location.setBearing((float) json.getDouble("bearing"));
                    location.setAccuracy((float) json.getDouble("accuracy"));
                    location.setTime(json.getLong("time"));
                    location.setElapsedRealtimeNanos(json.getLong("elapsedRealtimeNanos"));
                    rom.locations.put(pkg, location);
                    return null;
                }
                case GNSS_STATUS:
                    // Each of these three stores the parsed JSON whole, replacing the previous
                    // value; malformed JSON leaves the old value and is answered with -1.
                    rom.gnssStatus = new JSONObject(text);
                    return null;
                case CELL_INFO:
                    rom.cells = new JSONArray(text);
                    return null;
                case WIFI_SCAN:
                    rom.wifiScan = new JSONArray(text);
                    return null;
                default:
                    return answer(-1, "unknown command " + command);
            }
        } catch (Exception e) {
            // String.valueOf turns a null exception message into the text "null", so the payload
            // is never null here.
            return answer(-1, String.valueOf(e.getMessage()));
        }
    }

    /** A call on one of the ROM's services: package, activity or clipboard. */
    static String invokeService(Rom rom, JSONObject call) throws Exception {
        // Methods are matched as "serviceName.methodName", e.g.
        // {"serviceName":"package","methodName":"getSourceDir","args":["com.example"]} gives
        // "package.getSourceDir"; only the first argument is used.
        String method = call.getString("serviceName") + "." + call.getString("methodName");
        JSONArray args = call.optJSONArray("args");
        String arg = args != null && args.length() > 0 ? args.getString(0) : null;
        switch (method) {
            case "package.getInstalledPackages":
                return new JSONArray(rom.packages.sourceDirs()).toString();
            case "package.getSourceDir":
                return rom.packages.get(arg) != null ? rom.packages.get(arg).applicationInfo.sourceDir : null;
            case "activity.getRunningAppProcesses": {
                JSONArray out = new JSONArray();
                // Loops over a snapshot list of the process records, so changes to the live map do
                // not affect this loop.
                for (ActivityService.ProcessRecord record : new ArrayList<>(rom.activities.processes.values())) {
                    out.put(new JSONObject().put("pid", record.pid).put("uid", record.uid).put("processName", record.packageName));
                }
                return out.toString();
            }
            case "activity.getForegroundPackage":
                return rom.activities.foreground();
            case "input.getFocusedText":
                return rom.focusedText.toString();
            case "input.hasFocus":
                return String.valueOf(rom.inputFocused);
            case "clipboard.getPrimaryClip":
                return rom.clipboard;
            case "clipboard.setPrimaryClip": {
                rom.clipboard = arg;
                // Also sends the new clip to the host as text 6013 before answering with it.
                RomDispatcher.getInstance().sendText(6013, arg);
                return arg;
            }
            case "clipboard.paste":
                rom.type(rom.clipboard);
                return rom.clipboard;
            default:
                // Reaches handle's catch and becomes a -1 answer carrying this message.
                throw new IllegalArgumentException("no service method " + method);
        }
    }
}
