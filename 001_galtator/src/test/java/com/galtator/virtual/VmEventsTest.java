/*
 * Drives a VM booted from MainActivity's VM page and checks that actions inside the guest show up
 * in the host's screens: taps on the helper app's launcher entries open sheets, a guest activity's
 * orientation request reaches the full screen, and uninstalling a guest app drops its shortcut
 * from the feed. Each test creates MainActivity through BootedVmTest, boots the VM from its page,
 * then acts on the guest through Rom.get() and polls the UI with idleUntil. The static helpers
 * chain: vmPage returns the shown VM page, fullScreen opens VmRenderActivity from it, and
 * sheetsOpen sends the taps and waits on whichever fragment manager it is given.
 */
package com.galtator.virtual;

import static com.galtator.testing.BootedVmTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.KeyEvent;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.galtator.testing.BootedVmTest;
import com.galtator.virtual.databinding.ActivityMainBinding;
import com.galtator.virtual.repository.AppRepository;
import com.galtator.virtual.ui.activities.MainActivity;
import com.galtator.virtual.ui.activities.VmRenderActivity;
import com.galtator.virtual.ui.adapters.AssistantFlowAdapter;
import com.galtator.virtual.ui.fragments.AssistantFlowFragment;
import com.galtator.virtual.ui.fragments.FileTransferFragment;
import com.galtator.virtual.ui.fragments.InstallAppFragment;
import com.galtator.virtual.ui.fragments.VmFragment;
import com.galtator.virtual.ui.model.AppShortcutInfo;
import com.galtator.virtual.ui.model.AssistantFlowItem;
import com.galtator.virtual.ui.model.ShortcutFlowInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.List;

import guest.Rom;

/** What happens inside the VM (events 42, 1009, 1013) reaches the app's screens, on a VM the VM page started. */
@RunWith(RobolectricTestRunner.class)
public class VmEventsTest {
    /**
     * The helper app's package; tapHelperEntry appends an activity alias to it to name the
     * launcher entry being tapped.
     */
    static final String HELPER = "com.galtator.virtual.launcherintent";
    /** A guest app whose activity asks for landscape (src/test/rom/landscape). */
    static final String LANDSCAPE = "com.example.landscape";
    /**
     * Relative to the directory the tests run in; both the orientation test and the shortcut test
     * install this APK into the guest.
     */
    static final File LANDSCAPE_APK = new File("target/test-apks/landscape.apk");

    @After
    public void tearDown() throws Exception {
        // Runs after every test, so the next test's boot does not start from this test's
        // singletons.
        BootedVmTest.resetSingletons();
    }

    /** The VM page, shown: the shell has moved to the activation page on a fresh install, the user goes back. */
    static VmFragment vmPage(MainActivity main) throws InterruptedException {
        ActivityMainBinding binding = main.getBinding();
        // Waits for the shell's own move to index 2 to happen before selecting the VM tab, so the
        // page returned is the one left showing.
        idleUntil(() -> binding.viewPager.getCurrentItem() == 2);
        binding.bottomNavigation.setSelectedItemId(R.id.nav_vm);
        // Index 1 of the pager adapter holds the VM page, as the cast relies on.
        return (VmFragment) ((FragmentStatePagerAdapter) binding.viewPager.getAdapter()).getItem(1);
    }

    /** The full screen, opened by the VM page's button, in front of MainActivity. */
    static VmRenderActivity fullScreen(ActivityController<MainActivity> main, VmFragment page) {
        page.getBinding().startButton.performClick();
        // The start is read from the application's shadow, and that same intent is then used to
        // build the render activity.
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // MainActivity is paused and stopped before the full screen is built, in the order Android
        // uses when another activity comes to the front.
        main.pause().stop();
        return Robolectric.buildActivity(VmRenderActivity.class, open).setup().get();
    }

    /** A tap on one of the helper app's launcher entries inside the VM: what LauncherIntentActivity sends. */
    static void tapHelperEntry(String alias) {
        // Goes to the guest service in package com.android.secex, with the entry's full name in
        // the "data" extra.
        Rom.get().startService(new Intent("com.galtator.exsocket.rom.CUSTOM_CLICK")
                .putExtra("data", HELPER + alias).setPackage("com.android.secex"));
    }

    static void sheetsOpen(FragmentManager fragments) throws InterruptedException {
        // Each tap is followed by a wait for the fragment tagged with that sheet's class name, so
        // the file-transfer sheet must appear before the import tap is sent.
        tapHelperEntry(".CustomFileTrans");
        idleUntil(() -> fragments.findFragmentByTag(FileTransferFragment.class.getName()) != null);
        tapHelperEntry(".CustomImport");
        idleUntil(() -> fragments.findFragmentByTag(InstallAppFragment.class.getName()) != null);
    }

    @Test
    public void theHelperAppsEntriesOpenTheirSheetsOnTheVmPageAndInTheFullScreen() throws Exception {
        ActivityController<MainActivity> main = BootedVmTest.mainCreated(RuntimeEnvironment.getApplication());
        BootedVmTest.vmPageBoots(main);
        VmFragment page = vmPage(main.get());
        // The same two taps are sent first with the VM page in front, checked on its child
        // fragment manager, then with the full screen in front, checked on its support fragment
        // manager.
        sheetsOpen(page.getChildFragmentManager());
        sheetsOpen(fullScreen(main, page).getSupportFragmentManager());
    }

    @Test
    public void theFullScreenFollowsTheOrientationAGuestActivityAsksFor() throws Exception {
        ActivityController<MainActivity> main = BootedVmTest.mainCreated(RuntimeEnvironment.getApplication());
        BootedVmTest.vmPageBoots(main);
        VmRenderActivity render = fullScreen(main, vmPage(main.get()));
        Rom rom = Rom.get();
        // The value install returns is passed straight to startActivity, so the landscape activity
        // is launched right after it is installed.
        rom.activities.startActivity(rom.packages.install(LANDSCAPE_APK.getAbsolutePath()));
        idleUntil(() -> render.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        rom.key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HOME); // the guest's home screen: its launcher asks for none
        idleUntil(() -> render.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    /** The shortcuts the feed (MainActivity's first page) shows. */
    static List<AppShortcutInfo> feedShortcuts(MainActivity main) {
        AssistantFlowFragment feed = (AssistantFlowFragment) ((FragmentStatePagerAdapter) main.getBinding().viewPager.getAdapter()).getItem(0);
        for (AssistantFlowItem item : ((AssistantFlowAdapter) feed.getBinding().recyclerView.getAdapter()).getItems()) {
            // Returns the shortcut list of the first item with flow type 2, or an empty list while
            // no such item exists, so polling can call it before the feed is filled.
            if (item.getFlowType() == 2) return ((ShortcutFlowInfo) item.getData()).getShortcuts();
        }
        return List.of();
    }

    @Test
    public void aShortcutLeavesTheFeedWhenItsAppIsUninstalledInTheVm() throws Exception {
        // Saved before MainActivity is created, so the feed has both shortcuts from its start.
        AppRepository.INSTANCE.saveShortcuts(List.of(new AppShortcutInfo(LANDSCAPE, "Landscape", null),
                new AppShortcutInfo("com.android.launcher3", "Launcher3", null)));
        ActivityController<MainActivity> main = BootedVmTest.mainCreated(RuntimeEnvironment.getApplication());
        BootedVmTest.vmPageBoots(main);
        Rom.get().packages.install(LANDSCAPE_APK.getAbsolutePath());
        // Waits until both saved shortcuts show after the install.
        idleUntil(() -> feedShortcuts(main.get()).size() == 2);
        Rom.get().packages.uninstall(LANDSCAPE);
        idleUntil(() -> feedShortcuts(main.get()).size() == 1);
        assertEquals("com.android.launcher3", feedShortcuts(main.get()).get(0).getPackageName());
        // The feed's list must equal the repository's stored list, so the removal is stored and
        // not only shown.
        assertEquals(feedShortcuts(main.get()), AppRepository.INSTANCE.getShortcuts());
    }
}
