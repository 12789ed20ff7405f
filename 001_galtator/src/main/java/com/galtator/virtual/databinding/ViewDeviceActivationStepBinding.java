/*
 * Binds the view_device_activation_step layout, a ConstraintLayout root, to one ButtonKit and
 * three TextViews. Either inflate overload inflates the layout, optionally adds it to a parent,
 * and hands the root to bind. bind looks up the four children in order and builds the binding only
 * once all are found. The no-parent overload passes null and false, so the root stays detached.
 */
package com.galtator.virtual.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galtator.virtual.ui.view.ButtonKit;
import com.galtator.virtual.R;

public final class ViewDeviceActivationStepBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ButtonKit button;

  @NonNull
  public final TextView firstText;

  @NonNull
  public final TextView secondText;

  @NonNull
  public final TextView thirdText;

  private ViewDeviceActivationStepBinding(@NonNull ConstraintLayout rootView,
      @NonNull ButtonKit button, @NonNull TextView firstText, @NonNull TextView secondText,
      @NonNull TextView thirdText) {
    this.rootView = rootView;
    this.button = button;
    this.firstText = firstText;
    this.secondText = secondText;
    this.thirdText = thirdText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewDeviceActivationStepBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewDeviceActivationStepBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the root gets layout params sized for it; attaching is done
    // separately below, and attachToParent true with a null parent throws at addView.
    View root = inflater.inflate(R.layout.view_device_activation_step, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewDeviceActivationStepBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      id = R.id.step_button;
      // Lookups run button, first, second, third; if several ids are absent, the earliest in this
      // order is the one reported.
      ButtonKit button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      id = R.id.step_first_text;
      TextView firstText = ViewBindings.findChildViewById(rootView, id);
      if (firstText == null) {
        break missingId;
      }

      id = R.id.step_second_text;
      TextView secondText = ViewBindings.findChildViewById(rootView, id);
      if (secondText == null) {
        break missingId;
      }

      id = R.id.step_third_text;
      TextView thirdText = ViewBindings.findChildViewById(rootView, id);
      if (thirdText == null) {
        break missingId;
      }

      // The cast throws ClassCastException if bind is given a root that is not a ConstraintLayout,
      // even when all four children were found.
      return new ViewDeviceActivationStepBinding((ConstraintLayout) rootView, button, firstText,
          secondText, thirdText);
    }
    // Example: if step_second_text is missing, id still holds R.id.step_second_text when the block
    // is left, and its resource name is appended to the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
