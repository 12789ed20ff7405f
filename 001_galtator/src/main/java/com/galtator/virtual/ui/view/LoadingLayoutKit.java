package com.galtator.virtual.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galtator.virtual.R;
import com.galtator.virtual.databinding.ViewLoadingLayoutBinding;

/**
 * A spinner and "Loading…" over a container: {@code LoadingLayoutKit.controller.show(root)} /
 * {@code hide(root)}.
 */
public class LoadingLayoutKit extends LinearLayout {
  public static final StateLayoutController controller =
      new StateLayoutController("LoadingLayoutKit", LoadingLayoutKit::new);

  public LoadingLayoutKit(@NonNull Context context) {
    this(context, null);
  }

  public LoadingLayoutKit(@NonNull Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    setOrientation(VERTICAL);
    setGravity(Gravity.CENTER);
    setBackgroundResource(R.color.windowBackground);
    // Swallows touches, so the content below can't be used while loading.
    setClickable(true);
    ViewLoadingLayoutBinding.inflate(LayoutInflater.from(context), this);
  }
}
