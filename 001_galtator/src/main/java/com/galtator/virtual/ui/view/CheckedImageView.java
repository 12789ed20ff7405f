package com.galtator.virtual.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.galtator.virtual.R;

/**
 * An image toggle. A click offers the opposite state to the listener; the state flips only when
 * the listener returns true (or when there is none), so a caller can keep the state driven by its
 * own data.
 */
public class CheckedImageView extends AppCompatImageView {
  public interface OnCheckedChangeListener {
    boolean onCheckedChanged(@NonNull View view, boolean isChecked);
  }

  private final int checkedSrc;
  private final int uncheckedSrc;
  private boolean checked;
  @Nullable
  private OnCheckedChangeListener listener;

  public CheckedImageView(@NonNull Context context) {
    this(context, null);
  }

  public CheckedImageView(@NonNull Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CheckedImageView);
    checkedSrc = a.getResourceId(R.styleable.CheckedImageView_checkedSrc, R.drawable.ic_switch_on);
    uncheckedSrc = a.getResourceId(R.styleable.CheckedImageView_uncheckedSrc, R.drawable.ic_switch_off);
    checked = a.getBoolean(R.styleable.CheckedImageView_android_checked, false);
    a.recycle();
    setClickable(true);
    setImageResource(checked ? checkedSrc : uncheckedSrc);
  }

  public boolean isChecked() {
    return checked;
  }

  public void setChecked(boolean checked) {
    this.checked = checked;
    setImageResource(checked ? checkedSrc : uncheckedSrc);
  }

  public void setOnCheckedChangeListener(@Nullable OnCheckedChangeListener listener) {
    this.listener = listener;
  }

  @Override
  public boolean performClick() {
    boolean target = !checked;
    if (listener == null || listener.onCheckedChanged(this, target)) {
      setChecked(target);
    }
    return super.performClick();
  }
}
