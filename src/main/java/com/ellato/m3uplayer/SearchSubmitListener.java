/*
 * Starts a search when the keyboard's search action or a hardware Enter key-down arrives;
 * returning true consumes it, and other actions are left to the default handling.
 */
package com.ellato.m3uplayer;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

public final class SearchSubmitListener implements TextView.OnEditorActionListener {
    private final MainActivity activity;

    public SearchSubmitListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // event is null for plain IME actions; key-up is ignored so one press searches only once.
        boolean hardwareEnter = event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN;
        if (actionId == EditorInfo.IME_ACTION_SEARCH || hardwareEnter) {
            activity.performSearch(null);
            return true;
        }
        return false;
    }
}
