/*
 * Runs the user paths for opening items from the home, playing them and browsing live TV, against
 * the loaded catalog. The helpers find views by their shown text and click the list row that holds
 * a text. They also read the next activity an activity started and build a PlayerActivity from an
 * Intent. Each screen is built from the intent the previous screen started, so every step uses
 * what the last produced.
 */
package com.ellato.m3uplayer;

import static com.ellato.m3uplayer.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.RecyclerView;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

/** Jobs 9 (open an item), 10 (the player) and 14 (LiveTvActivity), as a user runs them. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackJobsTest {
    /**
     * Stream URL of the catalog movie that the playback tests seek and save.
     */
    static final String MOVIE = SERVER + "/movie/demo/demo123/201.mp4";

    /** Idles with the clock moving, so the player's delayed work (retries, frames) runs. */
    static void waitFor(BooleanSupplier done) {
        // Each poll moves the clock 100 ms before checking, so time-based work advances even when
        // the looper has nothing queued.
        idleUntil(() -> { ShadowSystemClock.advanceBy(Duration.ofMillis(100)); return done.getAsBoolean(); }, 15000);
    }

    static View find(Activity a, String text) { return byText(a.getWindow().getDecorView(), text); }

    /** Clicks the list item (card, episode row) that shows text. */
    static void click(Activity a, String text) { click(a.getWindow().getDecorView(), text); }

    static void click(View root, String text) {
        View v = byText(root, text);
        while (!(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
        v.performClick();
    }

    static String text(Activity a, String id) { return ((TextView) view(a, id)).getText().toString(); }

    static Intent next(Activity a, Class<?> c) {
        // Reads the next started intent and fails when its target class is not c.
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(c.getName(), i.getComponent().getClassName());
        return i;
    }

    static PlayerActivity player(Intent intent) {
        // Points the intent at PlayerActivity before building, so callers may pass an Intent
        // carrying only extras.
        return Robolectric.buildActivity(PlayerActivity.class, intent.setClass(RuntimeEnvironment.getApplication(), PlayerActivity.class)).setup().get();
    }

    static void key(Activity a, int code) { a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code)); }

    @Test
    public void job9_opensLiveMovieAndSeriesWithItsQueue() {
        MainActivity main = startLoaded();
        // A live card opens the player directly. The hero button opens MovieActivity, and a series
        // card opens SeriesActivity.
        click(main, "Latino Uno HD");
        assertEquals(SERVER + "/live/demo/demo123/105.ts", next(main, PlayerActivity.class).getStringExtra("stream_url"));
        view(main, "heroButton").performClick();
        Intent movie = next(main, MovieActivity.class);
        click(main, "La Casa del Puerto");
        Intent series = next(main, SeriesActivity.class);

        MovieActivity m = Robolectric.buildActivity(MovieActivity.class, movie).setup().get();
        // Movie details load asynchronously, so this waits for the plot before checking the title
        // and metadata line.
        idleUntil(() -> !text(m, "plot").isEmpty(), 15000);
        assertEquals("Operación Tormenta (2026)", text(m, "title"));
        assertEquals("2026-02-14 · Acción · 01:52:00 · ★ 7.1", text(m, "metadata"));
        assertEquals("Un equipo de rescate atraviesa una tormenta para salvar una ciudad costera.", text(m, "plot"));
        view(m, "playButton").performClick();
        assertEquals(MOVIE, next(m, PlayerActivity.class).getStringExtra("stream_url"));

        SeriesActivity s = Robolectric.buildActivity(SeriesActivity.class, series).setup().get();
        ViewGroup seasons = view(s, "seasonButtons");
        // Two season buttons appear once the series info loads, and choosing Temporada 2 lists its
        // episodes.
        idleUntil(() -> seasons.getChildCount() == 2, 15000);
        assertEquals("Temporada 2", ((TextView) seasons.getChildAt(1)).getText().toString());
        seasons.getChildAt(1).performClick();
        waitFor(() -> find(s, "Última red") != null);
        click(s, "Última red");
        Intent ep = next(s, PlayerActivity.class);
        String base = SERVER + "/series/demo/demo123/";
        assertEquals(base + "30122.mp4", ep.getStringExtra("stream_url"));
        // The queue holds every episode of both seasons in order, so the last one of season 2 is
        // index 3. Its parent URL is the series' info URL.
        assertEquals(Arrays.asList(base + "30111.mp4", base + "30112.mp4", base + "30121.mp4", base + "30122.mp4"), ep.getStringArrayListExtra("episode_urls"));
        assertEquals(3, ep.getIntExtra("episode_index", -1));
        assertEquals(series.getStringExtra("info_url"), ep.getStringExtra("parent_url"));
        PlayerActivity p = player(ep); // job 10: the queue's previous episode
        // Previous from index 3 moves to 30121, and that episode's name becomes the title.
        key(p, KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        assertEquals(base + "30121.mp4", p.getIntent().getStringExtra("stream_url"));
        assertEquals("El regreso", p.getTitle().toString());
    }

    @Test
    public void job10_playerLoadsShowsErrorRetriesAndSeeks() {
        ActivityController<PlayerActivity> earlier = Robolectric.buildActivity(PlayerActivity.class, new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class).putExtra("stream_url", MOVIE)).setup();
        Player good = ((PlayerView) view(earlier.get(), "player_view")).getPlayer();
        assertEquals(MOVIE, good.getCurrentMediaItem().localConfiguration.uri.toString());
        waitFor(() -> good.getDuration() > 0);

        PlayerActivity p = player(new Intent().putExtra("stream_url", SERVER + "/movie/demo/demo123/999.mp4"));
        earlier.pause().stop(); // the earlier screen stops after the new one attached its player
        PlayerView view = view(p, "player_view");
        Player first = view.getPlayer();
        // Left at 0 stays at 0, two rights reach 20 s and one left returns to 10 s. So each step
        // is 10 s, and seeking back stops at zero.
        key(p, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(0, first.getCurrentPosition());
        key(p, KeyEvent.KEYCODE_DPAD_RIGHT);
        key(p, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(20000, first.getCurrentPosition());
        key(p, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(10000, first.getCurrentPosition());

        // This stream fails and the error panel appears. Retry hides the panel and builds a new
        // player, which then fails again.
        waitFor(() -> view(p, "errorPanel").isShown());
        assertEquals(p.getString(R.string.playback_error), text(p, "playbackError"));
        view(p, "retryButton").performClick();
        assertFalse(view(p, "errorPanel").isShown());
        assertNotSame(first, view.getPlayer());
        waitFor(() -> view(p, "errorPanel").isShown());
    }

    @Test
    public void job10_savedPositionShowsInContinueWatching() {
        MainActivity main = startLoaded();
        assertNull(find(main, "Continuar viendo"));
        ExoPlayer x = new ExoPlayer.Builder(main).build();
        // Saves a 20 s position the way the player screen does. showAll then rebuilds the home so
        // Continuar viendo appears holding the movie.
        PlaybackExperience.attach(main, x, MOVIE);
        x.seekTo(20000);
        PlaybackExperience.detach(x);
        x.release();
        main.showAll(null);
        waitFor(() -> find(main, "Continuar viendo") != null);
        assertNotNull(byText((View) find(main, "Continuar viendo").getParent(), "Operación Tormenta (2026)"));
    }

    @Test
    public void job14_liveTvListsLiveChannelsByCategoryAndSearch() {
        startLoaded();
        LiveTvActivity live = Robolectric.buildActivity(LiveTvActivity.class).setup().get();
        RecyclerView list = view(live, "channelList");
        // The live list first shows seven channels, and the spinner holds five entries with
        // Deportes at position 2.
        idleUntil(() -> list.getAdapter().getItemCount() == 7, 15000);
        Spinner spinner = view(live, "categorySpinner");
        assertEquals(5, spinner.getCount());
        assertEquals("Deportes", spinner.getItemAtPosition(2));
        spinner.setSelection(2);
        // Deportes leaves two channels, and the search uno narrows them to Deportes Uno, so
        // category and search filter together.
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        type(live, "searchInput", "uno");
        waitFor(() -> list.getAdapter().getItemCount() == 1 && find(live, "Deportes Uno") != null);
        assertNull(find(live, "Fútbol Total"));
    }
}
