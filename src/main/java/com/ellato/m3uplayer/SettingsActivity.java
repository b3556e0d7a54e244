/*
 * Builds the settings screen in code and runs three flows from it: parental PIN and mode changes,
 * session and playlist resets that restart the main screen, and a network speed test. Each screen
 * clears or replaces the shared root layout, so renderMenu, prepareParentalCatalog and
 * runSpeedTest take turns filling it. Slow work runs on named background threads, and view changes
 * are posted back with runOnUiThread. A parental switch applies the new mode, rebuilds the catalog
 * for the active playlist URL, and restores the previous mode if the rebuild fails. The speed test
 * measures latency, then download, then upload, using parallel HTTP streams.
 */
package com.ellato.m3uplayer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.ellato.m3uplayer.data.CloudCatalogImporter;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicLong;

public class SettingsActivity extends Activity {
    private static final String TAG = "TitanSpeedTest";
    /**
     * Private preferences file for the session flags, active profile, parental PIN and mode, and
     * last tab that this screen reads and writes.
     */
    private static final String PREFS = "titan_settings";
    private SharedPreferences preferences;
    /**
     * Content container that every screen here rebuilds; renderMenu replaces it, while the speed
     * test and parental progress screens clear it and refill it.
     */
    private LinearLayout root;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = getSharedPreferences(PREFS, MODE_PRIVATE);
        renderMenu();
    }

    /**
     * Rebuilds the whole menu from scratch, so labels such as the active profile and the parental
     * state show the current preferences each time it runs. It is called on create, after a PIN is
     * saved, after a failed parental switch, and from the speed test's back button.
     */
    private void renderMenu() {
        ScrollView scrollView = new ScrollView(this);
        root = TitanUi.page(this);
        scrollView.addView(root);
        root.addView(TitanUi.title(this, "Configuración", 28));
        String profile = preferences.getString("active_profile", "Principal");
        root.addView(TitanUi.subtitle(this, "Perfil activo: " + profile));

        Button speed = TitanUi.button(this, "Test de velocidad de Internet");
        speed.setOnClickListener(v -> runSpeedTest());
        root.addView(speed);

        Button profiles = TitanUi.button(this, "Perfiles");
        // The "manage" extra opens the profile screen on top of settings; the "force" variant
        // below also finishes this activity.
        profiles.setOnClickListener(v -> { Intent intent = new Intent(this, ProfileGateActivity.class); intent.putExtra("manage", true); startActivity(intent); });
        root.addView(profiles);
        boolean parental = preferences.getBoolean("parental_enabled", false);
        Button parentalToggle = TitanUi.button(this, "Control parental: " + (parental ? "Activado" : "Desactivado"));
        parentalToggle.setOnClickListener(v -> toggleParental());
        root.addView(parentalToggle);
        Button changePin = TitanUi.button(this, "Cambiar PIN parental");
        changePin.setOnClickListener(v -> requestCurrentPin(true));
        root.addView(changePin);

        Button switchProfile = TitanUi.button(this, "Cambiar perfil");
        switchProfile.setOnClickListener(v -> { Intent intent = new Intent(this, ProfileGateActivity.class); intent.putExtra("force", true); startActivity(intent); finish(); });
        root.addView(switchProfile);

        Button switchServer = TitanUi.button(this, "Cambiar lista o servidor");
        // Drops the session and profile-setup flags and resets the session catalog, but keeps the
        // active profile and playlist preferences, unlike logoutAndClose.
        switchServer.setOnClickListener(v -> {
            preferences.edit()
                .putBoolean("session_active", false)
                .putBoolean("profile_setup_complete", false)
                .putBoolean("profile_gate_opening", false)
                .apply();
            SessionCatalogReset.clear(this);
            openMainAndClear();
        });
        root.addView(switchServer);

        Button logout = TitanUi.button(this, "Cerrar sesión");
        logout.setOnClickListener(v -> confirmLogout());
        root.addView(logout);

        Button back = TitanUi.button(this, "Volver");
        back.setOnClickListener(v -> finish());
        root.addView(back);
        setContentView(scrollView);
    }

    private void confirmLogout() {
        TvConfirmationDialogs.confirmLogout(this);
    }

    /**
     * Ignores the view argument and only dismisses the given dialog.
     */
    static void dismissDialog(AlertDialog dialog, View view) {
        dialog.dismiss();
    }

    /**
     * Clears the session flags and active profile keys, and wipes the whole active_playlist
     * preferences file, so the stored playlist URL is gone as well. Then it dismisses the dialog
     * and restarts the main screen on a fresh task.
     */
    void logoutAndClose(AlertDialog dialog, View view) {
        preferences.edit()
            .putBoolean("session_active", false)
            .putBoolean("profile_setup_complete", false)
            .putBoolean("profile_gate_opening", false)
            .remove("active_profile")
            .remove("active_profile_kids")
            .apply();
        getSharedPreferences("active_playlist", MODE_PRIVATE).edit().clear().apply();
        dialog.dismiss();
        openMainAndClear();
    }

    /**
     * Destructive buttons use the accent colour and others a grey. When a button gains focus it
     * turns white with black text and grows to 106%, and it reverts when focus leaves, which makes
     * the focused choice easy to see with D-pad navigation.
     */
    void styleDialogButton(Button button, boolean destructive) {
        int normalBackground = destructive ? TitanUi.ACCENT : Color.rgb(100, 100, 112);
        button.setTextColor(Color.WHITE);
        button.setFocusable(true);
        button.setFocusableInTouchMode(true);
        button.setPadding(TitanUi.dp(this, 20), 0, TitanUi.dp(this, 20), 0);
        button.setBackground(TitanUi.background(TitanUi.CARD, normalBackground, 10, this));
        button.setOnFocusChangeListener((view, hasFocus) -> {
            Button candidate = (Button) view;
            candidate.setTextColor(hasFocus ? Color.BLACK : Color.WHITE);
            // normalBackground is captured from the enclosing call, so each button returns to its
            // own colour when it loses focus.
            candidate.setBackground(TitanUi.background(hasFocus ? Color.WHITE : TitanUi.CARD, hasFocus ? Color.WHITE : normalBackground, 10, this));
            candidate.setScaleX(hasFocus ? 1.06f : 1f);
            candidate.setScaleY(hasFocus ? 1.06f : 1f);
        });
    }

    /**
     * Uses commit rather than apply so the home tab is written synchronously before MainActivity
     * starts and reads it. NEW_TASK with CLEAR_TASK removes the existing back stack, so Back
     * cannot return to settings.
     */
    private void openMainAndClear() {
        preferences.edit().putString("last_main_tab", "tabHome").commit();
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent); finish();
    }
    /**
     * With no stored PIN, the user must create one first, and saving it then turns parental
     * control on. With a PIN, the current PIN is checked and the mode is toggled.
     */
    private void toggleParental() {
        String pin = preferences.getString("parental_pin", "");
        if (pin.isEmpty()) showSetPin(true);
        else requestCurrentPin(false);
    }

    /**
     * With changePin set, a correct PIN leads to the new-PIN dialog. Otherwise the parental mode
     * is flipped from its stored value. If no PIN exists yet, the user goes straight to creating
     * one, with no activation afterwards.
     */
    private void requestCurrentPin(boolean changePin) {
        String current = preferences.getString("parental_pin", "");
        if (current.isEmpty()) { showSetPin(false); return; }
        EditText input = pinInput("PIN actual");
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(TitanUi.dp(this, 20), TitanUi.dp(this, 8), TitanUi.dp(this, 20), TitanUi.dp(this, 8));
        content.addView(input);
        Button continueButton = TitanUi.button(this, "CONTINUAR");
        Button cancelButton = TitanUi.button(this, "CANCELAR");
        // The buttons get generated IDs because the setNextFocus calls below link views by ID,
        // which lets a remote move input → continue → cancel.
        continueButton.setId(View.generateViewId());
        cancelButton.setId(View.generateViewId());
        content.addView(continueButton);
        content.addView(cancelButton);
        AlertDialog dialog = new AlertDialog.Builder(this)
            .setTitle("Control parental")
            .setView(content)
            .create();
        continueButton.setOnClickListener(v -> {
            // Plain string comparison against the stored PIN; a wrong entry shows a toast and
            // leaves the dialog open for another try.
            if (!current.equals(input.getText().toString())) { Toast.makeText(this, "PIN incorrecto.", Toast.LENGTH_SHORT).show(); return; }
            dialog.dismiss();
            if (changePin) showSetPin(false);
            else {
                // The target mode is the inverse of the stored flag, read when the click happens
                // rather than when the dialog opened.
                boolean enable = !preferences.getBoolean("parental_enabled", false);
                prepareParentalCatalog(enable);
            }
        });
        cancelButton.setOnClickListener(v -> dialog.dismiss());
        input.setNextFocusDownId(continueButton.getId());
        continueButton.setNextFocusUpId(input.getId());
        continueButton.setNextFocusDownId(cancelButton.getId());
        cancelButton.setNextFocusUpId(continueButton.getId());
        dialog.show();
    }

    /**
     * activateAfterCreate chooses what happens after a valid save: start enabling parental
     * control, or just redraw the menu. Change-PIN and the first PIN created from that path both
     * pass false.
     */
    private void showSetPin(boolean activateAfterCreate) {
        EditText input = pinInput("Nuevo PIN de 4 dígitos");
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(TitanUi.dp(this, 20), TitanUi.dp(this, 8), TitanUi.dp(this, 20), TitanUi.dp(this, 8));
        content.addView(input);
        Button saveButton = TitanUi.button(this, "GUARDAR Y ACTIVAR");
        Button cancelButton = TitanUi.button(this, "CANCELAR");
        saveButton.setId(View.generateViewId());
        cancelButton.setId(View.generateViewId());
        content.addView(saveButton);
        content.addView(cancelButton);
        AlertDialog dialog = new AlertDialog.Builder(this)
            .setTitle("Crear PIN parental")
            .setView(content)
            .create();
        saveButton.setOnClickListener(v -> {
            String value = input.getText().toString();
            // The regex needs exactly four ASCII digits, so "123" or "12345" is rejected and the
            // dialog stays open.
            if (!value.matches("\\d{4}")) { Toast.makeText(this, "El PIN debe tener 4 dígitos.", Toast.LENGTH_SHORT).show(); return; }
            // commit writes the PIN synchronously, so it is stored before the catalog switch or
            // the redrawn menu reads preferences.
            preferences.edit().putString("parental_pin", value).commit();
            dialog.dismiss();
            if (activateAfterCreate) prepareParentalCatalog(true);
            else renderMenu();
        });
        cancelButton.setOnClickListener(v -> dialog.dismiss());
        input.setNextFocusDownId(saveButton.getId());
        saveButton.setNextFocusUpId(input.getId());
        saveButton.setNextFocusDownId(cancelButton.getId());
        cancelButton.setNextFocusUpId(saveButton.getId());
        dialog.show();
    }


    /**
     * Replaces the menu with a progress screen and does the switch on a background thread. On
     * success it returns to the main screen's home tab; on failure it shows a toast and redraws
     * the menu.
     */
    private void prepareParentalCatalog(boolean enable) {
        root.removeAllViews();
        TextView title = TitanUi.title(this, enable ? "Activando control parental" : "Desactivando control parental", 28);
        title.setGravity(Gravity.CENTER);
        root.addView(title);
        TextView status = TitanUi.subtitle(this, enable
            ? "Aplicando la protección a canales, películas y series…\nEste proceso puede tardar entre 1 y 2 minutos. Espera, por favor, y no cierres la aplicación."
            : "Restaurando la visualización completa…\nEste proceso puede tardar entre 1 y 2 minutos. Espera, por favor, y no cierres la aplicación.");
        status.setGravity(Gravity.CENTER);
        root.addView(status);
        ProgressBar progress = new ProgressBar(this);
        root.addView(progress, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, TitanUi.dp(this, 96)));
        new Thread(() -> {
            // The old mode is read before applyMode runs, so it can be restored if the catalog
            // rebuild fails.
            boolean previousMode = preferences.getBoolean("parental_enabled", false);
            ParentalCatalogManager.applyMode(this, enable);
            // Rebuilds the catalog for the stored playlist URL; with no stored URL an empty string
            // is passed in.
            boolean ok = CloudCatalogImporter.switchMode(this, getSharedPreferences("active_playlist", MODE_PRIVATE).getString("url", ""));
            // On failure the previous mode is applied again, so mode and catalog do not stay out
            // of step.
            if (!ok) ParentalCatalogManager.applyMode(this, previousMode);
            runOnUiThread(() -> {
                if (!ok) {
                    Toast.makeText(this, "No se pudo preparar el catálogo protegido. Se conservó el catálogo anterior.", Toast.LENGTH_LONG).show();
                    renderMenu();
                    return;
                }
                preferences.edit().putString("last_main_tab", "tabHome").commit();
                Toast.makeText(this, enable ? "Control parental activado." : "Control parental desactivado.", Toast.LENGTH_SHORT).show();
                openMainAndClear();
            });
        }, "TitanParentalCatalog").start();
    }

    /**
     * Numeric password input type shows a number keypad and masks the digits. The generated ID
     * lets the focus links in the PIN dialogs point to this field.
     */
    private EditText pinInput(String hint) {
        EditText input = new EditText(this);
        input.setHint(hint);
        input.setGravity(Gravity.CENTER);
        input.setSingleLine(true);
        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        input.setPadding(TitanUi.dp(this, 24), TitanUi.dp(this, 8), TitanUi.dp(this, 24), TitanUi.dp(this, 8));
        input.setId(View.generateViewId());
        return input;
    }

    /**
     * Replaces the menu with the test screen, then runs everything on one background thread. The
     * repeat button stays hidden until the run succeeds or fails, so a second test cannot start
     * while one is running.
     */
    private void runSpeedTest() {
        root.removeAllViews();
        root.addView(TitanUi.title(this, "Test de velocidad", 28));
        TextView status = TitanUi.subtitle(this, "Conectando con el servidor de medición…");
        root.addView(status);
        SpeedGaugeView gauge = new SpeedGaugeView(this);
        root.addView(gauge, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, TitanUi.dp(this, 300)));
        TextView results = TitanUi.title(this, "", 22);
        root.addView(results);
        Button repeat = TitanUi.button(this, "Repetir prueba");
        repeat.setVisibility(View.GONE);
        repeat.setOnClickListener(v -> runSpeedTest());
        root.addView(repeat);
        Button back = TitanUi.button(this, "Volver a Configuración");
        back.setOnClickListener(v -> renderMenu());
        root.addView(back);

        new Thread(() -> {
            try {
                long latency = latencyMeasurement();
                runOnUiThread(() -> status.setText("Analizando descarga…"));
                // Warm-up runs use 500 KB with two streams, and their results are dropped, so
                // connection setup does not drag down the measured runs.
                downloadMeasurement(500_000, null); // Warm-up
                // Each progress callback arrives on the measuring thread about every 100 ms and is
                // posted to the UI thread before the gauge is updated.
                double d1 = downloadMeasurement(2_000_000, mbps -> runOnUiThread(() -> gauge.update("Descarga", mbps))).mbps;
                double d2 = downloadMeasurement(4_000_000, mbps -> runOnUiThread(() -> gauge.update("Descarga", mbps))).mbps;
                double d3 = downloadMeasurement(4_000_000, mbps -> runOnUiThread(() -> gauge.update("Descarga", mbps))).mbps;
                runOnUiThread(() -> status.setText("Analizando subida…"));
                uploadMeasurement(500_000, null); // Warm-up
                double u1 = uploadMeasurement(2_000_000, mbps -> runOnUiThread(() -> gauge.update("Subida", mbps))).mbps;
                double u2 = uploadMeasurement(4_000_000, mbps -> runOnUiThread(() -> gauge.update("Subida", mbps))).mbps;
                double u3 = uploadMeasurement(4_000_000, mbps -> runOnUiThread(() -> gauge.update("Subida", mbps))).mbps;
                // With three values, percentile90 picks the largest: ceil(3 × 0.9) − 1 = 2, the
                // last index after sorting. For 40, 55 and 50 Mbps it reports 55.
                double down = percentile90(new double[]{d1, d2, d3});
                double up = percentile90(new double[]{u1, u2, u3});
                runOnUiThread(() -> {
                    status.setText("Prueba completada");
                    gauge.finish(down, up);
                    // Locale.US keeps a dot as the decimal separator whatever the device language
                    // is.
                    results.setText(String.format(Locale.US,
                        "Velocidad disponible en este dispositivo\n\nDescarga: %.1f Mbps\nSubida: %.1f Mbps\nLatencia aproximada: %d ms\n\nMedición realizada hacia el nodo cercano de Cloudflare. Puede variar respecto de la velocidad contratada.",
                        down, up, latency));
                    repeat.setVisibility(View.VISIBLE);
                    repeat.requestFocus();
                });
            } catch (Exception e) {
                Log.e(TAG, "Speed test failed", e);
                runOnUiThread(() -> {
                    status.setText("No se pudo completar la prueba.");
                    results.setText("Revisa la conexión e inténtalo nuevamente.");
                    repeat.setVisibility(View.VISIBLE);
                    repeat.requestFocus();
                });
            }
        }, "titan-speed-test").start();
    }

    /**
     * Both measurement methods store 0 for latencyMs; latency is returned separately by
     * latencyMeasurement.
     */
    private static final class Measurement {
        final double mbps;
        final long latencyMs;
        Measurement(double mbps, long latencyMs) { this.mbps = mbps; this.latencyMs = latencyMs; }
    }

    /**
     * Receives a running Mbps figure from the measuring thread, so implementations must post any
     * view work to the UI thread.
     */
    private interface SpeedListener { void onSpeed(double mbps); }

    /**
     * Makes nine one-byte requests and keeps only the last seven, which leaves out the first two
     * as connection warm-up. After sorting, index 3 is the median. For example, samples of 20, 21,
     * 22, 25, 30, 31 and 90 ms give 25 ms. Each time covers connection setup plus the first byte.
     */
    private long latencyMeasurement() throws Exception {
        long[] samples = new long[7];
        for (int i = 0; i < 9; i++) {
            long started = System.nanoTime();
            // The r parameter holds the start time, so each URL is unique and cached replies are
            // not reused.
            HttpURLConnection connection = (HttpURLConnection) new URL("https://speed.cloudflare.com/__down?bytes=1&r=" + started).openConnection();
            connection.setConnectTimeout(8000);
            connection.setReadTimeout(8000);
            connection.setUseCaches(false);
            InputStream input = connection.getInputStream();
            input.read();
            input.close();
            long ms = Math.round((System.nanoTime() - started) / 1_000_000f);
            if (i >= 2) samples[i - 2] = ms;
            connection.disconnect();
        }
        Arrays.sort(samples);
        return samples[3];
    }

    /**
     * Starts several threads that each fetch `target` bytes, so the total is streams × bytes. For
     * example, 4,000,000 bytes over 6 streams is 24 MB; if it took 4 s, that is 24,000,000 × 8 /
     * 1,000,000 / 4 = 48 Mbps. Requests under 2,000,000 bytes use 2 streams.
     */
    private Measurement downloadMeasurement(int bytes, SpeedListener listener) throws Exception {
        int streams = bytes >= 2_000_000 ? 6 : 2;
        int target = Math.max(1, bytes);
        AtomicLong total = new AtomicLong();
        AtomicLong completed = new AtomicLong();
        // ready makes sure all threads exist before the clock starts. start then releases them
        // together, and finished counts down in finally, so the wait loop ends even when a stream
        // fails.
        CountDownLatch ready = new CountDownLatch(streams);
        CountDownLatch start = new CountDownLatch(1);
        CountDownLatch finished = new CountDownLatch(streams);
        Exception[] error = new Exception[1];
        // All streams in one measurement share a measId, while r keeps each URL unique.
        String measureId = UUID.randomUUID().toString();
        for (int i = 0; i < streams; i++) {
            new Thread(() -> {
                ready.countDown();
                try {
                    start.await();
                    HttpURLConnection connection = (HttpURLConnection) new URL("https://speed.cloudflare.com/__down?bytes=" + target + "&measId=" + measureId + "&r=" + System.nanoTime()).openConnection();
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(25000);
                    connection.setUseCaches(false);
                    InputStream input = connection.getInputStream();
                    byte[] buffer = new byte[65536];
                    int read;
                    while ((read = input.read(buffer)) >= 0) {
                        total.addAndGet(read);
                    }
                    input.close();
                    connection.disconnect();
                    completed.incrementAndGet();
                } catch (Exception e) {
                    // Only the first error is kept. It is rethrown only when no stream finished,
                    // so one failed stream out of six still gives a result from the bytes already
                    // counted.
                    synchronized (error) { if (error[0] == null) error[0] = e; }
                } finally {
                    finished.countDown();
                }
            }, "titan-download-" + i).start();
        }
        ready.await();
        long begin = System.nanoTime();
        start.countDown();
        // Polls every 100 ms to report progress; the end time is taken after the loop notices
        // completion, so it can lag the last stream by up to one sleep.
        while (finished.getCount() > 0) {
            if (listener != null) listener.onSpeed(currentMbps(total.get(), begin));
            Thread.sleep(100);
        }
        long end = System.nanoTime();
        if (completed.get() == 0 && error[0] != null) throw error[0];
        double seconds = (end - begin) / 1_000_000_000d;
        // The 0.001 s floor avoids dividing by zero if begin and end are equal.
        return new Measurement(total.get() * 8d / 1_000_000d / Math.max(seconds, 0.001), 0);
    }

    /**
     * Same timing scheme as downloadMeasurement, but each stream POSTs `target` bytes. Bytes are
     * counted as they are written to the output stream.
     */
    private Measurement uploadMeasurement(int bytes, SpeedListener listener) throws Exception {
        int streams = bytes >= 2_000_000 ? 6 : 2;
        int target = Math.max(1, bytes);
        AtomicLong total = new AtomicLong();
        AtomicLong completed = new AtomicLong();
        CountDownLatch ready = new CountDownLatch(streams);
        CountDownLatch start = new CountDownLatch(1);
        CountDownLatch finished = new CountDownLatch(streams);
        Exception[] error = new Exception[1];
        String measureId = UUID.randomUUID().toString();
        for (int i = 0; i < streams; i++) {
            new Thread(() -> {
                ready.countDown();
                try {
                    start.await();
                    HttpURLConnection connection = (HttpURLConnection) new URL("https://speed.cloudflare.com/__up?measId=" + measureId).openConnection();
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(25000);
                    connection.setDoOutput(true);
                    connection.setRequestMethod("POST");
                    // Fixed-length streaming sends a Content-Length that matches the byte count
                    // and streams the body without buffering it all first.
                    connection.setFixedLengthStreamingMode(target);
                    OutputStream output = connection.getOutputStream();
                    byte[] buffer = new byte[32768];
                    int remaining = target;
                    while (remaining > 0) {
                        int chunk = Math.min(buffer.length, remaining);
                        output.write(buffer, 0, chunk);
                        remaining -= chunk;
                        total.addAndGet(chunk);
                    }
                    output.close();
                    // Reading the response code waits for the server to reply, so each stream's
                    // time includes that reply.
                    connection.getResponseCode();
                    connection.disconnect();
                    completed.incrementAndGet();
                } catch (Exception e) {
                    synchronized (error) { if (error[0] == null) error[0] = e; }
                } finally {
                    finished.countDown();
                }
            }, "titan-upload-" + i).start();
        }
        ready.await();
        long begin = System.nanoTime();
        start.countDown();
        while (finished.getCount() > 0) {
            if (listener != null) listener.onSpeed(currentMbps(total.get(), begin));
            Thread.sleep(100);
        }
        long end = System.nanoTime();
        if (completed.get() == 0 && error[0] != null) throw error[0];
        double seconds = (end - begin) / 1_000_000_000d;
        return new Measurement(total.get() * 8d / 1_000_000d / Math.max(seconds, 0.001), 0);
    }

    /**
     * Average rate from the start of the measurement to now, in megabits per second; the 1 ms
     * floor keeps the very first poll finite.
     */
    private double currentMbps(long bytes, long started) {
        double seconds = (System.nanoTime() - started) / 1_000_000_000d;
        return bytes * 8d / 1_000_000d / Math.max(seconds, 0.001);
    }

    /**
     * Sorts the array in place and clamps the index into range, so a single value returns itself.
     * An empty array is not guarded and would fail on indexing.
     */
    private double percentile90(double[] values) {
        Arrays.sort(values);
        int index = (int) Math.ceil(values.length * 0.90) - 1;
        return values[Math.max(0, Math.min(values.length - 1, index))];
    }
}
