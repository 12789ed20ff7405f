package com.galtator.virtual.ui.dialog.bottomsheet;

import android.view.View;

/**
 * The settings a sheet opens with (peek height, draggable), made before the dialog exists and
 * handed to {@link BottomSheetDialog#setBehavior}.
 */
public class BottomSheetBehavior<V extends View> extends com.google.android.material.bottomsheet.BottomSheetBehavior<V> {
  public BottomSheetBehavior() {
    super();
  }
}
