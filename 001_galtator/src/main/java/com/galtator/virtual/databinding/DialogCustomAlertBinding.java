/*
 * View binding for dialog_custom_alert that resolves the dialog's title, close icon, icon, button
 * row, content, actions, footer and message views in a fixed order. The included button row is
 * bound by handing its view to LayoutDialogButtonBinding.bind, so buttonsBinding exposes that
 * layout's own fields. The first absent ID stops the chain and is reported by name in a
 * NullPointerException.
 */
package com.galtator.virtual.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galtator.virtual.R;

public final class DialogCustomAlertBinding implements ViewBinding {
   @NonNull
   public final ConstraintLayout rootView;
   @NonNull
   public final ConstraintLayout actionsLayout;
   /**
    * Nested binding for the included button layout, built in bind from the view with ID
    * dialog_buttons.
    */
   @NonNull
   public final LayoutDialogButtonBinding buttonsBinding;
   @NonNull
   public final ImageView closeIcon;
   @NonNull
   public final ConstraintLayout contentLayout;
   @NonNull
   public final ConstraintLayout footerLayout;
   /**
    * Refers to the same view as rootView, so styling or listeners set through either field apply
    * to the whole dialog root.
    */
   @NonNull
   public final ConstraintLayout headerLayout;
   @NonNull
   public final ImageView iconImage;
   @NonNull
   public final TextView messageText;
   @NonNull
   public final TextView titleText;

   /**
    * Parameter order follows bind's lookups, not the order of the field declarations.
    */
   private DialogCustomAlertBinding(@NonNull ConstraintLayout rootView,
         @NonNull TextView titleText,
         @NonNull ImageView closeIcon,
         @NonNull ConstraintLayout headerLayout,
         @NonNull ImageView iconImage,
         @NonNull LayoutDialogButtonBinding buttonsBinding,
         @NonNull ConstraintLayout contentLayout,
         @NonNull ConstraintLayout actionsLayout,
         @NonNull ConstraintLayout footerLayout,
         @NonNull TextView messageText) {
      this.rootView = rootView;
      this.titleText = titleText;
      this.closeIcon = closeIcon;
      this.headerLayout = headerLayout;
      this.iconImage = iconImage;
      this.buttonsBinding = buttonsBinding;
      this.contentLayout = contentLayout;
      this.actionsLayout = actionsLayout;
      this.footerLayout = footerLayout;
      this.messageText = messageText;
   }

   @NonNull
   @Override
   public ConstraintLayout getRoot() {
      return this.rootView;
   }

   @NonNull
   public static DialogCustomAlertBinding inflate(@NonNull LayoutInflater inflater) {
      return inflate(inflater, null, false);
   }

   @NonNull
   public static DialogCustomAlertBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
      // Inflated detached and added afterwards, so attachToParent set to true requires a non-null
      // parent.
      View root = inflater.inflate(R.layout.dialog_custom_alert, parent, false);
      if (attachToParent) {
         parent.addView(root);
      }

      return bind(root);
   }

   @NonNull
   public static DialogCustomAlertBinding bind(@NonNull View rootView) {
      // Lookup order is dialog_title, dialog_close, dialog_icon, dialog_buttons, dialog_content,
      // dialog_actions, dialog_footer, then dialog_message. id always holds the one just tried, so
      // with dialog_footer missing the error names dialog_footer even if dialog_message is missing
      // too.
      int id = R.id.dialog_title;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText != null) {
         id = R.id.dialog_close;
         ImageView closeIcon = ViewBindings.findChildViewById(rootView, id);
         if (closeIcon != null) {
            // The root view is also exposed as its own field.
            ConstraintLayout headerLayout = (ConstraintLayout)rootView;
            // The root is cast before the remaining lookups, so a root that is not a
            // ConstraintLayout fails with ClassCastException even when every later view exists.
            id = R.id.dialog_icon;
            ImageView iconImage = ViewBindings.findChildViewById(rootView, id);
            if (iconImage != null) {
               id = R.id.dialog_buttons;
               // Looked up as a plain View because it is passed to LayoutDialogButtonBinding.bind
               // rather than stored directly.
               View buttonsView = ViewBindings.findChildViewById(rootView, id);
               if (buttonsView != null) {
                  LayoutDialogButtonBinding buttonsBinding = LayoutDialogButtonBinding.bind(buttonsView);
                  id = R.id.dialog_content;
                  ConstraintLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
                  if (contentLayout != null) {
                     id = R.id.dialog_actions;
                     ConstraintLayout actionsLayout = ViewBindings.findChildViewById(rootView, id);
                     if (actionsLayout != null) {
                        id = R.id.dialog_footer;
                        ConstraintLayout footerLayout = ViewBindings.findChildViewById(rootView, id);
                        if (footerLayout != null) {
                           id = R.id.dialog_message;
                           TextView messageText = ViewBindings.findChildViewById(rootView, id);
                           if (messageText != null) {
                              // headerLayout is passed twice, so both rootView and headerLayout
                              // receive the root.
                              return new DialogCustomAlertBinding(headerLayout, titleText, closeIcon, headerLayout, iconImage, buttonsBinding, contentLayout, actionsLayout, footerLayout, messageText);
                           }
                        }
                     }
                  }
               }
            }
         }
      }

      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
   }
}
