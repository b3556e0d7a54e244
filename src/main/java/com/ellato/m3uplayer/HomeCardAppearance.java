/*
 * Styles a home card. Every call first restores the default poster look, then switches to a
 * text-only layout when the item is the full-category footer. The reset runs each time, so a
 * reused card that last showed a footer gets its artwork, background and title layout back.
 */
package com.ellato.m3uplayer;

import android.content.res.Resources;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellato.m3uplayer.data.Channel;
import com.ellato.m3uplayer.databinding.ItemHomeCardBinding;

public final class HomeCardAppearance {

    private HomeCardAppearance() {}

    public static void apply(ItemHomeCardBinding binding, Channel channel) {
        LinearLayout root = binding.getRoot();
        ImageView artwork = binding.artwork;
        TextView title = binding.title;

        Resources resources = root.getResources();
        String packageName = root.getContext().getPackageName();

        // getIdentifier gives 0 when no newBadge id exists, and the later null check covers a card
        // without a badge.
        View newBadge = root.findViewById(
                resources.getIdentifier("newBadge", "id", packageName)
        );

        artwork.setVisibility(View.VISIBLE);
        root.setBackgroundResource(
                resources.getIdentifier("bg_card", "drawable", packageName)
        );
        // In ARGB, 0xB3000000 is black at about 70% opacity, which keeps the title readable over
        // the artwork.
        title.setBackgroundColor(0xB3000000);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        title.setGravity(Gravity.CENTER_VERTICAL);
        title.setMaxLines(2);

        // FrameLayout params assume that the title sits inside a FrameLayout. Bottom gravity pins
        // the caption strip to the lower edge of the artwork.
        FrameLayout.LayoutParams titleParams =
                new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT
                );
        titleParams.gravity = Gravity.BOTTOM;
        title.setLayoutParams(titleParams);

        // Footer cards are recognised by the same prefix as in FullSectionFooter. They drop the
        // artwork and badge, and show larger centred text of up to three lines that fills the
        // whole card on a transparent background.
        if (channel.getStreamUrl().startsWith("__FULL_SECTION__")) {
            artwork.setVisibility(View.GONE);
            if (newBadge != null) {
                newBadge.setVisibility(View.GONE);
            }
            root.setBackgroundResource(
                    resources.getIdentifier(
                            "bg_full_category_action",
                            "drawable",
                            packageName
                    )
            );
            title.setBackgroundColor(0x00000000);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            title.setGravity(Gravity.CENTER);
            title.setMaxLines(3);
            title.setLayoutParams(
                    new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.MATCH_PARENT
                    )
            );
        }
    }
}
