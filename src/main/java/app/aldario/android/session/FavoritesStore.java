/*
 * Keeps a per-profile set of saved catalog items in memory and mirrors it to private shared
 * preferences under one string-set entry. Each entry joins a fixed prefix, the current profile id
 * from the supplier, the item type name and the item id, so one set holds every profile's items.
 * All public methods synchronize on the instance, and toggle writes the whole set back and bumps a
 * revision counter that callers can poll to notice changes.
 */
package app.aldario.android.session;

import android.content.Context;
import android.content.SharedPreferences;

import app.aldario.android.domain.CatalogItem;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Supplier;

/** Armazenamento local dos atalhos salvos por perfil. */
public final class FavoritesStore {
    private static final String PREFS = "ydt_favorites";
    private final SharedPreferences preferences;
    /**
     * Loaded once in the constructor; later reads use only this copy.
     */
    private final Set<String> cached;
    private final Supplier<String> profileId;
    /**
     * Counts toggles since construction and is not persisted, so it restarts at zero.
     */
    private long revision;

    public FavoritesStore(Context context, Supplier<String> profileId) {
        preferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // Copied because Android forbids modifying the set returned by getStringSet.
        cached = new HashSet<>(preferences.getStringSet("items", Collections.emptySet()));
        this.profileId = profileId;
    }

    public synchronized boolean contains(CatalogItem item) {
        return cached.contains(key(item));
    }

    public synchronized boolean hasAny() {
        // The trailing colon keeps profile "1" from matching entries of profile "10".
        String prefix = "your-team-oficial:" + profileId.get() + ":";
        return cached.stream().anyMatch(saved -> saved.startsWith(prefix));
    }

    /** Alterna o atalho e retorna o novo estado. */
    public synchronized boolean toggle(CatalogItem item) {
        String key = key(item);
        boolean added;
        if (cached.contains(key)) {
            cached.remove(key);
            added = false;
        } else {
            cached.add(key);
            added = true;
        }
        // Stores a fresh copy rather than the live set; apply writes to disk asynchronously.
        preferences.edit().putStringSet("items", new HashSet<>(cached)).apply();
        revision++;
        return added;
    }

    public synchronized long revision() {
        return revision;
    }

    private String key(CatalogItem item) {
        return "your-team-oficial:" + profileId.get() + ":" + item.type().name() + ":" + item.id();
    }
}
