package com.galtator.virtual.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galtator.virtual.R;
import com.galtator.virtual.databinding.ViewProgressLabelBinding;

/**
 * A label (android:text) with a value on its right and a bar under it, and an optional icon:
 * storage and memory use on the assistant page, one app's memory in its list.
 */
public class ProgressLabelView extends FrameLayout {
  private final ViewProgressLabelBinding binding;
  @Nullable
  private String logoImage;

  public ProgressLabelView(@NonNull Context context) {
    this(context, null);
  }

  public ProgressLabelView(@NonNull Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    binding = ViewProgressLabelBinding.inflate(LayoutInflater.from(context), this, true);
    TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ProgressLabelView);
    binding.topLabel.setText(a.getText(R.styleable.ProgressLabelView_android_text));
    a.recycle();
  }

  public void setText(@Nullable CharSequence text) {
    binding.topLabel.setText(text);
  }

  public void setSubText(@Nullable CharSequence text) {
    binding.topSubLabel.setText(text);
  }

  @Nullable
  public String getLogoImage() {
    return logoImage;
  }

  public void setLogoImage(@Nullable String uri) {
    logoImage = uri;
    binding.icon.setVisibility(uri == null ? GONE : VISIBLE);
    AppIconLoader.load(binding.icon, uri);
  }

  public void setProgress(int percent, boolean animate) {
    binding.progressView.setProgress(percent, animate);
  }
}
