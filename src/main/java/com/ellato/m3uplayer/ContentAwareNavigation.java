/*
 * Shows or hides the Live, Movies and Series tabs depending on which content types the loaded
 * catalog holds. apply scans the channels once, then looks up each tab by resource name and makes
 * it visible or gone.
 */
package com.ellato.m3uplayer;

import android.app.Activity;
import android.view.View;

import com.ellato.m3uplayer.data.Channel;
import com.ellato.m3uplayer.data.ContentType;

import java.util.List;

/** Shows only the type tabs for which the loaded catalog has content. */
public final class ContentAwareNavigation {
    private ContentAwareNavigation(){}

    public static void apply(Activity activity,List<Channel> catalog){
        // An empty catalog hides all three tabs, but a null one leaves them as they are.
        if(activity==null || catalog==null) return;
        boolean live=false,movie=false,series=false;
        for(Channel c:catalog){
            if(c==null) continue;
            ContentType t=c.getType();
            if(t==ContentType.LIVE) live=true; else if(t==ContentType.MOVIE) movie=true; else if(t==ContentType.SERIES) series=true;
            // Stops early, since no later channel can change any flag.
            if(live && movie && series) break;
        }
        visibility(activity,"tabLive",live);
        visibility(activity,"tabMovies",movie);
        visibility(activity,"tabSeries",series);
    }

    /**
     * A name with no id resolves to 0, and that tab is skipped.
     */
    private static void visibility(Activity activity,String name,boolean shown){int id=activity.getResources().getIdentifier(name,"id",activity.getPackageName());View v=id==0?null:activity.findViewById(id);if(v!=null)v.setVisibility(shown?View.VISIBLE:View.GONE);}
}
