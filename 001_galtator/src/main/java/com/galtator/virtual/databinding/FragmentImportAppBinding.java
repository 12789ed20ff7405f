/*
 * Holds typed references to the import screen's app list and import button. The inflate methods
 * create the layout and hand its root to bind, which finds both children by id, recycler_view
 * first and then btn_import, and throws, naming whichever is missing first.
 */
package com.galtator.virtual.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galtator.virtual.R;
import com.galtator.virtual.ui.view.ButtonKit;

/**
 * Binds fragment_import_app: the grid of device apps and the import button.
 */
public final class FragmentImportAppBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final RecyclerView recyclerView;

  /**
   * Resolved from btn_import. The generic lookup's result is checked against ButtonKit only when
   * it is assigned, so a view of another type throws ClassCastException.
   */
  @NonNull
  public final ButtonKit btnImport;

  /**
   * Private: every instance passes through bind's checks first.
   */
  private FragmentImportAppBinding(@NonNull FrameLayout rootView,
      @NonNull RecyclerView recyclerView,
      @NonNull ButtonKit btnImport) {
    this.rootView = rootView;
    this.recyclerView = recyclerView;
    this.btnImport = btnImport;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentImportAppBinding inflate(@NonNull LayoutInflater inflater) {
    // Creates the layout without a parent, so it starts detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentImportAppBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is never attached during inflation; it is added afterwards only when asked, which
    // requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_import_app, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentImportAppBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    // If both children are missing, the break happens at the first lookup, so the message names
    // recycler_view, not btn_import.
    missingId: {
      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.btn_import;
      ButtonKit btnImport = ViewBindings.findChildViewById(rootView, id);
      if (btnImport == null) {
        break missingId;
      }

      // The root must be a FrameLayout, or the cast throws ClassCastException.
      return new FragmentImportAppBinding((FrameLayout) rootView, recyclerView, btnImport);
    }
    // The numeric id held at the break becomes a readable resource name here.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
