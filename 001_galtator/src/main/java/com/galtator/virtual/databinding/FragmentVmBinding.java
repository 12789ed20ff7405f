/*
 * Wraps the fragment_vm layout in a holder of its root frame layout and ten child views: the
 * content container, the render card with its surface view and loading view, the controls row, and
 * the toggles and buttons in it. The inflate overloads inflate the layout and pass its root to
 * bind. bind looks up the ten ids one after another and builds the holder only when all of them
 * exist. A missing id ends the lookup at once, so the exception names only the first absent view
 * even if several are gone.
 */
package com.galtator.virtual.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galtator.sdk.view.VMOSSurfaceView;
import com.galtator.virtual.R;
import com.galtator.virtual.ui.view.ButtonKit;
import com.galtator.virtual.ui.view.CheckedImageView;
import com.galtator.virtual.ui.view.VmLoadingView;
import com.google.android.material.card.MaterialCardView;

/**
 * Binds fragment_vm: the VM preview card and its controls.
 */
public final class FragmentVmBinding implements ViewBinding {
  /**
   * The layout's own root, returned by getRoot. It is not among the ten looked-up views, because
   * bind takes it as given and only casts it.
   */
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final ConstraintLayout layoutFragmentContent;

  @NonNull
  public final MaterialCardView renderCard;

  /**
   * The lookup result is assigned to this type, so a view of another class under surface_view
   * fails with a ClassCastException rather than coming back as null.
   */
  @NonNull
  public final VMOSSurfaceView surfaceView;

  @NonNull
  public final VmLoadingView loadingView;

  @NonNull
  public final LinearLayout controls;

  /**
   * checkedView and touchableToggle share the CheckedImageView type but come from separate ids,
   * checked_view and touchable_toggle, looked up in that order.
   */
  @NonNull
  public final CheckedImageView checkedView;

  @NonNull
  public final CheckedImageView touchableToggle;

  @NonNull
  public final ButtonKit startButton;

  @NonNull
  public final ButtonKit installAppButton;

  @NonNull
  public final ButtonKit fileTransferButton;

  private FragmentVmBinding(@NonNull FrameLayout rootView,
      @NonNull ConstraintLayout layoutFragmentContent,
      @NonNull MaterialCardView renderCard,
      @NonNull VMOSSurfaceView surfaceView,
      @NonNull VmLoadingView loadingView,
      @NonNull LinearLayout controls,
      @NonNull CheckedImageView checkedView,
      @NonNull CheckedImageView touchableToggle,
      @NonNull ButtonKit startButton,
      @NonNull ButtonKit installAppButton,
      @NonNull ButtonKit fileTransferButton) {
    this.rootView = rootView;
    this.layoutFragmentContent = layoutFragmentContent;
    this.renderCard = renderCard;
    this.surfaceView = surfaceView;
    this.loadingView = loadingView;
    this.controls = controls;
    this.checkedView = checkedView;
    this.touchableToggle = touchableToggle;
    this.startButton = startButton;
    this.installAppButton = installAppButton;
    this.fileTransferButton = fileTransferButton;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentVmBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentVmBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Not attaching here keeps the returned view as the layout's root, which bind casts to
    // FrameLayout. When attachToParent is true the root is added by hand, so parent must not be
    // null.
    View root = inflater.inflate(R.layout.fragment_vm, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentVmBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      // Lookups run in the order listed. For example, with render_card present but surface_view
      // missing, id holds R.id.surface_view at the break and the message reads the prefix followed
      // by that id's full resource name.
      id = R.id.layout_fragment_content;
      ConstraintLayout layoutFragmentContent = ViewBindings.findChildViewById(rootView, id);
      if (layoutFragmentContent == null) {
        break missingId;
      }

      id = R.id.render_card;
      MaterialCardView renderCard = ViewBindings.findChildViewById(rootView, id);
      if (renderCard == null) {
        break missingId;
      }

      id = R.id.surface_view;
      VMOSSurfaceView surfaceView = ViewBindings.findChildViewById(rootView, id);
      if (surfaceView == null) {
        break missingId;
      }

      id = R.id.loading_view;
      VmLoadingView loadingView = ViewBindings.findChildViewById(rootView, id);
      if (loadingView == null) {
        break missingId;
      }

      id = R.id.controls;
      LinearLayout controls = ViewBindings.findChildViewById(rootView, id);
      if (controls == null) {
        break missingId;
      }

      id = R.id.checked_view;
      CheckedImageView checkedView = ViewBindings.findChildViewById(rootView, id);
      if (checkedView == null) {
        break missingId;
      }

      id = R.id.touchable_toggle;
      CheckedImageView touchableToggle = ViewBindings.findChildViewById(rootView, id);
      if (touchableToggle == null) {
        break missingId;
      }

      id = R.id.start_button;
      ButtonKit startButton = ViewBindings.findChildViewById(rootView, id);
      if (startButton == null) {
        break missingId;
      }

      id = R.id.install_app_button;
      ButtonKit installAppButton = ViewBindings.findChildViewById(rootView, id);
      if (installAppButton == null) {
        break missingId;
      }

      id = R.id.file_transfer_button;
      ButtonKit fileTransferButton = ViewBindings.findChildViewById(rootView, id);
      if (fileTransferButton == null) {
        break missingId;
      }

      return new FragmentVmBinding((FrameLayout) rootView, layoutFragmentContent, renderCard, surfaceView, loadingView, controls, checkedView, touchableToggle, startButton, installAppButton, fileTransferButton);
    }
    // getResourceName turns the numeric id back into a package:type/entry string for the message,
    // and throws Resources.NotFoundException if the id is unknown to these resources.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
