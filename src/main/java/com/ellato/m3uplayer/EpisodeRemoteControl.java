/*
 * Builds an episode queue on the intent that starts playback, then lets a TV remote step through
 * that queue inside the player. prepareQueue reads private fields of the detail screen by
 * reflection. It copies parent_url and series_name, and turns each episode in episodesBySeason
 * into a URL list, a title list and a start index. It needs stream_url to be on the intent
 * already. In the player, attachControls and handle both lead to move, which reads those extras
 * back and loads the neighbouring URL into the activity's player field. It then rewrites
 * episode_index, stream_url and name on the same intent, so the next step starts from the new
 * position.
 */
package com.ellato.m3uplayer;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Map;

/**
 * Remote-control navigation between the episodes of a series.
 */
public final class EpisodeRemoteControl {

    private EpisodeRemoteControl() {}

    /**
     * Does nothing if any argument is null. Every failure is logged and swallowed, so launching
     * the player never depends on this step.
     */
    public static void prepareQueue(Intent intent, Object detailActivity, Object episode) {
        if (intent == null || detailActivity == null || episode == null) return;
        // Metadata has its own try block, so a missing infoUrl field or a non-Activity caller
        // still leaves the queue to be built below.
        try {
            Field infoField = detailActivity.getClass().getDeclaredField("infoUrl");
            infoField.setAccessible(true);
            Object infoUrl = infoField.get(detailActivity);
            if (infoUrl != null) {
                String value = String.valueOf(infoUrl);
                // String.valueOf turns a null-like value into "null", so that text is rejected as
                // well as the empty string.
                if (!value.isEmpty() && !"null".equals(value)) intent.putExtra("parent_url", value);
            }

            if (detailActivity instanceof Activity) {
                String seriesName = ((Activity) detailActivity).getIntent().getStringExtra("name");
                if (seriesName != null && !seriesName.isEmpty()) intent.putExtra("series_name", seriesName);
            }
        } catch (Throwable ignored) {
            Log.w("YdtEpisodeRemote", "Series resume metadata unavailable", ignored);
        }
        try {
            Field seasonsField = detailActivity.getClass().getDeclaredField("episodesBySeason");
            seasonsField.setAccessible(true);
            Object seasons = seasonsField.get(detailActivity);
            // Without a map of seasons, no queue extras are written and the player gets no episode
            // navigation.
            if (!(seasons instanceof Map)) return;

            String streamUrl = intent.getStringExtra("stream_url");
            if (streamUrl == null) return;
            int slash = streamUrl.lastIndexOf('/');
            if (slash < 0) return;
            // Episode URLs reuse the folder of the current stream. For example, "a/b/123.mp4"
            // gives the base "a/b/", and an item with id 456 and extension mkv becomes
            // "a/b/456.mkv".
            String base = streamUrl.substring(0, slash + 1);

            ArrayList<String> urls = new ArrayList<>();
            ArrayList<String> names = new ArrayList<>();
            int current = -1;

            // Queue order is the map's value iteration order, then each season's own order. This
            // order defines what next and previous mean.
            for (Object value : ((Map<?, ?>) seasons).values()) {
                if (!(value instanceof Iterable)) continue;
                for (Object item : (Iterable<?>) value) {
                    try {
                        // An item without these getters throws, and the inner catch skips only
                        // that item, so one bad entry does not drop the rest.
                        Method idGetter = item.getClass().getMethod("getId");
                        Method extensionGetter = item.getClass().getMethod("getExtension");
                        Method titleGetter = item.getClass().getMethod("getTitle");
                        String id = String.valueOf(idGetter.invoke(item));
                        String ext = String.valueOf(extensionGetter.invoke(item));
                        String title = String.valueOf(titleGetter.invoke(item));
                        // Items without an id are left out of both lists, which keeps urls and
                        // names the same length and aligned by index.
                        if (id.isEmpty() || "null".equals(id)) continue;

                        String previous = base + id;
                        if (!ext.isEmpty() && !"null".equals(ext)) previous += "." + ext;
                        // urls.size() is read before the add, so it is exactly the index this
                        // entry is about to take.
                        if (item == episode || item.equals(episode)) current = urls.size();
                        urls.add(previous);
                        names.add(title);
                    } catch (Throwable ignored) {
                        Log.w("YdtEpisodeRemote", "Skipping malformed episode", ignored);
                    }
                }
            }

            if (!urls.isEmpty()) {
                // If the chosen episode was not matched, for example because it was skipped as
                // malformed, navigation starts from the first entry.
                if (current < 0) current = 0;
                intent.putStringArrayListExtra("episode_urls", urls);
                intent.putStringArrayListExtra("episode_names", names);
                intent.putExtra("episode_index", current);
                Log.i("YdtEpisodeRemote", "Prepared " + urls.size() + " episodes at " + current);
            }
        } catch (Throwable throwable) {
            Log.e("YdtEpisodeRemote", "Episode queue preparation failed", throwable);
        }
    }

    /**
     * Wires the buttons now and again after 400 ms and 1400 ms, so controller views that are
     * created or replaced after the first call still get listeners. Each call replaces the click
     * listener, so repeated calls do not stack actions.
     */
    public static void attachControls(Activity activity) {
        if (activity == null) return;
        wireControls(activity);
        View decor = activity.getWindow() == null ? null : activity.getWindow().getDecorView();
        if (decor != null) {
            decor.postDelayed(() -> wireControls(activity), 400L);
            decor.postDelayed(() -> wireControls(activity), 1400L);
        }
    }

    private static void wireControls(Activity activity) {
        // getIdentifier returns 0 when no view id has this name, and that case is turned into a
        // null view rather than a lookup.
        int nextId = activity.getResources().getIdentifier("exo_next", "id", activity.getPackageName());
        int previousId = activity.getResources().getIdentifier("exo_prev", "id", activity.getPackageName());
        View next = nextId == 0 ? null : activity.findViewById(nextId);
        View previous = previousId == 0 ? null : activity.findViewById(previousId);
        if (next != null) {
            next.setFocusable(true);
            next.setOnClickListener(view -> move(activity, 1));
        }
        if (previous != null) {
            previous.setFocusable(true);
            previous.setOnClickListener(view -> move(activity, -1));
        }
    }

    /**
     * Handles a key-down only. With more than one queued episode, D-pad left or right shows the
     * controller and moves focus to the previous or next button instead of changing episode, and
     * returns true. If that button is missing or not visible, the key falls through. It is then
     * not a paging key, so the method returns false.
     */
    public static boolean handle(Activity activity, KeyEvent event) {
        if (activity == null || event == null || event.getAction() != KeyEvent.ACTION_DOWN) return false;

        int key = event.getKeyCode();
        if (key == KeyEvent.KEYCODE_DPAD_LEFT || key == KeyEvent.KEYCODE_DPAD_RIGHT) {
            Intent intent = activity.getIntent();
            ArrayList<String> urls = intent == null ? null : intent.getStringArrayListExtra("episode_urls");
            if (urls != null && urls.size() > 1) {
                wireControls(activity);
                showController(activity);
                int controlId = activity.getResources().getIdentifier(
                        key == KeyEvent.KEYCODE_DPAD_LEFT ? "exo_prev" : "exo_next",
                        "id",
                        activity.getPackageName()
                );
                View target = controlId == 0 ? null : activity.findViewById(controlId);
                if (target != null && target.getVisibility() == View.VISIBLE) {
                    target.setFocusable(true);
                    target.setFocusableInTouchMode(true);
                    target.requestFocus();
                    return true;
                }
            }
        }

        // Besides page up and page down, the media next/previous and channel down/up keys also
        // trigger navigation. Any other key returns false, so the activity handles it.
        boolean forward = key == KeyEvent.KEYCODE_PAGE_DOWN
                || key == KeyEvent.KEYCODE_MEDIA_NEXT
                || key == KeyEvent.KEYCODE_CHANNEL_DOWN;
        boolean reverse = key == KeyEvent.KEYCODE_PAGE_UP
                || key == KeyEvent.KEYCODE_MEDIA_PREVIOUS
                || key == KeyEvent.KEYCODE_CHANNEL_UP;
        // Forward keys move by +1 and reverse keys by -1. A failed move returns false, so the
        // activity can still process the key.
        if (!forward && !reverse) return false;
        try {
            return move(activity, forward ? 1 : -1);
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Calls the player view's showController by reflection, and any failure is ignored.
     */
    private static void showController(Activity activity) {
        try {
            int playerViewId = activity.getResources().getIdentifier("player_view", "id", activity.getPackageName());
            View playerView = playerViewId == 0 ? null : activity.findViewById(playerViewId);
            if (playerView != null) playerView.getClass().getMethod("showController").invoke(playerView);
        } catch (Throwable ignored) {
            // The player view may not expose showController.
        }
    }

    /**
     * Moves to the neighbouring queue entry without wrapping. For example, index 0 with direction
     * -1 gives -1 and returns false, and index 2 of 3 entries with +1 gives 3 and also returns
     * false.
     */
    private static boolean move(Activity activity, int direction) {
        try {
            Intent intent = activity.getIntent();
            ArrayList<String> urls = intent.getStringArrayListExtra("episode_urls");
            ArrayList<String> names = intent.getStringArrayListExtra("episode_names");
            int current = intent.getIntExtra("episode_index", -1);
            int next = current + direction;
            if (urls == null || next < 0 || next >= urls.size()) {
                Log.w("YdtEpisodeRemote", "Episode queue unavailable: current=" + current + " target=" + next + " size=" + (urls == null ? -1 : urls.size()));
                return false;
            }

            // getDeclaredField looks only at the activity's own class, so the player must be a
            // field named "player" declared there.
            Field playerField = activity.getClass().getDeclaredField("player");
            playerField.setAccessible(true);
            Object player = playerField.get(activity);
            if (player == null) return false;

            String url = urls.get(next);
            Object mediaItem = MediaItem.fromUri(url);
            // The Player interface methods are called by reflection. The item is replaced,
            // prepared and set to start playing, in that order.
            Player.class.getMethod("setMediaItem", MediaItem.class).invoke(player, mediaItem);
            Player.class.getMethod("prepare").invoke(player);
            Player.class.getMethod("setPlayWhenReady", boolean.class).invoke(player, true);

            // Writing the index and URL back to the intent is what lets the next call step on from
            // here instead of from the original episode.
            intent.putExtra("episode_index", next);
            intent.putExtra("stream_url", url);
            // A title is applied only when the names list has an entry at this index. Otherwise
            // the old title remains.
            if (names != null && next < names.size()) {
                String title = names.get(next);
                intent.putExtra("name", title);
                activity.setTitle(title);
            }

            // Only the first public attach method with three parameters is called, as a static
            // call with the activity, player and new URL. If there is none, this step is skipped.
            for (Method method : PlaybackExperience.class.getMethods()) {
                if ("attach".equals(method.getName()) && method.getParameterTypes().length == 3) {
                    method.invoke(null, activity, player, url);
                    break;
                }
            }

            Log.i("YdtEpisodeRemote", (direction > 0 ? "next " : "previous ") + current + " -> " + next);
            return true;
        } catch (Throwable throwable) {
            Log.e("YdtEpisodeRemote", "Episode navigation failed", throwable);
            return false;
        }
    }
}
