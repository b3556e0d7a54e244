/*
 * Resets the main screen before a category is shown. It empties the home list by calling the
 * adapter's submitList through reflection, hides the empty-state text and the search loading
 * panel, and makes the content scroll view visible. A null activity does nothing, and each step is
 * skipped silently when its field, method or view is absent.
 */
package com.ellato.m3uplayer;

import android.view.View;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;

/** Clears transient result state before a main category takes ownership of the canvas. */
public final class NavigationCleanup {
    private NavigationCleanup(){}
    public static void beforeContent(MainActivity activity){
        if(activity==null) return;
        try{Field f=MainActivity.class.getDeclaredField("homeAdapter");f.setAccessible(true);Object adapter=f.get(activity);adapter.getClass().getMethod("submitList",List.class).invoke(adapter,Collections.emptyList());}catch(Throwable ignored){}
        visibility(activity,"emptyText",View.GONE);
        visibility(activity,"searchLoadingPanel",View.GONE);
        visibility(activity,"contentScroll",View.VISIBLE);
    }
    private static void visibility(MainActivity activity,String name,int value){int id=activity.getResources().getIdentifier(name,"id",activity.getPackageName());View v=id==0?null:activity.findViewById(id);if(v!=null)v.setVisibility(value);}
}
