/*
 * Tests XtreamUrls.INSTANCE. movieInfoUrl turns a /movie/user/pass/id.ext stream URL into a
 * player_api get_vod_info URL using the same host, credentials and id. It gives null for a live
 * path, a path without an id, and text that is not a URL.
 */
package com.ellato.m3uplayer;

import static org.junit.Assert.*;

import com.ellato.m3uplayer.data.XtreamUrls;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class XtreamUrlsTest {
    @Test public void buildsVodInfoAndEpisodeUrls() {
        XtreamUrls x = XtreamUrls.INSTANCE;
        assertEquals("http://h:8099/player_api.php?username=u&password=p&action=get_vod_info&vod_id=12", x.movieInfoUrl("http://h:8099/movie/u/p/12.mkv"));
        assertNull(x.movieInfoUrl("http://h:8099/live/u/p/12.ts"));
        assertNull(x.movieInfoUrl("http://h:8099/movie/u/p"));
        assertNull(x.movieInfoUrl("not a url"));
        // episodeStreamUrl takes the credentials from a player_api URL and returns
        // /series/user/pass/id.ext; it gives null when the password is missing or the input is not
        // a URL.
        assertEquals("http://h:8099/series/u/p/5.mp4", x.episodeStreamUrl("http://h:8099/player_api.php?username=u&password=p&action=get_series_info&series_id=3", "5", "mp4"));
        assertNull(x.episodeStreamUrl("http://h:8099/player_api.php?username=u", "5", "mp4"));
        assertNull(x.episodeStreamUrl("nope", "5", "mp4"));
    }
}
