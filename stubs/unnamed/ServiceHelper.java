package unnamed;

import android.app.Activity;

/**
 * Plain stand-in: the player's code shows nothing of what this helper serves beyond following the
 * activity's lifecycle, so each call does nothing.
 */
public class ServiceHelper {
    public void attach(Activity activity) {
    }

    public void pause() {
    }

    public void resume(Activity activity) {
    }

    public void detach() {
    }
}
