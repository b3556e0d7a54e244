/*
 * Runs MainActivity on a 960x540 dp landscape mdpi screen with native graphics, so drawing the
 * views produces real pixels. The test pumps the main looper for a fixed three seconds so that
 * start-up loads can post their UI work. It then draws the decor view into a bitmap of the same
 * size and saves it as PNG at quality 100. Last, print walks the view tree to list what is shown.
 */
package com.ellato.m3uplayer;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README): launches MainActivity, the manifest's launcher, under Robolectric,
 * then writes the screen to target/screen.png and its visible texts to standard output.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        long end = System.currentTimeMillis() + 3000;
        // The wait is a fixed three seconds rather than a condition; sleeping 50 ms between idles
        // gives background threads time to post their results.
        while (System.currentTimeMillis() < end) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50); }
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; at mdpi, 960x540 dp comes to 960x540
        // pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) { bitmap.compress(Bitmap.CompressFormat.PNG, 100, out); }
        System.out.println("Screen written to " + png.getAbsolutePath() + "; visible texts:");
        print(root);
    }

    private static void print(View view) {
        // isShown is false if the view or any ancestor is not visible, and returning here also
        // skips the whole subtree.
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty text falls back to the hint in brackets, or to an empty string when there
            // is no hint, which is then not printed.
            String shown = text.getText().length() > 0 ? text.getText().toString() : String.valueOf(text.getHint() == null ? "" : "[" + text.getHint() + "]");
            if (!shown.isEmpty()) System.out.println("  " + shown.replace('\n', ' '));
        }
        // Children are visited depth first in child order, so lines print in tree order.
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
    }
}
