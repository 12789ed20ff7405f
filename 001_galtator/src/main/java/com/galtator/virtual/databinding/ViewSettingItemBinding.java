/*
 * Binds view_setting_item, a ConstraintLayout root with a CheckedImageView, an inner
 * ConstraintLayout, an ImageView and three TextViews. inflate builds the layout, optionally
 * attaches it to a parent and hands the root to bind, which checks the six child ids in a fixed
 * order. Any missing id stops binding with an exception, so a caller never gets a partly filled
 * binding.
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

import com.galtator.virtual.ui.view.CheckedImageView;
import com.galtator.virtual.R;

public final class ViewSettingItemBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final CheckedImageView checkIcon;

  @NonNull
  public final ConstraintLayout content;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView titleExtra;

  @NonNull
  public final TextView titleText;

  private ViewSettingItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull CheckedImageView checkIcon, @NonNull ConstraintLayout content,
      @NonNull ImageView icon, @NonNull TextView title, @NonNull TextView titleExtra,
      @NonNull TextView titleText) {
    this.rootView = rootView;
    this.checkIcon = checkIcon;
    this.content = content;
    this.icon = icon;
    this.title = title;
    this.titleExtra = titleExtra;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewSettingItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewSettingItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is applied by hand below so that the layout root, not parent, reaches bind;
    // with attach true and a null parent, addView throws.
    View root = inflater.inflate(R.layout.view_setting_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewSettingItemBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      id = R.id.check_icon;
      // Checks run check_icon, item_content, item_icon, item_title, item_title_extra,
      // item_title_text; the first absent id in that order is the one reported.
      CheckedImageView checkIcon = ViewBindings.findChildViewById(rootView, id);
      if (checkIcon == null) {
        break missingId;
      }

      id = R.id.item_content;
      ConstraintLayout content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = R.id.item_icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.item_title;
      // title, titleExtra and titleText are three separate TextViews with distinct ids, and each
      // must be present for binding to succeed.
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.item_title_extra;
      TextView titleExtra = ViewBindings.findChildViewById(rootView, id);
      if (titleExtra == null) {
        break missingId;
      }

      id = R.id.item_title_text;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // The cast of rootView to ConstraintLayout happens only after all six children are found.
      return new ViewSettingItemBinding((ConstraintLayout) rootView, checkIcon, content, icon,
          title, titleExtra, titleText);
    }
    // Example: if only item_title_extra is missing, id holds R.id.item_title_extra at the break,
    // and the message ends with that id's package:type/entry name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
