/*
 * Clears session state: three preference files are emptied synchronously, then all rows of the
 * channels and metadata tables in catalog.db are deleted while the tables themselves remain.
 */
package com.ellato.m3uplayer;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public final class SessionCatalogReset {
  private SessionCatalogReset() {}

  public static void clear(Context context) {
    if (context == null) return;
    context.getSharedPreferences("active_playlist", Context.MODE_PRIVATE).edit().clear().commit();
    context.getSharedPreferences("watch_history", Context.MODE_PRIVATE).edit().clear().commit();
    context.getSharedPreferences("new_content", Context.MODE_PRIVATE).edit().clear().commit();
    // Opening fails if the database file does not exist; the error is swallowed because the
    // preferences are already cleared.
    try {
      SQLiteDatabase database = SQLiteDatabase.openDatabase(
          context.getDatabasePath("catalog.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
      try {
        database.delete("channels", null, null);
        database.delete("metadata", null, null);
      } finally {
        database.close();
      }
    } catch (Throwable ignored) {
      // The preference state has already been cleared.
    }
  }
}
