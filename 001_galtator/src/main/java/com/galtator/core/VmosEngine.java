/*
 * Declares the contract for a VM engine together with its state enum and listener type; no
 * behavior lives here, so rules about call order and results come from the implementing classes.
 * Several methods take a VMOSEngineEventCallback, the binder callback type declared alongside, for
 * replies.
 */
package com.galtator.core;

import android.content.Context;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.Surface;

import com.galtator.annotation.Nullable;
import com.galtator.core.utils.CameraManagerUtil;
import com.galtator.model.Result;
import com.galtator.model.RomInfo;
import com.galtator.sdk.interfaces.EventCallback;
import com.galtator.sdk.interfaces.StateListener;
import com.galtator.utils.AssetCopyUtil;

import java.io.IOException;
import java.util.List;

/**
 * Interface do motor da VM: ciclo de vida, entrada, superfície de vídeo e callbacks.
 */
public interface VmosEngine {
    /**
     * Only the states are declared; which transitions happen is left to implementations of
     * setState.
     */
    public enum EngineState {
        UNINITIALIZED,
        OFF,
        ON,
        BOOTING,
        SHUTTING_DOWN,
    }

    public interface EngineListener {
        /**
         * CODE_1005_ALIAS has the same value as CODE_1005, so a switch cannot list both as
         * separate cases and a receiver cannot tell them apart.
         */
        int CODE_1001 = 1001;
        int CODE_1002 = 1002;
        int CODE_1003 = 1003;
        int CODE_1004 = 1004;
        int CODE_1005 = 1005;
        int CODE_1005_ALIAS = 1005;
        int CODE_8001 = 8001;
        int CODE_8002 = 8002;
        int CODE_8003 = 8003;
        int CODE_8004 = 8004;
        String getId();
        Pair<String, String> getVersion();
        void onStatus(int status);
        void onData(byte[] data, int length, int flags);
        void onError(int errorCode, @Nullable Throwable errorInfo);
        void onStarted(String romVersion, String model, String manufacturer, boolean jitEnabled, boolean acceleratorEnabled);
    }
    int PARAM_A = 24;
    int PARAM_B = 25;

    RomInfo getConfig();

    boolean runCommand(String command, String token, VMOSEngineEventCallback callback);
    Result executeCommand(String packageName, int timeout);

    void stop();
    void setHostname(String hostname);

    boolean renderFrame(Surface surface, int x, int y, int width, int height, float scale, int windowIndex);
    boolean isProcessAlive(int pid);
    int[] getPids();
    EngineState getState();
    /**
     * Declares IOException, so callers must handle it as well as a false result.
     */
    boolean waitUntilReady(int timeoutMs) throws IOException;
    boolean setSurface(Surface surface, int x, int y, int width, int height, float density);
    boolean dispatchTouch(int type, int value, MotionEvent event, float pressure);
    boolean dispatchKey(int type, int value, int keyCode);
    boolean uninstallPackage(String packageName, String args, VMOSEngineEventCallback callback);

    /**
     * Also declares IOException and reports progress through the given AssetCopyUtil listener.
     */
    boolean installPackage(Context context, String url, int flags, AssetCopyUtil.ProgressListener callback) throws IOException;
    boolean isBooted();
    void setCallback(EngineListener listener);
    void setCameraEventHandler(CameraManagerUtil.CameraEventHandler handler);
    void start();
    void setArgs(List<String> args);
    void setState(EngineState state);
    void setEventListener(EventCallback callback);
    void setStateListener(StateListener listener);
    int connect(String host, VMOSEngineEventCallback callback);
    int boot(VMOSEngineEventCallback callback);
    boolean checkPermission(int uid, int port);
}
