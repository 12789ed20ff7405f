/*
 * Gives typed access to a badge TextView, a task RecyclerView and a second TextView under one
 * LinearLayout root. inflate builds the tree and passes its root to bind. bind looks up tv_badge,
 * recycler_tasks and install_queue_empty in that order, and constructs the binding only when all
 * three exist. The dashboard binding calls bind directly on its included container, so this class
 * also serves as a nested binding.
 */
package com.galtator.virtual.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galtator.virtual.R;

/**
 * Binds layout_assistant_flow_install_queue: the count, the tasks and the empty text.
 */
public final class LayoutAssistantFlowInstallQueueBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final TextView tvBadge;

  @NonNull
  public final RecyclerView recyclerTasks;

  @NonNull
  public final TextView installQueueEmpty;

  private LayoutAssistantFlowInstallQueueBinding(@NonNull LinearLayout rootView,
      @NonNull TextView tvBadge,
      @NonNull RecyclerView recyclerTasks,
      @NonNull TextView installQueueEmpty) {
    this.rootView = rootView;
    this.tvBadge = tvBadge;
    this.recyclerTasks = recyclerTasks;
    this.installQueueEmpty = installQueueEmpty;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutAssistantFlowInstallQueueBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutAssistantFlowInstallQueueBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_assistant_flow_install_queue, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutAssistantFlowInstallQueueBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      id = R.id.tv_badge;
      TextView tvBadge = ViewBindings.findChildViewById(rootView, id);
      if (tvBadge == null) {
        break missingId;
      }

      id = R.id.recycler_tasks;
      // The generic lookup takes RecyclerView from the assignment. A view with this id but of
      // another type fails with ClassCastException rather than counting as missing.
      RecyclerView recyclerTasks = ViewBindings.findChildViewById(rootView, id);
      if (recyclerTasks == null) {
        break missingId;
      }

      id = R.id.install_queue_empty;
      TextView installQueueEmpty = ViewBindings.findChildViewById(rootView, id);
      if (installQueueEmpty == null) {
        break missingId;
      }

      // Reached only when all three lookups succeeded; the root must be a LinearLayout for the
      // cast.
      return new LayoutAssistantFlowInstallQueueBinding((LinearLayout) rootView, tvBadge, recyclerTasks, installQueueEmpty);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // For example, a layout without recycler_tasks throws with <package>:id/recycler_tasks, since
    // tv_badge was found first.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
