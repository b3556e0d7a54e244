/*
 * Turns a flat channel list into titled rows for the content screens. buildSections either returns
 * one ranked grid of search matches, or builds a mixed home page or a single-type page from an
 * evenly spaced sample. All row builders share one used-key set through mark, so a channel claimed
 * by an earlier row is skipped by later ones, and the order of add calls decides which row gets
 * it. pickFeatured separately chooses one channel that stays the same for a given day and title.
 */
package com.ellato.m3uplayer;

import com.ellato.m3uplayer.data.Channel;
import com.ellato.m3uplayer.data.ContentType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Builds the rows shown by the content screens, including search results
 * and the "continue watching" row.
 */
public final class CatalogPresentationHelper {

    /**
     * Maximum channels per row built by select and selectFromEnd; rows from fillByGroups have no
     * such cap.
     */
    private static final int ROW_SIZE = 30;
    /**
     * Sample size for building rows; longer lists are thinned evenly so row building scans at most
     * this many entries.
     */
    private static final int SCAN_LIMIT = 4200;

    private CatalogPresentationHelper() {}

    public static List<HomeSection> buildSections(List<Channel> source, String searchQuery) {
        ArrayList<HomeSection> sections = new ArrayList<>();
        if (source == null || source.isEmpty()) return sections;

        String query = normalize(searchQuery);
        // A non-empty query replaces all curated rows; the grid prefix makes AdaptiveGrid show the
        // results as a grid, and no section is returned when nothing matches.
        if (!query.isEmpty()) {
            ArrayList<Channel> matches = new ArrayList<>();
            for (Channel channel : source) {
                if (normalize(channel.getName()).contains(query) || normalize(channel.getGroup()).contains(query)) {
                    matches.add(channel);
                }
            }
            ArrayList<Channel> ranked = SearchResultRanker.rank(matches, query);
            if (!ranked.isEmpty()) {
                sections.add(new HomeSection("__GRID__Resultados para \"" + searchQuery.trim() + "\"", ranked));
            }
            return sections;
        }

        List<Channel> work = sample(source, SCAN_LIMIT);
        ContentType type = detectSingleType(work);
        HashSet<String> used = new HashSet<>();

        // Mixed types give the home layout; a list of a single type gives that type's page.
        // Continue-watching items come from the full source, not the sample.
        if (type == null) {
            add(sections, "Continuar viendo", PlaybackExperience.continueItems(source));
            buildHome(work, used, sections);
        } else {
            buildTypePage(work, type, used, sections);
        }
        return sections;
    }

    public static Channel pickFeatured(List<Channel> source, String currentTitle) {
        if (source == null || source.isEmpty()) return null;
        // Whole days since the epoch, combined with the title's hash, so the pick changes daily
        // and differs per screen title.
        long day = System.currentTimeMillis() / 86_400_000L;
        int salt = currentTitle == null ? 0 : currentTitle.hashCode();

        List<Channel> candidates = new ArrayList<>();
        List<Channel> scanned = sample(source, 2400);
        for (Channel channel : scanned) {
            String haystack = normalize(safe(channel.getName()) + " " + safe(channel.getGroup()));
            if (haystack.contains("2026") || haystack.contains("estreno") || haystack.contains("nuevo")) {
                candidates.add(channel);
                if (candidates.size() >= 180) break;
            }
        }
        if (candidates.isEmpty()) candidates = scanned;
        // floorMod keeps the index non-negative for negative hashes: day 20000, salt -7 and 180
        // candidates give 19993 mod 180 = 13.
        int index = Math.floorMod(day + salt, candidates.size());
        return candidates.get(index);
    }

    private static void buildHome(List<Channel> source, Set<String> used, List<HomeSection> out) {
        add(out, "Películas nuevas de 2026", select(source, used, ContentType.MOVIE,
                new String[]{"2026", "estreno", "nuevo"}, null));
        add(out, "Series nuevas de 2026", select(source, used, ContentType.SERIES,
                new String[]{"2026", "estreno", "nuevo"}, null));
        add(out, "Telemundo y TV latina", select(source, used, ContentType.LIVE,
                new String[]{"telemundo", "latino", "latinos", "caracol", "rcn"}, null));
        add(out, "Películas recomendadas", select(source, used, ContentType.MOVIE, null,
                new String[]{"adultos", "xxx"}));
        add(out, "Series para maratonear", select(source, used, ContentType.SERIES, null,
                new String[]{"adultos", "xxx"}));
        add(out, "Canales populares", select(source, used, ContentType.LIVE, null,
                new String[]{"adultos", "xxx"}));
        fillByGroups(source, used, out, 3);
    }

    private static void buildTypePage(List<Channel> source, ContentType type, Set<String> used, List<HomeSection> out) {
        String typeName = type == ContentType.LIVE ? "Canales" : type == ContentType.MOVIE ? "Películas" : "Series";
        add(out, "Lo nuevo en " + typeName.toLowerCase(Locale.ROOT),
                select(source, used, type, new String[]{"2026", "estreno", "nuevo"}, null));
        add(out, "Más vistos", select(source, used, type, null, new String[]{"adultos", "xxx"}));
        add(out, "Recomendados para ti", selectFromEnd(source, used, type));
        fillByGroups(source, used, out, 6);
    }

    /**
     * Groups keep first-seen order and only the first maxRows distinct non-adult groups get a
     * bucket; channels of later groups are dropped. A bucket whose channels were all claimed
     * earlier stays empty and add skips it, so fewer rows than maxRows may result.
     */
    private static void fillByGroups(List<Channel> source, Set<String> used, List<HomeSection> out, int maxRows) {
        LinkedHashMap<String, ArrayList<Channel>> groups = new LinkedHashMap<>();
        for (Channel channel : source) {
            String group = safe(channel.getGroup()).trim();
            if (group.isEmpty() || isAdult(group)) continue;
            ArrayList<Channel> bucket = groups.get(group);
            if (bucket == null) {
                if (groups.size() >= maxRows) continue;
                bucket = new ArrayList<>();
                groups.put(group, bucket);
            }
            if (mark(channel, used)) bucket.add(channel);
        }
        for (Map.Entry<String, ArrayList<Channel>> entry : groups.entrySet()) {
            add(out, entry.getKey(), entry.getValue());
        }
    }

    private static ArrayList<Channel> select(List<Channel> source, Set<String> used, ContentType type,
                                             String[] required, String[] excluded) {
        ArrayList<Channel> result = new ArrayList<>();
        for (Channel channel : source) {
            if (channel.getType() != type) continue;
            String haystack = normalize(safe(channel.getName()) + " " + safe(channel.getGroup()));
            if (required != null && !matchesAny(haystack, required)) continue;
            if (excluded != null && matchesAny(haystack, excluded)) continue;
            // Claiming happens only after the type and keyword filters pass, so rejected channels
            // stay available for later rows.
            if (!mark(channel, used)) continue;
            result.add(channel);
            if (result.size() >= ROW_SIZE) break;
        }
        return result;
    }

    private static ArrayList<Channel> selectFromEnd(List<Channel> source, Set<String> used, ContentType type) {
        ArrayList<Channel> result = new ArrayList<>();
        // Walks backwards, so this row fills from the end of the list rather than from the front
        // like select.
        for (int i = source.size() - 1; i >= 0; i--) {
            Channel channel = source.get(i);
            if (channel.getType() != type || isAdult(channel.getGroup())) continue;
            if (!mark(channel, used)) continue;
            result.add(channel);
            if (result.size() >= ROW_SIZE) break;
        }
        return result;
    }

    /**
     * Returns the shared type when every channel has the same one, null as soon as two differ, and
     * null for an empty list.
     */
    private static ContentType detectSingleType(List<Channel> source) {
        ContentType first = null;
        for (Channel channel : source) {
            if (first == null) first = channel.getType();
            else if (first != channel.getType()) return null;
        }
        return first;
    }

    private static List<Channel> sample(List<Channel> source, int max) {
        if (source.size() <= max) return source;
        ArrayList<Channel> result = new ArrayList<>(max);
        // Evenly spaced indices: 10000 channels with max 4200 give a step of about 2.38, so i = 1
        // reads index 2 and i = 4199 reads 9997; min guards against rounding past the end.
        double step = source.size() / (double) max;
        for (int i = 0; i < max; i++) {
            int index = Math.min(source.size() - 1, (int) (i * step));
            result.add(source.get(index));
        }
        return result;
    }

    private static boolean mark(Channel channel, Set<String> used) {
        String stream = safe(channel.getStreamUrl());
        // Channels are deduplicated by stream URL, or by type plus normalized name when the URL is
        // empty; Set.add returns false for a key already present.
        String key = stream.isEmpty() ? channel.getType() + "|" + normalize(channel.getName()) : stream;
        return used.add(key);
    }

    private static boolean matchesAny(String haystack, String[] needles) {
        if (needles == null || needles.length == 0) return false;
        for (String needle : needles) {
            if (haystack.contains(normalize(needle))) return true;
        }
        return false;
    }

    private static boolean isAdult(String value) {
        String normalized = normalize(value);
        // "adult" also matches "adultos", so the Spanish group names used in the exclusion lists
        // are caught.
        return normalized.contains("adult") || normalized.contains("xxx") || normalized.contains("porn");
    }

    private static void add(List<HomeSection> out, String title, List<Channel> items) {
        if (items != null && !items.isEmpty()) out.add(new HomeSection(title, items));
    }

    private static String normalize(String value) {
        // Null becomes empty, then the value is lower-cased with the root locale and trimmed, so
        // every comparison here ignores case.
        return safe(value).toLowerCase(Locale.ROOT).trim();
    }

    private static String safe(String value) {
        return value == null ? "" : value;
    }
}
