/*
 * RecyclerView decoration that adds a fixed gap below every item, including the last, and leaves
 * the top, left and right offsets at zero.
 */
package com.galtator.virtual.ui.view.stepperview.internal;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class VerticalSpaceItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Offset in pixels, used as each item's bottom inset.
     */
    public final int spacing;

    public VerticalSpaceItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Apply spacing below each item.
        outRect.bottom = spacing;
    }
}
