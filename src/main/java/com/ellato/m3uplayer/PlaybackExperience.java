/*
 * Tracks one active ExoPlayer at a time. attach loads an episode queue from the intent or seeks to
 * a stored position, then a main-thread tick saves the position every 5 seconds until detach.
 * Positions live in a per-profile preferences file, keyed by the hash of the stream or series URL.
 * continueItems turns them into a newest-first list. prepareEpisodeQueue writes the intent extras
 * that attach later reads. handleKey gives 10-second seeks, and refreshHomeIfNeeded recreates an
 * activity once after new saves.
 */
package com.ellato.m3uplayer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;

import androidx.media3.common.MediaItem;
import androidx.media3.exoplayer.ExoPlayer;

import com.ellato.m3uplayer.data.Channel;
import com.ellato.m3uplayer.data.ContentType;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** Saved positions, timed skips, Continue Watching and sequential series playback. */
public final class PlaybackExperience {
    private static final String PREFS="titan_continue_watching";
    /**
     * Application context set by initialize. Until it is set, prefs returns null and every reader
     * treats that as nothing saved.
     */
    private static Context app;

    private PlaybackExperience(){}

    private static SharedPreferences prefs(){
        if(app==null) return null;
        String profile=app.getSharedPreferences("titan_settings",Context.MODE_PRIVATE).getString("active_profile","principal");
        // Appends the hex hash of the active profile name to PREFS, so each profile keeps its own
        // positions. Unlike historyName, the name is not trimmed or lowercased first.
        return app.getSharedPreferences(PREFS+"_"+Integer.toHexString(profile.hashCode()),Context.MODE_PRIVATE);
    }

    public static void initialize(Context context){
        if(context!=null) app=context.getApplicationContext();
    }
    private static final Handler MAIN_HANDLER=new Handler(Looper.getMainLooper());
    private static ExoPlayer active;
    private static String activeKey,activeName;
    private static boolean homeRefreshPending;
    /**
     * Saves, then reposts itself every 5 s only while a player is active. detach removes any
     * pending run.
     */
    private static final Runnable tick=new Runnable(){@Override public void run(){saveNow();if(active!=null)MAIN_HANDLER.postDelayed(this,5000);}};

    public static void attach(Activity activity,ExoPlayer player,String streamKey){
        initialize(activity);
        // Detaching the previous player first saves its position and cancels its tick before the
        // new player is tracked.
        detach(active);active=player;Intent i=activity.getIntent();
        // When the intent carries parent_url, the whole series shares one saved entry under that
        // URL; otherwise the stream key is used. The name likewise prefers series_name over name.
        activeKey=i.getStringExtra("parent_url");if(activeKey==null||activeKey.isEmpty())activeKey=streamKey;
        activeName=i.getStringExtra("series_name");if(activeName==null||activeName.isEmpty())activeName=i.getStringExtra("name");
        ArrayList<String> urls=i.getStringArrayListExtra("episode_urls");
        int index=i.getIntExtra("episode_index",-1);long saved=position(activeKey);
        // The queue is used only when the index is in range. For example, 10 URLs with index 3
        // start the fourth item at the saved position. Otherwise the player seeks only when a
        // positive position exists.
        if(urls!=null&&!urls.isEmpty()&&index>=0&&index<urls.size()){
            ArrayList<MediaItem> items=new ArrayList<>();for(String u:urls)items.add(MediaItem.fromUri(u));
            player.setMediaItems(items,index,Math.max(0L,saved));player.prepare();player.setPlayWhenReady(true);
        }else if(saved>0)player.seekTo(saved);
        MAIN_HANDLER.postDelayed(tick,5000L);
    }
    /** Only the active player is detached; a screen that stops after a newer one attached leaves it tracked. */
    public static void detach(ExoPlayer player){if(player==null||player!=active)return;saveNow();MAIN_HANDLER.removeCallbacks(tick);active=null;}

    private static void saveNow(){
        ExoPlayer p=active;SharedPreferences sp=prefs();if(p==null||sp==null||activeKey==null)return;
        long pos=p.getCurrentPosition(),duration=p.getDuration();
        // Near the end the entry is removed instead of saved. With a duration of 3,600,000 ms, a
        // position of 3,590,000 is within 15 s of the end and clears the entry. Positions under 5
        // s save nothing and leave any existing entry as it is.
        if(duration>0&&pos>=duration-15000){clear(activeKey);return;}
        if(pos<5000)return;
        long now=System.currentTimeMillis();
        // Writes four keys suffixed with the URL hash. key_ holds the full URL so readers can
        // reject a different URL that has the same hash.
        sp.edit().putLong("pos_"+activeKey.hashCode(),pos).putLong("time_"+activeKey.hashCode(),now).putString("name_"+activeKey.hashCode(),activeName==null?"":activeName).putString("key_"+activeKey.hashCode(),activeKey).apply();
        homeRefreshPending=true;
    }
    /**
     * The flag is reset before recreate, so one batch of saves triggers exactly one recreation.
     */
    public static void refreshHomeIfNeeded(Activity activity){if(activity==null||!homeRefreshPending)return;homeRefreshPending=false;activity.recreate();}
    private static long position(String url){SharedPreferences sp=prefs();return sp==null||url==null?0L:sp.getLong("pos_"+url.hashCode(),0L);}
    private static void clear(String url){SharedPreferences sp=prefs();if(sp==null||url==null)return;int h=url.hashCode();sp.edit().remove("pos_"+h).remove("time_"+h).remove("name_"+h).remove("key_"+h).apply();}

    /** Non-live items with a saved position, most recent first, at most 30. */
    public static List<Channel> continueItems(List<Channel> catalog){
        ArrayList<Channel> result=new ArrayList<>();SharedPreferences sp=prefs();if(sp==null||catalog==null)return result;
        ArrayList<Long> recency=new ArrayList<>();
        for(Channel channel:catalog){
            if(channel.getType()==ContentType.LIVE)continue;
            String url=channel.getStreamUrl();
            int h=url==null?0:url.hashCode();
            long time=sp.getLong("time_"+h,0L);
            // An entry counts only when its timestamp is positive and its key_ value equals this
            // URL, which rules out hash collisions.
            if(time<=0||!url.equals(sp.getString("key_"+h,"")))continue;
            // Insertion sort, newest first. Times 300, then 500, then 400 end up ordered 500, 400,
            // 300. An equal time is placed before the earlier one.
            int at=0;
            while(at<recency.size()&&recency.get(at)>time)at++;
            recency.add(at,time);result.add(at,channel);
        }
        while(result.size()>30)result.remove(result.size()-1);return result;
    }

    public static boolean handleKey(KeyEvent event){
        if(active==null||event==null||event.getAction()!=KeyEvent.ACTION_DOWN)return false;
        // Left seeks back 10 s, clamped at 0. Right seeks forward 10 s and is clamped to the
        // duration only when the duration is positive.
        if(event.getKeyCode()==KeyEvent.KEYCODE_DPAD_LEFT){active.seekTo(Math.max(0,active.getCurrentPosition()-10000));return true;}
        if(event.getKeyCode()==KeyEvent.KEYCODE_DPAD_RIGHT){long target=active.getCurrentPosition()+10000;long duration=active.getDuration();active.seekTo(duration>0?Math.min(duration,target):target);return true;}
        return false;
    }

    /** Puts every episode of the series into the intent as a play queue, marking the selected one. */
    public static void prepareEpisodeQueue(Intent target,Object seriesActivity,Object episode){
        // Reads infoUrl and episodesBySeason by reflection, flattens the seasons in map iteration
        // order, and calls getId, getExtension and getTitle on each episode. selected becomes the
        // flat index of the matching episode: with seasons of 3 and 2 episodes, the second episode
        // of season 2 gives 4. If nothing matches it stays -1, and attach then skips the queue. A
        // failure while reading leaves the intent without the queue extras.
        try{Field f=seriesActivity.getClass().getDeclaredField("infoUrl");Field m=seriesActivity.getClass().getDeclaredField("episodesBySeason");f.setAccessible(true);m.setAccessible(true);String info=String.valueOf(f.get(seriesActivity));Map<?,?> seasons=(Map<?,?>)m.get(seriesActivity);ArrayList<String> urls=new ArrayList<>(),names=new ArrayList<>();int selected=-1,contiguous=0;
            for(Object list:seasons.values())for(Object e:(List<?>)list){
                Method id=e.getClass().getMethod("getId"),ext=e.getClass().getMethod("getExtension"),title=e.getClass().getMethod("getTitle");
                urls.add(episodeUrl(info,String.valueOf(id.invoke(e)),String.valueOf(ext.invoke(e))));names.add(String.valueOf(title.invoke(e)));if(e.equals(episode))selected=contiguous;contiguous++;
            }
            target.putStringArrayListExtra("episode_urls",urls);target.putStringArrayListExtra("episode_names",names);target.putExtra("episode_index",selected);target.putExtra("parent_url",info);target.putExtra("series_name",((Activity)seriesActivity).getIntent().getStringExtra("name"));
        }catch(Throwable ignored){}
    }

    private static String episodeUrl(String info,String id,String ext){
        Uri u=Uri.parse(info);String origin=u.getScheme()+"://"+u.getAuthority();String user=u.getQueryParameter("username");String pass=u.getQueryParameter("password");
        return origin+"/series/"+Uri.encode(user)+"/"+Uri.encode(pass)+"/"+id+"."+(ext==null||ext.isEmpty()?"mp4":ext);
    }
}
