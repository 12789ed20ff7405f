/*
 * Robolectric tests that boot the VM through the VM page, then drive the install sheet and the
 * file transfer sheet with clicks and taps as a user would. They check AppInstallQueue's tasks,
 * the feed's install queue row and Rom's package map. Two tests instead call
 * AppRepository.getInstalledInfoFromFile directly on bundles built here. APKs come from the app's
 * assets, including the superuser APK inside root_tool.zip, and from target/. bundle() wraps a
 * base APK in a zip behind a dummy split. The helpers share the vmPage field that startVmPage
 * sets. Every wait uses AssistantFeedTest.idleUntil, so a missing sheet, row or task fails with
 * "timed out".
 */
package com.galtator.virtual;

import static com.galtator.virtual.AssistantFeedTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.galtator.testing.BootedVmTest;
import com.galtator.virtual.ktx.VmKtxKt;
import com.galtator.virtual.manager.AppInstallQueue;
import com.galtator.virtual.model.ImportAppInfo;
import com.galtator.virtual.model.InstallQueueInfo;
import com.galtator.virtual.repository.AppRepository;
import com.galtator.virtual.ui.activities.MainActivity;
import com.galtator.virtual.ui.adapters.AssistantFlowAdapter;
import com.galtator.virtual.ui.adapters.BaseBindingAdapter;
import com.galtator.virtual.ui.fragments.AssistantFlowFragment;
import com.galtator.virtual.ui.fragments.DeviceFilesFragment;
import com.galtator.virtual.ui.fragments.FileTransferFragment;
import com.galtator.virtual.ui.fragments.ImportDeviceAppFragment;
import com.galtator.virtual.ui.fragments.InstallAppFragment;
import com.galtator.virtual.ui.fragments.VmFilesFragment;
import com.galtator.virtual.ui.fragments.VmFragment;
import com.galtator.virtual.ui.model.FileInfoItem;
import com.galtator.virtual.ui.model.VmDashboardInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import guest.Rom;

/** Installing apps into the VM and file transfer, through the sheets as the VM page opens them. */
@RunWith(RobolectricTestRunner.class)
public class InstallSheetsTest {
    /**
     * Package names of the APKs these tests install; task() and Rom's package map look them up by
     * these names.
     */
    static final String LAUNCHER = "com.android.launcher3";
    static final String SUPERUSER = "com.koushikdutta.superuser";
    static final String HELPER = "com.galtator.virtual.launcherintent";

    private final PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
    /**
     * The Download folder of the external storage that the device file pane browses.
     */
    private final File download = new File(Environment.getExternalStorageDirectory(), "Download");
    /**
     * Set by startVmPage, or in the rotation test, before any sheet helper runs.
     */
    private VmFragment vmPage;

    @After
    public void tearDown() throws Exception {
        // Cleared before the singletons reset, so tasks from one test, including ones added by
        // hand, do not reach the next.
        AppInstallQueue.INSTANCE.clearAll();
        BootedVmTest.resetSingletons();
    }

    private void startVmPage() throws Exception {
        ActivityController<MainActivity> main = BootedVmTest.mainCreated(RuntimeEnvironment.getApplication());
        BootedVmTest.vmPageBoots(main);
        // The VM page is found among the activity's fragments by type.
        vmPage = (VmFragment) page(main.get().getSupportFragmentManager().getFragments(), VmFragment.class);
    }

    /**
     * Gives the first fragment of the type, or fails naming the missing type.
     */
    private static Fragment page(List<Fragment> fragments, Class<? extends Fragment> type) {
        for (Fragment fragment : fragments) {
            if (type.isInstance(fragment)) return fragment;
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The VM page's button opens its sheet; the sheet's page of the given type. */
    private Fragment sheetPage(int button, Class<? extends Fragment> sheetType, Class<? extends Fragment> type) throws Exception {
        // Sheets are found by a tag equal to their class name, so a previous sheet still attached
        // would be returned in place of the new one.
        idleUntil(() -> vmPage.getChildFragmentManager().findFragmentByTag(sheetType.getName()) == null); // the last one is gone
        vmPage.requireView().findViewById(button).performClick();
        idleUntil(() -> vmPage.getChildFragmentManager().findFragmentByTag(sheetType.getName()) != null);
        Fragment sheet = vmPage.getChildFragmentManager().findFragmentByTag(sheetType.getName());
        idleUntil(() -> sheet.getView() != null);
        ViewPager pages = sheet.requireView().findViewById(R.id.install_view_pager);
        // Sheets with a pager show the device app list on page 0 and other pages on page 1; a
        // sheet without one keeps its only page. For example, DeviceFilesFragment selects page 1.
        if (pages != null) pages.setCurrentItem(type == ImportDeviceAppFragment.class ? 0 : 1);
        // Waits until the wanted page is attached and has its view, which page() then returns.
        idleUntil(() -> sheet.getChildFragmentManager().getFragments().stream().anyMatch(f -> type.isInstance(f) && f.getView() != null));
        return page(sheet.getChildFragmentManager().getFragments(), type);
    }

    /** Clicks (or long-presses) the row of a list whose item matches; gives the row. */
    @SuppressWarnings("unchecked")
    private static <T> View clickRow(RecyclerView list, Predicate<T> which, boolean longPress) throws Exception {
        // A one-element array so the lambda can write it. The loop does not break, so the last
        // matching item wins, and once set the position stays set across polls.
        int[] position = {-1};
        idleUntil(() -> {
            // Empty until the list has an adapter, so the wait keeps polling instead of failing.
            List<T> items = list.getAdapter() == null ? List.of() : ((BaseBindingAdapter<T, ?>) list.getAdapter()).getItems();
            for (int i = 0; i < items.size(); i++) if (which.test(items.get(i))) position[0] = i;
            return position[0] >= 0;
        });
        // Scrolling binds a holder for the row; until then findViewHolderForAdapterPosition gives
        // null.
        list.scrollToPosition(position[0]);
        idleUntil(() -> list.findViewHolderForAdapterPosition(position[0]) != null);
        View row = list.findViewHolderForAdapterPosition(position[0]).itemView;
        if (longPress) row.performLongClick(); else row.performClick();
        idleUntil(() -> true);
        return row;
    }

    /** A finger's tap on the view, as the user gives it. */
    private static void tap(View view) {
        // Down and up share one time and the point (1, 1). The tap goes through
        // dispatchTouchEvent, so code that listens to touches sees it, which performClick would
        // skip.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static RecyclerView list(Fragment pane) {
        return pane.requireView().findViewById(R.id.recycler_view);
    }

    private static View clickFile(Fragment pane, String name) throws Exception {
        // Matches the file name exactly.
        return clickRow(list(pane), (FileInfoItem item) -> item.getName().equals(name), false);
    }

    /** Opens a folder of a file pane. */
    private static void open(Fragment pane, String folder) throws Exception {
        // Waits until the path line ends with the folder, showing the pane has moved into it.
        clickFile(pane, folder);
        TextView path = pane.requireView().findViewById(R.id.files_path);
        idleUntil(() -> path.getText().toString().endsWith("/" + folder));
    }

    /** Once the queue is done, the feed's install queue shows it empty (the worker has handed on its last news). */
    private void awaitQueueDone() throws Exception {
        // The feed is found through the VM page's parent manager. Its item at position 1 is the
        // dashboard, which carries the install queue, so both the queue and the feed's copy must
        // be empty.
        RecyclerView feed = list(page(vmPage.getParentFragmentManager().getFragments(), AssistantFlowFragment.class));
        idleUntil(() -> tasks().isEmpty() && ((VmDashboardInfo) ((AssistantFlowAdapter) feed.getAdapter()).getItem(1).getData())
                .getInstallTask().getTasks().isEmpty());
    }

    /**
     * Clicks the confirm button of the dialog shown last; if none contains the text, findText
     * gives null and the click throws.
     */
    private static void confirm() {
        AppStartTest.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                RuntimeEnvironment.getApplication().getString(R.string.confirm)).performClick();
    }

    private static List<InstallQueueInfo> tasks() {
        // A copy, so callers iterate over a snapshot rather than the live queue the worker
        // changes.
        return new ArrayList<>(AppInstallQueue.INSTANCE.getTasks());
    }

    /**
     * Matches by package name or by file path suffix, returns the first match in queue order, and
     * gives null when nothing matches.
     */
    private static InstallQueueInfo task(String packageOrFile) {
        for (InstallQueueInfo task : tasks()) {
            if (packageOrFile.equals(task.getPackageName()) || task.getFilepath().endsWith(packageOrFile)) return task;
        }
        return null;
    }

    /** An APK the app ships: an asset (or an entry of the asset root_tool.zip), copied out to file. */
    private static File apk(String asset, File file) throws Exception {
        // Files.copy is not told to replace, so an existing target file makes this throw.
        file.getParentFile().mkdirs();
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(asset)) {
            Files.copy(in, file.toPath());
        }
        return file;
    }

    private static File superuserApk(File file) throws Exception {
        // root_tool.zip is copied next to the target, its superuser entry is copied to the target,
        // and the zip is deleted.
        File tool = apk("root_tool.zip", new File(file.getParentFile(), "root_tool.zip"));
        try (ZipFile zip = new ZipFile(tool)) {
            Files.copy(zip.getInputStream(zip.getEntry("system/app/superuser/superuser.apk")), file.toPath());
        }
        tool.delete();
        return file;
    }

    /** A bundle (a zip of APKs): a small split first, then the base. */
    private static File bundle(File file, File base) throws Exception {
        // A 3-byte split entry comes first, so code that took the first entry would get the split
        // and not the base.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            zip.putNextEntry(new ZipEntry("split_config.en.apk"));
            zip.write(new byte[]{1, 2, 3});
            zip.putNextEntry(new ZipEntry("base.apk"));
            Files.copy(base.toPath(), zip);
        }
        // The base file is deleted so only the bundle is left, which the unchanged-Download check
        // relies on.
        base.delete();
        return file;
    }

    private String label(String apkPath) {
        PackageInfo info = pm.getPackageArchiveInfo(apkPath, 0);
        // Points the archive info at the file so the label is read from that APK.
        info.applicationInfo.sourceDir = apkPath;
        return pm.getApplicationLabel(info.applicationInfo).toString();
    }

    @Test
    public void hostAppsInstallSeveralAtOnceAndAnInstallingAppCantBePickedAgain() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "host");
        // Two APKs under files/host/<package>/base.apk, registered with the shadow package manager
        // as user apps of the device.
        for (File apk : new File[]{apk("launcher.apk", new File(dir, LAUNCHER + "/base.apk")), superuserApk(new File(dir, SUPERUSER + "/base.apk"))}) {
            PackageInfo info = pm.getPackageArchiveInfo(apk.getPath(), 0);
            info.applicationInfo.sourceDir = apk.getPath();
            shadowOf(pm).installPackage(info); // a user app of this device
        }
        startVmPage();
        // the queue's worker is installing the first app (as it marks a task it has taken)
        AppInstallQueue.INSTANCE.getTasks().add(new InstallQueueInfo(new File(dir, LAUNCHER).getPath(), LAUNCHER, "Launcher3", 0, null, 3));
        Fragment apps = sheetPage(R.id.install_app_button, InstallAppFragment.class, ImportDeviceAppFragment.class);
        // The launcher's row is expected to show the installing status from the hand-added task.
        View installing = clickRow(list(apps), (ImportAppInfo app) -> app.getAppInfo().getPackageName().equals(LAUNCHER), false);
        assertEquals(apps.getString(R.string.install_status_installing), ((TextView) installing.findViewById(R.id.app_status)).getText().toString());
        assertEquals(View.VISIBLE, installing.findViewById(R.id.app_status).getVisibility());
        assertEquals(View.GONE, installing.findViewById(R.id.app_check).getVisibility()); // not picked
        // The queue is emptied and the sheet dismissed, so the next sheet opens with nothing
        // installing.
        AppInstallQueue.INSTANCE.clearAll();
        ((InstallAppFragment) vmPage.getChildFragmentManager().findFragmentByTag(InstallAppFragment.class.getName())).dismiss();

        Fragment again = sheetPage(R.id.install_app_button, InstallAppFragment.class, ImportDeviceAppFragment.class);
        idleUntil(() -> list(again).getAdapter() != null);
        tap(again.requireView().findViewById(R.id.btn_import)); // nothing picked: the sheet stays, nothing queued
        assertNotNull(vmPage.getChildFragmentManager().findFragmentByTag(InstallAppFragment.class.getName()));
        assertEquals(List.of(), tasks());
        // Both apps are picked before one import tap queues them together.
        clickRow(list(again), (ImportAppInfo app) -> app.getAppInfo().getPackageName().equals(LAUNCHER), false);
        clickRow(list(again), (ImportAppInfo app) -> app.getAppInfo().getPackageName().equals(SUPERUSER), false);
        tap(again.requireView().findViewById(R.id.btn_import));
        // Either state ends the wait, since the worker may install the app before a poll sees its
        // task.
        idleUntil(() -> task(LAUNCHER) != null || Rom.get().packages.get(LAUNCHER) != null);
        awaitQueueDone();
        assertNotNull(Rom.get().packages.get(LAUNCHER));
        assertNotNull(Rom.get().packages.get(SUPERUSER));
    }

    @Test
    public void theFileTabInstallsAnApkAndEachKindOfBundleInARowEachWithItsOwnNameAndIcon() throws Exception {
        // Four files in Download: a plain APK and three bundle kinds, each wrapping a different
        // base; the .apkm wraps the built app from target/.
        File apk = apk("launcher.apk", new File(download, "Launcher3.apk"));
        File xapk = bundle(new File(download, "superuser.xapk"), superuserApk(new File(download, "s.tmp")));
        File apks = bundle(new File(download, "helper.apks"), apk("launcher-intent.apk", new File(download, "h.tmp")));
        File apkm = bundle(new File(download, "galtator.apkm"), Files.copy(new File("target/galtator.apk").toPath(),
                new File(download, "g.tmp").toPath()).toFile());
        startVmPage();
        synchronized (Rom.get().packages) { // the VM's package manager is busy: the tasks stay in the queue
            for (File file : new File[]{apk, xapk, apks, apkm}) {
                // Each file gets a new sheet; sheetPage first waits for the last one to be gone.
                Fragment files = sheetPage(R.id.install_app_button, InstallAppFragment.class, DeviceFilesFragment.class);
                open(files, "Download");
                clickFile(files, file.getName());
                // Polls until the file's task is queued before picking the next file.
                idleUntil(() -> task(file.getName()) != null);
            }
            Set<String> names = new HashSet<>();
            Set<String> icons = new HashSet<>();
            for (InstallQueueInfo task : tasks()) {
                names.add(task.getAppName());
                icons.add(task.getIconUri());
                // The icon URI is an APK path, and its label must be the task's app name.
                assertEquals(task.getAppName(), label(task.getIconUri()));
            }
            // Four distinct names and four distinct icons show that no bundle took another's base.
            assertEquals(4, names.size());
            assertEquals(4, icons.size());
        }
        // Runs after the monitor is released, so the queued installs can now finish.
        awaitQueueDone();
        for (String pkg : new String[]{LAUNCHER, SUPERUSER, HELPER, "com.galtator.virtual"}) {
            assertNotNull(pkg, Rom.get().packages.get(pkg));
        }
        // the user's files are as they were
        assertEquals(Set.of("Launcher3.apk", "superuser.xapk", "helper.apks", "galtator.apkm"), Set.of(download.list()));
    }

    @Test
    public void theQueueMarksAFailedInstallWhichTheFeedRemoves() throws Exception {
        Files.writeString(new File(Environment.getExternalStorageDirectory(), "broken.apk").toPath(), "not an apk");
        startVmPage();
        // No open() call: the broken file sits at the storage root, where the pane is expected to
        // start.
        clickFile(sheetPage(R.id.install_app_button, InstallAppFragment.class, DeviceFilesFragment.class), "broken.apk");
        // Waits for the broken file's task to reach status 4, the status the long-press below
        // selects.
        idleUntil(() -> task("broken.apk") != null && task("broken.apk").getStatus() == 4);

        Fragment feed = page(vmPage.getParentFragmentManager().getFragments(), AssistantFlowFragment.class);
        // The queue list sits inside the feed's own list.
        RecyclerView queue = list(feed).findViewById(R.id.recycler_tasks);
        // A long press on the row, then the confirm below, removes the task; the queue row hides
        // once the queue is empty.
        clickRow(queue, (InstallQueueInfo task) -> task.getStatus() == 4, true);
        confirm();
        idleUntil(() -> tasks().isEmpty() && queue.getVisibility() == View.GONE);
    }

    @Test
    public void fileTransferCopiesBothWaysIntoTheFoldersTheOtherPaneShows() throws Exception {
        File photo = new File(Environment.getExternalStorageDirectory(), "Pictures/a.jpg");
        photo.getParentFile().mkdirs();
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        startVmPage();
        // The file is written after the boot, in the VM's sdcard Download folder.
        File vmDownload = new File(VmKtxKt.getVmRootDir(), "sdcard/Download");
        vmDownload.mkdirs();
        Files.writeString(new File(vmDownload, "b.txt").toPath(), "from the VM");

        vmPage.requireView().findViewById(R.id.file_transfer_button).performClick();
        idleUntil(() -> vmPage.getChildFragmentManager().findFragmentByTag(FileTransferFragment.class.getName()) != null);
        Fragment sheet = vmPage.getChildFragmentManager().findFragmentByTag(FileTransferFragment.class.getName());
        // Both panes must be attached and have views before they are browsed.
        idleUntil(() -> sheet.getChildFragmentManager().getFragments().size() == 2
                && sheet.getChildFragmentManager().getFragments().stream().allMatch(f -> f.getView() != null));
        Fragment device = page(sheet.getChildFragmentManager().getFragments(), DeviceFilesFragment.class);
        Fragment vm = page(sheet.getChildFragmentManager().getFragments(), VmFilesFragment.class);
        // Each pane is opened to the folder the copy from the other pane should land in.
        open(device, "Pictures");
        open(vm, "sdcard");
        open(vm, "Download");

        // A file click followed by the confirm copies the file into the folder the other pane
        // shows.
        clickFile(device, "a.jpg");
        confirm();
        idleUntil(() -> new File(vmDownload, "a.jpg").isFile());
        // Finding the row shows the VM pane lists the copied file; a missing row times out.
        clickRow(list(vm), (FileInfoItem item) -> item.getName().equals("a.jpg"), false); // the VM pane shows it

        clickFile(vm, "b.txt");
        confirm();
        // b.txt lands in Pictures, the folder the device pane shows.
        idleUntil(() -> new File(photo.getParentFile(), "b.txt").isFile());
        assertEquals("from the VM", Files.readString(new File(photo.getParentFile(), "b.txt").toPath()));
        clickRow(list(device), (FileInfoItem item) -> item.getName().equals("b.txt"), false);
    }

    @Test
    public void bundlesExtractedOneAfterAnotherEachKeepTheirOwnBaseApk() throws Exception {
        // These two tests use the repository directly, with no VM.
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        File first = bundle(new File(dir, "one.apks"), apk("launcher.apk", new File(dir, "1.tmp")));
        File second = bundle(new File(dir, "two.xapk"), apk("launcher-intent.apk", new File(dir, "2.tmp")));
        // The calls alternate between the two bundles, so an extraction that reused one path would
        // be overwritten before the last check.
        String one = AppRepository.INSTANCE.getInstalledInfoFromFile(first.getPath()).getIconUri();
        assertEquals(HELPER, AppRepository.INSTANCE.getInstalledInfoFromFile(second.getPath()).getPackageName());
        assertEquals(LAUNCHER, AppRepository.INSTANCE.getInstalledInfoFromFile(first.getPath()).getPackageName());
        String two = AppRepository.INSTANCE.getInstalledInfoFromFile(second.getPath()).getIconUri();
        assertNotEquals(one, two);
        // The first bundle's extracted file still holds the launcher after the second bundle was
        // extracted.
        assertEquals(LAUNCHER, pm.getPackageArchiveInfo(one, 0).packageName);
    }

    @Test
    public void aBundleWithoutABaseApkEntryGivesItsBaseNotItsSplit() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        File base = apk("launcher.apk", new File(dir, "b.tmp"));
        File bundle = new File(dir, "launcher.apks");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(bundle))) {
            // The split is a real APK from target/test-apks, and the base entry is not named
            // base.apk.
            zip.putNextEntry(new ZipEntry("config.en.apk"));
            Files.copy(new File("target/test-apks/split.apk").toPath(), zip);
            zip.putNextEntry(new ZipEntry(LAUNCHER + ".apk"));
            Files.copy(base.toPath(), zip);
        }
        String extracted = AppRepository.INSTANCE.getInstalledInfoFromFile(bundle.getPath()).getIconUri();
        // Files.mismatch gives -1 when the contents are identical, so the extracted file is the
        // base byte for byte.
        assertEquals(-1, Files.mismatch(base.toPath(), new File(extracted).toPath()));
    }

    @Test
    public void theFileTransferSheetKeepsItsTwoPanesThroughARotationAndStillCopies() throws Exception {
        File photo = new File(Environment.getExternalStorageDirectory(), "a.jpg");
        photo.getParentFile().mkdirs();
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        ActivityController<MainActivity> main = BootedVmTest.mainCreated(RuntimeEnvironment.getApplication());
        BootedVmTest.vmPageBoots(main);
        vmPage = (VmFragment) page(main.get().getSupportFragmentManager().getFragments(), VmFragment.class);
        vmPage.requireView().findViewById(R.id.file_transfer_button).performClick();
        idleUntil(() -> vmPage.getChildFragmentManager().findFragmentByTag(FileTransferFragment.class.getName()) != null);

        // recreate() makes new fragment instances, so the VM page is looked up again and the sheet
        // is found again by its tag.
        main.recreate(); // the screen turns
        vmPage = (VmFragment) page(main.get().getSupportFragmentManager().getFragments(), VmFragment.class);
        Fragment sheet = vmPage.getChildFragmentManager().findFragmentByTag(FileTransferFragment.class.getName());
        idleUntil(() -> sheet.getView() != null
                && sheet.getChildFragmentManager().getFragments().stream().allMatch(f -> f.getView() != null));
        // The restored sheet still holds exactly two panes, not a duplicated set.
        assertEquals(2, sheet.getChildFragmentManager().getFragments().size());
        // The VM pane opens sdcard, and the device pane, at the storage root, holds a.jpg.
        open(page(sheet.getChildFragmentManager().getFragments(), VmFilesFragment.class), "sdcard");
        clickFile(page(sheet.getChildFragmentManager().getFragments(), DeviceFilesFragment.class), "a.jpg");
        confirm();
        idleUntil(() -> new File(VmKtxKt.getVmRootDir(), "sdcard/a.jpg").isFile());
    }
}
