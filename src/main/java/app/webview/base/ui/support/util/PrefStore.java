/*
 * Stores strings as Base64 of their UTF-8 bytes: callers write encode(value) into the preferences
 * under a key themselves, and getString decodes it back. The Context argument is not kept.
 */
package app.webview.base.ui.support.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * The app's preference store. Values are written through encode and read back by getString.
 */
public class PrefStore {
    public final SharedPreferences preferences;

    public PrefStore(Context context, SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public String encode(String value) {
        return Base64.encodeToString(value.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public String getString(String key, String defaultValue) {
        String stored = preferences.getString(key, null);
        if (stored == null) {
            return defaultValue;
        }
        // Example: encode("A1") stores "QTE=", which decodes back to "A1". A stored value that is
        // not valid Base64 makes Base64.decode throw IllegalArgumentException.
        return new String(Base64.decode(stored, Base64.NO_WRAP), StandardCharsets.UTF_8);
    }
}
