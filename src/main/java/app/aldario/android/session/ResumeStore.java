/*
 * Saves playback progress per catalog item as four separate preference entries (position,
 * duration, child index and update time) under a base key of a fixed prefix, the current profile
 * id, the type and the id. save drops positions under ten seconds or at 95% of the duration and
 * clears any stored entries for them. get rebuilds a Progress only when a positive position is
 * stored, and hasAny scans every key for the current profile's prefix. All writes go through
 * apply, so they reach disk asynchronously.
 */
package app.aldario.android.session;

import android.content.Context;
import android.content.SharedPreferences;

import app.aldario.android.domain.CatalogItem;

import j$.util.Optional;

import java.util.function.Supplier;

/** Persiste a última posição útil do player por item, isolando cada perfil local. */
public final class ResumeStore {
    private static final String PREFS = "ydt_playback_progress";
    private final SharedPreferences preferences;
    private final Supplier<String> profileId;

    public ResumeStore(Context context, Supplier<String> profileId) {
        preferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        this.profileId = profileId;
    }

    public Optional<Progress> get(CatalogItem item) {
        // A null item returns empty without reading the profile supplier.
        return item == null ? Optional.empty() : get(item.type().name(), item.id());
    }

    public boolean hasAny() {
        String prefix = "your-team-oficial:" + profileId.get() + ":";
        return preferences.getAll().keySet().stream().anyMatch(saved -> saved.startsWith(prefix));
    }

    public Optional<Progress> get(String type, String id) {
        String base = key(type, id);
        // Missing entries read as zero.
        long position = preferences.getLong(base + ":position", 0L);
        long duration = preferences.getLong(base + ":duration", 0L);
        int child = preferences.getInt(base + ":child", 0);
        long updated = preferences.getLong(base + ":updated", 0L);
        // save stores only positions of at least 10000, so a zero here means no progress was
        // saved.
        return position > 0L ? Optional.of(new Progress(position, duration, child, updated)) : Optional.empty();
    }

    public void save(String type, String id, long position, long duration, int child) {
        String base = key(type, id);
        // With duration 600000 the limit is 570000, so position 580000 counts as finished; a
        // duration of zero never counts as finished.
        boolean finished = duration > 0L && position >= duration * 95L / 100L;
        // Position 9999 also clears, so a brief start leaves no resume point.
        if (position < 10_000L || finished) {
            clear(type, id);
            return;
        }
        preferences.edit()
                .putLong(base + ":position", position)
                .putLong(base + ":duration", duration)
                .putInt(base + ":child", Math.max(0, child))
                .putLong(base + ":updated", System.currentTimeMillis())
                .apply();
    }

    public void clear(String type, String id) {
        String base = key(type, id);
        preferences.edit()
                .remove(base + ":position")
                .remove(base + ":duration")
                .remove(base + ":child")
                .remove(base + ":updated")
                .apply();
    }

    private String key(String type, String id) {
        // A null type or id becomes an empty segment, so null and "" map to the same key.
        return "your-team-oficial:" + profileId.get() + ":" + (type == null ? "" : type) + ":" + (id == null ? "" : id);
    }

    /** Última posição registrada para um item em um perfil específico. */
    public record Progress(long positionMs, long durationMs, int childIndex, long updatedAt) {
    }
}
