/*
 * Wraps the fragment_vm_activation_split_screen layout in a holder of its root scroll view, a
 * pairing-code text field and three step sections. Each step section is an included layout, so
 * bind first finds its container view by id and then wraps it in a ViewDeviceActivationStepBinding
 * built by that class's own bind. Ids are checked in layout order: wifi step, adb step, pairing
 * code, phantom step. The first one missing stops the lookup and is named in the thrown exception.
 */
package com.galtator.virtual.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galtator.virtual.R;

/**
 * Binds fragment_vm_activation_split_screen: the steps of the wireless-debugging activation.
 */
public final class FragmentVmActivationSplitScreenBinding implements ViewBinding {
  @NonNull
  public final ScrollView rootView;

  /**
   * Holds the child binding for the included step rather than a plain view.
   */
  @NonNull
  public final ViewDeviceActivationStepBinding stepWifi;

  @NonNull
  public final ViewDeviceActivationStepBinding stepAdb;

  @NonNull
  public final EditText pairingCode;

  @NonNull
  public final ViewDeviceActivationStepBinding stepPhantom;

  private FragmentVmActivationSplitScreenBinding(@NonNull ScrollView rootView,
      @NonNull ViewDeviceActivationStepBinding stepWifi,
      @NonNull ViewDeviceActivationStepBinding stepAdb,
      @NonNull EditText pairingCode,
      @NonNull ViewDeviceActivationStepBinding stepPhantom) {
    this.rootView = rootView;
    this.stepWifi = stepWifi;
    this.stepAdb = stepAdb;
    this.pairingCode = pairingCode;
    this.stepPhantom = stepPhantom;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentVmActivationSplitScreenBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentVmActivationSplitScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_vm_activation_split_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentVmActivationSplitScreenBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      id = R.id.step_wifi;
      View stepWifiView = ViewBindings.findChildViewById(rootView, id);
      if (stepWifiView == null) {
        break missingId;
      }
      // The child binding is built before the next id is checked, so whatever that bind does with
      // the step's view happens even if a later id turns out to be missing.
      ViewDeviceActivationStepBinding stepWifi = ViewDeviceActivationStepBinding.bind(stepWifiView);

      id = R.id.step_adb;
      View stepAdbView = ViewBindings.findChildViewById(rootView, id);
      if (stepAdbView == null) {
        break missingId;
      }
      ViewDeviceActivationStepBinding stepAdb = ViewDeviceActivationStepBinding.bind(stepAdbView);

      id = R.id.pairing_code;
      EditText pairingCode = ViewBindings.findChildViewById(rootView, id);
      if (pairingCode == null) {
        break missingId;
      }

      id = R.id.step_phantom;
      View stepPhantomView = ViewBindings.findChildViewById(rootView, id);
      if (stepPhantomView == null) {
        break missingId;
      }
      ViewDeviceActivationStepBinding stepPhantom = ViewDeviceActivationStepBinding.bind(stepPhantomView);

      // The cast assumes the layout root is a ScrollView; any other root type fails here with a
      // ClassCastException after all lookups have passed.
      return new FragmentVmActivationSplitScreenBinding((ScrollView) rootView, stepWifi, stepAdb, pairingCode, stepPhantom);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
