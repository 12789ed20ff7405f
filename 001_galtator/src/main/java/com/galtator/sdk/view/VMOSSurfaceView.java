package com.galtator.sdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * The surface a VM's screen is drawn on (the VM page's preview and the full-screen render).
 * While not touchable it lets touches through to the views behind it.
 */
public class VMOSSurfaceView extends SurfaceView {
  private boolean touchable = true;

  public VMOSSurfaceView(@NonNull Context context) {
    super(context);
  }

  public VMOSSurfaceView(@NonNull Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
  }

  public boolean isTouchable() {
    return touchable;
  }

  public void setTouchable(boolean touchable) {
    this.touchable = touchable;
    setClickable(touchable);
    setFocusable(touchable);
  }
}
