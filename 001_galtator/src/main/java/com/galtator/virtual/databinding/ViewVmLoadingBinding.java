/*
 * Either inflate overload builds view_vm_loading and ends in bind: the one-argument form leaves
 * the root detached, and the three-argument form may add it to a parent. bind finds loading_icon
 * then loading_message and only then casts the root to ConstraintLayout.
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

/**
 * Binds view_vm_loading, a ConstraintLayout root with a loading ImageView and a message TextView.
 */
public final class ViewVmLoadingBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ImageView loadingIcon;

  @NonNull
  public final TextView loadingMessage;

  private ViewVmLoadingBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView loadingIcon, @NonNull TextView loadingMessage) {
    this.rootView = rootView;
    this.loadingIcon = loadingIcon;
    this.loadingMessage = loadingMessage;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewVmLoadingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewVmLoadingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent gives the root layout params from it while attach stays false, so the
    // returned view is the layout root that bind expects.
    View root = inflater.inflate(R.layout.view_vm_loading, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewVmLoadingBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      id = R.id.loading_icon;
      // A null result means loading_icon is not below rootView; control jumps past the return, and
      // the message reports loading_icon.
      ImageView loadingIcon = ViewBindings.findChildViewById(rootView, id);
      if (loadingIcon == null) {
        break missingId;
      }

      id = R.id.loading_message;
      TextView loadingMessage = ViewBindings.findChildViewById(rootView, id);
      if (loadingMessage == null) {
        break missingId;
      }

      return new ViewVmLoadingBinding((ConstraintLayout) rootView, loadingIcon, loadingMessage);
    }
    // getResourceName uses rootView's Resources to map the int id to its full name; the
    // NullPointerException carries that name, not the int.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
