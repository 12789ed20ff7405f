/*
 * Wraps the item_app_memory layout, a frame layout holding one progress label view, in a holder
 * whose bind requires item_memory and throws naming it when it is absent.
 */
package com.galtator.virtual.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galtator.virtual.R;
import com.galtator.virtual.ui.view.ProgressLabelView;

/**
 * Binds item_app_memory: one app's memory use.
 */
public final class ItemAppMemoryBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final ProgressLabelView itemMemory;

  /**
   * Private, so instances come only from bind, after the one lookup has succeeded.
   */
  private ItemAppMemoryBinding(@NonNull FrameLayout rootView,
      @NonNull ProgressLabelView itemMemory) {
    this.rootView = rootView;
    this.itemMemory = itemMemory;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAppMemoryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAppMemoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent but not attaching lets layout params come from the parent while the
    // returned view stays the layout root, which bind casts to FrameLayout.
    View root = inflater.inflate(R.layout.item_app_memory, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAppMemoryBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      id = R.id.item_memory;
      ProgressLabelView itemMemory = ViewBindings.findChildViewById(rootView, id);
      if (itemMemory == null) {
        break missingId;
      }

      return new ItemAppMemoryBinding((FrameLayout) rootView, itemMemory);
    }
    // Reached only when item_memory was not found; getResourceName turns the id into its full
    // package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
