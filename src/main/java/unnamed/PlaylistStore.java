/*
 * Keeps one int in the private "playlist" preferences file; apply updates memory at once and disk
 * later, so a read right after a save sees the new value.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The number of the current stream, kept in SharedPreferences so that the player screen and its
 * service share it.
 */
public class PlaylistStore {
    private static final String KEY_CURRENT = "current";

    private final SharedPreferences preferences;

    public PlaylistStore(Context context) {
        preferences = context.getSharedPreferences("playlist", Context.MODE_PRIVATE);
    }

    public void saveCurrent(int stream) {
        preferences.edit().putInt(KEY_CURRENT, stream).apply();
    }

    public int getCurrent() {
        // Gives 1 when nothing is saved or after reset.
        return preferences.getInt(KEY_CURRENT, 1);
    }

    public void reset() {
        preferences.edit().clear().apply();
    }
}
