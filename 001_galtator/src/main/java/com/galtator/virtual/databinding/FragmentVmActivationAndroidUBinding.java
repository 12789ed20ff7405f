/*
 * Wraps the fragment_vm_activation_android_u layout in a holder of typed references to its root
 * scroll view, three stepper items and two buttons. Both inflate overloads end in bind, and bind
 * can also take a view inflated elsewhere. bind looks up each required child in a fixed order and
 * builds the holder only when all are found. Otherwise it throws, naming the first id that was not
 * found.
 */
package com.galtator.virtual.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galtator.virtual.R;
import com.galtator.virtual.ui.view.ButtonKit;
import com.galtator.virtual.ui.view.stepperview.VerticalStepperItemView;

/**
 * Binds fragment_vm_activation_android_u: the Android 14 activation steps.
 */
public final class FragmentVmActivationAndroidUBinding implements ViewBinding {
  /**
   * Returned by getRoot; bind casts the passed view to ScrollView, so a layout with another root
   * type fails with a ClassCastException.
   */
  @NonNull
  public final ScrollView rootView;

  @NonNull
  public final VerticalStepperItemView stepDevSettings;

  @NonNull
  public final ButtonKit btnOpenDeviceInfo;

  @NonNull
  public final VerticalStepperItemView stepMonitorFlag;

  @NonNull
  public final ButtonKit btnStartAdb;

  @NonNull
  public final VerticalStepperItemView stepComplete;

  private FragmentVmActivationAndroidUBinding(@NonNull ScrollView rootView,
      @NonNull VerticalStepperItemView stepDevSettings,
      @NonNull ButtonKit btnOpenDeviceInfo,
      @NonNull VerticalStepperItemView stepMonitorFlag,
      @NonNull ButtonKit btnStartAdb,
      @NonNull VerticalStepperItemView stepComplete) {
    this.rootView = rootView;
    this.stepDevSettings = stepDevSettings;
    this.btnOpenDeviceInfo = btnOpenDeviceInfo;
    this.stepMonitorFlag = stepMonitorFlag;
    this.btnStartAdb = btnStartAdb;
    this.stepComplete = stepComplete;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentVmActivationAndroidUBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentVmActivationAndroidUBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent lets the inflater build the root's layout params, while false keeps
    // inflate returning the layout's own root rather than the parent. The root is then attached by
    // hand, so attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_vm_activation_android_u, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentVmActivationAndroidUBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      id = R.id.step_dev_settings;
      // findChildViewById searches the root's children and their descendants, so an id placed on
      // the root view itself is not found.
      VerticalStepperItemView stepDevSettings = ViewBindings.findChildViewById(rootView, id);
      if (stepDevSettings == null) {
        break missingId;
      }

      // Example: if step_dev_settings is found but this button is not, id is left holding
      // R.id.btn_open_device_info and the message below names that entry.
      id = R.id.btn_open_device_info;
      ButtonKit btnOpenDeviceInfo = ViewBindings.findChildViewById(rootView, id);
      if (btnOpenDeviceInfo == null) {
        break missingId;
      }

      id = R.id.step_monitor_flag;
      VerticalStepperItemView stepMonitorFlag = ViewBindings.findChildViewById(rootView, id);
      if (stepMonitorFlag == null) {
        break missingId;
      }

      id = R.id.btn_start_adb;
      ButtonKit btnStartAdb = ViewBindings.findChildViewById(rootView, id);
      if (btnStartAdb == null) {
        break missingId;
      }

      id = R.id.step_complete;
      VerticalStepperItemView stepComplete = ViewBindings.findChildViewById(rootView, id);
      if (stepComplete == null) {
        break missingId;
      }

      return new FragmentVmActivationAndroidUBinding((ScrollView) rootView, stepDevSettings, btnOpenDeviceInfo, stepMonitorFlag, btnStartAdb, stepComplete);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
