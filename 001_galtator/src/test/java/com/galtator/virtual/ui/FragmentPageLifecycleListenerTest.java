/*
 * Puts a ViewPager with three recording pages into a Robolectric activity and attaches
 * FragmentPageLifecycleListener. It then moves through the pages and compares the callbacks each
 * page recorded.
 */
package com.galtator.virtual.ui;

import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.galtator.virtual.ui.view.viewpager.FragmentPageLifecycleListener;
import com.galtator.virtual.ui.view.viewpager.SimpleFragmentPageAdapter;
import com.galtator.virtual.ui.view.viewpager.ViewPagerCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The main shell's pager tells its pages when they are switched to and away from. */
@RunWith(RobolectricTestRunner.class)
public class FragmentPageLifecycleListenerTest {
  /**
   * Records its callbacks in order. It is public and static because fragments need a public
   * no-argument constructor.
   */
  public static class Page extends Fragment implements ViewPagerCallback {
    final List<String> calls = new ArrayList<>();

    @Override
    public void onPageShown() {
      calls.add("shown");
    }

    @Override
    public void onPageHidden() {
      calls.add("hidden");
    }
  }

  @Test
  public void selectedPageGetsShownCallAndLeftPageGetsHiddenCall() {
    FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    ViewPager pager = new ViewPager(activity);
    // The pager needs an id before the adapter adds fragments, since the fragment manager attaches
    // them to that container id.
    pager.setId(View.generateViewId());
    activity.setContentView(pager);
    Page first = new Page();
    Page second = new Page();
    Page third = new Page();
    SimpleFragmentPageAdapter adapter = new SimpleFragmentPageAdapter(
        activity.getSupportFragmentManager(), Arrays.asList(first, second, third));
    pager.setAdapter(adapter);
    pager.addOnPageChangeListener(new FragmentPageLifecycleListener(adapter));

    // Going from 0 to 1 shows the second page. Going to 2 hides it and shows the third. Selecting
    // 2 again makes no call.
    pager.setCurrentItem(1, false);
    pager.setCurrentItem(2, false);
    pager.setCurrentItem(2, false);

    // The first page is current from the start and gets no call.
    assertEquals(Arrays.asList(), first.calls);
    assertEquals(Arrays.asList("shown", "hidden"), second.calls);
    assertEquals(Arrays.asList("shown"), third.calls);
  }
}
