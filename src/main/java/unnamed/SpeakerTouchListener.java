/*
 * Consumes every touch, which is what lets the lift arrive at all. On the lift, Android 6 and
 * later use the policy variant, which VolumePanelTest shows asking for notification policy access
 * first; older versions toggle mute directly.
 */
package unnamed;

import android.os.Build;
import android.view.MotionEvent;
import android.view.View;

import com.solravia.data.google.PlayerActivity;

/**
 * Toggles mute once per tap on the speaker icon, when the finger lifts.
 */
public class SpeakerTouchListener implements View.OnTouchListener {
    private final PlayerActivity activity;

    public SpeakerTouchListener(PlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                PlayerActivity.toggleMuteWithPolicyOf(activity);
            } else {
                PlayerActivity.toggleMuteOf(activity);
            }
        }
        return true;
    }
}
