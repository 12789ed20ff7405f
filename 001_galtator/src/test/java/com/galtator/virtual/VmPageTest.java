/*
 * Checks MainActivity's VM page and VmRenderActivity against a VM booted from that page: which
 * surface the VM draws to, passing touches, Back handling, picture-in-picture, and restarting the
 * VM after the full screen was used. mainWithBootedVm creates MainActivity, boots the VM and waits
 * through waitMain for the helper app to be installed and the pager to reach index 2; preview and
 * openFullScreen then wait for a surface view to be visible and fire its surface's creation
 * through WindowSurface. Which surface owns the VM's screen is checked by comparing
 * VMTools.screen.window by identity. The last test posts engine events straight to a VmViewModel
 * and checks its LiveData values row by row.
 */
package com.galtator.virtual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.lifecycle.ViewModelProvider;

import com.galtator.core.utils.VMTools;
import com.galtator.env.EnvPaths;
import com.galtator.model.VMOSStateInfo;
import com.galtator.sdk.VmosManager;
import com.galtator.sdk.VmosProviderClient;
import com.galtator.sdk.view.VMOSSurfaceView;
import com.galtator.testing.BootedVmTest;
import com.galtator.testing.RunningVm;
import com.galtator.testing.WindowSurface;
import com.galtator.virtual.ui.activities.MainActivity;
import com.galtator.virtual.ui.activities.VmRenderActivity;
import com.galtator.virtual.ui.fragments.SettingsFragment;
import com.galtator.virtual.ui.fragments.VmFragment;
import com.galtator.virtual.repository.AppSettingsRepository;
import com.galtator.virtual.viewmodel.AppSettingsViewModel;
import com.galtator.virtual.vmos.VmViewModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import guest.Rom;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;

/** The VM page and the full-screen VM, from the launcher's MainActivity with the VM booted from its page. */
@RunWith(RobolectricTestRunner.class)
public class VmPageTest {
    static final String HELPER = "com.galtator.virtual.launcherintent";
    /**
     * Set before each test from RuntimeEnvironment; helperInstalled compares the guest's host
     * against it.
     */
    MainApplication app;

    @Before
    public void setUp() {
        app = (MainApplication) RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws InterruptedException {
        BootedVmTest.resetSingletons();
    }

    static void waitMain(BooleanSupplier until) throws InterruptedException {
        // Polls the condition until it holds, idling the main looper for 20 ms and sleeping 10 ms
        // each round, and fails with "timed out" after 30 seconds; a condition already true
        // returns without idling at all.
        for (long end = System.currentTimeMillis() + 30000; !until.getAsBoolean(); Thread.sleep(10)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    boolean helperInstalled() {
        // Requires the Rom to exist, to belong to this test's application so a guest left by an
        // earlier test's application does not count, and to have the helper package installed.
        return Rom.get() != null && Rom.get().host == app && Rom.get().packages.get(HELPER) != null;
    }

    /**
     * MainActivity started as the launcher starts it; its VM page boots the VM and installs the helper app, and the
     * shell has moved on to the activation page (the root tool is not ready).
     */
    ActivityController<MainActivity> mainWithBootedVm() throws Exception {
        ActivityController<MainActivity> main = BootedVmTest.mainCreated(app);
        BootedVmTest.vmPageBoots(main);
        // Both conditions follow the boot, and the tests rely on both being done before they act.
        waitMain(() -> helperInstalled() && main.get().getBinding().viewPager.getCurrentItem() == 2);
        return main;
    }

    static FragmentStatePagerAdapter pages(ActivityController<MainActivity> main) {
        return (FragmentStatePagerAdapter) main.get().getBinding().viewPager.getAdapter();
    }

    /** The VM page's preview, once its surface is there (Android creates it for the shown view). */
    static VMOSSurfaceView preview(ActivityController<MainActivity> main) throws InterruptedException {
        VMOSSurfaceView view = ((VmFragment) pages(main).getItem(1)).getBinding().surfaceView;
        // The surface is created only once the view is visible, as Android creates surfaces only
        // for shown views.
        waitMain(() -> view.getVisibility() == View.VISIBLE);
        WindowSurface.of(view).created();
        return view;
    }

    /** The full screen, opened by the VM page's button, once its surface shows the VM. */
    static ActivityController<VmRenderActivity> openFullScreen(ActivityController<MainActivity> main) throws InterruptedException {
        ((VmFragment) pages(main).getItem(1)).getBinding().startButton.performClick();
        // Other activities may have been started before it, so started intents are read off one by
        // one until the one for VmRenderActivity.
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        while (!VmRenderActivity.class.getName().equals(intent.getComponent().getClassName())) {
            intent = shadowOf(main.get()).getNextStartedActivity();
        }
        // setup() takes the activity through create, start and resume, so its surface view exists
        // before its visibility is polled.
        ActivityController<VmRenderActivity> render = Robolectric.buildActivity(VmRenderActivity.class, intent).setup();
        VMOSSurfaceView view = render.get().getBinding().surfaceView;
        waitMain(() -> view.getVisibility() == View.VISIBLE);
        WindowSurface.of(view).created();
        return render;
    }

    /** On the settings page, the switch that picture-in-picture needs (virtual) tapped; then back to the VM page. */
    static void tapVirtualSwitch(ActivityController<MainActivity> main, boolean expected) throws InterruptedException {
        main.get().getBinding().viewPager.setCurrentItem(3);
        // Idling lets the pager show page 3 before the settings fragment's binding is used.
        shadowOf(Looper.getMainLooper()).idle();
        ((SettingsFragment) pages(main).getItem(3)).getBinding().itemVirtual.performClick();
        AppSettingsViewModel settings = new ViewModelProvider(main.get()).get(AppSettingsViewModel.class);
        // Waits until the view model reports the expected value, so the tap's effect is in place
        // before going back to page 1.
        assertEquals(expected, AppStartTest.await(settings.getVirtualEnabled(), v -> v == expected));
        main.get().getBinding().viewPager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The switch's value as the settings page shows it (the settings store outlives a test's application). */
    static boolean virtualSwitch(ActivityController<MainActivity> main) throws InterruptedException {
        // The predicate accepts any value, so this returns the first value the view model gives.
        return AppStartTest.await(new ViewModelProvider(main.get()).get(AppSettingsViewModel.class).getVirtualEnabled(), v -> true);
    }

    static void touch(View view) {
        long now = SystemClock.uptimeMillis();
        // Only an ACTION_DOWN at (90, 100) is dispatched; the tests count how many of these reach
        // rom.touches.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 90, 100, 0));
    }

    static ActivityInfo info(Class<?> activity) throws Exception {
        // Read from the package manager with flags 0, giving the values the manifest declares,
        // such as task affinity and picture-in-picture support.
        return RuntimeEnvironment.getApplication().getPackageManager()
                .getActivityInfo(new ComponentName(RuntimeEnvironment.getApplication(), activity), 0);
    }

    @Test
    public void theVmPageShowsTheVmScreenAndPassesTouchesOnlyWhileTheToggleIsOn() throws Exception {
        ActivityController<MainActivity> main = mainWithBootedVm();
        VMOSSurfaceView preview = preview(main);
        // Once the preview's surface exists, the VM's output window is that very surface.
        assertSame(WindowSurface.of(preview).getSurface(), VMTools.screen.window);
        // the VM was started with the wallpaper the app ships
        assertTrue(new File(EnvPaths.getVmDir(1), "data/local/tmp/default_wallpaper_20009.jpg").length() > 0);

        Rom rom = Rom.get();
        touch(preview);
        // Trace: one touch with the toggle on gives 1; after the toggle is clicked off the next
        // touch leaves it at 1; clicked on again, the next touch gives 2.
        assertEquals(1, rom.touches.size());
        View toggle = ((VmFragment) pages(main).getItem(1)).getBinding().touchableToggle;
        toggle.performClick(); // off
        touch(preview);
        assertEquals(1, rom.touches.size());
        toggle.performClick(); // on again
        touch(preview);
        assertEquals(2, rom.touches.size());
    }

    @Test
    public void backInTheFullScreenGoesToTheVmWhileAFieldHasFocusElseBackToTheVmPage() throws Exception {
        ActivityController<MainActivity> main = mainWithBootedVm();
        VMOSSurfaceView preview = preview(main);
        ActivityController<VmRenderActivity> render = openFullScreen(main);
        Rom rom = Rom.get();
        // With inputFocused set, the first Back goes to the guest, which clears the flag; the
        // second Back, with no focus, finishes the full screen.
        rom.inputFocused = true; // an app in the VM puts the focus in its text field

        render.get().onBackPressed();
        RunningVm.waitFor(() -> !rom.inputFocused); // the VM got Back
        assertFalse(render.get().isFinishing());
        render.get().onBackPressed();
        waitMain(() -> render.get().isFinishing());
        // finishAffinity() ends the full screen's own task only: MainActivity's task goes on
        assertNotEquals(info(MainActivity.class).taskAffinity, info(VmRenderActivity.class).taskAffinity);
        assertFalse(main.get().isFinishing());
        // the full screen's surface goes: the VM page's preview shows the VM again
        WindowSurface.of(render.get().getBinding().surfaceView).destroyed();
        assertSame(WindowSurface.of(preview).getSurface(), VMTools.screen.window);
    }

    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void pictureInPictureFromTheVmPageAndFromTheFullScreen() throws Exception {
        // the switch that picture-in-picture needs, stored on before the app starts: the pages read it at once
        AppSettingsRepository repository = app.getAppSettingsRepository();
        // Calls the suspend setter through runBlocking with a raw Function2, which is why
        // unchecked and rawtypes warnings are suppressed; the value is stored before MainActivity
        // is created.
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (Function2) (scope, c) -> repository.setVirtual(true, (Continuation) c));
        ActivityController<MainActivity> main = mainWithBootedVm();
        main.get().getBinding().viewPager.setCurrentItem(1); // the VM page
        VMOSSurfaceView preview = preview(main);

        // With the switch on, the user leaving puts MainActivity into picture-in-picture while its
        // preview keeps the VM's window.
        main.userLeaving();
        assertTrue(main.get().isInPictureInPictureMode());
        assertSame(WindowSurface.of(preview).getSurface(), VMTools.screen.window);

        ActivityController<VmRenderActivity> render = openFullScreen(main);
        render.userLeaving();
        assertTrue(render.get().isInPictureInPictureMode());
        // what a device checks before it lets the activity enter picture-in-picture
        assertTrue(info(VmRenderActivity.class).supportsPictureInPicture());
    }

    @Test
    public void settingsAndTheHelperAppsInstallStillWorkAfterTheFullScreenWasOpenedAndClosed() throws Exception {
        ActivityController<MainActivity> main = mainWithBootedVm();
        ActivityController<VmRenderActivity> render = openFullScreen(main);
        // The full screen is sent to picture-in-picture, then backed out of and destroyed, so the
        // later steps run with MainActivity alone.
        render.userLeaving();
        render.get().onBackPressed();
        waitMain(() -> render.get().isFinishing());
        render.pause().stop().destroy();

        // Flips the switch from whatever value it has, since the stored value can survive from an
        // earlier test.
        tapVirtualSwitch(main, !virtualSwitch(main));

        // the VM switched off and on again without the helper app: the page installs it again
        assertTrue(VmosManager.getInstance().getOrCreateVmClient(1).uninstall(HELPER));
        VmFragment page = (VmFragment) pages(main).getItem(1);
        // The first click asks for confirmation; after confirming, the wait lasts until the status
        // code counts as shut down and the switch is unchecked. The second click starts the VM
        // again, and waiting for helperInstalled checks that the page reinstalls the helper.
        page.getBinding().checkedView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AppStartTest.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), app.getString(R.string.confirm)).performClick();
        waitMain(() -> VMOSStateInfo.isShutdown(VmosManager.getInstance().getVmStatusCode(1)) && !page.getBinding().checkedView.isChecked());
        page.getBinding().checkedView.performClick();
        waitMain(this::helperInstalled);
    }

    @Test
    public void vmViewModelTurnsEngineEventsIntoThePageState() {
        // Built directly rather than through a ViewModelProvider, and registered before any event
        // is posted.
        VmViewModel vm = new VmViewModel(app, new AppSettingsViewModel(app, app.getAppSettingsRepository()));
        vm.registerEngineListener();
        Handler main = new Handler(Looper.getMainLooper());
        // Rows run in order on one view model, so each row's expectations include what earlier
        // rows left: for example, the running value set true stays true through the 1100 rows, and
        // the start-failure message stays while those status events arrive.
        Object[][] cases = {
                // type, state, extra (progress or status); then loading, step, message, running, shutdown
                {1001, 2000, 0, true, 2, app.getString(R.string.starting_vm), null, null},
                {1000, 2000, 0, true, 2, app.getString(R.string.install_progress, 0), null, null},
                {1000, 2001, 40, true, 2, app.getString(R.string.install_progress, 40), null, null},
                {1017, 2001, 60, true, 2, app.getString(R.string.upgrade_progress, 60), null, null},
                {1000, 2003, 0, true, 1, app.getString(R.string.install_failed), null, null},
                {1017, 2003, 0, true, 1, app.getString(R.string.upgrade_failed), null, null},
                {1001, 2003, 0, true, 1, app.getString(R.string.start_vm_failed), null, null},
                {1001, 2002, 0, true, 1, app.getString(R.string.start_vm_failed), true, null},
                {1100, 2002, VMOSStateInfo.STATUS_RUNNING, true, 1, app.getString(R.string.start_vm_failed), true, null},
                {1100, 2002, VMOSStateInfo.STATUS_SHUTDOWN, false, 1, app.getString(R.string.start_vm_failed), true, true},
        };
        for (Object[] c : cases) {
            Bundle extras = new Bundle();
            // Both keys get the row's third value, so one column serves whichever key the event
            // type reads.
            extras.putInt("progress", (int) c[2]);
            extras.putInt("status", (int) c[2]);
            // Posted through a Handler on the main looper; the idle() that follows delivers it
            // before the asserts run.
            VmosProviderClient.getInstance().postVmEvent(main, 1, (int) c[0], (int) c[1], extras);
            shadowOf(Looper.getMainLooper()).idle();
            // The event's type and state become the assertion message, naming the row that failed.
            String event = c[0] + "/" + c[1];
            assertEquals(event, c[3], vm.getLoading().getValue());
            assertEquals(event, c[4], vm.getProgressStep().getValue());
            assertEquals(event, c[5], vm.getProgressMessage().getValue());
            assertEquals(event, c[6], vm.getVmRunning().getValue());
            assertEquals(event, c[7], vm.getShutdown().getValue());
        }
        assertNull(vm.getLauncherReady().getValue()); // only with full screen on start on
        // Unregistered at the end so the listener does not outlive the test.
        vm.unregisterEngineListener();
    }
}
