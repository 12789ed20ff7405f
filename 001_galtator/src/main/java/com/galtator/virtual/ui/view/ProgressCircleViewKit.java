/*
 * Both constructors pass straight to ProgressBar. The class adds no drawing or range of its own;
 * its look comes from attributes and theme.
 */
package com.galtator.virtual.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * The app's circular progress, 0 to 100.
 */
public class ProgressCircleViewKit extends ProgressBar {
  public ProgressCircleViewKit(@NonNull Context context) {
    super(context);
  }

  public ProgressCircleViewKit(@NonNull Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
  }
}
