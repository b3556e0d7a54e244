/*
 * Shows channels in a fullscreen black dialog: a title above a grid whose column count follows
 * screen width, with each card opening its channel through the activity. Cancelling the dialog
 * runs SearchDialogCleanup with the activity and title.
 */
package com.ellato.m3uplayer;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ellato.m3uplayer.data.Channel;

import java.util.List;

import kotlin.Unit;

/**
 * Fullscreen dialog showing a list of items as a grid.
 */
public final class CategoryGridDialog {

    public static void show(MainActivity activity, String title, List<Channel> items) {
        // A null activity or list shows nothing; an empty list still opens an empty dialog.
        if (activity == null || items == null) return;
        Dialog dialog = new Dialog(activity);
        dialog.setCancelable(true);

        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.BLACK);
        int dp = (int)(16 * activity.getResources().getDisplayMetrics().density);
        root.setPadding(dp, dp, dp, dp);

        TextView titleView = new TextView(activity);
        titleView.setText(title);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(24);
        titleView.setPadding(dp, dp, dp, 16);
        titleView.setFocusable(true);
        root.addView(titleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        RecyclerView rv = new RecyclerView(activity);
        rv.setFocusable(true);
        rv.setNestedScrollingEnabled(true);
        rv.setHasFixedSize(true);
        // Scrolled-off cards go straight to the recycled pool instead of a per-position cache.
        rv.setItemViewCacheSize(0);

        int w = activity.getResources().getConfiguration().screenWidthDp;
        // Same breakpoints as AdaptiveGrid, read from screenWidthDp: 700 dp gives 5 columns, 400
        // dp gives 3.
        int cols = w >= 1000 ? 8 : (w >= 600 ? 5 : 3);
        rv.setLayoutManager(new GridLayoutManager(activity, cols));
        rv.addItemDecoration(new GridSpacingDecoration((int)(6 * activity.getResources().getDisplayMetrics().density)));

        HomeCardAdapter adapter = new HomeCardAdapter(channel -> {
            activity.openChannel(channel);
            // The adapter takes a Kotlin function type, so the Java lambda must return Unit.
            return Unit.INSTANCE;
        });
        adapter.submitList(items);
        rv.setAdapter(adapter);

        LinearLayout.LayoutParams rvLp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f);
        root.addView(rv, rvLp);

        dialog.setContentView(root);
        dialog.setOnCancelListener(new SearchDialogCleanup(activity, title));
        dialog.show();
        // Size and background are set on the window after show(); the window can be null, hence
        // the check.
        Window win = dialog.getWindow();
        if (win != null) {
            win.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            win.setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        }
        // Focus starts on the grid so key navigation lands on the cards.
        rv.requestFocus();
    }

    private CategoryGridDialog() {}
}
