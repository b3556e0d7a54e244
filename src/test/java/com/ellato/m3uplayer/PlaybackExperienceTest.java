/*
 * Tests saved playback positions and the Continuar viendo list built from them. A save attaches
 * PlaybackExperience to an ExoPlayer with a key, seeks and detaches. continueItems then picks
 * which of the given channels have a usable saved position, newest first. The clock moves after
 * each save, so saves get distinct times and a fixed order.
 */
package com.ellato.m3uplayer;

import static com.ellato.m3uplayer.PlaybackExperience.continueItems;
import static com.ellato.m3uplayer.PlaybackJobsTest.MOVIE;
import static org.junit.Assert.*;

import android.app.Activity;
import androidx.media3.common.MediaItem;
import androidx.media3.exoplayer.ExoPlayer;
import com.ellato.m3uplayer.data.Channel;
import com.ellato.m3uplayer.data.ContentType;
import java.time.Duration;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

/** PlaybackExperience: saved positions, Continuar viendo and the Home refresh. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackExperienceTest {
    /**
     * The URL serves as both name and stream URL, so the key used to save matches the item.
     */
    static Channel item(String url, ContentType type) { return new Channel(0L, url, null, url, "G", type); }

    /** Plays key up to position and leaves, as PlayerActivity does through attach/detach. */
    static void save(Activity a, String key, long position) {
        ExoPlayer x = new ExoPlayer.Builder(a).build();
        PlaybackExperience.attach(a, x, key);
        x.seekTo(position);
        PlaybackExperience.detach(x);
        x.release();
        // One second between saves gives each a later time for the recency order.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
    }

    @Test
    public void savesBetweenFiveSecondsAndTheLastFifteenPerProfile() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        List<Channel> movie = List.of(item(MOVIE, ContentType.MOVIE));
        // A 4 s position is below the five-second floor, so nothing is listed. After saving 20 s,
        // a later 4 s save does not replace it, so the movie is listed.
        save(a, MOVIE, 4000);
        assertEquals(List.of(), continueItems(movie));
        save(a, MOVIE, 20000);
        save(a, MOVIE, 4000);
        assertEquals(movie, continueItems(movie));

        // Positions are kept per profile, so another profile sees none. Removing the key returns
        // to the default profile.
        a.getSharedPreferences("titan_settings", 0).edit().putString("active_profile", "Kids").commit();
        assertEquals(List.of(), continueItems(movie));
        a.getSharedPreferences("titan_settings", 0).edit().remove("active_profile").commit();

        ExoPlayer x = new ExoPlayer.Builder(a).build();
        PlaybackExperience.attach(a, x, MOVIE);
        // attach seeks the player to the saved 20 s position.
        assertEquals(20000, x.getCurrentPosition());
        // The stand-in clip lasts 1 s, so any position is within its last 15 s.
        x.setMediaItem(MediaItem.fromUri(MOVIE));
        x.prepare();
        PlaybackJobsTest.waitFor(() -> x.getDuration() > 0);
        PlaybackExperience.detach(x);
        x.release();
        // Detaching within the last fifteen seconds leaves the movie out of the list.
        assertEquals(List.of(), continueItems(movie));
    }

    @Test
    public void continueItemsAreMostRecentFirstWithoutLiveOrHashCollisions() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        Channel older = item(MOVIE, ContentType.MOVIE), newer = item("http://localhost:8099/series/1", ContentType.SERIES);
        Channel live = item("http://localhost:8099/live/1.ts", ContentType.LIVE), collides = item("Aa", ContentType.MOVIE);
        save(a, older.getStreamUrl(), 20000);
        save(a, newer.getStreamUrl(), 20000);
        save(a, live.getStreamUrl(), 20000);
        save(a, "BB", 20000); // "BB".hashCode() == "Aa".hashCode()
        // Live items are left out. A saved key whose hash equals another item's URL hash does not
        // list that item, so matching uses the whole key.
        assertEquals(List.of(newer, older), continueItems(List.of(older, live, collides, newer)));
    }

    @Test
    public void refreshHomeIfNeededRecreatesOnceAfterASave() {
        ActivityController<Activity> home = Robolectric.buildActivity(Activity.class).setup();
        Activity first = home.get();
        save(first, MOVIE, 20000);
        // After a save, refreshHomeIfNeeded recreates the activity, so the controller holds a new
        // instance. A second call with no new save keeps the same one.
        PlaybackExperience.refreshHomeIfNeeded(first);
        TestSupport.idleFor(100);
        Activity second = home.get();
        assertNotSame(first, second);
        PlaybackExperience.refreshHomeIfNeeded(second);
        TestSupport.idleFor(100);
        assertSame(second, home.get());
    }
}
