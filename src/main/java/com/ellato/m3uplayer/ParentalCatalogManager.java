/*
 * Keeps an in-memory copy of the parental state used during catalog import: whether the mode is
 * on, and the blocked group names from the remote server policy, trimmed and lowercased. reconcile
 * reloads both from preferences, and applyMode stores a new mode and then reloads. Both write a
 * signature of the mode and the sorted groups under parental_catalog_signature. shouldImport reads
 * only the in-memory copy, so it reflects the last reconcile or applyMode call; before either call
 * it allows every group.
 */
package com.ellato.m3uplayer;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public final class ParentalCatalogManager {
    /**
     * Volatile so that the unsynchronized shouldImport sees each new value. The set is always
     * replaced as a whole and is unmodifiable.
     */
    private static volatile Set<String> blocked=Collections.emptySet();
    private static volatile boolean enabled;
    private ParentalCatalogManager(){}

    public static synchronized void reconcile(Context context){
        enabled=context.getSharedPreferences("titan_settings",Context.MODE_PRIVATE).getBoolean("parental_enabled",false);
        blocked=readBlocked(context);
        SharedPreferences settings=context.getSharedPreferences("titan_settings",Context.MODE_PRIVATE);
        String signature=modeSignature(enabled,blocked);
        // The signature is rewritten only when it differs from the stored one. commit writes
        // synchronously.
        if(!signature.equals(settings.getString("parental_catalog_signature","")))
            settings.edit().putString("parental_catalog_signature",signature).commit();
    }

    public static synchronized void applyMode(Context context,boolean requested){
        context.getSharedPreferences("titan_settings",Context.MODE_PRIVATE).edit()
                .putBoolean("parental_enabled",requested).commit();
        enabled=requested;
        blocked=readBlocked(context);
        SharedPreferences settings=context.getSharedPreferences("titan_settings",Context.MODE_PRIVATE);
        settings.edit().putString("parental_catalog_signature",
                modeSignature(requested,blocked)).commit();
    }

    public static boolean shouldImport(String group){
        // Example: with the mode on and blocked set {"adultos"}, the group " Adultos " normalizes
        // to "adultos" and is rejected. A null group becomes "", which is never in the set because
        // empty names are dropped on read.
        return !enabled || !blocked.contains(normalize(group));
    }

    public static boolean isEnabled(){
        return enabled;
    }

    private static Set<String> readBlocked(Context context){
        Set<String> saved=context.getSharedPreferences("remote_server_policy",Context.MODE_PRIVATE)
                .getStringSet("parental_categories",null);
        Set<String> normalized=new HashSet<>();
        if(saved!=null)
            for(String group:saved)
                if(!normalize(group).isEmpty()) normalized.add(normalize(group));
        return Collections.unmodifiableSet(normalized);
    }

    private static String modeSignature(boolean active,Set<String> groups){
        List<String> sortedGroups=new ArrayList<>(groups);
        Collections.sort(sortedGroups);
        // Mode on with groups {"b","a"} gives "on:[a, b]". Sorting makes the string independent of
        // set iteration order.
        return (active?"on:":"off:") + sortedGroups;
    }

    private static String normalize(String value){
        return value == null ? "" : value.trim().toLowerCase(Locale.ROOT);
    }
}
