/*
 * Runs the pending search only if the search loading panel is still visible, so a queued run after
 * the panel was hidden does nothing.
 */
package com.ellato.m3uplayer;

import android.view.View;

public final class SearchLoadingTask implements Runnable {
  private final MainActivity activity;

  public SearchLoadingTask(MainActivity activity) {
    this.activity = activity;
  }

  @Override
  public void run() {
    int id = activity.getResources().getIdentifier("searchLoadingPanel", "id", activity.getPackageName());
    View panel = activity.findViewById(id);
    if (panel != null && panel.getVisibility() == View.VISIBLE) {
      activity.performSearchNow(null);
    }
  }
}
