/*
 * View binding for dialog_progress_kit that exposes the custom progress view and its message text.
 * bind finds both under the ConstraintLayout root and throws with the missing ID's name if either
 * one is absent.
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

import com.galtator.virtual.R;
import com.galtator.virtual.ui.view.ProgressViewKit;

public final class DialogProgressKitBinding implements ViewBinding {
   @NonNull
   public final ConstraintLayout rootView;
   @NonNull
   public final TextView messageText;
   @NonNull
   public final ProgressViewKit progressView;

   /**
    * Takes the progress view before the message, matching bind's lookup order.
    */
   private DialogProgressKitBinding(@NonNull ConstraintLayout rootView, @NonNull ProgressViewKit progressView, @NonNull TextView messageText) {
      this.rootView = rootView;
      this.progressView = progressView;
      this.messageText = messageText;
   }

   @NonNull
   @Override
   public ConstraintLayout getRoot() {
      return this.rootView;
   }

   @NonNull
   public static DialogProgressKitBinding inflate(@NonNull LayoutInflater inflater) {
      return inflate(inflater, null, false);
   }

   @NonNull
   public static DialogProgressKitBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
      // Inflated detached and added afterwards, so attachToParent set to true requires a non-null
      // parent.
      View root = inflater.inflate(R.layout.dialog_progress_kit, parent, false);
      if (attachToParent) {
         parent.addView(root);
      }

      return bind(root);
   }

   @NonNull
   public static DialogProgressKitBinding bind(@NonNull View rootView) {
      // progress_view is checked first, so a layout missing both views reports progress_view.
      int id = R.id.progress_view;
      ProgressViewKit progressView = ViewBindings.findChildViewById(rootView, id);
      if (progressView != null) {
         id = R.id.progress_message;
         TextView messageText = ViewBindings.findChildViewById(rootView, id);
         if (messageText != null) {
            // Casts the root to ConstraintLayout, so a different root type throws
            // ClassCastException here.
            return new DialogProgressKitBinding((ConstraintLayout)rootView, progressView, messageText);
         }
      }

      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
   }
}
