/*
 * Robolectric tests of MainActivity's feed page. At start the feed holds three items of flow types
 * 2, 3 and 4, and the dashboard item has a positive storage figure. Once AppStartTest's config
 * directory serves assistant-info.json and welcome.png, the image card points at the served URL
 * and shows the served bitmap. idleUntil here also advances the main looper's clock and fails with
 * "timed out" after 15 s; InstallSheetsTest imports it.
 */
package com.galtator.virtual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.galtator.testing.BootedVmTest;
import com.galtator.virtual.ui.activities.MainActivity;
import com.galtator.virtual.ui.adapters.AssistantFlowAdapter;
import com.galtator.virtual.ui.fragments.AssistantFlowFragment;
import com.galtator.virtual.ui.model.AssistantFlowItem;
import com.galtator.virtual.ui.model.ImageFlowInfo;
import com.galtator.virtual.ui.model.VmDashboardInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The assistant feed (MainActivity's first page) at start, and its image cards from the config server. */
@RunWith(RobolectricTestRunner.class)
public class AssistantFeedTest {
    @After
    public void tearDown() throws Exception {
        BootedVmTest.resetSingletons();
    }

    /** Runs the main thread (its clock too) until the condition holds. */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // The condition is tested before each step, so a condition that already holds returns
        // without idling.
        for (long end = System.currentTimeMillis() + 15000; !condition.getAsBoolean(); Thread.sleep(10)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // idleFor also moves the looper's clock forward, so delayed posts become due, which a
            // plain idle() would not run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    /**
     * Builds a new MainActivity on each call and returns the feed page's list. requireView throws
     * if that page has no view yet.
     */
    static RecyclerView feed() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (Fragment page : main.getSupportFragmentManager().getFragments()) {
            if (page instanceof AssistantFlowFragment) return page.requireView().findViewById(R.id.recycler_view);
        }
        throw new AssertionError("no feed page");
    }

    /**
     * The flow type codes of the adapter's items, in adapter order.
     */
    static List<Integer> flowTypes(AssistantFlowAdapter adapter) {
        List<Integer> types = new ArrayList<>();
        for (AssistantFlowItem item : adapter.getItems()) types.add(item.getFlowType());
        return types;
    }

    @Test
    public void theFeedShowsShortcutsDashboardAndImageCardAtStart() throws Exception {
        AssistantFlowAdapter adapter = (AssistantFlowAdapter) feed().getAdapter();
        idleUntil(() -> adapter.getItemCount() == 3);
        // Order matters: the dashboard is expected at position 1 and the image card at position 2.
        assertEquals(List.of(2, 3, 4), flowTypes(adapter));
        // the dashboard's storage figure: the app's own storage stats
        assertTrue(((VmDashboardInfo) adapter.getItem(1).getData()).getPerformance().getPackageStorageSize() > 0);
    }

    @Test
    public void anImageCardLoadsItsImageFromTheConfigServer() throws Exception {
        // Copied from stubs/configserver, relative to the working directory, and overwriting
        // earlier copies. The copy happens before feed() builds the activity that fetches them.
        // The files stay in CONFIG_DIR for later tests in the same run.
        for (String name : new String[]{"assistant-info.json", "welcome.png"}) {
            Files.copy(new File("stubs/configserver", name).toPath(), new File(AppStartTest.CONFIG_DIR, name).toPath(),
                    StandardCopyOption.REPLACE_EXISTING);
        }
        // Plain concatenation, so the property must end with a slash for this to match the card's
        // image URI.
        String image = System.getProperty("galtator.config.url") + "welcome.png";
        RecyclerView feed = feed();
        AssistantFlowAdapter adapter = (AssistantFlowAdapter) feed.getAdapter();
        // Waits until the card's data holds the served URL, not just until three items exist.
        idleUntil(() -> adapter.getItemCount() == 3 && image.equals(((ImageFlowInfo) adapter.getItem(2).getData()).getImageUri()));
        // Scrolling binds a holder for position 2; until then findViewHolderForAdapterPosition
        // gives null.
        feed.scrollToPosition(2);
        // the served image (320x160), where the bundled card's image is 160x90
        idleUntil(() -> {
            RecyclerView.ViewHolder row = feed.findViewHolderForAdapterPosition(2);
            ImageView card = row == null ? null : row.itemView.findViewById(R.id.iv_assistant);
            return card != null && card.getDrawable() instanceof BitmapDrawable
                    && ((BitmapDrawable) card.getDrawable()).getBitmap().getWidth() == 320;
        });
    }
}
