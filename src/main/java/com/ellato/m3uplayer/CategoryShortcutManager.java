package com.ellato.m3uplayer;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.ellato.m3uplayer.data.ContentType;

import java.util.ArrayList;
import java.util.List;

/** Opens the category list of one content type from a Home shortcut tagged LIVE, MOVIE or SERIES. */
public final class CategoryShortcutManager {
    private CategoryShortcutManager(){}

    public static void open(MainActivity activity,View view){
        if(activity==null || view==null || view.getTag()==null) return;
        ContentType type;
        // valueOf throws on an unknown tag, which leaves the click without effect.
        try{type=ContentType.valueOf(view.getTag().toString().trim());}catch(Throwable ignored){return;}
        List<String> groups=new ArrayList<String>();
        for(String g:groups(activity,type)) if(!ParentalControl.isRestricted(activity,g)) groups.add(g);
        if(groups.isEmpty()){Toast.makeText(activity,"No hay categorías disponibles.",Toast.LENGTH_SHORT).show();return;}
        String title=type==ContentType.LIVE ? "Categorías de TV" : type==ContentType.MOVIE ? "Categorías de películas" : "Categorías de series";
        // The listener indexes the same array that lists the items, so positions stay in step.
        String[] names=groups.toArray(new String[0]);
        new AlertDialog.Builder(activity).setTitle(title).setItems(names,new MainActivity.CategoryDialogListener(activity,names)).show();
    }

    /** Distinct non-blank group names of the type in the active import, by name ignoring case; empty on any failure. */
    private static List<String> groups(Context context,ContentType type){
        ArrayList<String> result=new ArrayList<String>();
        SQLiteDatabase db;
        try{db=SQLiteDatabase.openDatabase(context.getDatabasePath("catalog.db").getPath(),null,SQLiteDatabase.OPEN_READONLY);}catch(Throwable ignored){return result;}
        Cursor cursor=null;
        try{
            cursor=db.rawQuery("SELECT value FROM metadata WHERE key='active_import'",null);
            String importId=cursor.moveToFirst() ? cursor.getString(0) : null;
            cursor.close(); cursor=null;
            if(importId==null) return result;
            cursor=db.rawQuery("SELECT DISTINCT group_name FROM channels WHERE import_id=? AND content_type=? ORDER BY group_name COLLATE NOCASE",new String[]{importId,type.name()});
            while(cursor.moveToNext()){String name=cursor.getString(0);if(name!=null && !name.trim().isEmpty()) result.add(name);}
        }catch(Throwable ignored){
            result.clear();
        }finally{
            if(cursor!=null) cursor.close();
            db.close();
        }
        return result;
    }
}
