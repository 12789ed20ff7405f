package com.galtator.virtual.ui.view.viewpager;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

/**
 * Tells the pages of a SimpleFragmentPageAdapter when the pager switches: the page that becomes
 * current gets onPageShown() and the page left gets onPageHidden().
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
        ((ViewPagerCallback) left).onPageHidden();
      }
    }
    currentPosition = position;
    Fragment current = adapter.getItem(position);
    if (current instanceof ViewPagerCallback) {
      ((ViewPagerCallback) current).onPageShown();
    }
  }
}
