/*
 * Binds view_progress_circle_layout, a ConstraintLayout root holding a ProgressCircleViewKit and a
 * TextView. The one-argument inflate delegates with no parent and no attach. The three-argument
 * one inflates, optionally adds the root to parent, then calls bind, which finds progress_circle
 * and progress_text and casts the root.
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

import com.galtator.virtual.ui.view.ProgressCircleViewKit;
import com.galtator.virtual.R;

public final class ViewProgressCircleLayoutBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ProgressCircleViewKit progress;

  @NonNull
  public final TextView text;

  private ViewProgressCircleLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull ProgressCircleViewKit progress, @NonNull TextView text) {
    this.rootView = rootView;
    this.progress = progress;
    this.text = text;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewProgressCircleLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewProgressCircleLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is forced to false so the returned view is the layout's own root, which bind needs;
    // when attachToParent is true the root is added by addView, which requires a non-null parent.
    View root = inflater.inflate(R.layout.view_progress_circle_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewProgressCircleLayoutBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      id = R.id.progress_circle;
      ProgressCircleViewKit progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.progress_text;
      TextView text = ViewBindings.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }

      // The ConstraintLayout cast is checked only after both children are found, so a wrongly
      // typed root with missing children reports the missing id instead.
      return new ViewProgressCircleLayoutBinding((ConstraintLayout) rootView, progress, text);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
