/*
 * Decides whether a server URL may be used, based on a brand configuration fetched over HTTP and
 * cached in the "remote_server_policy" preferences. refresh downloads the JSON, normalizes each
 * allowed origin and writes origins, parental categories, flags and a timestamp in one commit.
 * isUrlAllowed reads that cache and, when it is missing or older than a minute, first runs a
 * refresh on a separate thread and waits for it. initialize refreshes in the background and then
 * asks MainActivity to enforce the policy on the UI thread. REFRESH_LOCK makes concurrent
 * refreshes run one at a time.
 */
package com.ellato.m3uplayer;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public final class RemotePolicy {
  private static final String PREFS = "remote_server_policy";
  /**
   * Cached policy older than this (one minute) is fetched again by isUrlAllowed before it answers.
   */
  private static final long MAX_AGE_MS = 60_000L;
  private static final Object REFRESH_LOCK = new Object();

  private RemotePolicy() {}

  /**
   * Picks one of two brand slugs by the app's package name, so each build reads its own config
   * endpoint.
   */
  private static String configUrl(Context context) {
    String brand = "app.example.titan".equals(context.getPackageName())
        ? "the-titan-oficial"
        : "your-team-oficial";
    return "https://api.brand-config.example/api/brands/" + brand + "/config";
  }

  public static void initialize(Context context) {
    final Context app = context.getApplicationContext();
    new Thread(() -> {
      refresh(app);
      // Enforcement runs after refresh returns, whether the fetch succeeded or not, and is posted
      // to the UI thread because it acts on the activity.
      if (context instanceof MainActivity) {
        final MainActivity activity = (MainActivity) context;
        activity.runOnUiThread(() -> activity.enforceRemotePolicy());
      }
    }, "YdtRemotePolicy").start();
  }

  public static boolean isUrlAllowed(Context context, String url) {
    URI target = normalizedOrigin(url);
    if (target == null) return false;

    Context app = context.getApplicationContext();
    SharedPreferences prefs = app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    long updatedAt = prefs.getLong("updated_at", 0L);
    // If the refresh does not finish within 9 seconds, or fails, the stored values are used; on
    // first launch with nothing stored, "origins" is null and the URL is denied unless free mode
    // is stored.
    if (updatedAt == 0L || System.currentTimeMillis() - updatedAt > MAX_AGE_MS) {
      Thread refresher = new Thread(() -> refresh(app), "YdtPolicyCheck");
      refresher.start();
      try {
        // Preserve existing services when the policy exists, but refuse to guess
        // on first launch or when the backend check is unavailable.
        refresher.join(9_000L);
      } catch (InterruptedException ignored) {
        // Restores the interrupt flag so callers can still see the interruption.
        Thread.currentThread().interrupt();
      }
      prefs = app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    // Disabled or emergency lock is checked before free mode, so a lock denies every URL even when
    // allow_any is set.
    if (!prefs.getBoolean("enabled", true) || prefs.getBoolean("emergency", false)) {
      return false;
    }
    if (prefs.getBoolean("allow_any", false)) {
      return true;
    }

    Set<String> allowed = prefs.getStringSet("origins", null);
    if (allowed == null) return false;
    for (String value : allowed) {
      URI origin = normalizedOrigin(value);
      if (origin == null) continue;
      if (target.getScheme().equals(origin.getScheme())
          && target.getHost().equals(origin.getHost())
          && effectivePort(target) == effectivePort(origin)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Only a 2xx response that parses fully writes the policy; any other status or exception leaves
   * the previously stored values as they were.
   */
  public static void refresh(Context context) {
    synchronized (REFRESH_LOCK) {
    HttpURLConnection connection = null;
    try {
      connection = (HttpURLConnection) new URL(configUrl(context)).openConnection();
      connection.setUseCaches(false);
      connection.setConnectTimeout(8_000);
      connection.setReadTimeout(8_000);
      connection.setRequestMethod("GET");
      connection.setRequestProperty("Accept", "application/json");
      int status = connection.getResponseCode();
      // Returning here still runs the finally block, so the connection is disconnected.
      if (status < 200 || status >= 300) return;

      BufferedReader reader = new BufferedReader(
          new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8));
      StringBuilder body = new StringBuilder();
      String line;
      while ((line = reader.readLine()) != null) body.append(line);
      reader.close();

      JSONObject config = new JSONObject(body.toString());
      JSONArray rows = config.optJSONArray("allowedOrigins");
      Set<String> origins = new HashSet<>();
      Set<String> parentalCategories = new HashSet<>();
      if (rows != null) {
        for (int i = 0; i < rows.length(); i++) {
          JSONObject row = rows.optJSONObject(i);
          if (row == null) continue;
          // Rows with an invalid origin are skipped for the allowlist but their categories are
          // still collected.
          URI origin = normalizedOrigin(row.optString("origin", ""));
          if (origin != null) origins.add(origin.toString());
          JSONArray categories = row.optJSONArray("parentalBlockedCategories");
          if (categories != null) {
            for (int category = 0; category < categories.length(); category++) {
              String value = categories.optString(category, "").trim();
              if (!value.isEmpty()) parentalCategories.add(value);
            }
          }
        }
      }
      // freeMode wins when present; allowAnyServer is read only when freeMode is absent. Example:
      // {"freeMode":false,"allowAnyServer":true} gives false.
      boolean freeMode = config.has("freeMode")
          ? config.optBoolean("freeMode", false)
          : config.optBoolean("allowAnyServer", false);

      // commit writes synchronously, so a caller that joined the refresh thread reads the new
      // values.
      context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
          .putStringSet("origins", origins)
          .putStringSet("parental_categories", parentalCategories)
          .putBoolean("enabled", config.optBoolean("enabled", true))
          .putBoolean("emergency", config.optBoolean("emergencyLock", false))
          .putBoolean("allow_any", freeMode)
          .putLong("updated_at", System.currentTimeMillis())
          .commit();
    } catch (Exception ignored) {
      // Keep the last successfully fetched policy when the API is temporarily unavailable.
    } finally {
      if (connection != null) connection.disconnect();
    }
    }
  }

  private static URI normalizedOrigin(String raw) {
    try {
      URI uri = new URI(raw == null ? "" : raw.trim());
      String scheme = uri.getScheme();
      String host = uri.getHost();
      if (scheme == null || host == null) return null;
      scheme = scheme.toLowerCase(Locale.ROOT);
      host = host.toLowerCase(Locale.ROOT);
      if (!"http".equals(scheme) && !"https".equals(scheme)) return null;
      return new URI(scheme, null, host, uri.getPort(), null, null, null);
    } catch (Exception e) {
      return null;
    }
  }

  private static int effectivePort(URI uri) {
    // -1 means no explicit port, so the scheme's default is used.
    if (uri.getPort() != -1) return uri.getPort();
    return "https".equals(uri.getScheme()) ? 443 : 80;
  }
}
