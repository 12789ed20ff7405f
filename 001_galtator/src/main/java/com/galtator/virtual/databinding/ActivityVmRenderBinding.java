/*
 * Binds the background image and surface view of activity_vm_render into final fields. inflate
 * creates the tree, and bind performs the lookups and fails with the missing ID's resource name.
 */
package com.galtator.virtual.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galtator.sdk.view.VMOSSurfaceView;
import com.galtator.virtual.R;

/**
 * Typed references into activity_vm_render. The surface view's type comes from the com.galtator.sdk
 * package.
 */
public final class ActivityVmRenderBinding implements ViewBinding {
   @NonNull
   public final ConstraintLayout rootView;
   @NonNull
   public final ImageView backgroundImage;
   @NonNull
   public final VMOSSurfaceView surfaceView;

   private ActivityVmRenderBinding(@NonNull ConstraintLayout rootView,
         @NonNull ImageView backgroundImage,
         @NonNull VMOSSurfaceView surfaceView) {
      this.rootView = rootView;
      this.backgroundImage = backgroundImage;
      this.surfaceView = surfaceView;
   }

   @NonNull
   @Override
   public ConstraintLayout getRoot() {
      return this.rootView;
   }

   @NonNull
   public static ActivityVmRenderBinding inflate(@NonNull LayoutInflater inflater) {
      return inflate(inflater, null, false);
   }

   @NonNull
   public static ActivityVmRenderBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
      // Inflated detached and added afterwards, so attachToParent set to true requires a non-null
      // parent.
      View root = inflater.inflate(R.layout.activity_vm_render, parent, false);
      if (attachToParent) {
         parent.addView(root);
      }

      return bind(root);
   }

   @NonNull
   public static ActivityVmRenderBinding bind(@NonNull View rootView) {
      // background_image is resolved first. If it is missing, surface_view is never looked up and
      // the error names background_image.
      int id = R.id.background_image;
      ImageView backgroundImage = ViewBindings.findChildViewById(rootView, id);
      if (backgroundImage != null) {
         id = R.id.surface_view;
         VMOSSurfaceView surfaceView = ViewBindings.findChildViewById(rootView, id);
         if (surfaceView != null) {
            // Casts the root to ConstraintLayout, so a layout with a different root type fails
            // with ClassCastException.
            return new ActivityVmRenderBinding((ConstraintLayout)rootView, backgroundImage, surfaceView);
         }
      }

      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
   }
}
