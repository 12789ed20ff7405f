/*
 * View binding for the activity_about layout. inflate builds the view tree, and bind resolves the
 * avatar, the toolbar and three text views by ID into final fields, so callers use typed
 * references instead of repeated lookups. bind fails fast with a NullPointerException that names
 * the first child ID it cannot find.
 */
package com.galtator.virtual.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.imageview.ShapeableImageView;
import com.galtator.virtual.R;
import com.galtator.virtual.ui.view.ToolbarKit;

public final class ActivityAboutBinding implements ViewBinding {
   @NonNull
   public final ConstraintLayout rootView;
   @NonNull
   public final ShapeableImageView avatarImage;
   @NonNull
   public final ToolbarKit toolbar;
   @NonNull
   public final TextView titleText;
   @NonNull
   public final TextView versionText;
   @NonNull
   public final TextView copyrightText;

   private ActivityAboutBinding(@NonNull ConstraintLayout rootView,
         @NonNull ShapeableImageView avatarImage,
         @NonNull ToolbarKit toolbar,
         @NonNull TextView titleText,
         @NonNull TextView versionText,
         @NonNull TextView copyrightText) {
      this.rootView = rootView;
      this.avatarImage = avatarImage;
      this.toolbar = toolbar;
      this.titleText = titleText;
      this.versionText = versionText;
      this.copyrightText = copyrightText;
   }

   @NonNull
   @Override
   public ConstraintLayout getRoot() {
      return this.rootView;
   }

   @NonNull
   public static ActivityAboutBinding inflate(@NonNull LayoutInflater inflater) {
      // Inflates without a parent, so the XML root's layout parameters are not resolved against
      // any container.
      return inflate(inflater, null, false);
   }

   @NonNull
   public static ActivityAboutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
      // Always inflates detached and then adds the view itself when asked. Passing attachToParent
      // as true with a null parent therefore throws at addView.
      View root = inflater.inflate(R.layout.activity_about, parent, false);
      if (attachToParent) {
         parent.addView(root);
      }

      return bind(root);
   }

   @NonNull
   public static ActivityAboutBinding bind(@NonNull View rootView) {
      // id is reassigned before each lookup, so when the chain stops it still holds the ID that
      // failed. For example, a missing title_text leaves id as R.id.title_text for the message
      // below.
      int id = R.id.avatar_image;
      ShapeableImageView avatarImage = ViewBindings.findChildViewById(rootView, id);
      if (avatarImage != null) {
         id = R.id.toolbar;
         ToolbarKit toolbar = ViewBindings.findChildViewById(rootView, id);
         if (toolbar != null) {
            id = R.id.title_text;
            TextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText != null) {
               id = R.id.version_text;
               TextView versionText = ViewBindings.findChildViewById(rootView, id);
               if (versionText != null) {
                  id = R.id.copyright_text;
                  TextView copyrightText = ViewBindings.findChildViewById(rootView, id);
                  if (copyrightText != null) {
                     // The root is cast to ConstraintLayout, so a layout whose root is another
                     // type fails here with ClassCastException.
                     return new ActivityAboutBinding((ConstraintLayout)rootView, avatarImage, toolbar, titleText, versionText, copyrightText);
                  }
               }
            }
         }
      }

      // getResourceName turns the failing integer ID into its resource name for the exception
      // text.
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
   }
}
