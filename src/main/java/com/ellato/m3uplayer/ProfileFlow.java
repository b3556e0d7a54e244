/*
 * Decides on each catalog load whether the profile picker must open. A profile confirmed within
 * the last seven days stays on Home; otherwise ProfileGateActivity starts once, guarded by the
 * profile_gate_opening flag. A playlist that matches the review account skips the gate by writing
 * a complete one-profile setup. The class also fills in the active profile label and derives the
 * per-profile watch history file name.
 */
package com.ellato.m3uplayer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.TextView;

import java.util.Locale;

/** Keeps routine opens on Home and reserves the picker for a stale/unconfirmed session. */
public final class ProfileFlow {
    /**
     * Seven days in milliseconds: 604,800,000.
     */
    private static final long WEEK=7L*24L*60L*60L*1000L;
    private ProfileFlow(){}

    public static boolean isConfirmationCurrent(SharedPreferences p){
        long at=p.getLong("profile_last_confirmed",0L);
        String profile=p.getString("active_profile","");
        // Current only with a non-blank profile and a timestamp less than a week old; a
        // confirmation from eight days ago gives false. A clock set back makes the difference
        // negative, and that still counts as current.
        return profile!=null && !profile.trim().isEmpty() && at>0L && System.currentTimeMillis()-at<WEEK;
    }

    public static void onCatalogReady(Activity activity){
        SharedPreferences p=activity.getSharedPreferences("titan_settings",Context.MODE_PRIVATE);
        // Nothing happens without an active session.
        if(!p.getBoolean("session_active",false)) return;
        if(isGoogleReviewAccount(activity)){
            prepareGoogleReviewProfile(p);
            return;
        }
        if(isConfirmationCurrent(p)){
            // Clearing profile_gate_opening here lets the gate open again after a later expiry.
            p.edit().putBoolean("profile_setup_complete",true).putBoolean("profile_gate_opening",false).apply();
            return;
        }
        // The weekly confirmation has expired: open the profile gate once.
        if(p.getBoolean("profile_gate_opening",false)) return;
        // The flag is set before the activity starts, so another onCatalogReady returns early. In
        // this class it is cleared only when a confirmation is current or the review profile is
        // written.
        p.edit().putBoolean("profile_gate_opening",true).apply();
        activity.startActivity(new Intent(activity,ProfileGateActivity.class));
    }


    /**
     * Compares the saved active playlist URL with a fixed host, ignoring case, and with fixed
     * username and password query values. A blank URL or a parse exception gives false.
     */
    public static boolean isGoogleReviewAccount(Activity activity){
        String saved=activity.getSharedPreferences("active_playlist",Context.MODE_PRIVATE)
                .getString("url","");
        if(saved==null || saved.trim().isEmpty()) return false;
        try{
            Uri uri=Uri.parse(saved.trim());
            String host=uri.getHost(),username=uri.getQueryParameter("username"),
                    password=uri.getQueryParameter("password");
            return host!=null && host.equalsIgnoreCase("api.review-host.example")
                    && "google".equals(username) && "REVIEW_PASSWORD_PLACEHOLDER".equals(password);
        }catch(RuntimeException ignored){return false;}
    }

    private static void prepareGoogleReviewProfile(SharedPreferences p){
        long now=System.currentTimeMillis();
        // Replaces the profile list with a single Review profile, turns parental mode off, marks
        // setup as complete with a fresh confirmation time and selects the Home tab. As a result,
        // isConfirmationCurrent holds for this account.
        p.edit().putString("profiles","Review|false|0")
                .putString("active_profile","Review")
                .putBoolean("active_profile_kids",false)
                .putInt("active_profile_avatar",0)
                .putBoolean("parental_enabled",false)
                .putBoolean("profile_setup_complete",true)
                .putBoolean("profile_gate_opening",false)
                .putString("last_main_tab","tabHome")
                .putLong("profile_last_confirmed",now)
                .apply();
    }

    public static void updateActiveProfile(Activity activity){
        int id=activity.getResources().getIdentifier("activeProfileName","id",activity.getPackageName());
        TextView label=activity.findViewById(id);
        // The label is optional; a layout without it has nothing to update.
        if(label==null) return;
        SharedPreferences p=activity.getSharedPreferences("titan_settings",Context.MODE_PRIVATE);
        String profile=p.getString("active_profile","");
        boolean parental=p.getBoolean("parental_enabled",false);
        if(profile==null || profile.trim().isEmpty()){label.setText("");return;}
        // Screens with a smallest width of at least 600 dp get one line, name first and then
        // status. Smaller screens show the status first and the name on a second line.
        boolean landscape=activity.getResources().getConfiguration().smallestScreenWidthDp>=600;
        String status="Parental "+(parental?"activo":"inactivo");
        label.setText(landscape ? "Viendo: "+profile.trim()+"  ·  "+status : status+"\nViendo: "+profile.trim());
    }

    public static String historyName(Context context){
        String profile=context.getSharedPreferences("titan_settings",Context.MODE_PRIVATE).getString("active_profile","principal");
        if(profile==null || profile.trim().isEmpty()) profile="principal";
        // The name is trimmed and lowercased before hashing, so " Kids" and "kids" share one
        // history. A blank or missing name falls back to "principal".
        return "watch_history_"+Integer.toHexString(profile.trim().toLowerCase(Locale.ROOT).hashCode());
    }
}
