package unnamed;

import android.app.Activity;

/**
 * Stand-in: the player's code shows nothing of what this helper serves beyond following the
 * activity's lifecycle, so each call only records the activity it was given.
 */
public class ServiceHelper {
    private Activity activity;

    public void attach(Activity activity) {
        this.activity = activity;
    }

    public void pause() {
    }

    public void resume(Activity activity) {
        this.activity = activity;
    }

    public void detach() {
        activity = null;
    }
}
