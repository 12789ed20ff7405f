/*
 * Gives typed access to two ProgressLabelView gauges and a RecyclerView under one LinearLayout
 * root. bind resolves storage_info, then ram_info, then recycler_apps. It stops at the first
 * absent id and throws with that id's resource name; on success, all three references point into
 * the same tree. The dashboard binding reaches this class through bind on its included container,
 * while inflate serves standalone use.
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
import com.galtator.virtual.ui.view.ProgressLabelView;

/**
 * Binds layout_assistant_flow_performance: storage, memory and the apps using most memory.
 */
public final class LayoutAssistantFlowPerformanceBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final ProgressLabelView storageInfo;

  @NonNull
  public final ProgressLabelView ramInfo;

  @NonNull
  public final RecyclerView recyclerApps;

  private LayoutAssistantFlowPerformanceBinding(@NonNull LinearLayout rootView,
      @NonNull ProgressLabelView storageInfo,
      @NonNull ProgressLabelView ramInfo,
      @NonNull RecyclerView recyclerApps) {
    this.rootView = rootView;
    this.storageInfo = storageInfo;
    this.ramInfo = ramInfo;
    this.recyclerApps = recyclerApps;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutAssistantFlowPerformanceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutAssistantFlowPerformanceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached and attached afterwards by addView, so attachToParent true needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.layout_assistant_flow_performance, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutAssistantFlowPerformanceBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      id = R.id.storage_info;
      // The lookup result is cast to ProgressLabelView on assignment, so a view with this id but
      // of another class throws ClassCastException instead of counting as missing.
      ProgressLabelView storageInfo = ViewBindings.findChildViewById(rootView, id);
      if (storageInfo == null) {
        break missingId;
      }

      id = R.id.ram_info;
      ProgressLabelView ramInfo = ViewBindings.findChildViewById(rootView, id);
      if (ramInfo == null) {
        break missingId;
      }

      id = R.id.recycler_apps;
      RecyclerView recyclerApps = ViewBindings.findChildViewById(rootView, id);
      if (recyclerApps == null) {
        break missingId;
      }

      // Needs a LinearLayout root for the cast.
      return new LayoutAssistantFlowPerformanceBinding((LinearLayout) rootView, storageInfo, ramInfo, recyclerApps);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as a NullPointerException carrying, for example, <package>:id/ram_info when only the
    // memory gauge is absent.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
