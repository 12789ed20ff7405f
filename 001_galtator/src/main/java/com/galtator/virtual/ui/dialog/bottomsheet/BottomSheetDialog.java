package com.galtator.virtual.ui.dialog.bottomsheet;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

/**
 * A material bottom sheet dialog that takes its behaviour's settings (peek height, draggable) from
 * a behaviour made before the dialog exists.
 */
public class BottomSheetDialog extends com.google.android.material.bottomsheet.BottomSheetDialog {
  public BottomSheetDialog(@NonNull Context context) {
    super(context);
  }

  public void setBehavior(@NonNull BottomSheetBehavior<View> behavior) {
    getBehavior().setPeekHeight(behavior.getPeekHeight());
    getBehavior().setDraggable(behavior.isDraggable());
  }
}
