/*
 * Filters channels and blocks playback by group. It uses the parental_enabled setting and the
 * category list in the remote server policy preferences, and re-reads both on every call. Group
 * names are compared after trimming and lowercasing. filterRestricted remembers its last result,
 * keyed on the list instance, its size and the blocked set, so filtering the same list again
 * returns the same filtered list.
 */
package com.ellato.m3uplayer;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.ellato.m3uplayer.data.Channel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/** Applies only the categories listed in the remote server policy; it does not infer adult content. */
public final class ParentalControl {
    private static final String PREFS = "titan_settings";
    /**
     * The cache fields are read and written only inside blocks synchronized on the class.
     */
    private static List<Channel> cachedSource;
    private static Set<String> cachedCategories;
    private static int cachedSize = -1;
    private static List<Channel> cachedFiltered;
    private ParentalControl(){}

    public static boolean blockIfNeeded(Context context,String title,String group){
        SharedPreferences p=context.getSharedPreferences(PREFS,Context.MODE_PRIVATE);
        if(!p.getBoolean("parental_enabled",false)) return false;
        // Returns true after showing a long toast. Returns false when the mode is off or the group
        // is not listed.
        if(isBlockedGroup(blockedCategories(context),group)){
            Toast.makeText(context,"Contenido bloqueado por el control parental.",Toast.LENGTH_LONG).show();
            return true;
        }
        return false;
    }

    public static List<Channel> filterRestricted(Context context,List<Channel> items){
        // The input list itself comes back unfiltered when it is null or empty, when the mode is
        // off, or, two lines down, when no category is blocked.
        if(items==null || items.isEmpty() || !context.getSharedPreferences(PREFS,Context.MODE_PRIVATE).getBoolean("parental_enabled",false)) return items;
        Set<String> blocked=blockedCategories(context);
        if(blocked.isEmpty()) return items;
        synchronized(ParentalControl.class){
            // The cache is keyed on list identity and size only; the list contents are not
            // compared.
            if(items==cachedSource && items.size()==cachedSize && blocked.equals(cachedCategories) && cachedFiltered!=null) return cachedFiltered;
        }
        ArrayList<Channel> filtered=new ArrayList<>(items.size());
        // Null entries are dropped along with blocked ones.
        for(Channel item:items) if(item!=null && !isBlockedGroup(blocked,item.getGroup())) filtered.add(item);
        synchronized(ParentalControl.class){
            // A copy of the blocked set is stored, so later comparisons use this call's
            // categories.
            cachedSource=items; cachedSize=items.size(); cachedCategories=new HashSet<>(blocked); cachedFiltered=filtered;
        }
        return filtered;
    }

    private static Set<String> blockedCategories(Context context){
        SharedPreferences p=context.getSharedPreferences("remote_server_policy",Context.MODE_PRIVATE);
        Set<String> saved=p.getStringSet("parental_categories",null);
        Set<String> result=new HashSet<>();
        // Names that are empty after normalizing are skipped, so a null or blank group is never
        // blocked.
        if(saved!=null) for(String value:saved){ String normalized=normalize(value); if(!normalized.isEmpty()) result.add(normalized); }
        return result;
    }

    private static boolean isBlockedGroup(Set<String> blocked,String group){return blocked.contains(normalize(group));}

    /** Name-only classification is intentionally disabled. */
    public static boolean looksAdult(String value){return false;}

    public static boolean isRestricted(Context context,String group){
        if(!context.getSharedPreferences(PREFS,Context.MODE_PRIVATE).getBoolean("parental_enabled",false)) return false;
        return isBlockedGroup(blockedCategories(context),group);
    }

    private static String normalize(String value){return value==null ? "" : value.trim().toLowerCase(Locale.ROOT);}
}
