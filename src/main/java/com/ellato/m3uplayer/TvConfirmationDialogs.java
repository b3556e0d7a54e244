/*
 * Shows the logout confirmation with two TitanUi buttons placed inside the dialog's own view,
 * instead of AlertDialog's built-in buttons. SettingsActivity.styleDialogButton styles them.
 * Clicks pass the dialog and the pressed view to SettingsActivity, which either logs out and
 * closes or dismisses.
 */
package com.ellato.m3uplayer;

import android.app.AlertDialog;
import android.widget.Button;
import android.widget.LinearLayout;

/** Confirmation dialogs with code-built buttons that D-pad focus can reach. */
public final class TvConfirmationDialogs {
    private TvConfirmationDialogs() {}

    static void confirmLogout(SettingsActivity activity) {
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(TitanUi.dp(activity, 20), TitanUi.dp(activity, 8), TitanUi.dp(activity, 20), TitanUi.dp(activity, 8));
        Button logout = TitanUi.button(activity, "CERRAR SESIÓN");
        Button cancel = TitanUi.button(activity, "CANCELAR");
        activity.styleDialogButton(logout, true);
        activity.styleDialogButton(cancel, false);
        content.addView(logout);
        content.addView(cancel);
        AlertDialog dialog = new AlertDialog.Builder(activity)
            .setTitle("Cerrar sesión")
            .setMessage("¿Quieres cerrar la sesión en este dispositivo?")
            .setView(content)
            .create();
        // The listeners are attached after create because they need the finished dialog to dismiss
        // it.
        logout.setOnClickListener(view -> activity.logoutAndClose(dialog, view));
        cancel.setOnClickListener(view -> SettingsActivity.dismissDialog(dialog, view));
        dialog.show();
        // The safe choice has focus first, so an accidental OK press does not log out.
        cancel.requestFocus();
    }
}
