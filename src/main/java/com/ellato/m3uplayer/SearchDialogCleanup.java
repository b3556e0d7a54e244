/*
 * When a search-results dialog is canceled, clears and unfocuses the search field, hides the
 * keyboard, then resets navigation, shows all content and focuses the home tab.
 */
package com.ellato.m3uplayer;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public final class SearchDialogCleanup implements DialogInterface.OnCancelListener {
  private final MainActivity activity;
  private final boolean searchResults;

  public SearchDialogCleanup(MainActivity activity, String title) {
    this.activity = activity;
    // Decided once at construction; a null title or one not starting with "Resultados" makes
    // onCancel do nothing.
    this.searchResults = title != null && title.startsWith("Resultados");
  }

  @Override
  public void onCancel(DialogInterface dialog) {
    if (!searchResults || activity == null) return;
    try {
      // The field is looked up by resource name at runtime; any failure there is swallowed so the
      // navigation reset below still runs.
      int id = activity.getResources().getIdentifier("searchInput", "id", activity.getPackageName());
      View view = activity.findViewById(id);
      if (view instanceof EditText) {
        ((EditText) view).setText("");
        ((EditText) view).clearFocus();
        Object service = activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (service instanceof InputMethodManager) {
          ((InputMethodManager) service).hideSoftInputFromWindow(((EditText) view).getWindowToken(), 0);
        }
      }
    } catch (Throwable ignored) {}
    NavigationCleanup.beforeContent(activity);
    activity.showAll(null);
    TabSelection.focus(activity, "tabHome");
  }
}
