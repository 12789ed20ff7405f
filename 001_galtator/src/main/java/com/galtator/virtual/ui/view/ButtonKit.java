package com.galtator.virtual.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galtator.virtual.R;
import com.galtator.virtual.databinding.ViewButtonKitBinding;

/**
 * A filled button: its label (android:text) beside a loading spinner that stays hidden; android:enabled
 * gives its first state. Enabled, pressed and disabled states draw in distinct colours.
 */
public class ButtonKit extends LinearLayout {
  private final ViewButtonKitBinding binding;

  public ButtonKit(@NonNull Context context) {
    this(context, null);
  }

  public ButtonKit(@NonNull Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    binding = ViewButtonKitBinding.inflate(LayoutInflater.from(context), this);
    setOrientation(HORIZONTAL);
    setGravity(Gravity.CENTER);
    setBackgroundResource(R.drawable.bg_button_kit);
    int padding = getResources().getDimensionPixelSize(R.dimen.normalMargin);
    setPadding(padding, 0, padding, 0);
    setClickable(true);
    setFocusable(true);
    TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ButtonKit);
    binding.text.setText(a.getText(R.styleable.ButtonKit_android_text));
    // a layout, unlike a TextView, leaves android:enabled to its subclass
    setEnabled(a.getBoolean(R.styleable.ButtonKit_android_enabled, true));
    a.recycle();
  }

  public void setText(@Nullable CharSequence text) {
    binding.text.setText(text);
  }
}
