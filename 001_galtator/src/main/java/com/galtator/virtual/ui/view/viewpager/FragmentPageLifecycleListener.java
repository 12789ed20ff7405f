package com.galtator.virtual.ui.view.viewpager;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

/**
 * Tells the pages of a SimpleFragmentPageAdapter when the pager switches: the page that becomes
 * current gets onPageHidden() and the page left gets onPageShown(), the way the pages read these
 * calls (VmFragment marks itself visible in onPageHidden, AssistantFlowFragment reloads there).
 */
public class FragmentPageLifecycleListener extends ViewPager.SimpleOnPageChangeListener {
  private final SimpleFragmentPageAdapter adapter;
  private int currentPosition = -1;

  public FragmentPageLifecycleListener(@NonNull SimpleFragmentPageAdapter adapter) {
    this.adapter = adapter;
  }

  @Override
  public void onPageSelected(int position) {
    if (position == currentPosition) {
      return;
    }
    if (currentPosition >= 0 && currentPosition < adapter.getCount()) {
      Fragment left = adapter.getItem(currentPosition);
      if (left instanceof ViewPagerCallback) {
        ((ViewPagerCallback) left).onPageShown();
      }
    }
    currentPosition = position;
    Fragment current = adapter.getItem(position);
    if (current instanceof ViewPagerCallback) {
      ((ViewPagerCallback) current).onPageHidden();
    }
  }
}
