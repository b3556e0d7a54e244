/*
 * Picks the profile avatar names for the built brand: current() compares the build's brand slug
 * with one fixed slug and returns one of two fixed lists, and first() takes that list's leading
 * entry.
 */
package app.aldario.android.domain;

import app.aldario.android.BuildConfig;

import java.util.List;

public final class ProfileAvatars {
    private static final List<String> TITAN = List.of(
        "titan_avatar_android",
        "titan_avatar_astronaut",
        "titan_avatar_explorer",
        "titan_avatar_inventor",
        "titan_avatar_lion",
        "titan_avatar_navigator",
        "titan_avatar_pilot",
        "titan_avatar_robot",
        "titan_avatar_scientist",
        "titan_avatar_tiger"
    );
    private static final List<String> YOUR_TEAM = List.of(
        "your_avatar_alien",
        "your_avatar_artist",
        "your_avatar_dj",
        "your_avatar_engineer",
        "your_avatar_explorer",
        "your_avatar_filmmaker",
        "your_avatar_gamer",
        "your_avatar_navigator",
        "your_avatar_pilot",
        "your_avatar_robot"
    );

    private ProfileAvatars() {
    }

    public static List<String> current() {
        // Any other slug, including a case or spelling difference, falls back to the TITAN list.
        return BuildConfig.BRAND_SLUG.equals("your-team-oficial") ? YOUR_TEAM : TITAN;
    }

    public static String first() {
        // Both lists hold ten entries, so index 0 always exists.
        return current().get(0);
    }
}
