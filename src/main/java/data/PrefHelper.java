package data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored strings, kept in its SharedPreferences so that a later start sees them.
 */
public class PrefHelper {
    private static PrefHelper instance;
    private final Context context;
    private final SharedPreferences preferences;

    private PrefHelper(Context context) {
        this.context = context;
        this.preferences = context.getSharedPreferences("splash", Context.MODE_PRIVATE);
    }

    public static synchronized PrefHelper getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.context != appContext) {
            instance = new PrefHelper(appContext);
        }
        return instance;
    }

    /** The stored string, or empty when there is none. */
    public String get(String key) {
        return preferences.getString(key, "");
    }

    public void put(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }
}
