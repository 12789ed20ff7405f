/*
 * Wraps the file transfer layout's LinearLayout root. Unlike the other bindings it captures no
 * child views, so bind only checks and casts the root.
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
 * Binds fragment_file_transfer, whose two panes are found by id (deviceFilesContainer, vmFilesContainer).
 */
public final class FragmentFileTransferBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  /**
   * Only bind creates instances.
   */
  private FragmentFileTransferBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentFileTransferBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentFileTransferBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached and then added by hand, so the same root reaches bind whether or not it is
    // attached. Attaching needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_file_transfer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentFileTransferBinding bind(@NonNull View rootView) {
    // A null root is rejected with an exception named rootView before the cast.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    // A root that is not a LinearLayout fails here with ClassCastException.
    return new FragmentFileTransferBinding((LinearLayout) rootView);
  }
}
