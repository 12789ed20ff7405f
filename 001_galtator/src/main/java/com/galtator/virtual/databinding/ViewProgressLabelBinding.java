/*
 * Binds view_progress_label, a ConstraintLayout root, to an icon, an inner ConstraintLayout, a
 * ProgressViewKit and two TextViews. inflate builds the tree and optionally attaches it to a
 * parent. bind then resolves the five children one by one and constructs the binding only when
 * none is missing. The fields are final, so a binding keeps the views found at bind time.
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
import com.galtator.virtual.ui.view.ProgressViewKit;
import com.galtator.virtual.R;

public final class ViewProgressLabelBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ShapeableImageView icon;

  @NonNull
  public final ConstraintLayout labelLayout;

  @NonNull
  public final ProgressViewKit progressView;

  @NonNull
  public final TextView topLabel;

  @NonNull
  public final TextView topSubLabel;

  private ViewProgressLabelBinding(@NonNull ConstraintLayout rootView,
      @NonNull ShapeableImageView icon, @NonNull ConstraintLayout labelLayout,
      @NonNull ProgressViewKit progressView, @NonNull TextView topLabel,
      @NonNull TextView topSubLabel) {
    this.rootView = rootView;
    this.icon = icon;
    this.labelLayout = labelLayout;
    this.progressView = progressView;
    this.topLabel = topLabel;
    this.topSubLabel = topSubLabel;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewProgressLabelBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewProgressLabelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Returning the layout root rather than parent depends on attach being false here; the
    // attachToParent branch then adds that root and needs parent to be non-null.
    View root = inflater.inflate(R.layout.view_progress_label, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewProgressLabelBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      id = R.id.label_icon;
      // Lookup order is label_icon, label_layout, progress_view, top_label, top_sub_label; the
      // first absent one in this order is the id reported.
      ShapeableImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.label_layout;
      ConstraintLayout labelLayout = ViewBindings.findChildViewById(rootView, id);
      if (labelLayout == null) {
        break missingId;
      }

      id = R.id.progress_view;
      ProgressViewKit progressView = ViewBindings.findChildViewById(rootView, id);
      if (progressView == null) {
        break missingId;
      }

      id = R.id.top_label;
      TextView topLabel = ViewBindings.findChildViewById(rootView, id);
      if (topLabel == null) {
        break missingId;
      }

      id = R.id.top_sub_label;
      TextView topSubLabel = ViewBindings.findChildViewById(rootView, id);
      if (topSubLabel == null) {
        break missingId;
      }

      // All five children are non-null here, satisfying the @NonNull fields; the root cast throws
      // ClassCastException if the layout root is not a ConstraintLayout.
      return new ViewProgressLabelBinding((ConstraintLayout) rootView, icon, labelLayout,
          progressView, topLabel, topSubLabel);
    }
    // Example: with top_label and top_sub_label both absent, the break at top_label fires first,
    // so only top_label's resource name reaches the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
