/*
 * Makes a card fill its cell and drop its margins, but only when the parent RecyclerView uses a
 * GridLayoutManager. Horizontal row carousels are not changed. Both methods run the same steps.
 * apply reads the parent from the card, which is null before the card is attached, so nothing
 * happens then. applyWithParent takes the parent as an argument and works before attachment.
 */
package com.ellato.m3uplayer;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Clears card margins and stretches cards to the cell width inside grid
 * layouts. Row carousels remain untouched.
 */
public final class GridCardStyle {

    private GridCardStyle() {
    }

    public static void apply(View card) {
        ViewParent parent = card.getParent();
        if (!(parent instanceof RecyclerView)) return;

        RecyclerView recycler = (RecyclerView) parent;
        if (!(recycler.getLayoutManager() instanceof GridLayoutManager)) return;

        ViewGroup.LayoutParams params = card.getLayoutParams();
        // Cards whose layout params carry no margins are left unchanged.
        if (!(params instanceof ViewGroup.MarginLayoutParams)) return;

        ViewGroup.MarginLayoutParams margins =
                (ViewGroup.MarginLayoutParams) params;
        margins.width = ViewGroup.LayoutParams.MATCH_PARENT;
        margins.leftMargin = 0;
        margins.rightMargin = 0;
        margins.topMargin = 0;
        margins.bottomMargin = 0;
        // Setting the params again is what makes the view re-measure with the new width and
        // margins.
        card.setLayoutParams(margins);
    }

    public static void applyWithParent(View card, ViewGroup parent) {
        if (!(parent instanceof RecyclerView)) return;

        RecyclerView recycler = (RecyclerView) parent;
        if (!(recycler.getLayoutManager() instanceof GridLayoutManager)) return;

        ViewGroup.LayoutParams params = card.getLayoutParams();
        if (!(params instanceof ViewGroup.MarginLayoutParams)) return;

        ViewGroup.MarginLayoutParams margins =
                (ViewGroup.MarginLayoutParams) params;
        margins.width = ViewGroup.LayoutParams.MATCH_PARENT;
        margins.leftMargin = 0;
        margins.rightMargin = 0;
        margins.topMargin = 0;
        margins.bottomMargin = 0;
        card.setLayoutParams(margins);
    }
}
