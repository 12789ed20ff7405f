/*
 * Robolectric tests that the host's devices reach an app inside the VM. VM tests store the camera
 * and gyroscope pass-through settings in AppSettingsRepository and boot the VM through the VM
 * page. They then drive Robolectric shadows of the host camera, gyroscope, clipboard, AudioTrack
 * and AudioRecord, and read the guest side through Rom's camera, sensors, clipboard, audio and
 * files. Four tests drive CameraManagerUtil.DefaultCameraEventHandler directly, without a VM,
 * covering connect, start, zoom and calls after a disconnect. waitFor comes from RunningVm.
 */
package com.galtator.virtual;

import static com.galtator.testing.RunningVm.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.galtator.core.utils.CameraManagerUtil;
import com.galtator.testing.BootedVmTest;
import com.galtator.virtual.repository.AppSettingsRepository;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSensor;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import guest.Rom;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;

/**
 * The host's camera, sensors, audio and battery reach a VM app, on the VM that the VM page starts; the pass-through
 * settings stored beforehand hold from that first VM start of the app.
 */
@RunWith(RobolectricTestRunner.class)
public class HostDevicesTest {
    /**
     * Taken per test instance, so each test sees the application Robolectric made for it.
     */
    private final MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();

    @After
    public void tearDown() throws Exception {
        BootedVmTest.resetSingletons();
    }

    /**
     * The app's first VM start, by its VM page, with the settings' camera pass-through and clipboard and sensor
     * pass-through (root tool switch) stored as given beforehand; as the app, the test does not wait for them.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private Rom vmPageBoots(boolean camera, boolean gyroscope) throws Exception {
        AppSettingsRepository repository = app.getAppSettingsRepository();
        // The suspend setter is called from Java through runBlocking. The lambda passes the
        // continuation on, and the raw casts get past the generic signature. runBlocking returns
        // only once the value is stored, so the boot below sees it.
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (Function2) (scope, c) -> repository.setCameraPenetrate(camera, (Continuation) c));
        // The gyroscope flag is stored through setPenetrate.
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (Function2) (scope, c) -> repository.setPenetrate(gyroscope, (Continuation) c));
        return BootedVmTest.vmPageBoots(BootedVmTest.mainCreated(app));
    }

    /** Whether the VM's launcher hides the package (the engine's package filter for it). */
    private static boolean launcherHides(Rom rom, String packageName) throws Exception {
        // The filter file is read as text and searched for the quoted name, so only a whole
        // package name matches. A missing file makes readString throw.
        return Files.readString(rom.file("/data/misc/pkgs/pkg_filter.txt").toPath()).contains("\"" + packageName + "\"");
    }

    /**
     * One host camera with id 0, default info and the CAMERA permission granted, then a boot with
     * the gyroscope pass-through off.
     */
    private Rom withHostCamera(boolean passThrough) throws Exception {
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        return vmPageBoots(passThrough, false);
    }

    @Test
    public void withCameraPassThroughAVmAppGetsTheHostCamerasFramesAndPicture() throws Exception {
        Rom rom = withHostCamera(true);
        assertFalse(launcherHides(rom, "com.android.camera2"));
        assertEquals(List.of("0"), rom.camera.getCameraIdList());
        assertTrue(rom.camera.open("0", 640, 480));
        // The handler CameraManagerUtil's singleton holds; the cast reaches its camera field.
        CameraManagerUtil.DefaultCameraEventHandler handler = (CameraManagerUtil.DefaultCameraEventHandler) CameraManagerUtil.getInstance().getHandler();
        // Previewing shows that the guest's open made the host camera start its preview.
        waitFor(() -> handler.camera != null && shadowOf(handler.camera).isPreviewing());
        byte[] frame = {1, 2, 3};
        // Delivers the bytes as one preview frame, which should arrive in the guest's frames map
        // under id 0.
        shadowOf(handler.camera).invokePreviewCallback(frame);
        waitFor(() -> rom.camera.frames.containsKey("0"));
        assertArrayEquals(frame, rom.camera.frames.get("0"));

        rom.camera.takePicture("0", 640, 480);
        rom.camera.close("0");
        // the host camera sends frames while it previews: the engine's camera start, which waits for one, ends
        waitFor(() -> {
            Camera camera = handler.camera;
            // Feeds a frame on each poll until close clears the handler's camera field; a null
            // camera ends the wait.
            if (camera != null) shadowOf(camera).invokePreviewCallback(frame);
            return camera == null;
        });
        // The picture taken before close is recorded under the camera id.
        assertTrue(rom.camera.pictures.containsKey("0"));
    }

    /** A camera handler as the engine's boot makes one, connected to the host's camera 0. */
    private CameraManagerUtil.DefaultCameraEventHandler connectedToCamera0() {
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        CameraManagerUtil.DefaultCameraEventHandler handler = new CameraManagerUtil.DefaultCameraEventHandler(28);
        // Opens the shadow camera registered as id 0.
        handler.CameraConnect("0");
        return handler;
    }

    @Test
    public void cameraStartGivesUpOnACameraThatSendsNoFrame() {
        CameraManagerUtil.DefaultCameraEventHandler handler = connectedToCamera0();
        // No preview callback is ever invoked here, so no frame arrives and the start gives -1.
        assertEquals(-1, handler.CameraStart("0", 640, 480, ImageFormat.NV21));
    }

    @Test
    public void cameraConnectGivesUpOnACameraThatDoesNotOpen() throws Exception {
        // No camera info is added, so the id "front" has nothing to open.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        CameraManagerUtil.DefaultCameraEventHandler handler = new CameraManagerUtil.DefaultCameraEventHandler(28);
        // Run on a daemon thread so a hang neither blocks the test thread past the 60 s join nor
        // keeps the JVM alive.
        Thread connect = new Thread(() -> handler.CameraConnect("front"));
        connect.setDaemon(true);
        connect.start();
        connect.join(60000);
        // The connect call returned within the bound and left no camera behind.
        assertFalse(connect.isAlive());
        assertNull(handler.camera);
    }

    @Test
    public void aFrameRequestZoomsTheCameraAsAsked() {
        CameraManagerUtil.DefaultCameraEventHandler handler = connectedToCamera0();
        Camera.Parameters parameters = handler.camera.getParameters();
        // Zoom support and a maximum are set so the frame request has a zoom range to work in.
        parameters.set("zoom-supported", "true");
        parameters.set("max-zoom", "10");
        handler.camera.setParameters(parameters);
        // With 2f as the first float, the call returns 1 and the camera's zoom index becomes 2,
        // inside the maximum of 10.
        assertEquals(1, handler.CameraFrame("0", 2f, 1f, 4f, 0.1f, 90, "back"));
        assertEquals(2, handler.camera.getParameters().getZoom());
    }

    @Test
    public void focusAndPictureRequestsAfterTheCameraIsDisconnectedDoNothing() {
        CameraManagerUtil.DefaultCameraEventHandler handler = connectedToCamera0();
        // After the disconnect, the focus and picture calls below must not reopen the camera.
        handler.CameraDisConnect("0");
        handler.CameraFocus("0", "auto", 0, 0, 100, 100, 1);
        handler.getPicture("0", 640, 480, 90);
        assertNull(handler.camera);
    }

    @Test
    public void withThePassThroughsOffTheVmHasNoCameraNorTheHostsGyroscope() throws Exception {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor gyroscope = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE);
        // The gyroscope is registered before the boot, so it exists while the VM comes up.
        shadowOf(sensors).addSensor(gyroscope);
        Rom rom = withHostCamera(false);
        // With the camera pass-through off, the launcher's filter lists the camera app.
        assertTrue(launcherHides(rom, "com.android.camera2"));
        assertTrue(rom.camera.getCameraIdList().isEmpty());
        assertFalse(rom.camera.open("0", 640, 480));
        // An event is sent anyway; with the gyroscope pass-through off, the guest gets no value
        // for the sensor type.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(gyroscope, new float[]{0.5f, -1f, 2f}).setTimestamp(1).build());
        assertNull(rom.sensors.get(Sensor.TYPE_GYROSCOPE));
    }

    @Test
    public void theHostsGyroscopeValuesAndClipboardReachTheVm() throws Exception {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor gyroscope = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE);
        shadowOf(sensors).addSensor(gyroscope);
        ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText(null, "host text"));
        // Camera pass-through off, gyroscope pass-through on.
        Rom rom = vmPageBoots(false, true);
        float[] values = {0.5f, -1f, 2f};
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(gyroscope, values).setTimestamp(1).build());
        // No wait, and a delta of 0: the exact values must be in the guest by the time the event
        // has been sent.
        assertArrayEquals(values, rom.sensors.get(Sensor.TYPE_GYROSCOPE), 0f);
        // The clipboard was set before the boot, and its text should reach the guest.
        BootedVmTest.idleUntil(() -> "host text".equals(rom.clipboard));
    }

    @Test
    public void theVmsPlaybackComesOutOfTheHostsAudioOutput() throws Exception {
        ByteArrayOutputStream played = new ByteArrayOutputStream();
        // Appends the bytes written to any AudioTrack, in write order.
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> played.write(data, 0, data.length));
        Rom rom = vmPageBoots(false, false);
        byte[] pcm = {1, 2, 3, 4, 5, 6, 7, 8};
        rom.audio.play(pcm);
        waitFor(() -> played.size() >= pcm.length);
        // Only the first eight bytes are compared, since more playback may follow them.
        assertArrayEquals(pcm, Arrays.copyOf(played.toByteArray(), pcm.length));
    }

    @Test
    public void theHostsMicrophoneReachesTheVm() throws Exception {
        // Every read fills the requested range with 7s.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                Arrays.fill(data, offset, offset + size, (byte) 7);
                try {
                    // Paces reads at about one per 10 ms instead of returning at once; an
                    // interrupt ends the read with 0 bytes.
                    Thread.sleep(10); // the microphone's pace
                } catch (InterruptedException e) {
                    return 0;
                }
                return size;
            }
        });
        Rom rom = vmPageBoots(false, false);
        // Starts guest recording at 16000 Hz, which should pull from the host's AudioRecord.
        rom.audio.startRecording(16000);
        waitFor(() -> rom.audio.microphone.size() > 0);
        rom.audio.stopRecording();
        // The first byte the guest received is one of the source's 7s.
        assertEquals(7, rom.audio.microphone.toByteArray()[0]);
    }

    @Test
    public void theVmsBatteryIsTheConfiguredFullOne() throws Exception {
        Rom rom = vmPageBoots(false, false);
        // The trailing newline is part of each file's expected content.
        assertEquals("100\n", Files.readString(rom.file("/dev/socket/socket/vmhal/power_supply/battery/capacity").toPath()));
        assertEquals("Full\n", Files.readString(rom.file("/dev/socket/socket/vmhal/power_supply/battery/status").toPath()));
    }
}
