package com.galtator.virtual.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.galtator.virtual.R;
import com.galtator.virtual.databinding.DialogProgressKitBinding;

/**
 * One progress dialog at a time for a long task (file transfer): a message and a bar. Progress may
 * be reported from any thread.
 */
public final class LoadingDialog {
  private static final Handler MAIN = new Handler(Looper.getMainLooper());
  @Nullable
  private static Dialog dialog;
  @Nullable
  private static DialogProgressKitBinding binding;
  @Nullable
  private static CharSequence title;

  private LoadingDialog() {}

  public static void show(@NonNull Context context, @StringRes int message) {
    dismiss();
    title = context.getText(message);
    binding = DialogProgressKitBinding.inflate(LayoutInflater.from(context));
    binding.messageText.setText(title);
    dialog = new Dialog(context, R.style.Theme_Galtator_Dialog);
    dialog.setCancelable(false);
    dialog.setContentView(binding.getRoot());
    dialog.show();
  }

  /** Percent 0 to 100 on the bar, and text (e.g. "1.2 MB / 4.0 MB") under the message. */
  public static void updateProgress(int progress, @NonNull String text) {
    MAIN.post(() -> {
      if (binding != null) {
        binding.progressView.setProgress(progress, true);
        binding.messageText.setText(title + "\n" + text);
      }
    });
  }

  public static void dismiss() {
    if (dialog != null) {
      dialog.dismiss();
    }
    dialog = null;
    binding = null;
  }
}
