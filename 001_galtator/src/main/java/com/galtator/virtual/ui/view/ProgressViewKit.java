/*
 * A ProgressBar whose constructors both end in the horizontal style attribute, so views made in
 * code and in XML get the same look.
 */
package com.galtator.virtual.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * The app's horizontal progress bar, 0 to 100.
 */
public class ProgressViewKit extends ProgressBar {
  public ProgressViewKit(@NonNull Context context) {
    this(context, null);
  }

  public ProgressViewKit(@NonNull Context context, @Nullable AttributeSet attrs) {
    // Attributes set in a layout still win over this default style.
    super(context, attrs, android.R.attr.progressBarStyleHorizontal);
  }
}
