/*
 * Wraps the item_assistant_flow_image layout, whose root is a material card holding one image
 * view. The inflate overloads inflate the layout and pass its root to bind, which requires
 * iv_assistant and throws naming it when it is absent.
 */
package com.galtator.virtual.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galtator.virtual.R;
import com.google.android.material.card.MaterialCardView;

/**
 * Binds item_assistant_flow_image: one image card of the feed.
 */
public final class ItemAssistantFlowImageBinding implements ViewBinding {
  /**
   * Returned by getRoot; bind casts the given view to MaterialCardView, so the card itself must be
   * the layout root.
   */
  @NonNull
  public final MaterialCardView rootView;

  @NonNull
  public final ImageView ivAssistant;

  private ItemAssistantFlowImageBinding(@NonNull MaterialCardView rootView,
      @NonNull ImageView ivAssistant) {
    this.rootView = rootView;
    this.ivAssistant = ivAssistant;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAssistantFlowImageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAssistantFlowImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps inflate returning the card rather than the parent. Attaching, when requested, is
    // done afterwards with addView and needs a non-null parent.
    View root = inflater.inflate(R.layout.item_assistant_flow_image, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAssistantFlowImageBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is missing.
    int id;
    missingId: {
      id = R.id.iv_assistant;
      ImageView ivAssistant = ViewBindings.findChildViewById(rootView, id);
      if (ivAssistant == null) {
        break missingId;
      }

      // Built only after iv_assistant was found, so ivAssistant is never null in a returned
      // holder.
      return new ItemAssistantFlowImageBinding((MaterialCardView) rootView, ivAssistant);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
