// Stand-in for the native library "native-lib" (libnative-lib.so), which can't be had here: the Java side of its
// interface, doing the file work for real on this machine and "booting" a guest by starting the project's in-ROM
// side in this process instead of the ROM's init. For the guest's camera, sensors and microphone it passes the
// host side's data on to the ROM stand-in, and the guest's camera calls on to the camera handler.
package com.galtator.core.utils;

import android.media.AudioFormat;
import android.os.SystemClock;

import com.galtator.core.CoreConfig;
import com.galtator.core.VmIdHolder;
import com.galtator.exsocket.rom.RomDispatcher;
import com.galtator.sdk.AppContext2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

import guest.Rom;

public class NativeUtil {

    /** Guests started by runInit, by their pid. */
    public static final Map<Integer, String> guests = new ConcurrentHashMap<>();

    /** The guests' zygotes that HW services run, by the service's index: the ROM's root and the zygote's ABIs. */
    public static final Map<Integer, String> zygotes = new ConcurrentHashMap<>();

    /**
     * Runs a shell command. A command whose program is a ROM's init (a file "init" beside the ROM's guestOSInfo)
     * boots that guest instead and returns its pid; any other command runs in sh: 0 when it succeeds, else -1.
     */
    public static int nativeRunConmand(String cmd) {
        String[] args = cmd.trim().split(" ");
        File init = new File(args[0]);
        if (init.getName().equals("init") && new File(init.getParentFile(), "guestOSInfo").exists()) {
            return runInit(init.getParentFile(), args);
        }
        try {
            return new ProcessBuilder("sh", "-c", cmd).inheritIO().start().waitFor() == 0 ? 0 : -1;
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * The guest's init: records the boot times the ROM writes, then boots the ROM stand-in with its in-ROM agent.
     * The guest runs in this process, so its pid is this process's and its apps' processes are its children.
     */
    public static int runInit(File rootDir, String[] args) {
        File props = new File(rootDir, "data/property");
        props.mkdirs();
        long now = SystemClock.elapsedRealtime();
        writeProp(props, "persist.boottime.serverstart", now);
        writeProp(props, "persist.boottime.serverend", now);
        writeProp(props, "persist.boottime.launcherstart", now);
        Rom.boot(AppContext2.getContext(), VmIdHolder.getVmId(), rootDir);
        int pid = (int) ProcessHandle.current().pid();
        guests.put(pid, rootDir.getAbsolutePath());
        return pid;
    }

    /** Ends a guest: its in-ROM agent leaves the engine's sockets. */
    public static void stopGuest(String rootDir) {
        Rom rom = Rom.get();
        if (rootDir != null && rom != null && rom.root.getAbsolutePath().equals(rootDir)) {
            RomDispatcher.getInstance().stop();
        }
    }

    public static void writeProp(File dir, String name, long value) {
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            out.write(String.valueOf(value).getBytes(StandardCharsets.UTF_8));
        } catch (IOException ignored) {
        }
    }

    /** Ends a guest, or a process this one started (a guest's app); nothing else on the machine. */
    public static void killPid(int pid) {
        if (guests.containsKey(pid)) {
            stopGuest(guests.remove(pid));
        } else {
            ProcessHandle.current().descendants().filter(p -> p.pid() == pid).forEach(ProcessHandle::destroy);
        }
    }

    /** Ends this engine's guests; the stand-in keeps the JVM, which is every process here. */
    public static void killSelf() {
        for (Integer pid : guests.keySet()) {
            killPid(pid);
        }
    }

    public static void killuid(int uid) {
        killSelf();
    }

    public static void symlink(String target, String link) {
        try {
            File linkFile = new File(link);
            linkFile.getParentFile().mkdirs();
            Files.deleteIfExists(linkFile.toPath());
            Files.createSymbolicLink(linkFile.toPath(), Paths.get(target));
        } catch (Exception ignored) {
        }
    }

    public static void unlink(String path) {
        new File(path).delete();
    }

    public static void chmodTraverse(String path, int mode) {
        nativeRunConmand("chmod -R " + Integer.toOctalString(mode) + " " + path);
    }

    public static void efficientDeleteFile(String path, String prefix) {
        File[] files = new File(path).listFiles();
        if (files == null) return;
        for (File file : files) {
            if (file.isDirectory()) {
                efficientDeleteFile(file.getAbsolutePath(), prefix);
            } else if (file.getName().startsWith(prefix)) {
                file.delete();
            }
        }
    }

    /** Flags of what the guest lacks to run (0x1: guestOSInfo), as the engine's check reads them. */
    public static int checkEnvBeforeRunVM(String baseDir, String romDir) {
        return new File(romDir, "guestOSInfo").exists() ? 0 : 0x1;
    }

    /** No host gralloc variant to match: the ROM's ui libraries stay as they are. */
    public static int check_gralloc_version() {
        return 0;
    }

    public static int getBdVer() {
        return 0;
    }

    public static String getgrallockeys(String hardware, String board, String platform, String arch) {
        return hardware + board + platform + arch;
    }

    public static void setenvnames(boolean nsdk) {
    }

    public static void rpllk(String linker, String prelinker) {
    }

    public static void fixLink(String pathFormat) {
    }

    public static void fixLink9(String pathFormat) {
    }

    public static void deRootfs(String patchScript) {
        nativeRunConmand("sh " + patchScript);
    }

    public static void forceFlushFramebuffer() {
        VMTools.vmtools_reflushFramebuffer();
    }

    public static void start_pipe(String libDir, String name) {
    }

    public static void start_ashmem_server(String path) {
    }

    public static void startzygote(boolean isHw) {
    }

    public static void startzygote71_32(boolean isHw) {
    }

    public static void startzygote_32_64(boolean isHw) {
    }

    public static void zygote_mgr() {
    }

    public static void startzygote_d(int no, String dataDir, String romRootDir) {
        zygotes.put(no, romRootDir + " 32");
    }

    public static void startzygote_d_64_32(int no, String dataDir, String romRootDir, int isZygote64) {
        zygotes.put(no, romRootDir + (isZygote64 == 1 ? " 64_32" : " 32"));
    }

    public static void startzygote_d_71_32(int no, String dataDir, String romRootDir, int isZygote64) {
        zygotes.put(no, romRootDir + " 32");
    }

    public static void GpsChanged(int flags, int type, double latitude, double longitude, double altitude, float speed,
                                  float bearing, float accuracy, long time) {
    }

    public static void GpsSVInfoList(java.util.List<android.location.GpsSatellite> satellites, int count) {
    }

    public static void GnsSVInfoList(LocationManagerUtil.SvInfos[] svInfos) {
    }

    /** A preview frame of a host camera, handed to the guest's camera. */
    public static void CameraPreview(String cameraId, byte[] data) {
        Rom rom = Rom.get();
        if (rom != null) rom.camera.frames.put(cameraId, data);
    }

    /** A picture a host camera took, handed to the guest's camera. */
    public static void CameraPicture(String cameraId, byte[] data) {
        Rom rom = Rom.get();
        if (rom != null) rom.camera.pictures.put(cameraId, data);
    }

    /** The engine's camera thread: the guest's camera calls reach the camera handler boot installed, one by one. */
    public static final ExecutorService cameraThread = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "engine-camera");
        thread.setDaemon(true);
        return thread;
    });

    /** The host cameras the guest sees, as the handler lists them: none unless camera pass-through is on. */
    public static String CameraList() {
        return CoreConfig.isCameraEnabled() ? CameraManagerUtil.getInstance().CameraList() : "[]";
    }

    /** A call of the guest's camera, made on the camera handler on the engine's camera thread. */
    public static void CameraCall(Consumer<CameraManagerUtil.CameraEventHandler> call) {
        cameraThread.execute(() -> call.accept(CameraManagerUtil.getInstance().getHandler()));
    }

    /** A host sensor's values, handed to the guest's sensors. */
    public static void SensorChanged(int type, float[] values) {
        Rom rom = Rom.get();
        if (rom != null) rom.sensors.put(type, values);
    }

    /** The guest opened its microphone (16-bit mono PCM): the host side records into it until AudioRecordStop. */
    public static void AudioRecordStart(int sampleRate) {
        NativeAudioManagerUtil.getInstance().startRecording(sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
    }

    public static void AudioRecordStop() {
        NativeAudioManagerUtil.getInstance().stopRecording();
    }

    /** Audio recorded on the host, handed to the guest's microphone; the bytes taken. */
    public static int AudioRecordData(byte[] data, int size) {
        Rom rom = Rom.get();
        if (rom == null) return 0;
        rom.audio.microphone.write(data, 0, size);
        return size;
    }
}
