/*
 * Inflates the step layout into a horizontal row, reads the index, title, summary and starting
 * state from XML attributes, and paints the point through setState, which can repaint it at any
 * later time.
 */
package com.galtator.virtual.ui.view.stepperview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.galtator.virtual.R;

/**
 * One step of a vertical stepper: a numbered point, a title and a summary. The point's colour and
 * mark follow the state: NORMAL, SELECTED (the step to do now) or DONE.
 */
public class VerticalStepperItemView extends LinearLayout {
  public static final int STATE_NORMAL = 0;
  public static final int STATE_SELECTED = 1;
  public static final int STATE_DONE = 2;

  private final TextView number;
  private final int index;
  private int state;

  public VerticalStepperItemView(@NonNull Context context) {
    this(context, null);
  }

  public VerticalStepperItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    setOrientation(HORIZONTAL);
    LayoutInflater.from(context).inflate(R.layout.vertical_stepper_item_view_layout, this);
    number = findViewById(R.id.stepper_number);
    TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.VerticalStepperItemView);
    // Fixed for the view's life, 1 when the attribute is absent, and shown as the point's number
    // whenever the step is not done.
    index = a.getInt(R.styleable.VerticalStepperItemView_step_index, 1);
    ((TextView) findViewById(R.id.stepper_title)).setText(a.getText(R.styleable.VerticalStepperItemView_step_title));
    ((TextView) findViewById(R.id.stepper_summary)).setText(a.getText(R.styleable.VerticalStepperItemView_step_summary));
    int initial = a.getInt(R.styleable.VerticalStepperItemView_step_state, STATE_NORMAL);
    // The state is read before recycling, since a recycled TypedArray must not be read; setState
    // comes after, once number has been found.
    a.recycle();
    setState(initial);
  }

  public int getState() {
    return state;
  }

  public void setState(int state) {
    this.state = state;
    // Only the two named states get their own colour: 2 gives stepDone, 1 gives stepSelected, and
    // 0 or any other value gives stepNormal.
    int color = state == STATE_DONE ? R.color.stepDone : state == STATE_SELECTED ? R.color.stepSelected : R.color.stepNormal;
    findViewById(R.id.stepper_point_frame).setBackgroundTintList(
        ColorStateList.valueOf(ContextCompat.getColor(getContext(), color)));
    // A done step shows a fixed mark in place of its index, so a step with index 3 reads "3" until
    // setState(STATE_DONE).
    number.setText(state == STATE_DONE ? "\u2713" : String.valueOf(index));
  }
}
