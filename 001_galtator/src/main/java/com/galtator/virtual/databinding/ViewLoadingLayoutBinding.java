/*
 * Binds view_loading_layout's LoadingViewKit and TextView children, reusing the state_icon and
 * state_text ids that the empty and error bindings also look up. The layout is inflated into a
 * required parent, and that parent becomes the root searched by bind.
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

public final class ViewLoadingLayoutBinding implements ViewBinding {
  @NonNull
  public final View rootView;

  @NonNull
  public final LoadingViewKit icon;

  @NonNull
  public final TextView text;

  private ViewLoadingLayoutBinding(@NonNull View rootView, @NonNull LoadingViewKit icon,
      @NonNull TextView text) {
    this.rootView = rootView;
    this.icon = icon;
    this.text = text;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewLoadingLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // After this call the layout's views live under parent, so binding parent reaches them;
    // calling inflate twice on one parent adds a second copy.
    inflater.inflate(R.layout.view_loading_layout, parent);
    return bind(parent);
  }

  @NonNull
  public static ViewLoadingLayoutBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      id = R.id.state_icon;
      // Here state_icon must resolve to a LoadingViewKit; the generic result is cast on
      // assignment, so a different view type under this id fails with ClassCastException at this
      // line.
      LoadingViewKit icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.state_text;
      TextView text = ViewBindings.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }

      return new ViewLoadingLayoutBinding(rootView, icon, text);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
