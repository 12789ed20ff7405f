/*
 * Wraps the view_app_vmos_surface layout, whose root must be a ConstraintLayout, in a binding with
 * no child views. Both inflate overloads build the view tree and pass its root to bind, which only
 * rejects null and casts.
 */
package com.galtator.virtual.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.galtator.virtual.R;

public final class ViewAppVmosSurfaceBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  private ViewAppVmosSurfaceBinding(@NonNull ConstraintLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewAppVmosSurfaceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewAppVmosSurfaceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while forcing attach to false lets the inflater size the root's layout params
    // from parent without adding it; attachToParent true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.view_app_vmos_surface, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewAppVmosSurfaceBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new ViewAppVmosSurfaceBinding((ConstraintLayout) rootView);
  }
}
