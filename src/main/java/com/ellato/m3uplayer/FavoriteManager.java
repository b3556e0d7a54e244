/*
 * Stores favorites as a set of string keys in a SharedPreferences file for each profile. The file
 * name comes from active_profile in titan_settings. itemKey turns an item into a key, isFavorite
 * and toggle read and write the set, and bindCard attaches long-press and key handlers that toggle
 * the set and refresh the card. buildSections passes the given list through ParentalControl and
 * groups the favorites into at most three home sections. Keys are built from the item's own data,
 * so a favorite still matches a reloaded catalog as long as the URL, or else the type, name and
 * group, stay the same.
 */
package com.ellato.m3uplayer;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.ellato.m3uplayer.data.Channel;
import com.ellato.m3uplayer.data.ContentType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Local favorites persisted independently of the current catalog.
 */
public final class FavoriteManager {

    private static final String SETTINGS = "titan_settings";
    private static final String KEY_ITEMS = "items";

    private FavoriteManager() {
    }

    /**
     * A blank or missing profile counts as "principal". The name is trimmed and lower-cased before
     * hashing, so " Kids " and "kids" share the file "favorites_" plus the hex of
     * "kids".hashCode().
     */
    private static String preferencesName(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
        String profile = preferences.getString("active_profile", "principal");

        if (profile == null || profile.trim().isEmpty()) {
            profile = "principal";
        }

        String normalized = profile
                .trim()
                .toLowerCase(Locale.ROOT);
        return "favorites_" + Integer.toHexString(normalized.hashCode());
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(preferencesName(context), Context.MODE_PRIVATE);
    }

    /**
     * The trimmed stream URL is the key when present. Otherwise the type, name and group are
     * joined with "|" after "item:". A null channel maps to the empty key.
     */
    private static String itemKey(Channel channel) {
        if (channel == null) {
            return "";
        }

        String streamUrl = channel.getStreamUrl();

        if (streamUrl != null && !streamUrl.trim().isEmpty()) {
            return "url:" + streamUrl.trim();
        }

        return "item:"
                + channel.getType()
                + "|"
                + channel.getName()
                + "|"
                + channel.getGroup();
    }

    public static boolean isFavorite(Context context, Channel channel) {
        Set<String> favorites = preferences(context).getStringSet(KEY_ITEMS, Collections.emptySet());
        return favorites.contains(itemKey(channel));
    }

    public static boolean toggle(Context context, Channel channel) {
        SharedPreferences preferences = preferences(context);
        // The stored set is copied before editing, because the set returned by getStringSet must
        // not be changed in place.
        Set<String> favorites = new HashSet<>(preferences.getStringSet(KEY_ITEMS, Collections.emptySet()));
        String key = itemKey(channel);
        boolean nowFavorite;

        if (favorites.contains(key)) {
            favorites.remove(key);
            nowFavorite = false;
        } else {
            favorites.add(key);
            nowFavorite = true;
        }

        // apply() writes in the background, but later reads in this process already see the new
        // set.
        preferences.edit().putStringSet(KEY_ITEMS, favorites).apply();
        return nowFavorite;
    }

    public static void bindCard(View root, Channel channel) {
        if (root == null || channel == null) {
            return;
        }

        Context context = root.getContext();
        int id = context.getResources().getIdentifier(
                "favoriteButton",
                "id",
                context.getPackageName()
        );
        TextView button = root.findViewById(id);

        if (button == null) {
            return;
        }

        // The button is hidden and cannot take focus, so toggling happens only through the
        // long-press dialog or the Menu and Y keys. renderButton still keeps its label and
        // selected state current.
        button.setVisibility(View.GONE);
        button.setFocusable(false);
        renderButton(button, channel);

        View.OnClickListener listener = view -> {
            boolean favorite = toggle(view.getContext(), channel);
            renderButton(button, channel);
            Toast.makeText(
                    view.getContext(),
                    favorite ? "Agregado a Favoritos" : "Quitado de Favoritos",
                    Toast.LENGTH_SHORT
            ).show();
        };

        // The dialog label is worked out at press time, so it reflects toggles made after binding.
        // Returning true consumes the long press.
        root.setOnLongClickListener(view -> {
            String label = isFavorite(view.getContext(), channel)
                    ? "Quitar de favoritos"
                    : "Agregar a favoritos";
            new AlertDialog.Builder(view.getContext())
                    .setTitle("Favoritos")
                    .setItems(new String[]{label}, (dialog, which) -> listener.onClick(view))
                    .setNegativeButton("Cancelar", null)
                    .show();
            return true;
        });

        root.setOnKeyListener((view, keyCode, event) -> {
            if ((keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_BUTTON_Y)
                    && event.getAction() == KeyEvent.ACTION_DOWN) {
                // Held keys repeat their key-down; only the first press toggles.
                if (event.getRepeatCount() == 0) listener.onClick(view);
                // Menu and Y key-downs are consumed even on repeats. Key-ups and all other keys go
                // to the default handling.
                return true;
            }
            return false;
        });
    }

    private static void renderButton(TextView button, Channel channel) {
        boolean favorite = isFavorite(button.getContext(), channel);
        button.setText(favorite ? "★ Favorito" : "☆ Favorito");
        button.setContentDescription(favorite ? "Quitar de Favoritos" : "Agregar a Favoritos");
        button.setSelected(favorite);
    }

    /**
     * Returns an empty list for null or empty input. Sections appear in the fixed order live,
     * movies, series, and each one only if it has at least one item.
     */
    public static List<HomeSection> buildSections(Context context, List<Channel> source) {
        List<HomeSection> sections = new ArrayList<>();

        if (source == null || source.isEmpty()) {
            return sections;
        }

        Set<String> favorites = preferences(context)
                .getStringSet(KEY_ITEMS, Collections.emptySet());
        List<Channel> favoriteChannels = new ArrayList<>();
        List<Channel> favoriteMovies = new ArrayList<>();
        List<Channel> favoriteSeries = new ArrayList<>();

        // Restricted items are removed before matching, and items of any other content type are
        // ignored.
        for (Channel channel : ParentalControl.filterRestricted(context, source)) {
            if (channel == null || !favorites.contains(itemKey(channel))) {
                continue;
            }

            if (channel.getType() == ContentType.LIVE) {
                favoriteChannels.add(channel);
            } else if (channel.getType() == ContentType.MOVIE) {
                favoriteMovies.add(channel);
            } else if (channel.getType() == ContentType.SERIES) {
                favoriteSeries.add(channel);
            }
        }

        if (!favoriteChannels.isEmpty()) {
            sections.add(new HomeSection("Canales favoritos", favoriteChannels));
        }

        if (!favoriteMovies.isEmpty()) {
            sections.add(new HomeSection("Películas favoritas", favoriteMovies));
        }

        if (!favoriteSeries.isEmpty()) {
            sections.add(new HomeSection("Series favoritas", favoriteSeries));
        }

        return sections;
    }
}
