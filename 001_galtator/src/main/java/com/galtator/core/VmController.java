/*
 * Drives one virtual machine, identified by vmId, from the host process: it imports and upgrades
 * its ROM, starts and shuts it down, and forwards input, files, intents, queries and host sensor
 * data into it. Most operations encode their arguments as JSON or key=value text and send them
 * through the shared EngineClient returned by getEngine. That call throws when the client is not
 * connected, and each caller's catch turns the failure into null, false, an empty result or a
 * no-op. Replies arrive separately and are read back from ResultStore by key, often with a
 * timeout. The lifecycle methods move the shared status field through its states, and every real
 * change is broadcast by setStatus. Display work goes either to the launcher's manager or to one
 * of two native tool sets, chosen by isKernelSolution.
 */
package com.galtator.core;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationManager;
import android.media.Image;
import android.media.ImageReader;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.widget.ExpandableListView;

import com.cipher.shared.CipherState;
import com.galtator.annotation.NonNull;
import com.galtator.annotation.Nullable;
import com.galtator.core.utils.GsmManagerUtil;
import com.galtator.core.utils.NativeAudioManagerUtil;
import com.galtator.core.utils.NativeUtil;
import com.galtator.core.utils.SensorManagerUtil;
import com.galtator.core.utils.VMKrnTools;
import com.galtator.core.utils.VMTools;
import com.galtator.core.utils.WifiManagerUtil;
import com.galtator.env.EnvPaths;
import com.galtator.event.VMOSEvent;
import com.galtator.exception.VmosException;
import com.galtator.exsocket.sample.engine.EngineClient;
import com.galtator.exsocket.utils.ReflectUtils;
import com.galtator.logger.Logger;
import com.galtator.model.ProcessInfo;
import com.galtator.model.Result;
import com.galtator.model.RomInfo;
import com.galtator.model.SimulationCellInfo;
import com.galtator.model.VMOSEnvInfo;
import com.galtator.model.VMOSPropertyInfo;
import com.galtator.model.VMOSStateInfo;
import com.galtator.model.VmConfig;
import com.galtator.result.ResultStore;
import com.galtator.sdk.AppContext2;
import com.galtator.utils.AssetCopyUtil;
import com.galtator.utils.DeviceUtils;
import com.galtator.utils.FileUtils;
import com.galtator.utils.JsonUtils;
import com.galtator.utils.ProcessUtils;

import java.io.File;
import java.io.IOException;
import java.net.ConnectException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VmController {
    /**
     * Mixed into every character that xorDecode produces, so changing this public mutable value
     * changes the output of every decode, including the option names that setFeatureFlags looks
     * for.
     */
    public static long xorKey = -3919758580857664245L;
    public int vmId;
    public final File vmDir;
    /**
     * Owns the running engine; the methods here treat a null manager from it as "VM not booted"
     * and return false, a failure Result, or do nothing.
     */
    public final VmEngineLauncher engine;
    /**
     * Performs the file work for importRom and upgradeRom and receives their throttled progress
     * listener.
     */
    public final RomUpgrader installer;
    /**
     * Clipboard bridge; it is enabled from the property info in start, toggled by
     * setClipboardPenetrate, and synced after start and after setupWindow calls with flush set.
     */
    public final ClipboardBridge penetrate;
    /**
     * Set true only by the onStarted boot callback and false in shutdown, so it tracks the boot
     * callback rather than the status value; status can already be RUNNING while this is still
     * false.
     */
    public boolean running;
    /**
     * Current lifecycle state, loaded by initStatus and changed through setStatus; start and
     * importRom read it to reject calls made in the wrong state.
     */
    public int status;
    /**
     * Cached ROM description, filled lazily by getRomInfo and overwritten by importRom; while it
     * is null, isKernelSolution reports false.
     */
    public RomInfo romInfo;
    /**
     * Window indices currently attached to the engine; setupWindow, removeWindow and captureBitmap
     * only touch it while synchronized on the set, and captureBitmap picks its temporary index
     * from it.
     */
    public final HashSet<Integer> windowIndices = new LinkedHashSet<>();

    public VmController(int vmId) {
        this.vmId = vmId;
        this.vmDir = EnvPaths.getVmDir(vmId);
        // Must run after vmDir is assigned, because initStatus checks whether that directory
        // exists.
        status = initStatus();
        engine = new VmEngineLauncher(vmId);
        installer = new RomUpgrader(vmId);
        penetrate = new ClipboardBridge(vmId);
    }

    // XOR-decodes an obfuscated string with the given key.
    public static String xorDecode(String encoded, int key) {
        char[] chars = encoded == null ? null : encoded.toCharArray();
        
        // The key and the loop index live in shared CipherState fields rather than locals, so the
        // lock keeps concurrent decodes from overwriting each other's position and key.
        synchronized (CipherState.lock) {
            CipherState.key = key;
            char[] decoded = new char[chars.length];

            for (CipherState.index = 0; CipherState.index < chars.length; 
                            CipherState.index++) {
                // Each character is XORed with the product of key and its position, itself XORed
                // with xorKey; the cast to char keeps only the low 16 bits of that mask, and the
                // same call undoes its own output.
                decoded[CipherState.index] = (char) (chars[CipherState.index] ^ ((CipherState.key * CipherState.index) ^ xorKey));
            }

            return new String(decoded);
        }
    }

    public boolean isKernelSolution() {
        // Reads the cached field directly, not getRomInfo, so before the ROM info is loaded the
        // non-kernel VMTools path is used by every display method.
        return romInfo != null && romInfo.getVMOSSolutionTag() == RomInfo.VMOSSolutionTag.KERNEL;
    }

    public boolean isEngineAlive() {
        try {
            // A disconnected client makes getEngine throw ConnectException, which lands in the
            // catch and reports the engine as not alive.
            return getEngine().isAlive(vmId);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean isRomSupported() {
        try {
            RomInfo romInfo = getRomInfo();
            // Builds a fresh engine object through the factory on every call just to ask whether
            // this ROM is supported; any exception, including a missing ROM, yields false.
            return VmosEngineFactory.create(AppContext2.getContext(), vmId, romInfo, null, null, false).isSupported(vmId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean dispatchTouch(int index, int action, MotionEvent event, float pressure) {
        VmManagerBase manager = engine.getManager();
        // Returns false without a manager, so touches sent before boot are dropped and reported as
        // unhandled.
        return manager != null && manager.dispatchTouch(index, action, event, pressure);
    }

    public String getPropertyString(int bufSize) {
        try {
            // The engine returns a key rather than the value; the property text is awaited in
            // ResultStore for the default timeout, and a timeout or a non-String reply gives null.
            String outputPath = getEngine().getProperty(vmId, bufSize);
            if (outputPath != null) {
                Object output = ResultStore.await(outputPath, ResultStore.DEFAULT_TIMEOUT, null);
                if (output instanceof String) {
                    return (String) output;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void dispatchKeyEvent(KeyEvent event) {
        try {
            // Only the action and key code are forwarded; meta state, repeat count and timing of
            // the KeyEvent are not sent.
            getEngine().sendKeyEvent(vmId, event.getAction(), event.getKeyCode());
        } catch (Exception e) {
            Logger.logWarning(e.getMessage());
        }
    }

    public String execCommand(String command) {
        try {
            Logger.log("exec -> " + command);
            // The engine's return value is the key for the command output in ResultStore; a
            // non-String output is reported as null.
            Object out = ResultStore.get(getEngine().exec(vmId, command));
            if (!(out instanceof String)) {
                return null;
            }
            return (String) out;
        } catch (Exception e) {
            Logger.logException(e);
        }
        return null;
    }

    public void handleInput(int vmControllerId) {
        try {
            VmManagerBase manager = engine.getManager();
            if (manager == null) return;
            // both windows are asked before deciding
            boolean first = manager.consumeInput(0, vmControllerId);
            boolean second = manager.consumeInput(1, vmControllerId);
            // Only when neither window 0 nor window 1 consumed the input is it forwarded to the
            // engine for this VM.
            if (first || second)
                return;

                getEngine().sendInput(vmId, vmControllerId);

        } catch (Exception e) {
            Logger.logWarning(e.getMessage());
        }
    }

    public void setClipboardPenetrate(boolean penetrate) {
        // The parameter shadows the field, so the field is reached through this.
        this.penetrate.setEnabled(penetrate);
    }

    public void sendCommand(int index, String command, String extra) {
        try {
            getEngine().sendCommand(vmId, index, command, extra);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void sendText(String text) {
        try {
            getEngine().inputText(vmId, text);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void sendLocation(String packageName, Location location, int userId) {
        try {
            JSONObject json = new JSONObject();
            json.put("pkg", packageName);
            json.put("userId", userId);
            // A null location is sent as action 0 with just pkg and userId; action 1 carries the
            // full fix.
            if (location == null) {
                json.put("action", 0);
            } else {
                json.put("action", 1);
                json.put("longitude", location.getLongitude());
                json.put("latitude", location.getLatitude());
                json.put("altitude", location.getAltitude());
                json.put("speed", location.getSpeed());
                json.put("bearing", location.getBearing());
                json.put("accuracy", location.getAccuracy());
                json.put("time", location.getTime());
                json.put("elapsedRealtimeNanos", location.getElapsedRealtimeNanos());
                // These accuracy getters exist only from API 26, so on older hosts the keys are
                // left out of the JSON.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    json.put("verticalAccuracyMeters", location.getVerticalAccuracyMeters());
                    json.put("speedAccuracyMetersPerSecond", location.getSpeedAccuracyMetersPerSecond());
                    json.put("bearingAccuracyDegrees", location.getBearingAccuracyDegrees());
                }
                // Only whether extras exist is reported; none of the Bundle contents are
                // serialised.
                if (location.getExtras() != null) {
                    json.put("isExistBundle", true);
                } else {
                    json.put("isExistBundle", false);
                }
            }
            getEngine().setLocation(vmId, json.toString());
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public void sendKeyValues(Map<String, String> values) {
        // Pairs are joined as key=value followed by '#', so {a=1, b=2} becomes "a=1#b=2#" in the
        // map's iteration order; an empty map sends an empty string.
        StringBuilder sb = new StringBuilder();
        Iterator<Map.Entry<String, String>> it = values.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, String> entry = it.next();
            String key = entry.getKey();
            String value = entry.getValue();
            sb.append(key);
            sb.append("=");
            sb.append(value);
            sb.append("#");
        }
        // Calls the client singleton directly instead of through getEngine and has no catch, so a
        // failure here reaches the caller.
        EngineClient.getInstance().sendControl(vmId, EngineClient.KEY_VALUES, sb.toString());
    }

    public void sendRaiseState(int index, boolean raise, int t) {
        try {
            // Sent as control code 33; raise is encoded as 1 when true and -1 when false.
            getEngine().sendControl(vmId, 33, "type=" + index + "|raise=" + (raise ? 1 : -1) + "" + t);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final String scanFiles(String[] paths, String[] mimeTypes) throws Exception {
        JSONObject json = new JSONObject();
        // Builds {"paths":[...],"mimeTypes":[...]} and returns the engine's result key for the
        // scan without waiting on it.
        json.put("paths", JsonUtils.toJsonArray(paths));
        json.put("mimeTypes", JsonUtils.toJsonArray(mimeTypes));
        String msg = json.toString();
        Logger.log("scanFile " + msg);
        return getEngine().scanFile(vmId, msg);
    }

    public final String scanFilesAsUser(String[] paths, String[] mimeTypes, int uid) throws Exception {
        JSONObject json = new JSONObject();
        json.put("paths", JsonUtils.toJsonArray(paths));
        json.put("mimeTypes", JsonUtils.toJsonArray(mimeTypes));
        // Same payload as scanFiles plus userId, so the scan targets that user.
        json.put("userId", uid);
        String msg = json.toString();
        Logger.log("scanFileAsUser " + msg);
        return getEngine().scanFile(vmId, msg);
    }

    public void scanFilesSync(String[] paths, String[] mimeTypes) {
        try {
            final String resultJson = scanFiles(paths, mimeTypes);
            // A null or empty key means there is nothing to wait for; otherwise the call blocks on
            // ResultStore until the scan reply is read.
            if (!TextUtils.isEmpty(resultJson)) {
                ResultStore.get(resultJson);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public void scanFilesQuietly(String[] paths, String[] mimeTypes) {
        try {
            // Fires the scan and discards the result key, so the caller never waits for
            // completion.
            scanFiles(paths, mimeTypes);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public void scanFilesAsync(String[] paths, String[] mimeTypes, int uid) {
        try {
            scanFilesAsUser(paths, mimeTypes, uid);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public String invokeServiceMethod(String service, String method, String[] types, String[] values) {
        try {
            Logger.log("invokeServiceMethodInVm -> " + service + "." + method + "(" + Arrays.toString(types) + ") - " + Arrays.toString(values));
            JSONObject json = new JSONObject();
            json.put("serviceName", service);
            json.put("methodName", method);
            // parameterTypes and args are only added when their arrays are non-null; element order
            // is kept so types and values line up by position.
            if (types != null) {
                JSONArray array = new JSONArray();
                for (String type : types) {
                    array.put(type);
                }
                json.put("parameterTypes", array);
            }
            if (values != null) {
                JSONArray array = new JSONArray();
                for (String value : values) {
                    array.put(value);
                }
                json.put("args", array);
            }
            // A reply that is not a String raises ClassCastException, which the catch logs and
            // turns into null.
            return (String) ResultStore.get(getEngine().invokeServiceMethod(vmId, json.toString()));
        } catch (Exception e) {
            Logger.logException(e);
        }
        return null;
    }

    public void killPackage(String packageName, int userId) {
        try {
            JSONObject json = new JSONObject();
            json.put("pkg", packageName);
            json.put("userId", userId);
            // The package and user travel as {"pkg":...,"userId":...}, the same shape forceStop
            // uses.
            getEngine().killPackage(vmId, json.toString(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void forceStop(String packageName, int userId) {
        try {
            JSONObject json = new JSONObject();
            json.put("pkg", packageName);
            json.put("userId", userId);
            // Unlike killPackage, this goes through a control message with the FORCE_STOP code
            // rather than a dedicated engine call.
            getEngine().sendControl(vmId, EngineClient.FORCE_STOP, json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void putComponent(JSONObject json, ComponentName name) throws JSONException {
        if (name != null) {
            json.put("packageName", name.getPackageName());

            String cn = name.getClassName();
            // A relative class name is made absolute: package com.example.app with class .Main
            // becomes com.example.app.Main; a null component adds nothing to the JSON.
            if (cn.startsWith(".")) {
                cn = name.getPackageName() + cn;
            }
            json.put("className", cn);
        }
    }

    public void startIntent(Intent intent) {
        try {
            JSONObject json = new JSONObject();
            // An intent without an explicit component still goes out, just without packageName and
            // className.
            putComponent(json, intent.getComponent());
            String action = intent.getAction();
            if (action != null) {
                json.put("action", action);
            }
            Uri data = intent.getData();
            if (data != null) {
                json.put("data", data.toString());
            }
            String type = intent.getType();
            if (type != null) {
                json.put("type", type);
            }
            int flags = intent.getFlags();
            // Zero flags and an empty category set are omitted, so the receiver sees only what the
            // intent actually set; extras are never serialised here.
            if (flags != 0) {
                json.put("flags", flags);
            }

            Set<String> categories = intent.getCategories();
            if (categories != null && !categories.isEmpty()) {
                JSONArray categoryArray = new JSONArray();
                for (String category : categories) {
                    categoryArray.put(category);
                }

                json.put("categories", categoryArray);
            }
            String msg = json.toString();
            // The message is logged only after the engine call returns, so a failed send leaves no
            // log of its content.
            getEngine().startIntent(vmId, msg);
            Logger.log("startIntentFromIntent " + msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setComponentEnabled(String packageName, String className, int newState, int flags) {
        try {
            JSONObject json = new JSONObject();
            // Wrapping the names in a ComponentName lets putComponent expand a class name starting
            // with "." against packageName.
            putComponent(json, new ComponentName(packageName, className));
            json.put("newState", newState);
            json.put("flags", flags);
            String msg = json.toString();
            getEngine().setComponentEnabledSetting(vmId, msg);
            Logger.log("setComponentEnabledSetting " + msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void sendBroadcast(Intent intent, int uid) {
        try {
            JSONObject json = JsonUtils.intentToJson(intent);
            // Conversion is delegated to JsonUtils; a null result is logged and nothing is sent.
            if (json != null) {
                getEngine().sendBroadcast(vmId, json.toString(), uid);
            } else {
                Logger.logError("sendBroadcast intent to json is null");
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public String getSystemSetting(String settingName, int type) {
        try {
            String ret = getEngine().getSetting(vmId, settingName, type);
            if (ret != null) {
                // Waits at most 3000 ms for the setting value; a timeout or non-String reply gives
                // null.
                Object value = ResultStore.await(ret, 3000L, null);
                if (value instanceof String) {
                    return (String) value;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public String queryContentProvider(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        try {
            JSONObject json = new JSONObject();
            json.put("uri", uri.toString());
            if (projection != null) {
                JSONArray array = new JSONArray();
                for (String proj : projection) {
                    array.put(proj);
                }
                json.put("projection", array);
            }
            // org.json drops a key when put with null, so a null selection or sortOrder is simply
            // absent from the request.
            json.put("selection", selection);
            if (selectionArgs != null) {
                JSONArray array = new JSONArray();
                for (String arg : selectionArgs) {
                    array.put(arg);
                }
                json.put("selectionArgs", array);
            }
            json.put("sortOrder", sortOrder);
            String paramsJson = json.toString();
            Logger.log("queryContentProvider " + paramsJson);
            String resultJson = getEngine().queryContentProvider(vmId, paramsJson);
            return (String) ResultStore.get(resultJson);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public boolean uninstallApp(String packageName, int userId) {
        try {
            // Protected packages are refused with code 10008, which the catch reports as false
            // without contacting the engine.
            if (ResultStore.isProtected(packageName)) {
                throw new VmosException(10008);
            }
            getEngine().uninstallApp(vmId, packageName, userId);
            // The outcome is read from ResultStore under "uninstall_app_" plus the package name;
            // the result must be a Boolean for the cast.
            return (Boolean) ResultStore.get("uninstall_app_" + packageName);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public Result installApp(String apkPath, int userId) {
        VmManagerBase manager = engine.getManager();
        // Without a manager the install is refused with a failure saying installation is only
        // possible while the VM is powered on.
        if (manager == null) {
            return Result.failure(new VmosException("只有开机状态下才可以安装"));
        }
        return manager.installApp(apkPath, userId);
    }

    public boolean pushFile(String sourcePath, String pathInVm, @Nullable VMOSEngineEventCallback engineEventCallback) {
        VmManagerBase manager = engine.getManager();
        // Copying needs a booted VM; before that both pushFile and pullFile report false.
        if (manager == null) {
            return false;
        }
        return manager.copyFileIntoVm(sourcePath, pathInVm, engineEventCallback);
    }

    public boolean pullFile(String pathInVm, String targetPath, @Nullable VMOSEngineEventCallback engineEventCallback) {
        VmManagerBase manager = engine.getManager();
        if (manager == null) {
            return false;
        }
        return manager.copyFile(pathInVm, targetPath, engineEventCallback);
    }

    public void importWallpaper(String path) {
        String pathInVm;
        try {
            // The file is pushed under a timestamped name in /data/local/tmp that keeps the source
            // extension, so a .png source becomes /data/local/tmp/<current millis>.png and
            // repeated imports do not collide.
            pathInVm = "/data/local/tmp/" + System.currentTimeMillis() + "." + FileUtils.getExtension(path);
            if (!pushFile(path, pathInVm, null)) {
                throw new IOException("import wallpaper file error: " + pathInVm);
            }
        } catch (Exception e) {
            Logger.logThrowable(e);
            return;
        }
        try {
            // Runs only after a successful push; a failed push returns early, so the wallpaper is
            // never pointed at a missing file.
            getEngine().setWallpaper(vmId, pathInVm);
        } catch (Exception e) {
            Logger.logThrowable(e);
        }
    }

    public void refreshDisplay() {
        // Forces a new frame from the framebuffer; captureBitmap relies on this to get an image
        // into its temporary window.
        if (isKernelSolution()) {
            VMKrnTools.vmkrntools_reflushFramebuffer();
        } else {
            VMTools.vmtools_reflushFramebuffer();
        }
    }

    public void refreshStatus() {
        // Re-reads the persisted state through initStatus and assigns it directly, so unlike
        // setStatus no status event is sent.
        status = initStatus();
    }

    public boolean setupWindow(Surface surface, int width, int height, int angle, int windowIndex, boolean flush) {
        VmManagerBase engineManager = engine.getManager();
        if (engineManager != null) {
            Logger.log("resetup_window request %dx%d %d - windowIndex = %d, windowCount = %d", width, height, angle, windowIndex, windowIndices.size());
            // The surface always starts at offset 0,0 and spans the full given width and height.
            boolean result = engineManager.setupWindow(surface, 0, 0, width, height, angle, windowIndex);
            // The index is recorded even if the engine reports failure, so captureBitmap still
            // counts it when choosing a free index.
            synchronized (windowIndices) {
                windowIndices.add(windowIndex);
            }
            // captureBitmap passes false here so its temporary window does not trigger a clipboard
            // sync.
            if (flush) {
                penetrate.sync();
            }
            return result;
        }
        return false;
    }

    public boolean removeWindow(int windowIndex) {
        VmManagerBase engineManager = engine.getManager();
        if (engineManager != null) {
            Logger.log("remove_window request windowIndex = %d, windowCount = %d", windowIndex, windowIndices.size());
            boolean result = engineManager.removeWindow(windowIndex);
            synchronized (windowIndices) {
                // The index is dropped from the set whatever the engine returned.
                windowIndices.remove(windowIndex);
            }
            return result;
        }
        return false;
    }

    public int getEngineHandle() {
        return engine.getEngineHandle();
    }

    public void onCellInfoChanged(List<SimulationCellInfo> cells) {
        try {
            JSONArray array = new JSONArray();
            // Builds one JSON object per simulated cell and sends the whole list in a single
            // setCellInfo call; start registers this as the GsmManagerUtil listener.
            for (SimulationCellInfo cell : cells) {
                JSONObject json = new JSONObject();
                json.put("", cell.getMcc());
                json.put("", cell.getMnc());
                json.put("", cell.getCid());
                json.put("", cell.getLac());
                json.put("", cell.getPci());
                array.put(json);
            }
            getEngine().setCellInfo(vmId, array.toString());
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public List<String> getCellList(int type) {
        try {
            // Query kind 3 asks for the cell list; getPidList uses kinds 1 and 2 on the same
            // queryList call.
            String outputPath = getEngine().queryList(vmId, 3, type);
            if (outputPath != null) {
                Object output = ResultStore.await(outputPath, ResultStore.DEFAULT_TIMEOUT, null);
                if (output instanceof List) {
                    return (List<String>) output;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    public void onGnssStatusChanged(GnssStatus gnssStatus) {
        try {
            JSONObject gnssObject = new JSONObject();
            int gnssCount = gnssStatus.getSatelliteCount();
            gnssObject.put("satelliteCount", gnssCount);
            JSONArray hAz = new JSONArray();
            JSONArray hCar = new JSONArray();
            JSONArray hCn = new JSONArray();
            JSONArray hElev = new JSONArray();
            JSONArray hUsed = new JSONArray();
            // The per-satellite flags are read from a non-public GnssStatus field by reflection;
            // if that yields null, the status is logged and not sent.
            int[] svidWithFlags = (int[]) ReflectUtils.getFieldValue(GnssStatus.class, gnssStatus, "mSvidWithFlags");
            if (svidWithFlags != null) {
                for (int i = 0; i < gnssCount; i++) {
                    hAz.put(gnssStatus.getAzimuthDegrees(i));
                    // Carrier frequency needs API 26, so on older hosts its array stays empty
                    // while the other arrays hold one entry per satellite.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                        hCar.put(gnssStatus.getCarrierFrequencyHz(i));
                    }
                    hCn.put(gnssStatus.getCn0DbHz(i));
                    hElev.put(gnssStatus.getElevationDegrees(i));
                    hUsed.put(svidWithFlags[i]);
                }
                gnssObject.put("azimuthDegreesArray", hAz);
                gnssObject.put("carrierFrequencyHzArray", hCar);
                gnssObject.put("", hCn);
                gnssObject.put("elevationDegreesArray", hElev);
                gnssObject.put("svidWithFlagsArray", hUsed);
                // Every array is filled in satellite order, so index i refers to the same
                // satellite in each array.
                getEngine().setGnssStatus(vmId, gnssObject.toString());
            } else {
                Logger.log("setGnssStatus error  svidWithFlags is null");
            }
        } catch (Exception e) {
            Logger.logException(e);
        }

    }

    public int[] getScreenSize() {
        if (isKernelSolution()) {
            // Callers index the result by position; captureBitmap reads elements 0 and 1 as width
            // and height and element 4 as the rotation passed to setupWindow.
            return VMKrnTools.vmkrntools_getSize();
        } else {
            return VMTools.vmtools_getSize();
        }
    }

    public Bitmap captureScreen() {
        if (isKernelSolution()) {
            return VMKrnTools.vmkrntools_getScreenShotBitmap();
        } else {
            return VMTools.vmtools_getScreenShotBitmap();
        }
    }

    public long getLastPostedBufferTime() {
        // The native buffer time is only read while status says running; otherwise 0 is returned,
        // and getFps follows the same rule.
        if (VMOSStateInfo.isRunning(status)) {
            if (isKernelSolution()) {
                return VMKrnTools.vmkrntools_getLastPostedBufferTime();
            } else {
                return VMTools.vmtools_getLastPostedBufferTime();
            }
        }
        return 0;
    }

    public int getFps() {
        if (VMOSStateInfo.isRunning(status)) {
            if (isKernelSolution()) {
                return VMKrnTools.vmkrntools_getFps();
            } else {
                return VMTools.vmtools_getFps();
            }
        }
        return 0;
    }

    public void setFeatureFlags(List<String> options) {
        try {
            VmManagerBase manager = engine.getManager();
            if (manager == null) {
                return;
            }
            // Option flags only reach managers of the ExtendedVmManager type; other managers
            // ignore this call.
            if (manager instanceof ExtendedVmManager) {
                // Each option name is produced by xorDecode from a constant plus a framework call,
                // interned, and looked up with contains; the three results go to applyOptions in
                // this order.
                boolean firstOption = options.contains(xorDecode("",
                        TextUtils.getCapsMode("", 0, 0) + 58271).intern());
                boolean secondOption = options.contains(xorDecode("",
                        ExpandableListView.getPackedPositionChild(0L) + 15132).intern());
                boolean thirdOption = options.contains(xorDecode("", View.MeasureSpec.getSize(0) + 43853)
                        .intern());
                ((ExtendedVmManager) manager).applyOptions(firstOption, secondOption, thirdOption);
            }
        } catch (Exception e) {
            Logger.logThrowable(e);
        }
    }
    
    public int[] getCpuIds() {
        try {
            Object cpuIds = ResultStore.get(getEngine().getCpuIds(vmId));
            // A null reply stays null; any other reply is cast to int[].
            return cpuIds != null ? (int[]) cpuIds : null;
        } catch (Exception e) {
            Logger.logException(e);
        }
        return null;
    }

    public int[] getDisplayState() {
        // Goes straight to the client singleton, without the connection check in getEngine, and
        // waits at most 1000 ms; on any miss it returns four zeros.
        String outputPath = EngineClient.getInstance().requestDisplayState(vmId);
        if (outputPath != null) {
            Object output = ResultStore.await(outputPath, 1000L, null);
            if (output instanceof int[]) {
                return (int[]) output;
            }
        }
        return new int[4];
    }

    public void setSoundTouch(double pitch, double rate, double tempo) {
        // No vmId is passed to the audio singleton, so this applies to the audio handled by the
        // host process, not to a chosen VM.
        NativeAudioManagerUtil.getInstance().setSoundTouch(pitch, rate, tempo);
    }

    public void setAudioMuted(boolean isMuted) {
        NativeAudioManagerUtil.getInstance().vmAudioTrackMuteCtr(isMuted);
    }

    public void reportState(int stateType, boolean isRunning) {
        try {
            // Running is encoded as -1 and stopped as 1 under control code 34, so stateType 3
            // while running sends "type=3|state=-1".
            int state = isRunning ? -1 : 1;
            getEngine().sendControl(vmId, 34, "type=" + stateType + "|state=" + state);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void sendCustomCommand(String command) {
        try {
            getEngine().sendControl(vmId, EngineClient.CUSTOM_COMMAND, command);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void enableFpsStats(boolean enable) {
        // Outside the running state this is a no-op, so a request made before boot is not
        // remembered.
        if (VMOSStateInfo.isRunning(status)) {
            if (isKernelSolution()) {
                VMKrnTools.vmkrntools_enableFpsStats(enable);
            } else {
                VMTools.vmtools_enableFpsStats(enable);
            }
        }
    }

    public void setCustomDeviceInfo(String info) {
        try {
            getEngine().setDeviceInfo(vmId, info);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void reportWifiScan(List<ScanResult> results) {
        try {
            // A null or empty scan is not forwarded, so the VM keeps its last reported list.
            if (results == null){
                return;
            }
            if (results.size() == 0){
                return;
            }
            JSONArray array = new JSONArray();
            for (ScanResult result : results) {
                JSONObject json = new JSONObject();
                json.put("ssid", result.SSID);
                json.put("bssid", result.BSSID);
                json.put("centerFreq1", result.centerFreq1);
                json.put("centerFreq0", result.centerFreq0);
                // Bit value 2 marks an 802.11mc responder and 1 a Passpoint network; a result that
                // is both sends flags 3.
                long flag = 0;
                if (result.is80211mcResponder()) {
                    flag |= 2L;
                }
                if (result.isPasspointNetwork()) {
                    flag |= 1L;
                }
                json.put("flags", flag);
                json.put("frequency", result.frequency);
                json.put("level", result.level);
                json.put("timestamp", result.timestamp);
                json.put("capabilities", result.capabilities);
                array.put(json);
            }
            getEngine().setWifiScanResults(vmId, array.toString());
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public List<String> getPidList(boolean match, int packagePid) {
        try {
            int mode = 1;
            // Mode 1 lists all, mode 2 applies the match against packagePid; both wait up to 10000
            // ms and return an empty list on timeout.
            if (match) {
                mode = 2;
            }
            String outputPath = getEngine().queryList(vmId, mode, packagePid);
            if (outputPath != null) {
                Object output = ResultStore.await(outputPath, 10000L, null);
                if (output instanceof List) {
                    return (List<String>) output;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    public List<ProcessInfo> getRunningProcesses() {
        List<ProcessInfo> list = new ArrayList<>();
        //容器自己
        ProcessUtils.ProcessEntry itselfInfo = ProcessUtils.getProcess(android.os.Process.myPid());
        // If the host process entry cannot be read, the list starts directly with the VM
        // processes.
        if (itselfInfo != null) {
            ActivityManager am = (ActivityManager) AppContext2.getContext().getSystemService("activity");
            ProcessInfo self = new ProcessInfo(itselfInfo);
            Debug.MemoryInfo[] memoryInfos = am.getProcessMemoryInfo(new int[]{self.pid});
            if (memoryInfos != null && memoryInfos.length > 0) {
                // getTotalPss reports kilobytes, so it is scaled to bytes: 2048 KB becomes
                // 2097152.
                self.pss = memoryInfos[0].getTotalPss() * 1024L;
            }
            list.add(self);
        }
        //容器里的进程
        list.addAll(getProcessList());
        // The host process comes first, then whatever getProcessList finds.
        return list;
    }

    public List<ProcessInfo> getProcessList() {
        List<ProcessInfo> ret = new ArrayList<>();
        // The engine handle is used as the root process id; zero or negative means no engine, and
        // an empty list is returned.
        int cgroupPid = getEngineHandle();
        if (cgroupPid > 0) {
            ProcessUtils.ProcessEntry info = ProcessUtils.getProcess(cgroupPid);
            if (info != null) {
                ret.add(new ProcessInfo(info));
            }
            // The root process is listed first, then its children; null entries are skipped.
            List<ProcessUtils.ProcessEntry> processes = ProcessUtils.getChildProcesses(cgroupPid);
            for (ProcessUtils.ProcessEntry item : processes) {
                if(item!=null){
                    ret.add(new ProcessInfo(item));
                }                
            }
            try {
                // All pids go in one request, for example [1200,1210], and the reply is a JSON
                // object keyed by pid strings such as {"1200":...}.
                int[] pids = new int[ret.size()];
                for (int i = 0; i < ret.size(); i++) {
                    pids[i] = ret.get(i).pid;
                }
                String pssResult = getProcessPssJson(pids);
                if (pssResult == null) {
                    // Without a PSS reply the processes are returned with their default pss.
                    return ret;
                }
                JSONObject pssJson = new JSONObject(pssResult);
                for (ProcessInfo process : ret) {
                    // A pid missing from the reply gets pss 0 through optLong.
                    process.pss = pssJson.optLong(String.valueOf(process.pid));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    public String getProcessPssJson(int[] pids) {
        try {
            JSONArray request = new JSONArray();
            for (int pid : pids) {
                request.put(pid);
            }
            // Waits up to 10000 ms for the PSS map; a timeout or non-String reply yields null,
            // which getProcessList treats as "no PSS data".
            String outputPath = getEngine().getProcessPss(vmId, request.toString());
            Object output = ResultStore.await(outputPath, 10000L, null);
            return (output instanceof String) ? (String) output : null;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public Bitmap captureBitmap() {
        int index;
        Bitmap captured = null;
        
        try {
            long startTime = SystemClock.uptimeMillis();
            int[] screenSize = getScreenSize();
            // A single-image RGBA reader sized to the VM screen acts as an off-screen window.
            ImageReader imageReader = ImageReader.newInstance(screenSize[0], screenSize[1], PixelFormat.RGBA_8888, 1);
            synchronized (windowIndices) {
                // The temporary window takes one past the largest index in use, or 0 when none
                // are, so indices {0, 1} give 2 and no live window is replaced.
                index = windowIndices.isEmpty() ? 0 : Collections.max(windowIndices) + 1;
            }
            // Flush is false so this temporary window does not sync the clipboard.
            setupWindow(imageReader.getSurface(), imageReader.getWidth(), imageReader.getHeight(), screenSize[4], index, false);
            // Forces a frame so the new surface gets a buffer instead of waiting for the screen to
            // change.
            refreshDisplay();
            Image image;
            while (true) {
                image = imageReader.acquireLatestImage();
                // Polls every millisecond until an image arrives or 2000 ms have passed since the
                // start of the capture.
                if (image != null || SystemClock.uptimeMillis() - startTime > 2000L) {
                    break;
                }
                Thread.sleep(1L);
            }
            // The window is detached before decoding, whether or not an image arrived.
            removeWindow(index);
            if (image != null) {
                
                int width = image.getWidth();
                
                int height = image.getHeight();
                Image.Plane[] planes = image.getPlanes();
                ByteBuffer buffer = planes[0].getBuffer();
                int pixelStride = planes[0].getPixelStride();
                int rowStride = planes[0].getRowStride();
                // Rows can be wider than the visible pixels: width 1080 with pixel stride 4 and
                // row stride 4352 gives padding 32, so the bitmap is made 1088 wide to take the
                // raw buffer.
                int rowPadding = rowStride - pixelStride * width;
                Bitmap bitmap = Bitmap.createBitmap(width + rowPadding / pixelStride, height, Bitmap.Config.ARGB_8888);
                bitmap.copyPixelsFromBuffer(buffer);
                imageReader.close();
                image.close();
                // The padded bitmap is then cropped back to the real width, 1080 in that example.
                if (bitmap.getWidth() != width) {
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height);
                }
                
                captured = bitmap;
            } else {
                imageReader.close();
                
            }
            
        } catch (Exception e) {
            e.printStackTrace();
        }
        return captured;
    }

    public int getStatus() {
        return status;
    }

    public final void setStatus(int newStatus) {
        // Only a real change is stored and broadcast; setting the same value again sends no event.
        if (this.status != newStatus) {
            this.status = newStatus;
            Bundle bundle = new Bundle();
            bundle.putInt("status", newStatus);
            EngineEventDispatcher.sendResult(VMOSEvent.TYPE_STATUS, bundle);
        }
    }

    public boolean isRunning() {
        // Reports the boot-callback flag, not the status value.
        return running;
    }

    public void sendSensorValue(int type, float value, boolean notify) {
        // Goes to the host-side sensor singleton; no vmId is passed.
        SensorManagerUtil.getInstance().sendSensorValueMessage(type, value, notify);
    }

    public String takeScreenshot() {
        try {
            getEngine().takeScreenshot(vmId);
            // The engine replies under the fixed key "take_screenshot", awaited for the default
            // timeout; null on timeout or failure.
            return ResultStore.await("take_screenshot", ResultStore.DEFAULT_TIMEOUT, null);
        } catch (Exception e) {
            Logger.logException(e);
        }
        return null;
    }

    public void registerContentObserver(String id, String uri, boolean notifyForDescendants) {
        try {
            // Both id and uri must be non-empty; otherwise nothing is registered and a warning
            // names the bad values.
            if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(uri)) {
                JSONObject data = new JSONObject();
                data.putOpt("", id);
                data.putOpt("uri", uri);
                data.putOpt("notifyForDescendants", notifyForDescendants);
                getEngine().registerContentObserver(vmId, data.toString());
            } else {
                Logger.logWarning("registerContentObserver parameter invalid, id = " + id + ", uri = " + uri);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public int getPid() {
        // The host process id; getVmPid returns the engine's process id.
        return android.os.Process.myPid();
    }

    public int getVmPid() {
        try {
            // A missing reply or any failure gives -1.
            Object output = ResultStore.get(getEngine().getVmPid(vmId));
            if (output == null) {
                return -1;
            }
            return (Integer) output;
        } catch (Exception e) {
            Logger.logException(e);
        }
        return -1;
    }

    public int[] getVolumeLevel(int streamType) {
        try {
            // Control code 35 carries the stream type; the reply is read under the fixed key
            // "get_volume_level" within 1000 ms, and two zeros are returned otherwise.
            getEngine().sendControl(vmId, 35, String.valueOf(streamType));
            Object output = ResultStore.await("get_volume_level", 1000L, null);
            if (output instanceof int[]) {
                return (int[]) output;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new int[2];
    }

    public Result upgradeRom(String romPath, int splitSize, boolean force, @Nullable VMOSEngineEventCallback callback) {
        int preStatus = getStatus();
        try {
            Logger.log("", romPath, splitSize, Thread.currentThread().getName());
            // The prior status is kept in preStatus so a failed upgrade can restore it.
            setStatus(VMOSStateInfo.STATUS_UPGRADING);
            EngineEventDispatcher.sendEvent(VMOSEvent.TYPE_UPGRADE_ROM, VMOSEvent.STATE_START, null);
            AssetCopyUtil.ProgressListener progressCallback = createProgressCallback(VMOSEvent.TYPE_UPGRADE_ROM, callback);
            // Progress from the installer reaches the caller only when a callback was given, since
            // createProgressCallback returns null otherwise.
            installer.upgradeRom(romPath, splitSize, force, progressCallback);
            // A successful upgrade always leaves the VM shut down, whatever state it was in
            // before.
            setStatus(VMOSStateInfo.STATUS_SHUTDOWN);
            EngineEventDispatcher.sendResult(VMOSEvent.TYPE_UPGRADE_ROM, null);
            // After the upgrade the whole VM directory is made world read/write/execute; the
            // command's outcome is not checked.
            NativeUtil.nativeRunConmand("chmod -R 777 " + EnvPaths.getVmDir(vmId).getAbsolutePath());
            return Result.succeed();
        } catch (Exception e) {
            e.printStackTrace();
            // On failure the previous status is restored and the error code and message are sent
            // as the upgrade's event.
            setStatus(preStatus);
            Result ret = Result.failure(e);
            EngineEventDispatcher.sendMessage(VMOSEvent.TYPE_UPGRADE_ROM, ret.getCode(), ret.getMessage());
            return ret;
        }
    }

    /**
     * Returns null when no callback is given, so the dispatcher then gets no progress events
     * either; the listener keeps its own lastTime, so each call gets an independent throttle.
     */
    @Nullable
    public final AssetCopyUtil.ProgressListener createProgressCallback(final Integer eventType, @Nullable final VMOSEngineEventCallback callback) {
        return callback == null ? null : new AssetCopyUtil.ProgressListener() {
            private long lastTime;

            @Override
            public void onProgress(String name, float progress) {
                long now = SystemClock.uptimeMillis();
                // Reports are throttled to one per 100 ms; lastTime starts at 0, so the first
                // report passes as long as uptime is at least 100 ms.
                if (now - lastTime >= 100) {
                    lastTime = SystemClock.uptimeMillis();
                    final Bundle bundle = new Bundle();
                    bundle.putString("name", name);
                    // Progress arrives as a fraction and is sent as a truncated percent: 0.456
                    // becomes 45.
                    bundle.putInt("progress", (int) (progress * 100));
                    if (eventType != null) {
                        EngineEventDispatcher.sendEvent(eventType, VMOSEvent.STATE_PROGRESS, bundle);
                    }
                    // A throwing callback is logged and swallowed, so it cannot abort the copy.
                    try {
                        callback.onEngineEvent(bundle);
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
            }
        };
    }

    public Result importRom(String sourcePath, boolean forceImport, @Nullable VMOSEngineEventCallback engineEventCallback) {
        int preStatus = getStatus();
        try {
            long startTime = SystemClock.elapsedRealtime();
            Logger.log("", sourcePath, Thread.currentThread().getName());
            // Installing is refused while an install is in progress or when the VM does not exist.
            if (VMOSStateInfo.STATUS_INSTALLING == status) {
                throw new VmosException(10002, "虚拟机安装未完成");
            } else if (VMOSStateInfo.STATUS_NONE == status) {
                throw new VmosException(10002, "" + vmId + "的虚拟机不存在");
            } else if (!forceImport && (VMOSStateInfo.STATUS_NOT_INSTALLED != status && vmDir.exists())) {
                throw new VmosException(10002, "虚拟机已安装");
            }
            Long[] storageSize = AssetCopyUtil.getRequiredStorage(AppContext2.getContext(), sourcePath);
            // Element 0 is the required size; free space must be strictly greater, so equal
            // amounts are rejected with code 10009.
            if (storageSize != null && storageSize[0] != null) {
                final long freeSpace = DeviceUtils.getAvailableStorage();
                if (freeSpace <= storageSize[0]) {
                    final String message = String.format("", freeSpace, storageSize[0]);
                    throw new VmosException(10009, message);
                }
            }
            setStatus(VMOSStateInfo.STATUS_INSTALLING);
            EngineEventDispatcher.sendEvent(VMOSEvent.TYPE_INSTALL_ROM, VMOSEvent.STATE_START, null);
            AssetCopyUtil.ProgressListener progressCallback = createProgressCallback(VMOSEvent.TYPE_INSTALL_ROM, engineEventCallback);
            // Stores the imported ROM description in the field, so isKernelSolution and getRomInfo
            // see it from here on.
            romInfo = installer.importRom(sourcePath, progressCallback);
            VMOSEnvInfo envInfo = VMOSEnvInfo.generateEnvInfoByDefault(romInfo.getAndroidVersion(), true);
            // A ROM whose Android version yields no usable default environment fails with code
            // 10003 before any environment is stored.
            if (envInfo == null || envInfo.isRequireNull()) {
                throw new VmosException(10003, "");
            }
            VmDataStore.setDefaultEnvInfo(vmId, envInfo);
            setStatus(VMOSStateInfo.STATUS_SHUTDOWN);
            EngineEventDispatcher.sendResult(VMOSEvent.TYPE_INSTALL_ROM, null);
            long time = SystemClock.elapsedRealtime() - startTime;
            // The elapsed import time, measured with elapsedRealtime, is kept through
            // BootTimeRecorder.
            BootTimeRecorder.saveBootTimeStatistics(vmId, time);
            return Result.succeed();
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including the checks above, restores the status from before the call,
            // for example NOT_INSTALLED.
            setStatus(preStatus);
            Result ret = Result.failure(e);
            EngineEventDispatcher.sendMessage(VMOSEvent.TYPE_INSTALL_ROM, ret.getCode(), ret.getMessage());
            return ret;
        }
    }

    public Result start(VmConfig config, VMOSEngineEventCallback engineEventCallback) {
        // Boot timing is recorded on entry, before any check, so rejected starts are also
        // recorded.
        BootTimeRecorder.recordBootTime(BootTimeRecorder.ENGINE_START_KEY, vmId);
        int preStatus = getStatus();
        try {
            Logger.log("", Thread.currentThread().getName());
            // Only SHUTDOWN or ABORTED can start, and only when the VM directory exists; RUNNING,
            // STARTING and NOT_INSTALLED each get their own error.
            if (VMOSStateInfo.STATUS_RUNNING == status) {
                throw new VmosException(10002, "当前已处于开机状态");
            } else if (VMOSStateInfo.STATUS_STARTING == status) {
                throw new VmosException(10002, "");
            } else if (VMOSStateInfo.STATUS_NOT_INSTALLED == status || !vmDir.exists()) {
                throw new VmosException(10002, "");
            } else if (VMOSStateInfo.STATUS_SHUTDOWN != status && VMOSStateInfo.STATUS_ABORTED != status) {
                throw new VmosException(10002, "");
            }

            final long needStorageSize = config.getMinRequiredStorage();
            // The storage check runs only when the config sets a positive minimum; free space
            // equal to it is rejected.
            if (needStorageSize > 0) {
                final long freeSpace = DeviceUtils.getAvailableStorage();
                if (freeSpace <= needStorageSize) {
                    final String message = String.format("", freeSpace, needStorageSize);
                    throw new VmosException(10009, message);
                }
            }
            if (!config.isIgnoreArchCheck()) {
                if (DeviceUtils.isArchUnsupported()) {
                    throw new VmosException(10010, "");
                }
            }
            RomInfo romInfo = getRomInfo();
            // A 64-bit ROM needs a 64-bit-capable device; otherwise start fails with code 10011.
            if (romInfo.isSupport64bit() && !DeviceUtils.isSupport64Bit()) {
                throw new VmosException(10011, "此设备不支持64位ROM");
            }
            int minEngineVersion = romInfo.getMinEngineVersion();
            // The ROM's minimum engine version is compared with 22004: 22005 is refused with code
            // 10004, 22004 or lower passes.
            if (minEngineVersion > 22004) {
                final String message = "引擎版本过低，当前22004，最低需要" + minEngineVersion;
                throw new VmosException(10004, message);
            }
            // A missing default environment is generated for the ROM's Android version and
            // persisted, so later starts reuse it.
            VMOSEnvInfo envInfo = VmDataStore.getDefaultEnvInfo(vmId);
            if (envInfo == null) {
                envInfo = VMOSEnvInfo.generateEnvInfoByDefault(romInfo.getAndroidVersion(), true);
                VmDataStore.setDefaultEnvInfo(vmId, envInfo);
            }
            // The caller's environment is merged with the stored default, and a new config is
            // built with the result, leaving the caller's config unchanged.
            envInfo = VMOSEnvInfo.merge(config.getEnvInfo(), envInfo);
            VmConfig newConfig = config.newBuilder().setEnvInfo(envInfo).build();
            setStatus(VMOSStateInfo.STATUS_STARTING);
            EngineEventDispatcher.sendEvent(VMOSEvent.TYPE_START, VMOSEvent.STATE_START, null);
            // running becomes true in onStarted, and onEngineStarted reports the VM process id as
            // vm_pid.
            engine.start(romInfo, newConfig, new VmEngineLauncher.BootCallback() {
                @Override
                public void onStarted() {
                    running = true;
                    EngineEventDispatcher.sendResult(VMOSEvent.TYPE_SURFACE_PREPARED, null);
                }

                @Override
                public void onEngineStarted(int pid) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("vm_pid", pid);
                    EngineEventDispatcher.sendResult(VMOSEvent.TYPE_ENGINE_STARTED, bundle);
                }
            }, engineEventCallback);
            VMOSPropertyInfo propertyInfo = config.getPropertyInfo();
            VmDataStore.updateEnvInfo(vmId, newConfig.getEnvInfo(), propertyInfo);
            // The environment and properties are saved before status becomes RUNNING, then the
            // host listeners are attached.
            setStatus(VMOSStateInfo.STATUS_RUNNING);
            // Simulated cell changes from the host are forwarded through onCellInfoChanged.
            GsmManagerUtil.getInstance().startListener(new GsmManagerUtil.OnCellInfoChangeListener() {
                @Override
                public void onCellInfoChange(List<SimulationCellInfo> cellInfoList) {
                    onCellInfoChanged(cellInfoList);
                }
            }, newConfig.getEnvInfo(), propertyInfo, romInfo);
            // GNSS callbacks need API 24; a missing location permission raises SecurityException,
            // which is only logged so the start still succeeds.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // the host's satellites, as they change (with the location permission)
                try {
                    LocationManager locations = (LocationManager) AppContext2.getContext().getSystemService(Context.LOCATION_SERVICE);
                    locations.registerGnssStatusCallback(new GnssStatus.Callback() {
                        @Override
                        public void onSatelliteStatusChanged(GnssStatus status) {
                            onGnssStatusChanged(status);
                        }
                    }, new Handler(Looper.getMainLooper()));
                } catch (SecurityException e) {
                    Logger.warn(e);
                }
            }
            // Wi-Fi scan results are forwarded only when the property info enables it.
            if (propertyInfo.isEnableWifiPenetrate()) {
                WifiManagerUtil.getInstance().setWifiResultCallback(new WifiManagerUtil.WifiResultCallback() {
                    @Override
                    public void wifiResult(List<ScanResult> results) {
                        reportWifiScan(results);
                    }
                });
            }
            EngineEventDispatcher.sendResult(VMOSEvent.TYPE_START, null);
            // The clipboard bridge follows the property setting and is synced once after boot.
            penetrate.setEnabled(propertyInfo.isEnableClipboardPenetrate());
            penetrate.sync();
            return Result.succeed();
        } catch (Exception e) {
            e.printStackTrace();
            // A failure restores the earlier status and sends the error as the start event; the
            // listeners above are only attached after engine.start returns.
            setStatus(preStatus);
            Result ret = Result.failure(e);
            EngineEventDispatcher.sendMessage(VMOSEvent.TYPE_START, ret.getCode(), ret.getMessage());
            return ret;
        }
    }


    public boolean shutdown() {
        int preStatus = getStatus();

        try {
            Logger.log("", Thread.currentThread().getName());

            // Installing and not-installed VMs keep their status, and only other states pass
            // through SHUTTING_DOWN.
            if (VMOSStateInfo.STATUS_INSTALLING != status && VMOSStateInfo.STATUS_NOT_INSTALLED != status) {
                setStatus(VMOSStateInfo.STATUS_SHUTTING_DOWN);
            }
            engine.stop();
            running = false;
            // SHUTDOWN is set only if this call moved the status to SHUTTING_DOWN.
            if (VMOSStateInfo.STATUS_SHUTTING_DOWN == status) {
                setStatus(VMOSStateInfo.STATUS_SHUTDOWN);
            }
            // The shutdown result goes out before NativeUtil.killSelf, which the log line
            // announces as killing this process.
            EngineEventDispatcher.sendResultSync(VMOSEvent.TYPE_SHUTDOWN, null);

            Logger.log( "kill " + AppContext2.getPid() + " " + AppContext2.getProcessName());

            NativeUtil.killSelf();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            // On failure the prior status is restored and false is returned.
            setStatus(preStatus);
            Result ret = Result.failure(e);
            EngineEventDispatcher.sendMessage(VMOSEvent.TYPE_SHUTDOWN, ret.getCode(), ret.getMessage());
            return false;
        }
    }

    public void sendPackageEvent(int type, String packageName, int userId) {
        try {
            getEngine().sendPackageEvent(vmId, type, packageName, userId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static EngineClient getEngine() throws ConnectException {
        // Static and shared by every controller; the exception message names the id from
        // VmIdHolder, not this instance's vmId.
        if (!EngineClient.getInstance().isConnected()) {
            throw new ConnectException("romex not connected vmId: " + VmIdHolder.getVmId());
        }
        return EngineClient.getInstance();
    }

    // A stored status whose VM directory is missing falls back to 1.
    public final int initStatus() {
        int persistent = VmDataStore.getEngineState(vmId);
        int value = persistent;
        // STATUS_NONE is kept even without a directory; any other stored state with the directory
        // gone becomes NOT_INSTALLED, so a stored RUNNING with a deleted directory loads as
        // NOT_INSTALLED.
        if (persistent != VMOSStateInfo.STATUS_NONE && !vmDir.exists()) {
            value = VMOSStateInfo.STATUS_NOT_INSTALLED;
        }
        Logger.log("init vm %d persistent = %s, status = %s", vmId, VMOSStateInfo.valueToString(persistent), VMOSStateInfo.valueToString(value));
        return value;
    }

    public final RomInfo getRomInfo() {
        // Loaded once from VmDataStore and cached; a null result is not cached, so the next call
        // tries again.
        if (romInfo == null) {
            romInfo = VmDataStore.getRomInfo(vmId);
        }
        return romInfo;
    }



}
