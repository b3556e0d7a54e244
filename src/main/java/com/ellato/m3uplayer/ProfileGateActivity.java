/*
 * Shows the stored viewing profiles as TitanUi buttons on a screen built in code. It can confirm
 * one as the active profile, add a profile, or, in manage mode, rename or delete one. Profiles
 * live as one newline-joined preference string. loadProfiles and saveProfiles are the only code
 * that reads or writes that string, and name, kids and avatar split each entry. Every change
 * reloads the list from preferences, saves it back, then calls render to rebuild the whole screen.
 * Confirming writes the chosen profile into the active_profile keys, records the time and closes
 * the screen.
 */
package com.ellato.m3uplayer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

/**
 * Profile picker built in code. Without extras it is the weekly gate opened by ProfileFlow;
 * "force" picks again from Settings; "manage" adds, renames and deletes profiles.
 * Profiles are stored in titan_settings as "name|kids|avatar" lines under "profiles".
 */
public class ProfileGateActivity extends Activity {
    private static final String PREFS = "titan_settings";
    /** Index of ProfileAvatars.first() within ProfileAvatars.current(), which is always 0. */
    private static final int DEFAULT_AVATAR = 0;
    /**
     * Set once from the launching intent in onCreate. render chooses the title, the click action
     * and the Listo button from manage, and onBackPressed also checks force.
     */
    private SharedPreferences preferences;
    private boolean manage;
    private boolean force;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = getSharedPreferences(PREFS, MODE_PRIVATE);
        manage = getIntent().getBooleanExtra("manage", false);
        force = getIntent().getBooleanExtra("force", false);
        render();
    }

    /**
     * Builds a new view tree and replaces the content view on every call, so it runs again after
     * each add, rename or delete. Each button's lambda keeps the exact stored entry string, which
     * delete and rename later find by equality.
     */
    private void render() {
        ScrollView scrollView = new ScrollView(this);
        LinearLayout root = TitanUi.page(this);
        scrollView.addView(root);
        root.addView(TitanUi.title(this, manage ? "Perfiles" : "¿Quién está viendo?", 28));
        for (String entry : loadProfiles()) {
            Button button = TitanUi.button(this, name(entry) + (kids(entry) ? " (infantil)" : ""));
            button.setOnClickListener(v -> { if (manage) showManage(entry); else confirm(entry); });
            root.addView(button);
        }
        Button add = TitanUi.button(this, "Agregar perfil");
        add.setOnClickListener(v -> showNameDialog(null));
        root.addView(add);
        if (manage) {
            Button done = TitanUi.button(this, "Listo");
            done.setOnClickListener(v -> finish());
            root.addView(done);
        }
        setContentView(scrollView);
    }

    /** Reads the stored entries; an empty list becomes a single "Principal" profile, written back. */
    private List<String> loadProfiles() {
        List<String> entries = new ArrayList<>();
        // An absent key gives "", and splitting that yields one empty string whose name is empty,
        // so it is skipped. Lines whose name part is blank are dropped the same way.
        for (String line : preferences.getString("profiles", "").split("\n")) {
            if (!name(line).isEmpty()) entries.add(line.trim());
        }
        if (entries.isEmpty()) {
            // On first use this stores "Principal|false|0". It also runs again if the last profile
            // is deleted, because delete calls render, which calls this method.
            entries.add("Principal|false|" + DEFAULT_AVATAR);
            saveProfiles(entries);
        }
        return entries;
    }

    private void saveProfiles(List<String> entries) {
        preferences.edit().putString("profiles", TextUtils.join("\n", entries)).commit();
    }

    /**
     * The -1 limit keeps trailing empty fields. The name is always field 0, so an entry with no
     * "|" is all name. Example: "Ana|true|3" gives "Ana".
     */
    private static String name(String entry) { return entry.split("\\|", -1)[0].trim(); }

    /**
     * A missing second field, or any value other than "true" in any letter case, means not a kids
     * profile. Example: "Ana|TRUE" is a kids profile, and "Ana|yes" is not.
     */
    private static boolean kids(String entry) {
        String[] parts = entry.split("\\|", -1);
        return parts.length > 1 && Boolean.parseBoolean(parts[1].trim());
    }

    /**
     * Falls back to DEFAULT_AVATAR when the third field is missing or is not a whole number.
     * Example: "Ana|true|x" gives 0, and "Ana|true|3" gives 3.
     */
    private static int avatar(String entry) {
        String[] parts = entry.split("\\|", -1);
        try { return parts.length > 2 ? Integer.parseInt(parts[2].trim()) : DEFAULT_AVATAR; }
        catch (NumberFormatException e) { return DEFAULT_AVATAR; }
    }

    /**
     * All keys go out in one commit, so readers never see a new name with an old kids flag.
     * profile_gate_opening is cleared here, and it is cleared only on confirmation.
     */
    private void confirm(String entry) {
        preferences.edit()
            .putString("active_profile", name(entry))
            .putBoolean("active_profile_kids", kids(entry))
            .putInt("active_profile_avatar", avatar(entry))
            .putLong("profile_last_confirmed", System.currentTimeMillis())
            .putBoolean("profile_setup_complete", true)
            .putBoolean("profile_gate_opening", false)
            .commit();
        // Opened as the first screen of a task there is nothing below to return to.
        if (isTaskRoot()) startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    private void showManage(String entry) {
        new AlertDialog.Builder(this)
            .setTitle(name(entry))
            .setItems(new String[]{"Cambiar nombre", "Eliminar"}, (dialog, which) -> {
                // which is the item's position in the array above: 0 renames and 1 deletes.
                if (which == 0) showNameDialog(entry);
                else delete(entry);
            })
            .setNegativeButton("Cancelar", null)
            .show();
    }

    private void delete(String entry) {
        // Works on a fresh read from preferences, not on the rendered list. remove drops only the
        // first entry equal to the stored string.
        List<String> entries = loadProfiles();
        entries.remove(entry);
        saveProfiles(entries);
        // Only the active_profile keys are cleared. profile_last_confirmed and
        // profile_setup_complete stay as they were.
        if (name(entry).equals(activeName())) {
            preferences.edit().remove("active_profile").remove("active_profile_kids").remove("active_profile_avatar").commit();
        }
        render();
    }

    /** Adds a profile when existing is null, otherwise renames that entry. */
    private void showNameDialog(String existing) {
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(TitanUi.dp(this, 20), TitanUi.dp(this, 8), TitanUi.dp(this, 20), TitanUi.dp(this, 8));
        EditText input = new EditText(this);
        input.setSingleLine(true);
        input.setHint("Nombre del perfil");
        if (existing != null) input.setText(name(existing));
        content.addView(input);
        CheckBox kidsBox = new CheckBox(this);
        kidsBox.setText("Perfil infantil");
        // The kids checkbox only appears when adding. A rename keeps the stored kids flag and
        // avatar.
        if (existing == null) content.addView(kidsBox);
        Button save = TitanUi.button(this, "GUARDAR");
        Button cancel = TitanUi.button(this, "CANCELAR");
        content.addView(save);
        content.addView(cancel);
        AlertDialog dialog = new AlertDialog.Builder(this)
            .setTitle(existing == null ? "Agregar perfil" : "Cambiar nombre")
            .setView(content)
            .create();
        save.setOnClickListener(v -> {
            // "|" separates the fields of an entry, so it cannot be part of a name.
            String value = input.getText().toString().replace("|", "").trim();
            if (value.isEmpty()) { Toast.makeText(this, "Escribe un nombre para el perfil.", Toast.LENGTH_SHORT).show(); return; }
            List<String> entries = loadProfiles();
            for (String other : entries) {
                // The match ignores case and skips the entry being renamed. So renaming "ana" to
                // "Ana" is allowed, but adding "ANA" while "Ana" exists is refused.
                if (!other.equals(existing) && name(other).equalsIgnoreCase(value)) {
                    Toast.makeText(this, "Ese perfil ya existe.", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            if (existing == null) {
                entries.add(value + "|" + kidsBox.isChecked() + "|" + DEFAULT_AVATAR);
            } else {
                // If the entry is no longer stored, indexOf returns -1, and the list is saved
                // without change.
                int index = entries.indexOf(existing);
                if (index >= 0) entries.set(index, value + "|" + kids(existing) + "|" + avatar(existing));
                // Keeps active_profile pointing at the same profile under its new name.
                if (name(existing).equals(activeName())) preferences.edit().putString("active_profile", value).commit();
            }
            saveProfiles(entries);
            dialog.dismiss();
            render();
        });
        cancel.setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }

    private String activeName() {
        String active = preferences.getString("active_profile", "");
        return active == null ? "" : active.trim();
    }

    @Override public void onBackPressed() {
        // The plain gate stays until a profile is active and confirmed this week.
        if (manage || force || ProfileFlow.isConfirmationCurrent(preferences)) super.onBackPressed();
    }
}
