package com.galtator.virtual.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galtator.virtual.R;
import com.galtator.virtual.databinding.ViewVmLoadingBinding;

/**
 * The cover over the VM preview. Style 0: hidden (the VM shows), 1: stopped or failed, 2: starting
 * or installing; the text tells the progress.
 */
public class VmLoadingView extends FrameLayout {
  private final ViewVmLoadingBinding binding;

  public VmLoadingView(@NonNull Context context) {
    this(context, null);
  }

  public VmLoadingView(@NonNull Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    binding = ViewVmLoadingBinding.inflate(LayoutInflater.from(context), this, true);
  }

  public void setStyle(int style) {
    setVisibility(style == 0 ? GONE : VISIBLE);
    binding.loadingIcon.setImageResource(style == 2 ? R.drawable.ic_vm_loading : R.drawable.ic_vm_stopped);
  }

  public void setProgressText(@Nullable String text) {
    binding.loadingMessage.setText(text);
  }
}
