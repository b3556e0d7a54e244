/*
 * Decides what the Back key and D-pad Up do on the main screen, finding views by resource name at
 * runtime. handleBack reads the loading panel, the search field and the header title to tell
 * whether Home is showing with no search. If so, it returns false so the caller can run its own
 * back action. Otherwise it clears the search, calls NavigationCleanup.beforeContent, reopens a
 * category and focuses the matching tab through TabSelection. handleKey moves focus from the top
 * of the scrolled content up to the Home tab.
 */
package com.ellato.m3uplayer;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import java.lang.reflect.Field;

/** Centralized back-navigation policy for the main canvas. */
public final class MainNavigation {
    private MainNavigation(){}

    /**
     * Resolves a view by its id name. Returns null when getIdentifier gives 0 or the view is not
     * in the current layout, so every caller checks for null.
     */
    private static View named(Activity activity,String name){
        int id=activity.getResources().getIdentifier(name,"id",activity.getPackageName());
        return id==0 ? null : activity.findViewById(id);
    }

    public static boolean handleBack(MainActivity activity){
        View loading=named(activity,"searchLoadingPanel");
        EditText input=(EditText)named(activity,"searchInput");
        TextView header=(TextView)named(activity,"headerTitle");
        String title=header==null ? "" : header.getText().toString();
        boolean loadingVisible=loading!=null && loading.getVisibility()==View.VISIBLE;
        boolean hasText=input!=null && input.length()>0;
        // Any header title other than "Inicio" (case-insensitive) counts as a view below Home.
        // That includes the empty title used when the header is missing.
        boolean dependentView=!"Inicio".equalsIgnoreCase(title);
        // Returning false means nothing was consumed: Home is showing, the search field is empty
        // and nothing is loading.
        if(!loadingVisible && !hasText && !dependentView) return false;

        // The search field is emptied and the soft keyboard is hidden before any view switch, on
        // both paths below.
        if(input!=null){
            input.setText("");
            input.clearFocus();
            InputMethodManager imm=(InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if(imm!=null) imm.hideSoftInputFromWindow(input.getWindowToken(),0);
        }
        if(loading!=null) loading.setVisibility(View.GONE);

        // A search in progress, Resultados or Favoritos leads back to Home. Any other category
        // title reopens that category.
        boolean searchViewVisible=hasText || loadingVisible || "Resultados".equalsIgnoreCase(title) || "Favoritos".equalsIgnoreCase(title);
        // Read by reflection; it is empty when the field can't be read, and then only the title
        // decides.
        String activeType=activeType(activity);
        if(!searchViewVisible){
            NavigationCleanup.beforeContent(activity);
            // The branches are tried in order and each one matches either the title or activeType.
            // With the title Películas and activeType LIVE, the first branch wins and opens live
            // channels.
            if("TV".equalsIgnoreCase(title) || "LIVE".equals(activeType)){activity.showLive(null); TabSelection.focus(activity,"tabLive");}
            else if("Películas".equalsIgnoreCase(title) || "MOVIE".equals(activeType)){activity.showMovies(null); TabSelection.focus(activity,"tabMovies");}
            else if("Series".equalsIgnoreCase(title) || "SERIES".equals(activeType)){activity.showSeries(null); TabSelection.focus(activity,"tabSeries");}
            else{activity.showAll(null); TabSelection.focus(activity,"tabHome");}
            return true;
        }

        NavigationCleanup.beforeContent(activity);
        activity.showAll(null);
        TabSelection.focus(activity,"tabHome");
        // Re-check shortly afterwards: if an empty search still shows results
        // or the loading panel, reset to Home again.
        new Handler(Looper.getMainLooper()).postDelayed(()->{
            EditText in=(EditText)named(activity,"searchInput");
            TextView head=(TextView)named(activity,"headerTitle");
            View load=named(activity,"searchLoadingPanel");
            // After 350 ms the views are looked up again. Home is reset a second time only if the
            // search field is still empty and either the header reads Resultados or the loading
            // panel is visible.
            boolean emptySearchObserved=in!=null && in.length()==0 && ((head!=null && "Resultados".equalsIgnoreCase(head.getText().toString())) || (load!=null && load.getVisibility()==View.VISIBLE));
            if(emptySearchObserved){
                NavigationCleanup.beforeContent(activity);
                activity.showAll(null);
            }
         },350L);
        return true;
    }

    private static String activeType(MainActivity activity){
        // Reads MainActivity's private activeType field through reflection and uses toString, so
        // an enum value compares as "LIVE". Any failure gives "" instead of an exception.
        try{Field f=MainActivity.class.getDeclaredField("activeType"); f.setAccessible(true); Object v=f.get(activity); return v==null?"":v.toString();}catch(Throwable ignored){return "";}
    }

    public static boolean handleKey(MainActivity activity,KeyEvent event){
        // Only a key-down of D-pad Up is handled; key-up events and all other keys return false.
        if(event==null || event.getAction()!=KeyEvent.ACTION_DOWN || event.getKeyCode()!=KeyEvent.KEYCODE_DPAD_UP) return false;
        View focused=activity.getCurrentFocus();
        View content=named(activity,"contentScroll");
        // Jump up to the tabs only when the focus is inside the content and it is scrolled to the top.
        if(focused!=null && content!=null && inside(focused,content) && content.getScrollY()<=8){
            TabSelection.focus(activity,"tabHome");
            return true;
        }
        return false;
    }

    /**
     * Walks up the parent chain until it meets the ancestor. It returns false once a parent is not
     * a View, which happens at the view root.
     */
    private static boolean inside(View view,View ancestor){
        while(view!=null){
            if(view==ancestor) return true;
            ViewParent parent=view.getParent();
            view=parent instanceof View ? (View)parent : null;
        }
        return false;
    }
}
