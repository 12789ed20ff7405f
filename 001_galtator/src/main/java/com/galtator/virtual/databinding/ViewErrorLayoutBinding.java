/*
 * Binds view_error_layout's ButtonKit, ImageView and TextView children. inflate places the
 * layout's views inside a required parent and binds against that parent, so the binding's root is
 * the caller's own ViewGroup. bind checks error_button, state_icon and state_text in that order
 * and throws, naming the first that is absent.
 */
package com.galtator.virtual.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galtator.virtual.ui.view.ButtonKit;
import com.galtator.virtual.R;

public final class ViewErrorLayoutBinding implements ViewBinding {
  @NonNull
  public final View rootView;

  @NonNull
  public final ButtonKit button;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final TextView text;

  private ViewErrorLayoutBinding(@NonNull View rootView, @NonNull ButtonKit button,
      @NonNull ImageView icon, @NonNull TextView text) {
    this.rootView = rootView;
    this.button = button;
    this.icon = icon;
    this.text = text;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewErrorLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // inflate with a non-null root attaches the new views to parent, which is why parent, not the
    // returned view, is passed to bind.
    inflater.inflate(R.layout.view_error_layout, parent);
    return bind(parent);
  }

  @NonNull
  public static ViewErrorLayoutBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      id = R.id.error_button;
      ButtonKit button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      id = R.id.state_icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.state_text;
      TextView text = ViewBindings.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }

      return new ViewErrorLayoutBinding(rootView, button, icon, text);
    }
    // getResourceName yields the id's full package:type/entry name for the message; an id missing
    // from the resource table would throw Resources.NotFoundException here instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
