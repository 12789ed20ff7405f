package com.galtator.virtual.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

/**
 * The app's toolbar: a plain Toolbar whose title the screens set (BrowserActivity follows the page
 * title).
 */
public class ToolbarKit extends Toolbar {
  public ToolbarKit(@NonNull Context context) {
    super(context);
  }

  public ToolbarKit(@NonNull Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
  }
}
