/*
 * Draws a speed-test dial: a grey track arc, an accent arc whose length grows with speed on a log
 * scale, and centred text. update sets the phase label and live speed. finish stores both results
 * and switches to the result display, with the arc then following the download speed. Nothing in
 * the view sets finished back to false. Both setters call invalidate, so onDraw repaints on the
 * next frame.
 */
package com.ellato.m3uplayer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import java.util.Locale;

/** Speed-test dial: running speed of the current phase, then both final results. */
public class SpeedGaugeView extends View {
    /**
     * Canvas angles run clockwise from three o'clock. Starting at 150 and sweeping 240 ends at 30,
     * which leaves a 120-degree gap centred at the bottom.
     */
    private static final float START = 150f;
    private static final float SWEEP = 240f;
    /** The dial is logarithmic from 0 to 1000 Mbps, so slow links still move the arc visibly. */
    private static final double MAX_MBPS = 1000d;
    private final Paint track = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arc = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private String phase = "";
    private double mbps;
    private double download;
    private double upload;
    private boolean finished;

    public SpeedGaugeView(Context context) {
        super(context);
        float stroke = TitanUi.dp(context, 16);
        track.setStyle(Paint.Style.STROKE);
        track.setStrokeWidth(stroke);
        track.setStrokeCap(Paint.Cap.ROUND);
        track.setColor(Color.rgb(60, 60, 70));
        // Copies the track's stroke style, width and round cap, and then only the colour differs.
        arc.set(track);
        arc.setColor(TitanUi.ACCENT);
        text.setColor(Color.WHITE);
        text.setTextAlign(Paint.Align.CENTER);
    }

    void update(String phase, double mbps) {
        this.phase = phase;
        this.mbps = mbps;
        invalidate();
    }

    void finish(double download, double upload) {
        this.download = download;
        this.upload = upload;
        finished = true;
        invalidate();
    }

    @Override protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A stroke is centred on the oval's edge, so insetting by its width keeps the thick stroke
        // inside the view.
        float inset = track.getStrokeWidth();
        float size = Math.min(getWidth(), getHeight()) - 2 * inset;
        if (size <= 0) return;
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        bounds.set(cx - size / 2f, cy - size / 2f, cx + size / 2f, cy + size / 2f);
        canvas.drawArc(bounds, START, SWEEP, false, track);
        double shown = finished ? download : mbps;
        // Example: 9 Mbps gives log10(10) / log10(1001), about 0.333, so an arc of about 80 of 240
        // degrees. Negative speeds count as 0, and anything above 1000 is capped at the full
        // sweep.
        double fraction = Math.log10(1 + Math.max(0d, shown)) / Math.log10(1 + MAX_MBPS);
        float sweep = (float) (SWEEP * Math.min(1d, fraction));
        if (sweep > 0f) canvas.drawArc(bounds, START, sweep, false, arc);
        float big = size / 8f, small = size / 14f;
        if (finished) {
            text.setTextSize(small * 1.3f);
            canvas.drawText(String.format(Locale.US, "Descarga %.1f Mbps", download), cx, cy, text);
            canvas.drawText(String.format(Locale.US, "Subida %.1f Mbps", upload), cx, cy + small * 2f, text);
        } else {
            text.setTextSize(big);
            canvas.drawText(String.format(Locale.US, "%.1f Mbps", mbps), cx, cy, text);
            text.setTextSize(small);
            canvas.drawText(phase, cx, cy + small * 1.8f, text);
        }
    }
}
