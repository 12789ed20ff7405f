/*
 * Uses the window background colour, so when shown over a container it hides the content beneath.
 * The shared controller is given this class's tag and constructor to make instances.
 */
package com.galtator.virtual.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galtator.virtual.R;
import com.galtator.virtual.databinding.ViewEmptyLayoutBinding;

/**
 * An icon and "Nothing here" over a container: {@code EmptyLayoutKit.controller.show(root)} /
 * {@code hide(root)}.
 */
public class EmptyLayoutKit extends LinearLayout {
  /**
   * One controller for the whole class, given the tag "EmptyLayoutKit" and this constructor.
   */
  public static final StateLayoutController controller =
      new StateLayoutController("EmptyLayoutKit", EmptyLayoutKit::new);

  public EmptyLayoutKit(@NonNull Context context) {
    this(context, null);
  }

  public EmptyLayoutKit(@NonNull Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    setOrientation(VERTICAL);
    setGravity(Gravity.CENTER);
    setBackgroundResource(R.color.windowBackground);
    ViewEmptyLayoutBinding.inflate(LayoutInflater.from(context), this);
  }
}
