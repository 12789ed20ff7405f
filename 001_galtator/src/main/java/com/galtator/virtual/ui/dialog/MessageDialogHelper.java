/*
 * A static slot keeps the current dialog, so show() closes any earlier one first and dismiss()
 * works from anywhere without a reference. The dialog is a padded vertical layout holding the
 * spinner layout with the message, and it can't be cancelled by back or outside taps.
 */
package com.galtator.virtual.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.galtator.virtual.R;
import com.galtator.virtual.databinding.ViewLoadingLayoutBinding;

/**
 * One blocking message with a spinner at a time ("Stopping the VM…"), shown while a task runs.
 */
public final class MessageDialogHelper {
  @Nullable
  private static Dialog dialog;

  private MessageDialogHelper() {}

  public static void show(@NonNull Context context, @StringRes int message) {
    // Closing the previous one first keeps only one on screen.
    dismiss();
    LinearLayout content = new LinearLayout(context);
    content.setOrientation(LinearLayout.VERTICAL);
    content.setGravity(Gravity.CENTER);
    content.setBackgroundResource(R.drawable.bg_dialog);
    int padding = context.getResources().getDimensionPixelSize(R.dimen.normalMargin);
    // Horizontal padding is double: a normalMargin of 16 px gives 32 left and right, 16 top and
    // bottom.
    content.setPadding(padding * 2, padding, padding * 2, padding);
    ViewLoadingLayoutBinding.inflate(LayoutInflater.from(context), content).text.setText(message);
    dialog = new Dialog(context, R.style.Theme_Galtator_Dialog);
    dialog.setCancelable(false);
    dialog.setContentView(content);
    dialog.show();
  }

  public static void dismiss() {
    if (dialog != null) {
      dialog.dismiss();
    }
    // Cleared even after dismissing, so the static field no longer refers to the dialog and its
    // context.
    dialog = null;
  }
}
