/*
 * View binding for activity_splash, which wraps the layout's FrameLayout root and binds no child
 * views.
 */
package com.galtator.virtual.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.galtator.virtual.R;

public final class ActivitySplashBinding implements ViewBinding {
   @NonNull
   public final FrameLayout rootView;

   private ActivitySplashBinding(@NonNull FrameLayout rootView) {
      this.rootView = rootView;
   }

   @NonNull
   @Override
   public FrameLayout getRoot() {
      return this.rootView;
   }

   @NonNull
   public static ActivitySplashBinding inflate(@NonNull LayoutInflater inflater) {
      return inflate(inflater, null, false);
   }

   @NonNull
   public static ActivitySplashBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
      // With attachToParent set to true, parent must be non-null, since the inflated view is added
      // to it directly.
      View root = inflater.inflate(R.layout.activity_splash, parent, false);
      if (attachToParent) {
         parent.addView(root);
      }

      return bind(root);
   }

   @NonNull
   public static ActivitySplashBinding bind(@NonNull View rootView) {
      // No children are looked up. The only checks are the null test and the cast, so a root that
      // is not a FrameLayout throws ClassCastException.
      if (rootView != null) {
         return new ActivitySplashBinding((FrameLayout)rootView);
      } else {
         throw new NullPointerException("rootView");
      }
   }
}
