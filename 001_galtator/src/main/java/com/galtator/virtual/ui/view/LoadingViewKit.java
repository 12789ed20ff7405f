/*
 * Both constructors pass straight to ProgressBar, so the spinner's style comes only from layout
 * attributes and the theme.
 */
package com.galtator.virtual.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * The app's loading spinner (an indeterminate circular ProgressBar).
 */
public class LoadingViewKit extends ProgressBar {
  public LoadingViewKit(@NonNull Context context) {
    super(context);
  }

  public LoadingViewKit(@NonNull Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
  }
}
