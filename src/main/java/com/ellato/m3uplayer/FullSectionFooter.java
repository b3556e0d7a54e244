/*
 * Appends a footer card to a section row and resolves a click on it back to that section. itemsFor
 * registers the section in a shared map under its title and gives the card the stream URL prefix
 * plus that title. handle strips the prefix, looks up the section and opens it. A card whose title
 * was never registered is still reported as handled, but nothing opens.
 */
package com.ellato.m3uplayer;

import com.ellato.m3uplayer.data.Channel;
import com.ellato.m3uplayer.data.ContentType;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class FullSectionFooter {

    private static final String PREFIX = "__FULL_SECTION__";
    /**
     * Static and keyed by title, so a later section with the same title replaces the earlier
     * entry.
     */
    private static final Map<String, HomeSection> sections = new HashMap<>();
    private FullSectionFooter() {}

    public static boolean handle(MainActivity activity, Channel channel) {
        String url = channel == null ? null : channel.getStreamUrl();
        if (url == null || !url.startsWith(PREFIX)) {
            return false;
        }
        HomeSection section = sections.get(url.substring(PREFIX.length()));
        if (section != null) {
            activity.openFullSection(section);
        }
        return true;
    }

    public static List<Channel> itemsFor(HomeSection section) {
        List<Channel> source = section.getItems();
        String title = section.getTitle();
        // Accents are stripped and the text is lower-cased before matching. For example,
        // "Continuar Viéndo" becomes "continuar viendo".
        String normalized = Normalizer.normalize(
                title == null ? "" : title,
                Normalizer.Form.NFD
        ).replaceAll("\\p{M}+", "").toLowerCase(Locale.ROOT);
        // Grid sections and continue-watching rows get no footer, and they are not registered.
        if ((title != null && title.startsWith("__GRID__")) || normalized.contains("continuar viendo")) {
            return source;
        }
        sections.put(title, section);

        List<Channel> result = new ArrayList<>(source);
        result.add(new Channel(
                -1L,
                "VER\nCATEGORÍA\nCOMPLETA  ›",
                null,
                PREFIX + title,
                title,
                ContentType.MOVIE
        ));
        return result;
    }

}
