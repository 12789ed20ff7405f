/*
 * View binding for activity_main with typed references to the view pager and the bottom navigation
 * bar. bind resolves both and wraps the ConstraintLayout root, throwing a NullPointerException
 * that names whichever ID is missing first.
 */
package com.galtator.virtual.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.galtator.virtual.R;

public final class ActivityMainBinding implements ViewBinding {
   @NonNull
   public final ConstraintLayout rootView;
   @NonNull
   public final BottomNavigationView bottomNavigation;
   @NonNull
   public final ViewPager viewPager;

   /**
    * Parameters come pager first, unlike the field declarations, and bind passes them in that
    * order.
    */
   private ActivityMainBinding(@NonNull ConstraintLayout rootView, @NonNull ViewPager viewPager, @NonNull BottomNavigationView bottomNavigation) {
      this.rootView = rootView;
      this.viewPager = viewPager;
      this.bottomNavigation = bottomNavigation;
   }

   @NonNull
   @Override
   public ConstraintLayout getRoot() {
      return this.rootView;
   }

   @NonNull
   public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
      return inflate(inflater, null, false);
   }

   @NonNull
   public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
      // Inflated detached and added afterwards, so attachToParent set to true requires a non-null
      // parent.
      View root = inflater.inflate(R.layout.activity_main, parent, false);
      if (attachToParent) {
         parent.addView(root);
      }

      return bind(root);
   }

   @NonNull
   public static ActivityMainBinding bind(@NonNull View rootView) {
      // view_pager is checked before bottom_navigation, so if both are missing only view_pager
      // appears in the error.
      int id = R.id.view_pager;
      ViewPager viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager != null) {
         id = R.id.bottom_navigation;
         BottomNavigationView bottomNavigation = ViewBindings.findChildViewById(rootView, id);
         if (bottomNavigation != null) {
            return new ActivityMainBinding((ConstraintLayout)rootView, viewPager, bottomNavigation);
         }
      }

      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
   }
}
