package com.ellato.m3uplayer;

import android.app.Activity;
import android.content.Context;
import android.view.View;

/** Selected state, focus and the remembered main tab of the bottom navigation. */
public final class TabSelection {
    private static final String[] TABS={"tabHome","tabLive","tabMovies","tabSeries","tabFavorites"};
    private TabSelection(){}

    /** Marks tabName selected and the other tabs not, then remembers it as the last main tab. */
    public static void select(Activity activity,String tabName){
        if(activity==null) return;
        mark(activity,tabName);
        activity.getSharedPreferences("titan_settings",Context.MODE_PRIVATE).edit().putString("last_main_tab",tabName).apply();
    }

    public static void focus(Activity activity,String tabName){
        if(activity==null) return;
        View v=named(activity,tabName);
        if(v==null) return;
        if(!v.isFocusable()) v.setFocusable(true);
        v.requestFocus();
    }

    /** A stored "tabHome" (written by SettingsActivity before a restart) or no stored tab shows Home as selected. */
    public static void ensureHome(Activity activity){
        if(activity==null) return;
        String last=activity.getSharedPreferences("titan_settings",Context.MODE_PRIVATE).getString("last_main_tab","");
        if(last==null || last.isEmpty() || "tabHome".equals(last)) mark(activity,"tabHome");
    }

    private static void mark(Activity activity,String tabName){
        for(String name:TABS){View v=named(activity,name);if(v!=null)v.setSelected(name.equals(tabName));}
    }

    /** Returns null when no id of that name exists or the view is absent from the layout. */
    private static View named(Activity activity,String name){
        if(name==null) return null;
        int id=activity.getResources().getIdentifier(name,"id",activity.getPackageName());
        return id==0 ? null : activity.findViewById(id);
    }
}
