/*
 * Binds the view_button_kit layout to its LoadingViewKit and TextView children. inflate needs a
 * parent: the layout is inflated straight into it, and that parent becomes the binding's root.
 * bind then searches the parent for both ids.
 */
package com.galtator.virtual.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galtator.virtual.ui.view.LoadingViewKit;
import com.galtator.virtual.R;

public final class ViewButtonKitBinding implements ViewBinding {
  @NonNull
  public final View rootView;

  @NonNull
  public final LoadingViewKit loadingView;

  @NonNull
  public final TextView text;

  private ViewButtonKitBinding(@NonNull View rootView, @NonNull LoadingViewKit loadingView,
      @NonNull TextView text) {
    this.rootView = rootView;
    this.loadingView = loadingView;
    this.text = text;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewButtonKitBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // With a non-null root and no attach flag, inflate adds the inflated views to parent, so
    // parent rather than the returned view is what bind receives.
    inflater.inflate(R.layout.view_button_kit, parent);
    return bind(parent);
  }

  @NonNull
  public static ViewButtonKitBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      id = R.id.loading_view;
      LoadingViewKit loadingView = ViewBindings.findChildViewById(rootView, id);
      if (loadingView == null) {
        break missingId;
      }

      id = R.id.button_text;
      TextView text = ViewBindings.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }

      return new ViewButtonKitBinding(rootView, loadingView, text);
    }
    // getResourceName turns the int id into its package:type/entry name so the exception names the
    // view. The checks run loading_view then button_text, so if both are absent only loading_view
    // is reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
