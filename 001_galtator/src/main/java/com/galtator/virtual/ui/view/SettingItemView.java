package com.galtator.virtual.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.galtator.virtual.R;
import com.galtator.virtual.databinding.ViewSettingItemBinding;

/**
 * One row of the settings page: icon, title, a value text on the right and an optional switch
 * (showSwitch). The switch flips only as its listener decides (see CheckedImageView).
 */
public class SettingItemView extends FrameLayout {
  private final ViewSettingItemBinding binding;

  public SettingItemView(@NonNull Context context) {
    this(context, null);
  }

  public SettingItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    binding = ViewSettingItemBinding.inflate(LayoutInflater.from(context), this, true);
    TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SettingItemView);
    binding.title.setText(a.getText(R.styleable.SettingItemView_itemTitle));
    binding.icon.setImageResource(a.getResourceId(R.styleable.SettingItemView_itemIcon, R.drawable.ic_setting));
    binding.checkIcon.setVisibility(a.getBoolean(R.styleable.SettingItemView_showSwitch, false) ? VISIBLE : GONE);
    a.recycle();
    // Without a switch listener a tap on the switch belongs to the row.
    binding.checkIcon.setClickable(false);
    TypedValue ripple = new TypedValue();
    context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, ripple, true);
    setBackgroundResource(ripple.resourceId);
  }

  public void setChecked(boolean checked) {
    binding.checkIcon.setChecked(checked);
  }

  public void setOnSwitchClickListener(@Nullable CheckedImageView.OnCheckedChangeListener listener) {
    binding.checkIcon.setOnCheckedChangeListener(listener);
    binding.checkIcon.setClickable(true);
    // A tap anywhere on the row works the switch.
    setOnClickListener(v -> binding.checkIcon.performClick());
  }

  public void setText(@StringRes int resId) {
    binding.titleText.setText(resId);
  }

  public void setText(@Nullable CharSequence text) {
    binding.titleText.setText(text);
  }
}
