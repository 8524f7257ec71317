package it.mahd.taxidriver.app;

import android.content.SharedPreferences;

/**
 * One stored value of the application, kept in SharedPreferences so that a restart keeps it.
 * The default's type (String or Boolean) decides how the stored text is read back.
 */
public class PrefValue<T> {
    private final SharedPreferences preferences;
    private final String key;
    private final T defaultValue;

    public PrefValue(SharedPreferences preferences, String key, T defaultValue) {
        this.preferences = preferences;
        this.key = key;
        this.defaultValue = defaultValue;
    }

    @SuppressWarnings("unchecked")
    public T getValue() {
        // Every value, Booleans included, is stored as text, so getString is used for all.
        String stored = preferences.getString(key, null);
        if (stored == null) {
            return defaultValue;
        }
        if (defaultValue instanceof Boolean) {
            // Boolean.valueOf is true only for "true" in any case; any other text gives false.
            return (T) Boolean.valueOf(stored);
        }
        return (T) stored;
    }

    /** A null value removes the stored one, so the default comes back. */
    public void setValue(T value) {
        // apply() writes in the background; a getValue right after already sees the new value.
        preferences.edit().putString(key, value == null ? null : String.valueOf(value)).apply();
    }
}
