/*
 * Builds the full item list behind a section. First it takes catalog items whose group equals the
 * section title, ignoring case. If there are none, it falls back to items of the same content
 * type, or to the section's own items.
 */
package com.ellato.m3uplayer;

import com.ellato.m3uplayer.data.Channel;
import com.ellato.m3uplayer.data.ContentType;

import java.util.ArrayList;
import java.util.List;

public final class FullSectionResolver {
    private FullSectionResolver() {}

    public static List<Channel> resolve(List<Channel> catalog, HomeSection section) {
        List<Channel> result = new ArrayList<>();
        if (catalog == null || section == null) {
            // A null catalog returns the section's own items, and a null section returns an empty
            // list.
            return section == null ? new ArrayList<>() : section.getItems();
        }
        String title = section.getTitle();

        for (Channel channel : catalog) {
            String group = channel.getGroup();
            if (group != null && group.equalsIgnoreCase(title)) {
                result.add(channel);
            }
        }
        if (!result.isEmpty()) {
            return result;
        }

        List<Channel> fallback = section.getItems();
        if (fallback.isEmpty()) return fallback;

        String wanted = title.toLowerCase();
        // Continue-watching and favorites sections keep their own items, because a type-wide
        // catalog list would not represent them.
        if (wanted.contains("continuar") || wanted.contains("favorit")) {
            return fallback;
        }

        // The first item's type decides the filter. Titles containing "nuevo" also keep only names
        // containing "2026". If nothing passes, the section's own items are returned.
        ContentType type = fallback.get(0).getType();
        List<Channel> filtered = new ArrayList<>();
        for (Channel candidate : catalog) {
            if (candidate.getType() != type) continue;
            if (wanted.contains("nuevo") && !candidate.getName().contains("2026")) continue;
            filtered.add(candidate);
        }
        return filtered.isEmpty() ? fallback : filtered;
    }
}
