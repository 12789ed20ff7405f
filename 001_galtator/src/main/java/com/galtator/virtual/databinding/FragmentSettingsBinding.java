/*
 * Holds typed references to the settings screen's scroll root, its inner content column and
 * fifteen SettingItemView rows. The inflate methods build the layout and pass the root to bind,
 * which looks up all sixteen children by id in one fixed sequence and stops at the first absent
 * one, throwing with that view's resource name. Fragments read these fields directly after bind
 * returns.
 */
package com.galtator.virtual.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galtator.virtual.R;
import com.galtator.virtual.ui.view.SettingItemView;

/**
 * Binds fragment_settings: one SettingItemView per setting.
 */
public final class FragmentSettingsBinding implements ViewBinding {
  @NonNull
  public final ScrollView rootView;

  /**
   * The content column inside the scroll root, found under layout_fragment_content before any
   * setting row.
   */
  @NonNull
  public final LinearLayout layoutFragmentContent;

  /**
   * Each SettingItemView field below is filled from the id with the matching snake_case name, for
   * example itemCameraPenetrate from item_camera_penetrate, and is non-null once bind returns.
   */
  @NonNull
  public final SettingItemView itemFullscreen;

  @NonNull
  public final SettingItemView itemCameraPenetrate;

  @NonNull
  public final SettingItemView itemSdk;

  @NonNull
  public final SettingItemView itemRootTool;

  @NonNull
  public final SettingItemView itemForce;

  @NonNull
  public final SettingItemView itemVirtual;

  @NonNull
  public final SettingItemView itemWorkspace;

  @NonNull
  public final SettingItemView itemRoot;

  @NonNull
  public final SettingItemView itemVersion;

  @NonNull
  public final SettingItemView itemClearData;

  @NonNull
  public final SettingItemView itemLogout;

  @NonNull
  public final SettingItemView itemContact;

  @NonNull
  public final SettingItemView itemFeedback;

  @NonNull
  public final SettingItemView itemShare;

  @NonNull
  public final SettingItemView itemAbout;

  /**
   * Private and reached only from bind, so a constructed binding always has all sixteen views. Its
   * parameter order must match the argument order used in bind.
   */
  private FragmentSettingsBinding(@NonNull ScrollView rootView,
      @NonNull LinearLayout layoutFragmentContent,
      @NonNull SettingItemView itemFullscreen,
      @NonNull SettingItemView itemCameraPenetrate,
      @NonNull SettingItemView itemSdk,
      @NonNull SettingItemView itemRootTool,
      @NonNull SettingItemView itemForce,
      @NonNull SettingItemView itemVirtual,
      @NonNull SettingItemView itemWorkspace,
      @NonNull SettingItemView itemRoot,
      @NonNull SettingItemView itemVersion,
      @NonNull SettingItemView itemClearData,
      @NonNull SettingItemView itemLogout,
      @NonNull SettingItemView itemContact,
      @NonNull SettingItemView itemFeedback,
      @NonNull SettingItemView itemShare,
      @NonNull SettingItemView itemAbout) {
    // Plain field copies; no lookups happen here.
    this.rootView = rootView;
    this.layoutFragmentContent = layoutFragmentContent;
    this.itemFullscreen = itemFullscreen;
    this.itemCameraPenetrate = itemCameraPenetrate;
    this.itemSdk = itemSdk;
    this.itemRootTool = itemRootTool;
    this.itemForce = itemForce;
    this.itemVirtual = itemVirtual;
    this.itemWorkspace = itemWorkspace;
    this.itemRoot = itemRoot;
    this.itemVersion = itemVersion;
    this.itemClearData = itemClearData;
    this.itemLogout = itemLogout;
    this.itemContact = itemContact;
    this.itemFeedback = itemFeedback;
    this.itemShare = itemShare;
    this.itemAbout = itemAbout;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    // Returned as a ScrollView, the layout's root type, not as a plain View.
    return rootView;
  }

  @NonNull
  public static FragmentSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and attachToParent false, giving a detached root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is always inflated detached and, when attachToParent is true, added with addView,
    // which requires a non-null parent. Either way bind receives the layout's own root.
    View root = inflater.inflate(R.layout.fragment_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSettingsBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    // Each lookup stores its id before testing the result, so the break leaves id at the first
    // missing view. With both item_sdk and item_about absent, item_sdk is found missing first, so
    // the message names item_sdk.
    missingId: {
      // Looked up first, so a layout without its content column fails before any row is checked.
      id = R.id.layout_fragment_content;
      LinearLayout layoutFragmentContent = ViewBindings.findChildViewById(rootView, id);
      if (layoutFragmentContent == null) {
        break missingId;
      }

      id = R.id.item_fullscreen;
      SettingItemView itemFullscreen = ViewBindings.findChildViewById(rootView, id);
      if (itemFullscreen == null) {
        break missingId;
      }

      id = R.id.item_camera_penetrate;
      SettingItemView itemCameraPenetrate = ViewBindings.findChildViewById(rootView, id);
      if (itemCameraPenetrate == null) {
        break missingId;
      }

      id = R.id.item_sdk;
      SettingItemView itemSdk = ViewBindings.findChildViewById(rootView, id);
      if (itemSdk == null) {
        break missingId;
      }

      id = R.id.item_root_tool;
      SettingItemView itemRootTool = ViewBindings.findChildViewById(rootView, id);
      if (itemRootTool == null) {
        break missingId;
      }

      id = R.id.item_force;
      SettingItemView itemForce = ViewBindings.findChildViewById(rootView, id);
      if (itemForce == null) {
        break missingId;
      }

      // From here on, a missing row is reported only if every earlier row was found.
      id = R.id.item_virtual;
      SettingItemView itemVirtual = ViewBindings.findChildViewById(rootView, id);
      if (itemVirtual == null) {
        break missingId;
      }

      id = R.id.item_workspace;
      SettingItemView itemWorkspace = ViewBindings.findChildViewById(rootView, id);
      if (itemWorkspace == null) {
        break missingId;
      }

      id = R.id.item_root;
      SettingItemView itemRoot = ViewBindings.findChildViewById(rootView, id);
      if (itemRoot == null) {
        break missingId;
      }

      id = R.id.item_version;
      SettingItemView itemVersion = ViewBindings.findChildViewById(rootView, id);
      if (itemVersion == null) {
        break missingId;
      }

      id = R.id.item_clear_data;
      SettingItemView itemClearData = ViewBindings.findChildViewById(rootView, id);
      if (itemClearData == null) {
        break missingId;
      }

      id = R.id.item_logout;
      SettingItemView itemLogout = ViewBindings.findChildViewById(rootView, id);
      if (itemLogout == null) {
        break missingId;
      }

      id = R.id.item_contact;
      SettingItemView itemContact = ViewBindings.findChildViewById(rootView, id);
      if (itemContact == null) {
        break missingId;
      }

      id = R.id.item_feedback;
      SettingItemView itemFeedback = ViewBindings.findChildViewById(rootView, id);
      if (itemFeedback == null) {
        break missingId;
      }

      id = R.id.item_share;
      SettingItemView itemShare = ViewBindings.findChildViewById(rootView, id);
      if (itemShare == null) {
        break missingId;
      }

      // item_about is checked last, so its absence is reported only when all fifteen earlier views
      // are present.
      id = R.id.item_about;
      SettingItemView itemAbout = ViewBindings.findChildViewById(rootView, id);
      if (itemAbout == null) {
        break missingId;
      }

      // Arguments follow the constructor's parameter order. A root that is not a ScrollView throws
      // ClassCastException here.
      return new FragmentSettingsBinding((ScrollView) rootView, layoutFragmentContent, itemFullscreen, itemCameraPenetrate, itemSdk, itemRootTool, itemForce, itemVirtual, itemWorkspace, itemRoot, itemVersion, itemClearData, itemLogout, itemContact, itemFeedback, itemShare, itemAbout);
    }
    // getResourceName turns the id left by the break into a name such as the item_sdk resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
