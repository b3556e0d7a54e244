/*
 * Stores an on/off flag for a four-digit PIN lock, with the PIN kept as the lowercase hex SHA-256
 * of a fixed prefix plus the digits. activate checks the PIN and its confirmation, then saves the
 * hash and the flag in one edit. verify and deactivate hash a candidate PIN and compare it with
 * the saved hash; deactivate clears only the flag and leaves the hash in place.
 */
package app.aldario.android.session;

import android.content.Context;
import android.content.SharedPreferences;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Controle parental local protegido por um PIN de quatro dígitos.
 *
 * <p>O PIN é armazenado apenas como hash SHA-256 nas preferências locais do aparelho.</p>
 */
public final class ParentalStore {
    private static final char[] HEX = "0123456789abcdef".toCharArray();
    private final SharedPreferences preferences;

    public ParentalStore(Context context) {
        preferences = context.getSharedPreferences("ydt_parental", Context.MODE_PRIVATE);
    }

    public boolean enabled() {
        return preferences.getBoolean(key("enabled"), false);
    }

    public boolean activate(String pin, String confirmation) {
        // matches needs the whole string to be four digits, so "123", "12345" and "12a4" all
        // return false without writing anything.
        if (pin == null || !pin.matches("\\d{4}") || !pin.equals(confirmation)) return false;
        preferences.edit()
                .putString(key("pin"), digest(pin))
                .putBoolean(key("enabled"), true)
                .apply();
        return true;
    }

    public boolean deactivate(String pin) {
        if (!verify(pin)) return false;
        preferences.edit().putBoolean(key("enabled"), false).apply();
        return true;
    }

    public boolean verify(String pin) {
        String saved = preferences.getString(key("pin"), "");
        // An empty saved value means no PIN was ever stored, so every candidate fails; a null PIN
        // returns false before any hashing.
        return pin != null && !saved.isEmpty() && saved.equals(digest(pin));
    }

    private String digest(String pin) {
        try {
            byte[] bytes = MessageDigest.getInstance("SHA-256")
                    .digest(("your-team-oficial:" + pin).getBytes(StandardCharsets.UTF_8));
            // SHA-256 gives 32 bytes, written as 64 hex characters.
            char[] text = new char[bytes.length * 2];
            for (int i = 0; i < bytes.length; i++) {
                // Masking turns the signed byte into 0..255, so byte -1 becomes 255 and is written
                // as "ff".
                int value = bytes[i] & 0xff;
                text[i * 2] = HEX[value >>> 4];
                text[i * 2 + 1] = HEX[value & 0x0f];
            }
            return new String(text);
        } catch (Exception error) {
            // SHA-256 must be available on every Java platform, so this path is reached only in an
            // unexpected environment.
            throw new IllegalStateException(error);
        }
    }

    private String key(String name) {
        return "your-team-oficial:" + name;
    }
}
