/*
 * Drags send nothing; only the lift hands the bar's progress to the activity's dispatch.
 */
package unnamed;

import android.widget.SeekBar;

import com.solravia.data.google.PlayerActivity;

/**
 * Sends the seek bar's position to the service when the user lets go of it.
 */
public class SeekListener implements SeekBar.OnSeekBarChangeListener {
    private final PlayerActivity activity;

    public SeekListener(PlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Progress is in milliseconds, because UpdateReceiver sets max to the reported duration
        // and progress to the position; 60000 seeks to one minute.
        PlayerActivity.dispatchServiceAction(activity, 4, seekBar.getProgress());
    }
}
