package com.galtator.virtual.ui.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import java.util.function.Function;

/**
 * Shows a state layout (loading, empty) over the whole of a container and removes it again. The
 * layout is added as the container's last child, so it covers the content.
 */
public final class StateLayoutController {
  private final Function<Context, View> factory;
  private final String tag;

  public StateLayoutController(@NonNull String tag, @NonNull Function<Context, View> factory) {
    this.tag = tag;
    this.factory = factory;
  }

  public void show(@NonNull View root) {
    if (root instanceof ViewGroup && root.findViewWithTag(tag) == null) {
      View layout = factory.apply(root.getContext());
      layout.setTag(tag);
      ((ViewGroup) root).addView(layout, new ViewGroup.LayoutParams(
          ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
  }

  public void hide(@NonNull View root) {
    View layout = root.findViewWithTag(tag);
    if (layout != null) {
      ((ViewGroup) layout.getParent()).removeView(layout);
    }
  }
}
