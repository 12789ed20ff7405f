/*
 * Drives the activation page's split-screen tab of MainActivity against an AdbDaemon started for
 * each test and closed afterwards. Helpers find the tab's binding inside the pager's activation
 * fragment, count the mDNS searches recorded for the daemon's connect service, and read the
 * settings view model's shell readiness by blocking on its suspend call. The tests cover the
 * phantom-process flag, the settings intents and port discovery, a full pairing run, a wrong
 * pairing code and the lifetime of the wireless-debugging search. Tests poll the main looper with
 * short sleeps because the work finishes on other threads.
 */
package com.galtator.virtual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.nsd.NsdManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.lifecycle.ViewModelProvider;

import com.galtator.assistant.sdk.adb.AdbManager;
import com.galtator.assistant.sdk.utils.AssistantStorage;
import com.galtator.testing.BootedVmTest;
import com.galtator.virtual.databinding.FragmentVmActivationSplitScreenBinding;
import com.galtator.virtual.ui.activities.MainActivity;
import com.galtator.virtual.ui.fragments.VmActivationFragment;
import com.galtator.virtual.ui.fragments.VmActivationSplitScreenFragment;
import com.galtator.virtual.viewmodel.AppSettingsViewModel;
import com.galtator.virtual.viewmodel.VmActivationViewModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowNsdManager;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.List;

import adbd.AdbDaemon;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

/** The activation page's split-screen route, against the ADB daemon's stand-in on this machine. */
@RunWith(RobolectricTestRunner.class)
public class ActivationTest {
    private AdbDaemon daemon;

    @Before
    public void setUp() throws Exception {
        // Each test gets its own daemon; the tests read its pairing code, service ports and device
        // config.
        daemon = AdbDaemon.start();
    }

    /** The activation state lives in process-wide DataStores: the next test starts unactivated. */
    @After
    public void tearDown() throws Exception {
        daemon.close();
        BootedVmTest.resetSingletons();
    }

    private static FragmentVmActivationSplitScreenBinding splitScreenPage(MainActivity main) {
        // Runs pending main-looper work so the pager's fragments and their child tabs are attached
        // before they are searched.
        shadowOf(Looper.getMainLooper()).idle();
        // Position 2 of the pager is the activation page; its child fragment manager holds the
        // route tabs, one of them the split-screen tab.
        Fragment activation = ((FragmentStatePagerAdapter) main.getBinding().viewPager.getAdapter()).getItem(2);
        for (Fragment tab : ((VmActivationFragment) activation).getChildFragmentManager().getFragments()) {
            if (tab instanceof VmActivationSplitScreenFragment) return ((VmActivationSplitScreenFragment) tab).getBinding();
        }
        throw new AssertionError("no split-screen tab");
    }

    /** The searches for the daemon's connect port that are running (null: none). */
    private static int connectSearches() {
        NsdManager nsd = RuntimeEnvironment.getApplication().getSystemService(NsdManager.class);
        // ShadowNsdManager keeps the registered discovery listeners per service type; with none
        // for this type the count is 0.
        List<NsdManager.DiscoveryListener> searches = ((ShadowNsdManager) Shadow.extract(nsd)).getDiscoveryListeners("_adb-tls-connect._tcp");
        return searches == null ? 0 : searches.size();
    }

    private static boolean shellReady(AppSettingsViewModel settings) throws InterruptedException {
        // runBlocking bridges the Kotlin suspend call onto this thread and returns its Boolean
        // result.
        return BuildersKt.<Boolean>runBlocking(EmptyCoroutineContext.INSTANCE, (scope, c) -> settings.fetchUnblocked(c));
    }

    @Test
    public void anOffPhantomMonitorFlagAloneMakesTheShellReady() throws Exception {
        // With this device flag overridden to false, the test expects the monitor-flag value true,
        // the max-phantom value false and the shell ready.
        ShadowSystemProperties.override("persist.sys.fflag.override.settings_enable_monitor_phantom_procs", "false");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        VmActivationViewModel activation = new ViewModelProvider(main).get(VmActivationViewModel.class);
        AppSettingsViewModel settings = new ViewModelProvider(main).get(AppSettingsViewModel.class);
        // Polls for up to 15 seconds, idling the main looper every 20 ms, until the monitor flag
        // has a value and readiness is stored.
        for (long end = System.currentTimeMillis() + 15000; (activation.getMonitorFlagLiveData().getValue() == null
                || !shellReady(settings)) && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle(); // the values posted before the shell's readiness was stored
        assertTrue(activation.getMonitorFlagLiveData().getValue());
        assertFalse(activation.getMaxPhantomLiveData().getValue());
        assertTrue(shellReady(settings));
    }

    @Test
    public void stepsOpenWifiAndDeveloperSettingsSideBySideAndMdnsFindsTheDaemonsPorts() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The link prefix string must match exactly, trailing space included.
        assertEquals("Why is this needed? ", main.getString(R.string.activationLinkPrefix));
        FragmentVmActivationSplitScreenBinding page = splitScreenPage(main);
        page.stepWifi.button.performClick();
        // Each step button starts its settings screen; developer settings must open beside the
        // app, through FLAG_ACTIVITY_LAUNCH_ADJACENT.
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
        page.stepAdb.button.performClick();
        Intent developer = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS, developer.getAction());
        assertTrue((developer.getFlags() & Intent.FLAG_ACTIVITY_LAUNCH_ADJACENT) != 0);
        // Each AdbManager mode discovers through ShadowNsdDiscovery and must end with the port the
        // daemon serves for that mode's service type.
        for (AdbManager.Mode mode : AdbManager.Mode.values()) {
            AdbManager discovery = new AdbManager(main, mode);
            discovery.start();
            assertEquals(daemon.services().get(mode.getServiceType()).intValue(), discovery.getPort());
            discovery.stop();
        }
    }

    @Test
    public void theShownCodePairsConnectsRaisesTheLimitAndTheNextStartStaysOnTheVmPage() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        FragmentVmActivationSplitScreenBinding page = splitScreenPage(main);
        page.stepAdb.button.performClick();
        // The daemon's own code, typed as a user would after opening developer settings, so
        // pairing can succeed.
        page.pairingCode.setText(daemon.pairingCode());
        page.stepPhantom.button.performClick();
        AppSettingsViewModel settings = new ViewModelProvider(main).get(AppSettingsViewModel.class);
        // the page shows activated ("Done" on the last step), and the shell's readiness is stored
        for (long end = System.currentTimeMillis() + 15000; (page.stepPhantom.thirdText.getVisibility() != View.VISIBLE
                || !shellReady(settings))
                && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.VISIBLE, page.stepPhantom.thirdText.getVisibility());
        assertFalse(AssistantStorage.INSTANCE.getPairingKey().isEmpty());
        // Pairing and connecting worked only if the daemon received the device-config setting of
        // the limit to 1024.
        assertEquals("1024", daemon.deviceConfig("activity_manager", "max_phantom_processes"));

        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Twenty-five idles 20 ms apart, about half a second, let the new activity's stored
        // activation state reach the pager.
        for (int i = 0; i < 25; i++, Thread.sleep(20)) shadowOf(Looper.getMainLooper()).idle();
        // Item 1, the page after activation, rather than the activation page at item 2.
        assertEquals(1, next.getBinding().viewPager.getCurrentItem());
    }

    @Test
    public void aWrongCodeFailsStoresNothingAndRaisesNothing() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        splitScreenPage(main).stepAdb.button.performClick();
        VmActivationViewModel activation = new ViewModelProvider(main).get(VmActivationViewModel.class);
        // One more than the real code, wrapped to six digits: 123456 gives 123457 and 999999 gives
        // 000000, so the code never matches.
        String wrong = String.format("%06d", (Integer.parseInt(daemon.pairingCode()) + 1) % 1_000_000);
        assertFalse(activation.pairAdbWithCode(wrong));
        assertEquals("", AssistantStorage.INSTANCE.getPairingKey());
        // with no paired key there is no connection: no command is sent and no limit is stored
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, c) -> activation.applyMaxPhantomProcesses(c));
        assertFalse(BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, c) -> activation.readMaxPhantomEnabled(c)));
        assertNull(daemon.deviceConfig("activity_manager", "max_phantom_processes"));
    }

    @Test
    public void wirelessDebuggingStartedTwiceSearchesOnceAndLeavingTheAppStopsIt() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        FragmentVmActivationSplitScreenBinding page = splitScreenPage(main.get());
        page.stepAdb.button.performClick();
        // The second click on the same step must not start a second search.
        page.stepAdb.button.performClick();
        assertEquals(1, connectSearches());
        // Pausing, stopping and destroying the activity must stop discovery, leaving no listener
        // for the connect type.
        main.pause().stop().destroy();
        assertEquals(0, connectSearches());
    }
}
