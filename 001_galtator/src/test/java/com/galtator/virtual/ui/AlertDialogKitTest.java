/*
 * Robolectric tests build confirm dialogs with AlertDialogKit.Builder, show them, and find the
 * title view and the button row by resource id. They then click the buttons to check which
 * listener ran and whether the dialog stayed open. Each listener adds its second argument to a
 * list, so the list shows both that it ran and what button code it got.
 */
package com.galtator.virtual.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.test.core.app.ApplicationProvider;

import com.galtator.virtual.R;
import com.galtator.virtual.ui.dialog.AlertDialogKit;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The confirm dialogs of the pages: buttons in call order, each reaching its own listener. */
@RunWith(RobolectricTestRunner.class)
public class AlertDialogKitTest {
  /**
   * The application context is wrapped in the app theme that the dialog is expected to run under.
   */
  private final Context context = new ContextThemeWrapper(
      ApplicationProvider.getApplicationContext(), R.style.Theme_Galtator);

  /**
   * Returns the buttons in their order on screen, read from the dialog's button row. The cast
   * expects every child to be a TextView.
   */
  private static List<TextView> buttons(Dialog dialog) {
    LinearLayout row = dialog.findViewById(R.id.dialog_buttons);
    List<TextView> list = new ArrayList<>();
    for (int i = 0; i < row.getChildCount(); i++) {
      list.add((TextView) row.getChildAt(i));
    }
    return list;
  }

  @Test
  public void positiveButtonCallsItsListenerAndNegativeWithoutListenerDismisses() {
    List<Integer> which = new ArrayList<>();
    Dialog dialog = new AlertDialogKit.Builder(context)
        .setTitle(R.string.stopVmTitle)
        .setMessage(R.string.stopVmMessage)
        .setNegativeButton(R.string.cancel, null)
        .setPositiveButton(R.string.confirm, (d, w) -> which.add(w))
        .create();
    dialog.show();

    assertEquals(context.getString(R.string.stopVmTitle),
        ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
    List<TextView> buttons = buttons(dialog);
    assertEquals(context.getString(R.string.cancel), buttons.get(0).getText().toString());
    assertEquals(context.getString(R.string.confirm), buttons.get(1).getText().toString());

    // Clicking the positive button hands BUTTON_POSITIVE to its listener and leaves the dialog
    // showing.
    buttons.get(1).performClick();
    assertEquals(List.of(DialogInterface.BUTTON_POSITIVE), which);
    assertTrue(dialog.isShowing());

    // The negative button has a null listener and still dismisses the dialog.
    buttons.get(0).performClick();
    assertFalse(dialog.isShowing());
  }

  @Test
  public void addedButtonsReportTheirIndex() {
    List<Integer> which = new ArrayList<>();
    Dialog dialog = new AlertDialogKit.Builder(context)
        .title("New version")
        .message("changes")
        .addButton(R.string.cancel, null)
        .addButton(R.string.update, (d, w) -> which.add(w))
        .build();
    dialog.show();

    // A button added with addButton reports its index in adding order (here 1), not a BUTTON_
    // constant.
    buttons(dialog).get(1).performClick();
    assertEquals(List.of(1), which);
  }
}
