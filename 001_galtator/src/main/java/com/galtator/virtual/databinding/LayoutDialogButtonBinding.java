/*
 * Wraps a layout whose root LinearLayout is the only view it exposes. There are no required
 * children, so bind looks nothing up. inflate builds the tree and passes it to bind, which only
 * rejects a null root and casts it.
 */
package com.galtator.virtual.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galtator.virtual.R;

/**
 * Binds layout_dialog_button: the row AlertDialogKit puts its buttons in.
 */
public final class LayoutDialogButtonBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  private LayoutDialogButtonBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutDialogButtonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutDialogButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_dialog_button, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutDialogButtonBinding bind(@NonNull View rootView) {
    // @NonNull is not enforced at run time, so a null root reaches this check and throws with the
    // message rootView.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    // A root of any type other than LinearLayout throws ClassCastException.
    return new LayoutDialogButtonBinding((LinearLayout) rootView);
  }
}
