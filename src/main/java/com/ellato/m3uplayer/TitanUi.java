/*
 * Builds views with one shared dark look, in code instead of XML. page gives a padded vertical
 * container, title and subtitle give styled text views, and button gives a full-width outlined
 * card with a focus highlight. dp turns density-independent sizes into pixels, and it sets every
 * padding, margin, stroke and radius here. background makes the rounded outlined rectangle that
 * button uses for both its resting and focused looks.
 */
package com.ellato.m3uplayer;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/** Shared code-built look for the settings, profile and dialog screens. */
public final class TitanUi {
    /**
     * Public so that other screens can match the palette; SpeedGaugeView colours its arc with
     * ACCENT.
     */
    public static final int ACCENT = Color.rgb(0x91, 0x4c, 0xff);
    public static final int CARD = Color.rgb(28, 28, 34);
    private static final int PAGE = Color.rgb(16, 16, 20);
    private static final int STROKE = Color.rgb(70, 70, 80);

    private TitanUi() {}

    public static LinearLayout page(Context context) {
        LinearLayout page = new LinearLayout(context);
        page.setOrientation(LinearLayout.VERTICAL);
        page.setBackgroundColor(PAGE);
        int padding = dp(context, 24);
        page.setPadding(padding, padding, padding, padding);
        return page;
    }

    public static TextView title(Context context, String text, int sp) {
        TextView title = new TextView(context);
        title.setText(text);
        title.setTextColor(Color.WHITE);
        // Sizes in sp also follow the user's font scale, not just screen density.
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        title.setTypeface(title.getTypeface(), Typeface.BOLD);
        title.setPadding(0, dp(context, 8), 0, dp(context, 8));
        return title;
    }

    public static TextView subtitle(Context context, String text) {
        TextView subtitle = new TextView(context);
        subtitle.setText(text);
        subtitle.setTextColor(Color.rgb(190, 190, 200));
        subtitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        subtitle.setPadding(0, dp(context, 4), 0, dp(context, 12));
        return subtitle;
    }

    /** Full-width focusable button; focus turns it white with black text and enlarges it slightly. */
    public static Button button(Context context, String text) {
        Button button = new Button(context);
        button.setText(text);
        button.setAllCaps(false);
        button.setTextColor(Color.WHITE);
        button.setFocusable(true);
        button.setFocusableInTouchMode(true);
        button.setBackground(background(CARD, STROKE, 10, context));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int margin = dp(context, 6);
        params.setMargins(0, margin, 0, margin);
        button.setLayoutParams(params);
        // Each focus change replaces the background with a new drawable. Scaling uses the view's
        // default centre pivot, so the button grows evenly on every side.
        button.setOnFocusChangeListener((view, hasFocus) -> {
            Button candidate = (Button) view;
            candidate.setTextColor(hasFocus ? Color.BLACK : Color.WHITE);
            candidate.setBackground(background(hasFocus ? Color.WHITE : CARD, hasFocus ? Color.WHITE : STROKE, 10, context));
            candidate.setScaleX(hasFocus ? 1.04f : 1f);
            candidate.setScaleY(hasFocus ? 1.04f : 1f);
        });
        return button;
    }

    public static int dp(Context context, int value) {
        // Example: at density 2.0, dp(24) is 48 px, and at density 1.5, dp(6) is 9 px. Results are
        // rounded to the nearest pixel.
        return Math.round(value * context.getResources().getDisplayMetrics().density);
    }

    public static GradientDrawable background(int fill, int stroke, int radiusDp, Context context) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(fill);
        // The outline is always 2dp wide; only the fill, stroke colour and radius vary.
        drawable.setStroke(dp(context, 2), stroke);
        drawable.setCornerRadius(dp(context, radiusDp));
        return drawable;
    }
}
