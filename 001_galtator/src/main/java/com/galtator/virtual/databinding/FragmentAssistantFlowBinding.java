/*
 * Holds typed references to the assistant feed layout's views. Both inflate methods build the view
 * tree and pass it to bind, which looks up each required child by id and throws, naming the first
 * one it cannot find.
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

/**
 * Binds fragment_assistant_flow: the assistant feed list.
 */
public final class FragmentAssistantFlowBinding implements ViewBinding {
  /**
   * The inflated root, which getRoot hands back for the fragment to use as its view.
   */
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final FrameLayout layoutFragmentContent;

  @NonNull
  public final RecyclerView recyclerView;

  /**
   * Private, so instances come only from bind, after every view has been found.
   */
  private FragmentAssistantFlowBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout layoutFragmentContent,
      @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.layoutFragmentContent = layoutFragmentContent;
    this.recyclerView = recyclerView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAssistantFlowBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root is created detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAssistantFlowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToParent false and adds the root itself, so bind always receives the
    // layout's own root. Passing attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_assistant_flow, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAssistantFlowBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    // id is set before each lookup, so after a break it holds the id of the missing view. With
    // recycler_view absent, the message names recycler_view.
    missingId: {
      id = R.id.layout_fragment_content;
      FrameLayout layoutFragmentContent = ViewBindings.findChildViewById(rootView, id);
      if (layoutFragmentContent == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a FrameLayout.
      return new FragmentAssistantFlowBinding((FrameLayout) rootView, layoutFragmentContent, recyclerView);
    }
    // getResourceName turns the numeric id into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
