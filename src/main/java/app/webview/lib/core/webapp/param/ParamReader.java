package app.webview.lib.core.webapp.param;

import android.content.Intent;

/**
 * Reads the parameters a screen was started with; a missing parameter gives the default.
 */
public class ParamReader {
    public String readString(Intent intent, String key, String defaultValue) {
        String value = intent == null ? null : intent.getStringExtra(key);
        return value == null ? defaultValue : value;
    }

    public int readInt(Intent intent, String key, int defaultValue) {
        return intent == null ? defaultValue : intent.getIntExtra(key, defaultValue);
    }

    public boolean readBoolean(Intent intent, String key, boolean defaultValue) {
        return intent == null ? defaultValue : intent.getBooleanExtra(key, defaultValue);
    }
}
