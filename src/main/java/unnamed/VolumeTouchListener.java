/*
 * Acts only on down and move, saving a copy of each event for the activity before acting;
 * consuming every event keeps the moves coming. From Android 6 the drag goes through
 * enableVolumeDragOf, which VolumePanelTest shows first asking for notification policy access and
 * then setting the volume from the saved touch; older versions set it at once.
 */
package unnamed;

import android.os.Build;
import android.view.MotionEvent;
import android.view.View;

import com.solravia.data.google.PlayerActivity;

/**
 * Sets the volume from a touch on the volume track, for a touch down and each move.
 */
public class VolumeTouchListener implements View.OnTouchListener {
    private final PlayerActivity activity;

    public VolumeTouchListener(PlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            // A copy, since the system reuses the event, and a drag retried after the settings
            // screen reads it later.
            PlayerActivity.setLastTouchEvent(activity, MotionEvent.obtain(event));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                PlayerActivity.enableVolumeDragOf(activity);
            } else {
                PlayerActivity.updateVolumeFromTouchOf(activity);
            }
        }
        return true;
    }
}
