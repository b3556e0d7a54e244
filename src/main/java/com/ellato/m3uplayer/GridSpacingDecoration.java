/*
 * Gives every grid item the same inset on all four sides, whatever its position or the span count.
 */
package com.ellato.m3uplayer;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Applies the same spacing on every side of each grid cell.
 */
public final class GridSpacingDecoration extends RecyclerView.ItemDecoration {

    private final int spacing;

    public GridSpacingDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(
            @NonNull Rect outRect,
            @NonNull View view,
            @NonNull RecyclerView parent,
            @NonNull RecyclerView.State state
    ) {
        // Neighbouring insets add up. For example, a spacing of 8 gives 16 between adjacent cells
        // and 8 at the outer edges.
        outRect.set(spacing, spacing, spacing, spacing);
    }
}
