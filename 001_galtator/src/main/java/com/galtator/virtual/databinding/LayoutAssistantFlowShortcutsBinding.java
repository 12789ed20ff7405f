/*
 * Binds the shortcuts section, whose one required child is a RecyclerView. inflate creates the
 * view tree and passes its root to bind. bind makes a single lookup for shortcuts_recycler, then
 * either wraps the LinearLayout root with it or throws naming that id. With only one child
 * checked, the labeled block has just one exit to the error.
 */
package com.galtator.virtual.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galtator.virtual.R;

/**
 * Binds layout_assistant_flow_shortcuts: the grid of shortcuts.
 */
public final class LayoutAssistantFlowShortcutsBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final RecyclerView shortcutsRecycler;

  private LayoutAssistantFlowShortcutsBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView shortcutsRecycler) {
    this.rootView = rootView;
    this.shortcutsRecycler = shortcutsRecycler;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutAssistantFlowShortcutsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutAssistantFlowShortcutsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies only layout params here. Attaching is the explicit addView, which needs
    // a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.layout_assistant_flow_shortcuts, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutAssistantFlowShortcutsBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      id = R.id.shortcuts_recycler;
      RecyclerView shortcutsRecycler = ViewBindings.findChildViewById(rootView, id);
      if (shortcutsRecycler == null) {
        break missingId;
      }

      // Casts the root to LinearLayout; any other root type throws ClassCastException.
      return new LayoutAssistantFlowShortcutsBinding((LinearLayout) rootView, shortcutsRecycler);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The message reads e.g. <package>:id/shortcuts_recycler.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
