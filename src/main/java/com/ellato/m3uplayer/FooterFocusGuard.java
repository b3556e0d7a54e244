/*
 * Keeps D-pad right from moving focus off the "see full category" footer card, which is the last
 * card of a row. Only cards whose stream URL has the footer prefix get the listener.
 */
package com.ellato.m3uplayer;

import android.view.KeyEvent;
import android.view.View;

import com.ellato.m3uplayer.data.Channel;

public final class FooterFocusGuard implements View.OnKeyListener {

    private static final FooterFocusGuard INSTANCE = new FooterFocusGuard();

    private FooterFocusGuard() {}

    public static void apply(View card, Channel channel) {
        if (channel != null && channel.getStreamUrl().startsWith("__FULL_SECTION__")) {
            card.setOnKeyListener(INSTANCE);
        }
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        // Consumes both the down and up events of the right key. Every other key returns false and
        // is handled normally.
        return keyCode == KeyEvent.KEYCODE_DPAD_RIGHT;
    }
}
