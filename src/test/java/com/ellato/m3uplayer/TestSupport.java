package com.ellato.m3uplayer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.robolectric.Robolectric;

/** Shared steps of the tests: the app's own start and load, against the stand-ins of stubs/. */
public final class TestSupport {
    public static final String SERVER = "http://localhost:8099";
    private TestSupport() {}

    /** Runs the main looper (and lets background threads work) until done holds. */
    public static void idleUntil(BooleanSupplier done, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not reached in " + timeoutMs + " ms");
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
    }

    public static void idleFor(long ms) {
        long end = System.currentTimeMillis() + ms;
        idleUntil(() -> System.currentTimeMillis() >= end, ms + 1000);
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T view(Activity activity, String name) {
        int id = activity.getResources().getIdentifier(name, "id", activity.getPackageName());
        return id == 0 ? null : (T) activity.findViewById(id);
    }

    /** The first view under root, depth first, that matches. */
    public static View find(View root, Predicate<View> match) {
        if (match.test(root)) return root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), match);
            if (found != null) return found;
        }
        return null;
    }

    public static View byText(View root, String text) {
        return find(root, v -> v instanceof TextView && text.equals(((TextView) v).getText().toString()));
    }

    public static void type(Activity activity, String name, String text) {
        ((EditText) view(activity, name)).setText(text);
    }

    /** Starts MainActivity as the launcher does. */
    public static MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleFor(200);
        return activity;
    }

    /** Types the demo account in Xtream mode and presses load. */
    public static void submitXtream(MainActivity activity, String user, String password) {
        type(activity, "xtreamServer", "localhost:8099");
        type(activity, "xtreamUser", user);
        type(activity, "xtreamPassword", password);
        view(activity, "loadButton").performClick();
    }

    /** Starts the app and loads the demo Xtream account until the home rows show. */
    public static MainActivity startLoaded() {
        MainActivity activity = start();
        submitXtream(activity, "demo", "demo123");
        RecyclerView rows = view(activity, "homeSections");
        idleUntil(() -> rows.getAdapter().getItemCount() > 0 && view(activity, "contentScroll").getVisibility() == View.VISIBLE, 30000);
        return activity;
    }
}
