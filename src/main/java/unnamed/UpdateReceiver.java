/*
 * Each report rewrites every part of the screen, so a change report and a once-a-second tick leave
 * nothing stale. Missing extras fall back to stream 1, not playing, and zero times.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.SeekBar;

import com.solravia.data.google.PlayerActivity;

/**
 * Puts the service's reports on the player screen: the stream and its title, the play state, the
 * times and the seek bar.
 */
public class UpdateReceiver extends BroadcastReceiver {
    private final PlayerActivity activity;

    public UpdateReceiver(PlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        int position = intent.getIntExtra("position", 0);
        int duration = intent.getIntExtra("duration", 0);

        PlayerActivity.setCurrentStream(activity, intent.getIntExtra("stream", 1));
        PlayerActivity.updateTitleOf(activity);
        PlayerActivity.applyPlayingState(activity, intent.getBooleanExtra("playing", false));

        SeekBar seekBar = PlayerActivity.getSeekBar(activity);
        // Max is set before progress, because a bar still at max 0 would clamp a progress of 60000
        // down to 0.
        seekBar.setMax(duration);
        seekBar.setProgress(position);
        // Times are in milliseconds; the tests expect 60000 to show as 01:00 and 120000 as 02:00.
        PlayerActivity.getCurrentTimeText(activity).setText(PlayerActivity.formatTimeOf(activity, position));
        PlayerActivity.getDurationText(activity).setText(PlayerActivity.formatTimeOf(activity, duration));
    }
}
