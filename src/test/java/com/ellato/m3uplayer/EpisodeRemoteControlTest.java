/*
 * Checks two things about episode queues. First, prepareQueue turns a series' seasons into
 * parallel URL and name lists on an Intent. Second, a PlayerActivity given such lists steps
 * through them by remote keys and the next button. The first test calls prepareQueue directly with
 * a small holder of the two fields it reads. The second builds a real player through
 * PlaybackJobsTest.player and, after each move, checks that the intent, the player's item index
 * and the window title agree.
 */
package com.ellato.m3uplayer;

import static com.ellato.m3uplayer.TestSupport.SERVER;
import static com.ellato.m3uplayer.TestSupport.view;
import static org.junit.Assert.*;

import android.content.Intent;
import android.view.KeyEvent;
import androidx.media3.common.Player;
import androidx.media3.ui.PlayerView;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** EpisodeRemoteControl: the episode queue and its remote-control moves. */
@RunWith(RobolectricTestRunner.class)
public class EpisodeRemoteControlTest {
    /** The two fields prepareQueue reads from SeriesActivity. */
    static class Detail {
        String infoUrl = "http://h/player_api.php?action=get_series_info&series_id=5";
        Map<String, List<EpisodeItem>> episodesBySeason = new LinkedHashMap<>();
    }

    /**
     * Builds an episode whose title is "T" plus its id, so queue names can be matched to ids. ext
     * is the extension appended to the URL, and an empty ext gives a URL with no extension, as
     * episode 3 shows.
     */
    static EpisodeItem episode(String id, String ext) { return new EpisodeItem(id, "T" + id, "1", "1", ext, null); }

    @Test
    public void prepareQueueBuildsUrlsFromTheStreamBaseAndSkipsItemsWithoutId() {
        Detail d = new Detail();
        EpisodeItem selected = episode("2", "mkv");
        d.episodesBySeason.put("1", List.of(episode("1", "mp4"), episode("", "mp4"), selected));
        d.episodesBySeason.put("2", List.of(episode("3", "")));
        Intent i = new Intent().putExtra("stream_url", "http://h/series/u/p/2.mkv");
        EpisodeRemoteControl.prepareQueue(i, d, selected);
        assertEquals(List.of("http://h/series/u/p/1.mp4", "http://h/series/u/p/2.mkv", "http://h/series/u/p/3"), i.getStringArrayListExtra("episode_urls"));
        assertEquals(List.of("T1", "T2", "T3"), i.getStringArrayListExtra("episode_names"));
        assertEquals(1, i.getIntExtra("episode_index", -1));
        assertEquals(d.infoUrl, i.getStringExtra("parent_url"));

        // When the selected episode is in no season, the index falls back to 0 rather than staying
        // unset.
        Intent missing = new Intent().putExtra("stream_url", "http://h/series/u/p/9.mp4");
        EpisodeRemoteControl.prepareQueue(missing, d, episode("9", "mp4"));
        assertEquals(0, missing.getIntExtra("episode_index", -1));
    }

    @Test
    public void keysAndNextButtonMoveThroughTheQueueWithoutWrapping() {
        String base = SERVER + "/series/demo/demo123/";
        ArrayList<String> urls = new ArrayList<>(List.of(base + "30111.mp4", base + "30112.mp4", base + "30121.mp4"));
        PlayerActivity p = PlaybackJobsTest.player(new Intent().putExtra("name", "A").putExtra("stream_url", urls.get(0))
                .putStringArrayListExtra("episode_urls", urls).putStringArrayListExtra("episode_names", new ArrayList<>(List.of("A", "B", "C")))
                .putExtra("episode_index", 0));
        Player player = ((PlayerView) view(p, "player_view")).getPlayer();
        assertEquals(3, player.getMediaItemCount());
        // Each pair is a key code and the index expected after it, and code 0 means a click on
        // exo_next. From 2, CHANNEL_DOWN keeps 2, and from 0, PAGE_UP keeps 0, so moves stop at
        // the ends.
        int[][] steps = {{KeyEvent.KEYCODE_PAGE_DOWN, 1}, {KeyEvent.KEYCODE_MEDIA_NEXT, 2}, {KeyEvent.KEYCODE_CHANNEL_DOWN, 2}, {KeyEvent.KEYCODE_MEDIA_PREVIOUS, 1}, {KeyEvent.KEYCODE_CHANNEL_UP, 0}, {KeyEvent.KEYCODE_PAGE_UP, 0}, {0, 1}};
        for (int[] step : steps) {
            if (step[0] == 0) view(p, "exo_next").performClick();
            else p.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, step[0]));
            assertEquals(step[1], p.getIntent().getIntExtra("episode_index", -1));
            assertEquals(urls.get(step[1]), p.getIntent().getStringExtra("stream_url"));
            assertEquals(step[1], player.getCurrentMediaItemIndex());
            // The title is the queue name at the index, so index 1 slices "ABC" to B.
            assertEquals("ABC".substring(step[1], step[1] + 1), p.getTitle().toString());
        }
    }
}
