/*
 * The Builder collects a title, a message, the message gravity and buttons; create() inflates
 * dialog_custom_alert, hides the title or the message area when it is null, and adds one
 * ripple-backed TextView per button to the button row in the order the buttons were added.
 * Negative buttons get the secondary text colour, all others the primary colour. setTitle and
 * title, setMessage and message, and build and create are aliases of each other.
 */
package com.galtator.virtual.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import com.galtator.virtual.R;
import com.galtator.virtual.databinding.DialogCustomAlertBinding;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's alert dialog on dialog_custom_alert: a title, a message and a row of buttons. A button
 * without a listener dismisses the dialog; one with a listener leaves dismissing to it.
 */
public final class AlertDialogKit {
  private AlertDialogKit() {}

  public static final class Builder {
    private final Context context;
    @Nullable
    private CharSequence title;
    @Nullable
    private CharSequence message;
    private int bodyGravity = Gravity.CENTER;
    /**
     * Each entry is {text, listener, which} in that order; create() casts them back by index, so
     * that order must stay.
     */
    private final List<Object[]> buttons = new ArrayList<>();

    public Builder(@NonNull Context context) {
      this.context = context;
    }

    @NonNull
    public Builder setTitle(@StringRes int title) {
      return title(context.getText(title));
    }

    @NonNull
    public Builder title(@StringRes int title) {
      return title(context.getText(title));
    }

    @NonNull
    public Builder title(@Nullable CharSequence title) {
      this.title = title;
      return this;
    }

    @NonNull
    public Builder setMessage(@StringRes int message) {
      return message(context.getText(message));
    }

    @NonNull
    public Builder setMessage(@Nullable CharSequence message) {
      return message(message);
    }

    @NonNull
    public Builder message(@StringRes int message) {
      return message(context.getText(message));
    }

    @NonNull
    public Builder message(@Nullable CharSequence message) {
      this.message = message;
      return this;
    }

    /** Gravity of the message text (Gravity flags); centred unless set. */
    @NonNull
    public Builder bodyGravity(int gravity) {
      this.bodyGravity = gravity;
      return this;
    }

    @NonNull
    public Builder setNegativeButton(@StringRes int text, @Nullable DialogInterface.OnClickListener listener) {
      return button(context.getText(text), listener, DialogInterface.BUTTON_NEGATIVE);
    }

    @NonNull
    public Builder negative(@NonNull CharSequence text, @Nullable DialogInterface.OnClickListener listener) {
      return button(text, listener, DialogInterface.BUTTON_NEGATIVE);
    }

    @NonNull
    public Builder setPositiveButton(@StringRes int text, @Nullable DialogInterface.OnClickListener listener) {
      return button(context.getText(text), listener, DialogInterface.BUTTON_POSITIVE);
    }

    @NonNull
    public Builder positive(@NonNull CharSequence text, @Nullable DialogInterface.OnClickListener listener) {
      return button(text, listener, DialogInterface.BUTTON_POSITIVE);
    }

    /** A button after those added before it; its listener gets the button's index as `which`. */
    @NonNull
    public Builder addButton(@StringRes int text, @Nullable DialogInterface.OnClickListener listener) {
      // which is the count of buttons so far, positive and negative included: positive(...) then
      // addButton(...) gives the latter which 1. The BUTTON_ constants are negative, so they don't
      // clash with these indices.
      return button(context.getText(text), listener, buttons.size());
    }

    private Builder button(CharSequence text, @Nullable DialogInterface.OnClickListener listener, int which) {
      buttons.add(new Object[] {text, listener, which});
      return this;
    }

    @NonNull
    public Dialog build() {
      return create();
    }

    @NonNull
    public Dialog create() {
      // Each call builds a new Dialog and new views, so one Builder can make several dialogs, each
      // with its own buttons.
      Dialog dialog = new Dialog(context, R.style.Theme_Galtator_Dialog);
      DialogCustomAlertBinding binding = DialogCustomAlertBinding.inflate(LayoutInflater.from(context));
      binding.titleText.setText(title);
      // Only a null title hides the view.
      binding.titleText.setVisibility(title == null ? View.GONE : View.VISIBLE);
      binding.messageText.setText(message);
      binding.messageText.setGravity(bodyGravity);
      // Hides the whole content layout, not just the text, when there is no message.
      binding.contentLayout.setVisibility(message == null ? View.GONE : View.VISIBLE);
      // The buttons layout's root must be a LinearLayout, or this cast throws ClassCastException.
      LinearLayout row = (LinearLayout) binding.buttonsBinding.getRoot();
      TypedValue ripple = new TypedValue();
      // Resolves the theme's selectableItemBackground so each button can use its touch ripple
      // through resourceId below.
      context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, ripple, true);
      int padding = context.getResources().getDimensionPixelSize(R.dimen.normalMargin);
      for (Object[] entry : buttons) {
        TextView button = new TextView(context);
        button.setText((CharSequence) entry[0]);
        // getDimension returns pixels, hence COMPLEX_UNIT_PX; passing the value as sp would scale
        // it twice.
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.textBody));
        int which = (Integer) entry[2];
        button.setTextColor(ContextCompat.getColor(context,
            which == DialogInterface.BUTTON_NEGATIVE ? R.color.textSecondary : R.color.colorPrimary));
        // Vertical padding is half the horizontal: a normalMargin of 16 px gives 16 left and
        // right, 8 top and bottom.
        button.setPadding(padding, padding / 2, padding, padding / 2);
        button.setBackgroundResource(ripple.resourceId);
        DialogInterface.OnClickListener listener = (DialogInterface.OnClickListener) entry[1];
        // which is captured per button, so the listener gets that button's own code.
        button.setOnClickListener(v -> {
          if (listener == null) {
            dialog.dismiss();
          } else {
            // The dialog stays open; the listener must dismiss it if it should close.
            listener.onClick(dialog, which);
          }
        });
        row.addView(button);
      }
      dialog.setContentView(binding.getRoot());
      return dialog;
    }
  }
}
