/*
 * Lays out one home-section row each time it is bound, as either a multi-column grid or a
 * horizontal strip depending on a title prefix. apply rebuilds the layout manager, spacing and
 * height on every call, because a recycled row may last have been shown in the other mode.
 * updateButton hides or shows the row's full-section button to match.
 */
package com.ellato.m3uplayer;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ellato.m3uplayer.databinding.ItemHomeSectionBinding;

public final class AdaptiveGrid {

    public static void apply(ItemHomeSectionBinding b, HomeSection section) {
        String title = section.getTitle();
        // Sections whose title carries the "__GRID__" prefix are laid out as a full grid
        boolean grid = title.startsWith("__GRID__");
        RecyclerView rv = b.sectionItems;
        Context ctx = b.getRoot().getContext();
        Resources res = ctx.getResources();

        if (grid) {
            updateButton(b, section, true);
            b.sectionTitle.setText(title.substring("__GRID__".length()));
            DisplayMetrics dm = res.getDisplayMetrics();
            // Width in dp picks the column count: a 1920 px screen at density 2 gives 960 dp,
            // which falls in the 600–999 band and yields 5 columns.
            int w = (int)(dm.widthPixels / dm.density);
            int cols = w >= 1000 ? 8 : (w >= 600 ? 5 : 3);
            rv.setLayoutManager(new GridLayoutManager(ctx, cols));
            rv.setNestedScrollingEnabled(false);
            // Decorations are cleared before one is added, so repeated binds of the same view do
            // not stack spacing.
            while (rv.getItemDecorationCount() > 0)
                rv.removeItemDecorationAt(0);
            int sp = (int)(6 * ctx.getResources().getDisplayMetrics().density);
            rv.addItemDecoration(new GridSpacingDecoration(sp));
            ViewGroup.LayoutParams lp = rv.getLayoutParams();
            // Wrap-content height with nested scrolling off lets the outer scroll view show every
            // grid row instead of scrolling inside the section.
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            rv.setLayoutParams(lp);
            // Rebinds the items so their views are laid out by the new grid manager.
            if (rv.getAdapter() != null) rv.getAdapter().notifyDataSetChanged();
        } else {
            updateButton(b, section, false);
            rv.setLayoutManager(new LinearLayoutManager(ctx, RecyclerView.HORIZONTAL, false));
            rv.setNestedScrollingEnabled(false);
            while (rv.getItemDecorationCount() > 0)
                rv.removeItemDecorationAt(0);
            ViewGroup.LayoutParams lp2 = rv.getLayoutParams();
            // The row height is looked up by resource name; when no such dimen exists the id is 0
            // and the current height is kept.
            int hId = res.getIdentifier("titan_section_height", "dimen", ctx.getPackageName());
            if (hId != 0) {
                lp2.height = res.getDimensionPixelSize(hId);
                rv.setLayoutParams(lp2);
            }
        }
    }

    private static void updateButton(ItemHomeSectionBinding b, HomeSection section, boolean isGrid) {
        LinearLayout root = b.getRoot();
        Context ctx = root.getContext();
        // The button is found by resource name and skipped if the id or view is absent; its click
        // reaches openFullSection only when the context is a MainActivity.
        int btnId = ctx.getResources().getIdentifier("fullSectionButton", "id", ctx.getPackageName());
        if (btnId == 0) return;
        View btn = root.findViewById(btnId);
        if (btn == null) return;
        if (isGrid) {
            btn.setVisibility(View.GONE);
        } else {
            btn.setVisibility(View.VISIBLE);
            if (ctx instanceof MainActivity) {
                MainActivity activity = (MainActivity) ctx;
                btn.setOnClickListener(v -> activity.openFullSection(section));
            }
        }
    }

    private AdaptiveGrid() {}
}
