/*
 * Boots VM 1 and checks data flowing from host to guest. The app's engine client sends a location,
 * and Robolectric shadows of the host's location, telephony and Wi-Fi services feed satellites,
 * cells and scan results; the test waits for each to appear in the guest's Rom. Recording goes
 * either through a StateListener set in the VM config or through a local socket named there, and
 * both must reach the guest's microphone. In the other direction, a media session in the guest
 * must reach the host as an engine event, and the HW service must launch the guest's zygote with a
 * foreground notification.
 */
package com.galtator.sdk;

import static com.galtator.testing.RunningVm.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationManager;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.net.LocalServerSocket;
import android.net.LocalSocket;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.galtator.core.ZygoteLauncher;
import com.galtator.core.hwservice.HWService1;
import com.galtator.core.utils.NativeUtil;
import com.galtator.core.utils.WifiManagerUtil;
import com.galtator.exsocket.EngineDataCallback;
import com.galtator.exsocket.EngineEvent;
import com.galtator.exsocket.sample.engine.SampleEngineManager;
import com.galtator.model.AndroidVersion;
import com.galtator.model.VmConfig;
import com.galtator.sdk.interfaces.StateListener;
import com.galtator.testing.BootedVmTest;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.CellIdentityGsmBuilder;
import org.robolectric.shadows.CellIdentityLteBuilder;
import org.robolectric.shadows.CellInfoGsmBuilder;
import org.robolectric.shadows.CellInfoLteBuilder;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import guest.Rom;

/**
 * The host's location, satellites, cells and Wi-Fi networks and what the SDK records reach a running VM, and its
 * media sessions the host, from the app's engine client; the HW service runs the guest's zygote.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VmHostDataTest extends BootedVmTest {

    @Test
    public void theHostsLocationAndSatellitesReachTheVm() throws Exception {
        VmEngineClient client = bootedVm();
        Rom rom = Rom.get();
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(48.85);
        location.setLongitude(2.35);

        // The location is stored under the package name passed, and the test reads it back by that
        // name.
        client.engine.updateLocation("com.example.maps", location, 0);
        waitFor(() -> rom.locations.containsKey("com.example.maps"));
        // A delta of 0, so the coordinates must arrive unrounded.
        assertEquals(48.85, rom.locations.get("com.example.maps").getLatitude(), 0);
        assertEquals(2.35, rom.locations.get("com.example.maps").getLongitude(), 0);

        // Two satellites: GPS 5 with azimuth 90 degrees and Galileo 11 with azimuth 180; the fifth
        // argument of addSatellite is the azimuth.
        shadowOf(app.getSystemService(LocationManager.class)).sendGnssStatus(new GnssStatus.Builder()
                .addSatellite(GnssStatus.CONSTELLATION_GPS, 5, 30f, 45f, 90f, true, true, true, false, 0f, false, 0f)
                .addSatellite(GnssStatus.CONSTELLATION_GALILEO, 11, 20f, 10f, 180f, true, true, false, false, 0f, false, 0f)
                .build());
        idleUntil(() -> rom.gnssStatus != null);
        assertEquals(2, rom.gnssStatus.getInt("satelliteCount"));
        // Index 1 reads Galileo's 180, so the satellites keep their order.
        assertEquals(180, rom.gnssStatus.getJSONArray("azimuthDegreesArray").getInt(1));
    }

    @Test
    public void theHostsCellsAndWifiNetworksReachTheVmWithWifiPassThrough() throws Exception {
        VmConfig config = config(30_000);
        // Set before the boot, so the VM starts with Wi-Fi pass-through on.
        config.getPropertyInfo().setEnableWifiPenetrate(true);
        bootedVm(config);
        Rom rom = Rom.get();
        // Runs whatever the boot queued on the main looper before the host data changes.
        shadowOf(Looper.getMainLooper()).idle();

        // One LTE and one GSM cell; a count of 2 shows that both kinds reach the guest.
        shadowOf(app.getSystemService(TelephonyManager.class)).setAllCellInfo(List.of(
                CellInfoLteBuilder.newBuilder().setCellIdentity(CellIdentityLteBuilder.newBuilder()
                        .setMcc("208").setMnc("01").setTac(12).setCi(34).setPci(7).build()).build(),
                CellInfoGsmBuilder.newBuilder().setCellIdentity(CellIdentityGsmBuilder.newBuilder()
                        .setMcc("208").setMnc("01").setLac(56).setCid(78).build()).build()));
        waitFor(() -> rom.cells.length() == 2);

        ScanResult network = new ScanResult();
        network.SSID = "host-net";
        network.BSSID = "02:00:00:00:00:01";
        network.frequency = 2412;
        network.level = -50;
        shadowOf(app.getSystemService(WifiManager.class)).setScanResults(List.of(network));
        // The broadcast announces the shadowed results, which the test then waits for in the
        // guest.
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        idleUntil(() -> rom.wifiScan.length() == 1);
        assertEquals("host-net", rom.wifiScan.getJSONObject(0).getString("ssid"));
        assertEquals(-50, rom.wifiScan.getJSONObject(0).getInt("level"));
        // Unregisters WifiManagerUtil's shared receiver so that it does not carry into later
        // tests.
        WifiManagerUtil.getInstance().unRegisterReceiver();
    }

    @Test
    public void anSdkStateListenerIsToldWhenTheVmRecordsAndWritesIntoItsMicrophone() throws Exception {
        List<String> calls = new CopyOnWriteArrayList<>();
        VmConfig config = config(30_000);
        // The guest's recording calls reach this listener: startRecording gets the sample rate and
        // writes two bytes through an AudioRecorder, and stopRecording comes at the end.
        config.getPropertyInfo().setVmosProxyFactory(new StateListener() {
            @Override
            public void startRecording(int sampleRateInHz, int channelConfig, int audioFormat) {
                calls.add("start " + sampleRateInHz);
                new AudioRecorder().write(new byte[]{7, 8}, 2);
            }

            @Override
            public void stopRecording() {
                calls.add("stop");
            }
        });
        bootedVm(config);
        Rom rom = Rom.get();
        rom.audio.startRecording(16000);
        rom.audio.stopRecording();
        // Checked right after the guest's calls with no wait, so both listener calls must already
        // have run, in order.
        assertEquals(List.of("start 16000", "stop"), calls);
        // The bytes written inside startRecording are the ones the guest's microphone received.
        assertArrayEquals(new byte[]{7, 8}, rom.audio.microphone.toByteArray());
    }

    @Test
    public void whatIsWrittenIntoTheRecordSocketReachesTheVmsMicrophone() throws Exception {
        VmConfig config = config(30_000);
        config.getPropertyInfo().setAudioRecordForwardSocketName("vm-record");
        // The server socket must exist before the boot, since the VM's recorder connects to the
        // name the config gives.
        try (LocalServerSocket server = new LocalServerSocket("vm-record")) {
            bootedVm(config);
            Rom rom = Rom.get();
            rom.audio.startRecording(16000);
            // the recorder connected and told the recording's format
            assertEquals(16000, awaitEvent(1027, 2002).getInt("sample_rate_in_hz"));
            // The accepted connection is the recorder's; the test waits for the bytes written to
            // it to reach the microphone before recording stops.
            try (LocalSocket socket = server.accept()) {
                socket.getOutputStream().write(new byte[]{7, 8});
                waitFor(() -> rom.audio.microphone.size() == 2);
                rom.audio.stopRecording();
            }
            assertArrayEquals(new byte[]{7, 8}, rom.audio.microphone.toByteArray());
        }
    }

    @Test
    public void aGuestMediaSessionsPlayStateReachesTheHost() throws Exception {
        bootedVm();
        List<EngineEvent> hostEvents = new CopyOnWriteArrayList<>();
        // Registers for VM 1's engine events on the host side and keeps each result.
        SampleEngineManager.getInstance().registerEngine(VM, new EngineDataCallback.EngineDataCallbackStub() {
            @Override
            public void onDataReceived(int sessionHashCode, int data, int what, List list) {
            }

            @Override
            public void onResult(EngineEvent event) {
                hostEvents.add(event);
            }
        });
        // an app in the VM starts playing
        MediaController player = new MediaSession(Rom.get().agent, "player").getController();
        shadowOf(player).setPackageName("com.example.player");
        shadowOf(app.getSystemService(MediaSessionManager.class)).addController(player);
        shadowOf(player).executeOnPlaybackStateChanged(new PlaybackState.Builder().setState(PlaybackState.STATE_PLAYING, 0, 1f).build());

        // The event with command 20 carries the play state as JSON text, including package_name
        // and isPlay.
        idleUntil(() -> hostEvents.stream().anyMatch(e -> e.command == 20));
        JSONObject state = new JSONObject(hostEvents.stream().filter(e -> e.command == 20).findFirst().get().result);
        assertEquals("com.example.player", state.getString("package_name"));
        assertTrue(state.getBoolean("isPlay"));
    }

    @Test
    public void theHwServiceStartsTheZygoteWithItsNotification() {
        File root = new File(app.getFilesDir(), "vm1");
        // Launches with vmhal under the VM root, the flag true and Android 7.1; it only starts a
        // service, which the test then builds from the started intent.
        ZygoteLauncher.launch(app, new File(root, "vmhal").getPath(), root.getPath(), true, AndroidVersion.ANDROID_7_1);

        Intent started = shadowOf(app).getNextStartedService();
        // create followed by startCommand with flags 0 and start id 1 runs the service the way the
        // system would.
        HWService1 service = Robolectric.buildService(HWService1.class, started).create().startCommand(0, 1).get();
        // The zygote entry under key 1 is the root path followed by " 64_32"; remove also clears
        // it from the shared map for later tests.
        assertEquals(root.getPath() + " 64_32", NativeUtil.zygotes.remove(1));
        // The service runs in the foreground under id 10001, with the title checked below.
        assertEquals(10001, shadowOf(service).getLastForegroundNotificationId());
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("App is running in background 1", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }
}
