/*
 * Only the end of the countdown acts, and ticks are ignored. onFinish hides the speaker panel,
 * resets the button icon and clears the open flag through PlayerActivity's static accessors, so
 * the activity's state matches the screen.
 */
package unnamed;

import android.os.CountDownTimer;
import android.view.View;

import com.gaielsoft.abdulbasittartil.R;
import com.solravia.data.google.PlayerActivity;

/**
 * Closes the speaker panel when it runs out, as the speaker button's close branch does.
 */
public class HideTimer extends CountDownTimer {
    private final PlayerActivity activity;

    public HideTimer(PlayerActivity activity, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.activity = activity;
    }

    @Override
    public void onTick(long millisUntilFinished) {
    }

    @Override
    public void onFinish() {
        PlayerActivity.getSpeakerLayout(activity).setVisibility(View.GONE);
        PlayerActivity.getSpeakerButton(activity).setImageResource(R.drawable.volume_on);
        PlayerActivity.setSpeakerPanelOpen(activity, false);
    }
}
