/*
 * Wraps the fragment_vm_activation layout in a holder of its root linear layout, tab layout, link
 * text and view pager. The inflate overloads inflate the layout and pass its root to bind. bind
 * checks the three ids in order and either builds the holder or throws for the first id that is
 * missing.
 */
package com.galtator.virtual.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.galtator.virtual.R;
import com.google.android.material.tabs.TabLayout;

/**
 * Binds fragment_vm_activation: the activation tabs and the help link.
 */
public final class FragmentVmActivationBinding implements ViewBinding {
  /**
   * Returned by getRoot; bind casts the view it receives to LinearLayout, so it must be this
   * layout's root.
   */
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final TextView tvLink;

  @NonNull
  public final ViewPager viewPager;

  private FragmentVmActivationBinding(@NonNull LinearLayout rootView,
      @NonNull TabLayout tabLayout,
      @NonNull TextView tvLink,
      @NonNull ViewPager viewPager) {
    this.rootView = rootView;
    this.tabLayout = tabLayout;
    this.tvLink = tvLink;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentVmActivationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentVmActivationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // inflate is told not to attach, so it returns the inflated root that bind expects rather than
    // the parent. Attaching, when asked, is done by addView on a parent that must then be
    // non-null.
    View root = inflater.inflate(R.layout.fragment_vm_activation, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentVmActivationBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      id = R.id.tab_layout;
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.tv_link;
      TextView tvLink = ViewBindings.findChildViewById(rootView, id);
      if (tvLink == null) {
        break missingId;
      }

      // The field is viewPager but the looked-up id is activation_view_pager; the two names are
      // independent of each other.
      id = R.id.activation_view_pager;
      ViewPager viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      return new FragmentVmActivationBinding((LinearLayout) rootView, tabLayout, tvLink, viewPager);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
