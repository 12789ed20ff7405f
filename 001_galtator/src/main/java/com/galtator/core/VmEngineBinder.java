/*
 * Serves the IVmEngine binder interface to other processes by relaying each incoming call to a
 * single VmController. Apart from isSupported, every method touches exactly one controller member
 * and usually passes its arguments through unchanged, returning the controller's value directly.
 * That makes this class the one place where each interface method is paired with a controller
 * operation. The binder keeps no state besides the controller reference, so argument checks,
 * threading and call order are left to VmController. Only setProperty and attachSurface reshape
 * their arguments before relaying them.
 */
package com.galtator.core;

import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;

import com.galtator.annotation.NonNull;
import com.galtator.model.ProcessInfo;
import com.galtator.model.Result;
import com.galtator.model.SimulationCellInfo;
import com.galtator.model.VmConfig;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * 虚拟机IPC远程调用
 * 
 * <p>负责处理跨进程的虚拟机操作请求，通过代理 VmController 提供完整的虚拟机管理能力。</p>
 * 
 * @see IVmEngine 虚拟机引擎接口
 * @see VmController 虚拟机控制器
 */
public class VmEngineBinder extends IVmEngine.Stub {
    
    /**
     * Set once in the constructor and never replaced, so every relayed call from this binder
     * reaches the same controller instance.
     */
    public final VmController controller;
    
    /**
     * 构造虚拟机引擎代理
     * 
     * @param controller 虚拟机控制器，处理所有虚拟机操作
     */
    public VmEngineBinder(@NonNull VmController controller) {
        this.controller = controller;
    }
    
    @Override
    public boolean checkPermission(String packageName, int type) throws RemoteException {
        // The boolean comes straight from controller.uninstallApp, called with the same package
        // name and type; no further check happens here.
        return controller.uninstallApp(packageName, type);
    }
    
    @Override
    public boolean isBooted() throws RemoteException {
        // Relays to controller.isRomSupported and returns its answer unchanged.
        return controller.isRomSupported();
    }
    
    @Override
    public boolean isRunning() throws RemoteException {
        return controller.isRunning();
    }
    
    @Override
    public boolean isReady() throws RemoteException {
        // The readiness answer is whatever controller.isEngineAlive reports at the moment of the
        // call.
        return controller.isEngineAlive();
    }
    
    @Override
    public void stopEngine() throws RemoteException {
        // Relays to controller.refreshStatus with no arguments and returns nothing to the caller.
        controller.refreshStatus();
    }
    
    @Override
    public boolean isSupported() throws RemoteException {
        // Constant true; the controller is not consulted, so the answer is the same before, during
        // and after a run.
        return true;
    }
    
    @Override
    public int getEngineState() throws RemoteException {
        return controller.getStatus();
    }
    
    @Override
    public int getRunState() throws RemoteException {
        // The int returned here is the value of controller.getVmPid.
        return controller.getVmPid();
    }
    
    @Override
    public String getPropertyValue(String key) throws RemoteException {
        // The key string is handed to controller.execCommand as its only argument, and that
        // method's string result is returned.
        return controller.execCommand(key);
    }
    
    @Override
    public int getVersion() throws RemoteException {
        // Relays to controller.getPid; the returned int is that pid value.
        return controller.getPid();
    }
    
    @Override
    public void setProperty(String key, int value) throws RemoteException {
        // Wraps the one pair in an immutable single-entry map, turning the int into decimal text.
        // For example, key "x" with value 5 becomes {"x"="5"}. This shares the sendKeyValues path
        // that setProperties uses for whole maps.
        controller.sendKeyValues(Collections.singletonMap(key, String.valueOf(value)));
    }
    
    @Override
    public String readProperty(String key, int type) throws RemoteException {
        return controller.getSystemSetting(key, type);
    }
    
    @Override
    public void updateLocation(String name, Location location, int type) throws RemoteException {
        // Name, location and type are passed to controller.sendLocation in the same order.
        controller.sendLocation(name, location, type);
    }
    
    @Override
    public String runShell(String service, String method, String[] types, String[] values) throws RemoteException {
        // Service name, method name and the parallel type and value arrays go unchanged to
        // controller.invokeServiceMethod, whose string result is returned.
        return controller.invokeServiceMethod(service, method, types, values);
    }
    
    @Override
    public String query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) throws RemoteException {
        return controller.queryContentProvider(uri, projection, selection, selectionArgs, sortOrder);
    }
    
    @Override
    public int getProcessCount() throws RemoteException {
        // The count returned is the value of controller.getEngineHandle.
        return controller.getEngineHandle();
    }
    
    @Override
    public List<ProcessInfo> getProcessInfos() throws RemoteException {
        return controller.getProcessList();
    }
    
    @Override
    public boolean isProcessAlive(int windowIndex) throws RemoteException {
        // The window index goes to controller.removeWindow, and its boolean is returned as the
        // liveness answer.
        return controller.removeWindow(windowIndex);
    }
    
    @Override
    public int[] getPidsByUid(int uid) throws RemoteException {
        // Returns the int array produced by controller.getVolumeLevel for the uid.
        return controller.getVolumeLevel(uid);
    }
    
    @Override
    public List<String> getChildPids(int pid) throws RemoteException {
        return controller.getCellList(pid);
    }
    
    @Override
    public String getNameFromPids(int[] pids) throws RemoteException {
        // The pid array is relayed to controller.getProcessPssJson, and its string is returned
        // unchanged.
        return controller.getProcessPssJson(pids);
    }
    
    @Override
    public List<String> getProcessNames(boolean hasExtend, int type) throws RemoteException {
        return controller.getPidList(hasExtend, type);
    }
    
    @Override
    public String getRunningProcessName(int pid) throws RemoteException {
        return controller.getPropertyString(pid);
    }
    
    @Override
    public void killProcess(int pid) throws RemoteException {
        // Relays the pid to controller.handleInput; nothing is returned to the caller.
        controller.handleInput(pid);
    }
    
    @Override
    public void setBuildProps(String[] keys, String[] values) throws RemoteException {
        // Keys and values are passed as two parallel arrays to controller.scanFilesSync.
        controller.scanFilesSync(keys, values);
    }
    
    @Override
    public void setGpsLocation(double pitch, double rate, double tempo) throws RemoteException {
        // The three doubles reach controller.setSoundTouch in the same order: pitch, rate, tempo.
        controller.setSoundTouch(pitch, rate, tempo);
    }
    
    @Override
    public void setRootEnabled(boolean enabled) throws RemoteException {
        // Relays the flag to controller.setClipboardPenetrate.
        controller.setClipboardPenetrate(enabled);
    }
    
    @Override
    public void setNetworkMode(int type, String packageName, int userId) throws RemoteException {
        controller.sendPackageEvent(type, packageName, userId);
    }
    
    @Override
    public void setLandscape(int appType, boolean landscape) throws RemoteException {
        controller.reportState(appType, landscape);
    }
    
    @Override
    public void setWhitelist(List<String> whitelist) throws RemoteException {
        // The list reference is handed to controller.setFeatureFlags as received.
        controller.setFeatureFlags(whitelist);
    }
    
    @Override
    public void setPermissions(String[] packageNames, String[] permissions, int grantType) throws RemoteException {
        // Package names, permissions and grant type are relayed to controller.scanFilesAsync.
        controller.scanFilesAsync(packageNames, permissions, grantType);
    }
    
    @Override
    public void setEnvVars(String[] keys, String[] values) throws RemoteException {
        // Keys and values are relayed as parallel arrays to controller.scanFilesQuietly.
        controller.scanFilesQuietly(keys, values);
    }
    
    @Override
    public void setSystemProperty(String id, String uri, boolean notifyForDescendants) throws RemoteException {
        // The three values become the arguments of controller.registerContentObserver.
        controller.registerContentObserver(id, uri, notifyForDescendants);
    }
    
    @Override
    public void setAudioDevice(String deviceType) throws RemoteException {
        controller.sendCustomCommand(deviceType);
    }
    
    @Override
    public void setFullScreen(boolean muted) throws RemoteException {
        // The boolean is relayed to controller.setAudioMuted.
        controller.setAudioMuted(muted);
    }
    
    @Override
    public void setInputEnabled(boolean enabled) throws RemoteException {
        controller.enableFpsStats(enabled);
    }
    
    @Override
    public int getFps() throws RemoteException {
        return controller.getFps();
    }
    
    @Override
    public void setSize(String packageName, int userId) throws RemoteException {
        // Package name and user id go to controller.forceStop.
        controller.forceStop(packageName, userId);
    }
    
    @Override
    public void setResolution(String packageName, String className, int newState, int flags) throws RemoteException {
        controller.setComponentEnabled(packageName, className, newState, flags);
    }
    
    @Override
    public int[] getDisplaySizes() throws RemoteException {
        return controller.getScreenSize();
    }
    
    @Override
    public boolean isAudioEnabled() throws RemoteException {
        // Calling this runs controller.shutdown and returns its boolean.
        return controller.shutdown();
    }
    
    @Override
    public int[] getMemoryInfo() throws RemoteException {
        return controller.getCpuIds();
    }
    
    @Override
    public long getUptime() throws RemoteException {
        // The long comes from controller.getLastPostedBufferTime.
        return controller.getLastPostedBufferTime();
    }
    
    @Override
    public void setSimulationCells(List<SimulationCellInfo> cellInfos) throws RemoteException {
        controller.onCellInfoChanged(cellInfos);
    }
    
    @Override
    public void setVolume(int sensorType, float value, boolean notify) throws RemoteException {
        controller.sendSensorValue(sensorType, value, notify);
    }
    
    @Override
    public void setTouchMode(int mode, boolean enable, int flags) throws RemoteException {
        controller.sendRaiseState(mode, enable, flags);
    }
    
    @Override
    public void resetEngine() throws RemoteException {
        controller.refreshDisplay();
    }
    
    @Override
    public void sendCommand(int type, String data, String extra) throws RemoteException {
        controller.sendCommand(type, data, extra);
    }
    
    @Override
    public Result executeCommand(String apkPath, int userId) throws RemoteException {
        // The Result object comes straight from controller.installApp, called with the path and
        // user id.
        return controller.installApp(apkPath, userId);
    }
    
    @Override
    public Result installPackage(String packagePath, boolean reInstall, VMOSEngineEventCallback callback) throws RemoteException {
        // Path, reinstall flag and callback go to controller.importRom, which receives the same
        // callback object to report progress.
        return controller.importRom(packagePath, reInstall, callback);
    }
    
    @Override
    public void pushFile(String text) throws RemoteException {
        // Goes to the controller's penetrate member rather than a controller method, handing it
        // the text through setText.
        controller.penetrate.setText(text);
    }
    
    @Override
    public void deleteFile(String text) throws RemoteException {
        // The text is relayed to controller.sendText.
        controller.sendText(text);
    }
    
    @Override
    public boolean copyFile(String sourcePath, String pathInVm, VMOSEngineEventCallback callback) throws RemoteException {
        // Source path, destination inside the VM and callback are relayed to controller.pushFile.
        return controller.pushFile(sourcePath, pathInVm, callback);
    }
    
    @Override
    public void setProperties(Map keys) throws RemoteException {
        // The raw Map from the interface is passed on without type checks, so its keys and values
        // reach sendKeyValues as received.
        controller.sendKeyValues(keys);
    }
    
    @Override
    public Result startEngine(VmConfig config, VMOSEngineEventCallback callback) throws RemoteException {
        // The config and callback are relayed to controller.start, and its Result is returned to
        // the remote caller.
        return controller.start(config, callback);
    }
    
    @Override
    public Result installApk(String apkPath, int installType, boolean reInstall, VMOSEngineEventCallback callback) throws RemoteException {
        // All four arguments go unchanged to controller.upgradeRom.
        return controller.upgradeRom(apkPath, installType, reInstall, callback);
    }
    
    @Override
    public void sendKeyEvent(KeyEvent event) throws RemoteException {
        controller.dispatchKeyEvent(event);
    }
    
    @Override
    public void startActivity(Intent intent, int requestCode) throws RemoteException {
        // The intent and request code are relayed to controller.sendBroadcast.
        controller.sendBroadcast(intent, requestCode);
    }
    
    @Override
    public List<ProcessInfo> getProcessList() throws RemoteException {
        return controller.getRunningProcesses();
    }
    
    @Override
    public Bitmap getScreenshot() throws RemoteException {
        return controller.captureBitmap();
    }
    
    @Override
    public String getTopActivity() throws RemoteException {
        // The string returned is the result of controller.takeScreenshot.
        return controller.takeScreenshot();
    }
    
    @Override
    public Bitmap getScreenBitmap() throws RemoteException {
        return controller.captureScreen();
    }
    
    @Override
    public boolean installApp(String pathInVm, String targetPath, VMOSEngineEventCallback callback) throws RemoteException {
        // The in-VM path, target path and callback are relayed to controller.pullFile.
        return controller.pullFile(pathInVm, targetPath, callback);
    }
    
    @Override
    public void removeApp(String appSource) throws RemoteException {
        // The source string is relayed to controller.importWallpaper.
        controller.importWallpaper(appSource);
    }
    
    @Override
    public void sendBroadcast(Intent intent) throws RemoteException {
        // The intent is relayed to controller.startIntent.
        controller.startIntent(intent);
    }
    
    @Override
    public boolean dispatchTouch(int displayId, int deviceId, MotionEvent event, float scale) throws RemoteException {
        // The touch event and scale pass through unchanged to controller.dispatchTouch, whose
        // boolean is returned.
        return controller.dispatchTouch(displayId, deviceId, event, scale);
    }
    
    @Override
    public boolean attachSurface(Surface surface, int width, int height, int angle, int windowIndex) throws RemoteException {
        // Always passes true as the final setupWindow flag; the surface, size, angle and window
        // index are relayed as received.
        return controller.setupWindow(surface, width, height, angle, windowIndex, true);
    }
}
