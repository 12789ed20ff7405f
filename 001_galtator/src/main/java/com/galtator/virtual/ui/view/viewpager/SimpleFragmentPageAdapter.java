package com.galtator.virtual.ui.view.viewpager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.Collections;
import java.util.List;

/**
 * Pages a fixed list of fragments, handing out the given instances; titles (for a TabLayout) pair
 * with the fragments by index. Only the current page is resumed.
 */
public class SimpleFragmentPageAdapter extends FragmentStatePagerAdapter {
  private final List<Fragment> fragments;
  private final List<? extends CharSequence> titles;

  public SimpleFragmentPageAdapter(@NonNull FragmentManager fm, @NonNull List<? extends Fragment> fragments) {
    this(fm, fragments, Collections.emptyList());
  }

  public SimpleFragmentPageAdapter(@NonNull FragmentManager fm, @NonNull List<? extends Fragment> fragments,
      @NonNull List<? extends CharSequence> titles) {
    super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    this.fragments = Collections.unmodifiableList(fragments);
    this.titles = titles;
  }

  @NonNull
  @Override
  public Fragment getItem(int position) {
    return fragments.get(position);
  }

  @Override
  public int getCount() {
    return fragments.size();
  }

  @Nullable
  @Override
  public CharSequence getPageTitle(int position) {
    return position < titles.size() ? titles.get(position) : null;
  }
}
