/*
 * Drives the real player screen and PlayerService together through Host. Each test opens the
 * screen with a stream and position, acts on a view, then calls host.run so the started intents
 * reach the service and the looper turns. It then reads the screen, the shadow MediaPlayer, toasts
 * and preferences. A fresh Host per test gives a new service and player.
 */
package com.solravia.data.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.gaielsoft.abdulbasittartil.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {
    private Host host;

    @Before
    public void setUp() {
        host = new Host();
    }

    /**
     * Builds the DataSource Robolectric records for a stream's formatted address, so it can be
     * compared with the shadow player's source.
     */
    private DataSource address(int stream) {
        return DataSource.toDataSource(host.app.getString(R.string.stream_address, stream));
    }

    /**
     * The expected screen title is the Sur string cut before its first "(", then two spaces, then
     * the SurAr string; a Sur string without "(" makes substring throw.
     */
    private String title(int stream) {
        String name = string("Sur" + stream);
        return name.substring(0, name.indexOf("(")) + "  " + string("SurAr" + stream);
    }

    /**
     * Looks up a string resource by name; an unknown name gives id 0, and getString then throws.
     */
    private String string(String name) {
        return host.app.getString(host.app.getResources().getIdentifier(name, "string", host.app.getPackageName()));
    }

    private static String text(TextView view) {
        return view.getText().toString();
    }

    /**
     * Gives the resource id the drawable was created from, so icons can be compared as ids.
     */
    private static int icon(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void opensStreamInForegroundFromPosition() {
        PlayerActivity activity = host.open(18, 60_000);

        assertEquals(title(18), text(activity.titleText));
        assertEquals(address(18), host.shadowPlayer.getDataSource());
        assertEquals("Playing", text(activity.statusText));
        // 60000 ms into a 120000 ms stream shows as 01:00 of 02:00; the notification carries the
        // untrimmed Sur18 string, unlike the screen title.
        assertEquals("01:00", text(activity.currentTimeText));
        assertEquals("02:00", text(activity.durationText));
        assertEquals(Host.DURATION, activity.seekBar.getMax());
        assertEquals(string("Sur18"), shadowOf(host.service).getLastForegroundNotification()
                .extras.getString("android.title"));
        // Host binds the test's own service, so the connection must hand over that very instance.
        assertSame(host.service, activity.playerService);
        assertTrue(activity.serviceBound);
    }

    @Test
    public void launcherWithoutStreamPlaysStreamOne() {
        // The launch intent carries no STREAM1 extra, so stream 1 plays.
        PlayerActivity activity = host.open(host.app.getPackageManager()
                .getLaunchIntentForPackage(host.app.getPackageName()));

        assertEquals(title(1), text(activity.titleText));
        assertEquals(address(1), host.shadowPlayer.getDataSource());
    }

    @Test
    public void progressMovesWhileInFront() {
        PlayerActivity activity = host.open(2, 0);
        // Three seconds bring three one-second progress reports while the screen is in front.
        host.run(3000);

        assertEquals("00:03", text(activity.currentTimeText));
        assertEquals(3000, activity.seekBar.getProgress());
    }

    @Test
    public void playButtonTogglesPlayback() {
        PlayerActivity activity = host.open(2, 0);

        activity.playButton.performClick();
        // run(0) delivers the play-pause intent, and its report sets the status and the icon.
        host.run(0);
        assertEquals("Paused", text(activity.statusText));
        assertEquals(R.drawable.ic_play_arrow_black_18dp, icon(activity.playButton));

        activity.playButton.performClick();
        host.run(0);
        assertEquals("Playing", text(activity.statusText));
        assertEquals(R.drawable.ic_pause_black_18dp, icon(activity.playButton));
    }

    @Test
    public void prevCountsUpAndStopsAtLastWithoutLoop() {
        PlayerActivity activity = host.open(114, 0);

        // Previous counts up here: 114 goes to 115.
        activity.prevButton.performClick();
        host.run(0);
        assertEquals(address(115), host.shadowPlayer.getDataSource());
        assertEquals(title(115), text(activity.titleText));

        // At 115 without the loop preference nothing new plays: a toast shows and the source stays
        // the same.
        activity.prevButton.performClick();
        host.run(0);
        assertEquals(host.app.getString(R.string.last_file), ShadowToast.getTextOfLatestToast());
        assertEquals(address(115), host.shadowPlayer.getDataSource());
    }

    @Test
    public void nextCountsDownAndStopsAtFirstWithoutLoop() {
        PlayerActivity activity = host.open(2, 0);

        // Next counts down, from 2 to 1, and at 1 it stops with the first_file toast.
        activity.nextButton.performClick();
        host.run(0);
        assertEquals(address(1), host.shadowPlayer.getDataSource());

        activity.nextButton.performClick();
        host.run(0);
        assertEquals(host.app.getString(R.string.first_file), ShadowToast.getTextOfLatestToast());
        assertEquals(address(1), host.shadowPlayer.getDataSource());
    }

    @Test
    public void loopWrapsBothWays() {
        // commit writes before the screen reads the preference; "loop" is a separate key from
        // "repeat".
        PreferenceManager.getDefaultSharedPreferences(host.app).edit().putBoolean("loop", true).commit();
        PlayerActivity activity = host.open(115, 0);

        // With loop set, previous wraps from 115 to 1 and next wraps from 1 back to 115.
        activity.prevButton.performClick();
        host.run(0);
        assertEquals(address(1), host.shadowPlayer.getDataSource());
        assertEquals(title(1), text(activity.titleText));

        activity.nextButton.performClick();
        host.run(0);
        assertEquals(address(115), host.shadowPlayer.getDataSource());
    }

    @Test
    public void savedRepeatRestartsStreamAtItsEndUntilTurnedOff() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(host.app);
        preferences.edit().putBoolean("repeat", true).commit();
        PlayerActivity activity = host.open(3, 0);
        assertEquals(R.drawable.ic_repeat_on, icon(activity.repeatButton));

        // Repeat makes the player loop: 125000 ms into a 120000 ms stream is 5000 ms into the
        // second pass.
        host.run(Host.DURATION + 5000);
        assertEquals("Playing", text(activity.statusText));
        assertEquals("00:05", text(activity.currentTimeText));

        activity.repeatButton.performClick();
        // With repeat off mid-play, the stream ends after another 115000 ms, and the completion
        // report then shows Paused.
        host.run(Host.DURATION);
        assertFalse(preferences.getBoolean("repeat", true));
        assertEquals(host.app.getString(R.string.repeat_off), ShadowToast.getTextOfLatestToast());
        assertEquals("Paused", text(activity.statusText));
    }

    @Test
    public void seekBarReleaseSeeksService() {
        PlayerActivity activity = host.open(4, 0);
        SeekBar.OnSeekBarChangeListener listener = shadowOf(activity.seekBar).getOnSeekBarChangeListener();

        listener.onStartTrackingTouch(activity.seekBar);
        // The tracking calls around setProgress imitate a drag; only onStopTrackingTouch sends the
        // seek.
        activity.seekBar.setProgress(60_000);
        listener.onStopTrackingTouch(activity.seekBar);
        host.run(0);

        // The seek-complete report also moves the screen's time to 01:00.
        assertEquals(60, host.player.getCurrentPosition() / 1000);
        assertEquals("01:00", text(activity.currentTimeText));
    }

    @Test
    public void homeOpensHomeScreenAndPlaybackGoesOn() {
        PlayerActivity activity = host.open(5, 0);

        activity.homeButton.performClick();
        // Stopping the screen imitates leaving for the home screen; playback must go on through
        // the 3000 ms.
        host.controller.pause().stop();
        host.run(3000);

        assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertEquals(host.app.getString(R.string.background), ShadowToast.getTextOfLatestToast());
        assertTrue(host.player.isPlaying());
    }

    @Test
    public void backStopsServiceAndResetsStore() {
        PlayerActivity activity = host.open(6, 0);

        // The back key sends the stop action, which run(0) delivers before destroy unbinds.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        host.run(0);
        host.controller.pause().stop().destroy();

        assertTrue(activity.isFinishing());
        assertTrue(shadowOf(host.service).isStoppedBySelf());
        assertTrue(shadowOf(host.service).isForegroundStopped());
        assertEquals(ShadowMediaPlayer.State.STOPPED, host.shadowPlayer.getState());
        assertTrue(shadowOf(host.app).getUnboundServiceConnections().contains(activity.serviceConnection));
        // The playlist file must be cleared, not just rewritten.
        assertTrue(host.app.getSharedPreferences("playlist", 0).getAll().isEmpty());
    }

    @Test
    public void recreatedScreenLeavesNoReceiverOrBindingBehind() {
        PlayerActivity old = host.open(8, 0);
        host.controller.recreate();
        host.run(0);
        host.controller.get().playButton.performClick();
        host.run(0);

        // The old screen still says Playing after the new one paused, so its receiver no longer
        // gets reports.
        assertEquals("Playing", text(old.statusText));
        assertTrue(shadowOf(host.app).getUnboundServiceConnections().contains(old.serviceConnection));
    }

    @Test
    public void returnToScreenShowsWhatServiceDoes() {
        PlayerActivity activity = host.open(7, 0);
        host.controller.pause().stop();
        host.run(10_000);
        // While the screen is hidden the service skips progress reports, so 10 s pass with the old
        // time still showing.
        assertEquals("00:00", text(activity.currentTimeText));

        host.controller.restart().resume();
        // On return, the screen's status request brings one report with the service's real
        // position.
        host.run(0);
        assertEquals("00:10", text(activity.currentTimeText));
        assertEquals("Playing", text(activity.statusText));
        assertEquals(title(7), text(activity.titleText));
    }
}
