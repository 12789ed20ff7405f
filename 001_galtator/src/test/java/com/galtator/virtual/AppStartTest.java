/*
 * Robolectric tests of the app's start: the application's injected parts and started service, the
 * launcher's hand-over from splash to main, the main shell's four pages and bottom bar, the
 * new-version dialog, the about and browser screens, and the settings switches read back through
 * AppSettingsViewModel. Before any test runs, a static block serves a temporary directory on the
 * config URL's port. Tests rewrite new-version.json in that directory to steer what the app's
 * version check finds. await drives the main looper until a LiveData value passes a predicate, and
 * findText walks a view tree for matching text. AssistantFeedTest and InstallSheetsTest reuse
 * CONFIG_DIR and findText from here.
 */
package com.galtator.virtual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.TextView;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.PagerAdapter;

import com.galtator.env.EnvPaths;
import com.galtator.sdk.VmosManager;
import com.galtator.testing.BootedVmTest;
import com.galtator.virtual.databinding.ActivityMainBinding;
import com.galtator.virtual.release.ExtensionInitializer;
import com.galtator.virtual.service.KeepAliveService;
import com.galtator.virtual.ui.SplashActivity;
import com.galtator.virtual.ui.activities.AboutActivity;
import com.galtator.virtual.ui.activities.BrowserActivity;
import com.galtator.virtual.ui.activities.MainActivity;
import com.galtator.virtual.ui.fragments.AssistantFlowFragment;
import com.galtator.virtual.ui.fragments.SettingsFragment;
import com.galtator.virtual.ui.fragments.VmActivationFragment;
import com.galtator.virtual.ui.fragments.VmFragment;
import com.galtator.virtual.viewmodel.AppSettingsViewModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import configserver.ConfigWebServer;
import guest.Rom;

/** The app's start, its shell and the screens that hang off it, from the launcher entry on. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    /**
     * Directory the config server serves files from, set once per class load. Its files outlive
     * each test, so a file one test writes is still there for the next, and AssistantFeedTest
     * copies its own files in.
     */
    static final File CONFIG_DIR;

    static {
        // the config web server's stand-in, on the port of the base URL that the build gives the tests
        try {
            // A fresh temporary directory per class load, so files from an earlier run are not
            // served.
            CONFIG_DIR = Files.createTempDirectory("config").toFile();
            // Written before the server starts, so the file exists before the server can answer
            // any request.
            writeNewVersion(20010);
            // The port is read from the galtator.config.url system property, so the server listens
            // where that URL points. If the property is absent, URI.create fails and the catch
            // below turns it into a class-load failure.
            ConfigWebServer.start(CONFIG_DIR, java.net.URI.create(System.getProperty("galtator.config.url")).getPort());
        } catch (Exception e) {
            // A setup failure fails the class load, so every test reports it instead of running
            // with no server.
            throw new ExceptionInInitializerError(e);
        }
    }

    /** Leaves no server connection of this test's application to the next test. */
    @After
    public void tearDown() throws Exception {
        // Runs after every test, whether it passed or failed.
        BootedVmTest.resetSingletons();
    }

    /**
     * Overwrites new-version.json with a code-0 envelope whose data carries the given versionCode.
     * The name 9.9.9, the changelog and the store route stay fixed. Files.writeString truncates
     * the old content, so the last call wins: writeNewVersion(BuildConfig.VERSION_CODE) turns the
     * offer into the installed version.
     */
    static void writeNewVersion(int versionCode) throws Exception {
        Files.writeString(new File(CONFIG_DIR, "new-version.json").toPath(), "{\"code\":0,\"data\":{\"versionCode\":"
                + versionCode + ",\"versionName\":\"9.9.9\",\"releaseDate\":1767225600000,\"changelog\":\"Fixes\","
                + "\"routeUri\":\"market://details?id=com.galtator.virtual\"}}");
    }

    /**
     * Observes forever and then spins the main looper for up to 15 s, in 20 ms steps, until the
     * latest value passes the predicate. It never fails on a timeout: it returns the last value
     * seen, or null if none came, and the caller's assertion catches that.
     */
    @SuppressWarnings("unchecked")
    static <T> T await(LiveData<T> live, Predicate<T> until) throws InterruptedException {
        // The value and flag sit in one-element arrays because the lambda may only capture
        // effectively final locals.
        Object[] last = {null};
        // Tells "nothing delivered yet" apart from a delivered null. Without it, a predicate such
        // as v -> v == null would pass before any emission.
        boolean[] set = {false};
        Observer<T> observer = value -> { last[0] = value; set[0] = true; };
        live.observeForever(observer);
        // The sleep between idles lets background work, such as the HTTP fetch, progress. The
        // predicate is checked only after each idle.
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (set[0] && until.test((T) last[0])) break;
        }
        // Removed so the forever observer does not keep writing into this call's arrays after it
        // returns.
        live.removeObserver(observer);
        return (T) last[0];
    }

    /**
     * Depth-first search in child order for the first TextView whose text contains the given text.
     * It matches a substring, not equality, and returns null when no view matches, so a caller
     * that clicks the result gets a NullPointerException instead.
     */
    static TextView findText(View view, CharSequence text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void startUpInjectsAndStartsTheMainProcessParts() {
        // Robolectric has already created the application by the time the test runs, so this
        // checks what its start-up left behind.
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        assertNotNull(app.getAppSettingsRepository());
        assertNotNull(VmosManager.getInstance());
        assertNotNull(com.tencent.mmkv.MMKV.mmkvWithID("start-up")); // MMKV initialized
        List<String> services = new ArrayList<>();
        // Each getNextStartedService call pops one recorded start, so the loop drains every
        // service started since the application was created.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) services.add(i.getComponent().getClassName());
        // The list is the failure message, so a miss shows which services did start.
        assertTrue(services.toString(), services.contains(KeepAliveService.class.getName()));
        // ExtensionInitializer, through androidx.startup, reports uncaught exceptions
        assertTrue(Thread.getDefaultUncaughtExceptionHandler().getClass().getName()
                .startsWith(ExtensionInitializer.class.getName()));
    }

    @Test
    public void launcherOpensSplashWhichHandsOverToMain() {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        // Resolved through the manifest's launcher intent filter, so this checks that
        // SplashActivity is the launcher entry.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        // setup() runs create, start and resume. By then the splash has started MainActivity and
        // is finishing.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        assertTrue(splash.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void mainShellPagesInOrderMirroredByTheBottomBar() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ActivityMainBinding binding = main.getBinding();
        PagerAdapter adapter = binding.viewPager.getAdapter();
        // API 35: the activation page is there, between the VM page and settings
        assertEquals(4, adapter.getCount());
        // The cast reaches getItem, which gives the fragment for each position in pager order.
        androidx.fragment.app.FragmentStatePagerAdapter pages = (androidx.fragment.app.FragmentStatePagerAdapter) adapter;
        assertTrue(pages.getItem(0) instanceof AssistantFlowFragment);
        assertTrue(pages.getItem(1) instanceof VmFragment);
        assertTrue(pages.getItem(2) instanceof VmActivationFragment);
        assertTrue(pages.getItem(3) instanceof SettingsFragment);
        // The activation entry in the bottom bar is shown to match the fourth page.
        assertTrue(binding.bottomNavigation.getMenu().findItem(R.id.nav_vm_activation).isVisible());
        // the root tool is not ready on a fresh install: the shell moves from the VM page to activation
        for (long end = System.currentTimeMillis() + 15000; binding.viewPager.getCurrentItem() != 2
                && System.currentTimeMillis() < end; Thread.sleep(20)) {
            // Idling lets the shell's posted work run until it moves the pager to page 2, or until
            // 15 s pass.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // If the pager never reached page 2, the loop above ran out of time and this fails.
        assertEquals(2, binding.viewPager.getCurrentItem());
        // Bar-to-pager works without an idle: the pager is on page 3 as soon as the item is
        // selected.
        binding.bottomNavigation.setSelectedItemId(R.id.nav_settings);
        assertEquals(3, binding.viewPager.getCurrentItem());
        // Pager-to-bar needs the idle below before the bar shows the page's item.
        binding.viewPager.setCurrentItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.id.nav_assistant_flow, binding.bottomNavigation.getSelectedItemId());
        // The shell asks for the notification permission on start.
        assertEquals("android.permission.POST_NOTIFICATIONS", shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        main.onBackPressed(); // Back sends the task to the back
        // Back leaves the activity running instead of finishing it.
        assertFalse(main.isFinishing());
    }

    @Test
    public void newVersionDialogOnlyForANewerVersionAndUpdateOpensTheStore() throws Exception {
        // Rewritten first, because the end of this test leaves the app's own version code in the
        // shared file.
        writeNewVersion(20010);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppSettingsViewModel settings = new ViewModelProvider(main).get(AppSettingsViewModel.class);
        // Waits for the check's first non-null offer, parsed from the served file.
        assertEquals(20010, await(settings.getNewVersionLive(), v -> v != null).getVersionCode());
        // Lets the code that shows the dialog for the offer run.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The version name string is formatted with the file's versionName, and findText matches
        // it as a substring.
        assertNotNull(findText(dialog.getWindow().getDecorView(), main.getString(R.string.new_version_name, "9.9.9")));
        // The Update button starts an activity whose data is the file's routeUri.
        findText(dialog.getWindow().getDecorView(), main.getString(R.string.update)).performClick();
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals("market://details?id=com.galtator.virtual", store.getDataString());

        writeNewVersion(BuildConfig.VERSION_CODE); // the same version as the app's is no new version
        // A fresh check against the rewritten file. The set flag in await means the predicate
        // below passes only once a null has actually been emitted.
        settings.checkNewVersion();
        assertNull(await(settings.getNewVersionLive(), v -> v == null));
    }

    @Test
    public void aboutShowsTheVersionAndBrowserShowsItsUrl() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals(BuildConfig.VERSION_NAME, about.getBinding().copyrightText.getText().toString());
        // The page to load is passed in the intent extra under the key url.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), BrowserActivity.class).putExtra("url", "https://example.org/help");
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, open).setup().get();
        assertEquals("https://example.org/help", shadowOf(browser.getBinding().webView).getLastLoadedUrl());
        // The web view does not allow mixed content.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, browser.getBinding().webView.getSettings().getMixedContentMode());
    }

    @Test
    public void eachSettingsSwitchReadsTheKeyItsSetterWrites() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppSettingsViewModel vm = new ViewModelProvider(main).get(AppSettingsViewModel.class);
        // Each setter is followed by the getter meant to read the same key. If a getter read
        // another key, its value would never reach the written one, await would time out with the
        // old value, and the assertion would fail.
        vm.setFullscreenEnabled(true);
        assertTrue(await(vm.getFullscreenEnabled(), v -> v));
        vm.setCameraPenetrateEnabled(true);
        assertTrue(await(vm.getCameraPenetrateEnabled(), v -> v));
        vm.setPenetrateEnabled(true);
        assertTrue(await(vm.getPenetrateEnabled(), v -> v));
        // The SDK option's setter pairs with getForceEnabled.
        vm.setSdkOption(true);
        assertTrue(await(vm.getForceEnabled(), v -> v));
        vm.setVirtualEnabled(true);
        assertTrue(await(vm.getVirtualEnabled(), v -> v));
        // Written false, so the predicate waits for false.
        vm.setRootToolEnabled(false);
        assertFalse(await(vm.getRootToolEnabled(), v -> !v));
    }

    @Test
    public void theVmPageStartsTheVmAndInstallsTheHelperAppInIt() throws Exception {
        // Boots the VM as the VM page does, on a MainActivity made by mainCreated.
        BootedVmTest.vmPageBoots(BootedVmTest.mainCreated(RuntimeEnvironment.getApplication()));
        // Polls until the helper package shows up in the guest's package map.
        BootedVmTest.idleUntil(() -> Rom.get().packages.get("com.galtator.virtual.launcherintent") != null);
        assertNotNull(Rom.get().packages.get("com.galtator.virtual.launcherintent"));
        // The launcher APK is laid out under the VM directory for id 1.
        assertTrue(new File(EnvPaths.getVmDir(1), "system/priv-app/Launcher3QuickStep/Launcher3QuickStep.apk").isFile());
    }

    @Test
    public void settingsRowsAnswerAtOnceWithNoVmRunning() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        main.getBinding().bottomNavigation.setSelectedItemId(R.id.nav_settings);
        shadowOf(Looper.getMainLooper()).idle();
        AppSettingsViewModel vm = new ViewModelProvider(main).get(AppSettingsViewModel.class);
        // The clock starts before both clicks, so the 3000 ms bound covers the two clicks and the
        // idle after them.
        long start = System.currentTimeMillis();
        main.findViewById(R.id.item_camera_penetrate).performClick(); // camera on: the VM is off, no dialog
        main.findViewById(R.id.item_force).performClick(); // the engine SDK on
        shadowOf(Looper.getMainLooper()).idle();
        // the engine is not up: no wait for it to connect (it took 10 s a tap)
        assertTrue(System.currentTimeMillis() - start < 3000);
        // Answering quickly must not skip the write: both values still reach their LiveData.
        assertTrue(await(vm.getCameraPenetrateEnabled(), v -> v));
        assertTrue(await(vm.getForceEnabled(), v -> v));
    }
}
