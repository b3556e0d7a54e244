package com.ellato.m3uplayer;

import java.util.List;

public final class FullSectionResolver {
    private FullSectionResolver() {}

    /**
     * Prefers catalog items whose group equals the section title, ignoring case.
     */
    public static List resolve(List catalog, HomeSection section) {
        List result = new java.util.ArrayList();
        if (catalog == null || section == null) {
            return section == null ? new java.util.ArrayList() : section.getItems();
        }
        String title = section.getTitle();

        for (Object channel : catalog) {
            String group = ((com.ellato.m3uplayer.data.Channel) channel).getGroup();
            if (group != null && group.equalsIgnoreCase(title)) {
                result.add(channel);
            }
        }
        if (!result.isEmpty()) {
            return result;
        }

        java.util.List<com.ellato.m3uplayer.data.Channel> fallback = section.getItems();
        if (fallback.isEmpty()) return fallback;

        // Continue-watching and favorites sections keep their own items. Other sections take every
        // catalog item of the first item's type. Titles containing "nuevo" also require "2026" in
        // the name. An empty result falls back to the section's items.
        String wanted = title.toLowerCase();
        if (wanted.contains("continuar") || wanted.contains("favorit")) {
            return fallback;
        }

        com.ellato.m3uplayer.data.ContentType type = fallback.get(0).getType();
        java.util.List filtered = new java.util.ArrayList();
        for (Object value : catalog) {
            com.ellato.m3uplayer.data.Channel candidate = (com.ellato.m3uplayer.data.Channel) value;
            if (candidate.getType() != type) continue;
            if (wanted.contains("nuevo") && !candidate.getName().contains("2026")) continue;
            filtered.add(candidate);
        }
        return filtered.isEmpty() ? fallback : filtered;
    }
}
