/*
 * Binds a dashboard that nests two child layouts and exposes each one as its own binding rather
 * than as raw views. bind first finds each included container below the root, then hands it to
 * that layout's own bind, so the child bindings check their inner views too. The performance
 * section is resolved before the install queue. A failure in either child's bind surfaces as that
 * child's exception, which names an inner id instead of a dashboard one.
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
 * Binds layout_assistant_flow_dashboard: the performance and install queue sections.
 */
public final class LayoutAssistantFlowDashboardBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final LayoutAssistantFlowPerformanceBinding layoutAssistantPerformance;

  @NonNull
  public final LayoutAssistantFlowInstallQueueBinding layoutAssistantInstallQueue;

  private LayoutAssistantFlowDashboardBinding(@NonNull LinearLayout rootView,
      @NonNull LayoutAssistantFlowPerformanceBinding layoutAssistantPerformance,
      @NonNull LayoutAssistantFlowInstallQueueBinding layoutAssistantInstallQueue) {
    this.rootView = rootView;
    this.layoutAssistantPerformance = layoutAssistantPerformance;
    this.layoutAssistantInstallQueue = layoutAssistantInstallQueue;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutAssistantFlowDashboardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutAssistantFlowDashboardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only gives layout params here. Attaching is the explicit addView, so
    // attachToParent true needs a parent.
    View root = inflater.inflate(R.layout.layout_assistant_flow_dashboard, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutAssistantFlowDashboardBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      id = R.id.layout_assistant_performance;
      View layoutAssistantPerformanceView = ViewBindings.findChildViewById(rootView, id);
      if (layoutAssistantPerformanceView == null) {
        break missingId;
      }
      // This runs before the install-queue lookup, so a broken performance section throws here
      // even if the queue section is also missing.
      LayoutAssistantFlowPerformanceBinding layoutAssistantPerformance = LayoutAssistantFlowPerformanceBinding.bind(layoutAssistantPerformanceView);

      id = R.id.layout_assistant_install_queue;
      View layoutAssistantInstallQueueView = ViewBindings.findChildViewById(rootView, id);
      if (layoutAssistantInstallQueueView == null) {
        break missingId;
      }
      // The container found above becomes the child's root, so it must itself be a LinearLayout
      // for the child's cast to succeed.
      LayoutAssistantFlowInstallQueueBinding layoutAssistantInstallQueue = LayoutAssistantFlowInstallQueueBinding.bind(layoutAssistantInstallQueueView);

      return new LayoutAssistantFlowDashboardBinding((LinearLayout) rootView, layoutAssistantPerformance, layoutAssistantInstallQueue);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
