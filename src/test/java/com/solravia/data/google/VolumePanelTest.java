/*
 * Checks the speaker panel and the volume track against the shadow AudioManager and
 * NotificationManager. On Android 6 and later, volume changes from touches first send the screen
 * to the notification policy access settings. grantAccessOnReturn plays that round trip, and the
 * tests expect request code 2 from the speaker icon and 3 from the track.
 */
package com.solravia.data.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.media.AudioManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.gaielsoft.abdulbasittartil.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class VolumePanelTest {
    private Host host;
    private PlayerActivity activity;
    private AudioManager audio;
    private int max;
    private float step;

    @Before
    public void setUp() {
        host = new Host();
        audio = host.app.getSystemService(AudioManager.class);
        // Volume 7 is set before the screen opens, so the screen starts from it and the
        // refused-access test can find it unchanged.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        activity = host.open(1, 0);
        max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Gives the usable track per volume unit. For example, a track 300 wide, a thumb 20 wide
        // and max 14 give step 20, so volume v puts the thumb's left edge at 20 times v.
        step = (activity.volumeTrackLayout.getWidth() - activity.volumeThumbLayout.getWidth()) / (float) max;
    }

    private static int icon(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private static void touch(View view, int action, float x) {
        // Down and event times are 0 and y is fixed at 5; dispatchTouchEvent passes through the
        // view's touch listener.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 5, 0));
    }

    private void grantAccessOnReturn(int requestCode) {
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(requestCode, asked.requestCode);
        assertEquals(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS, asked.intent.getAction());
        // Access is granted before the result arrives, since the screen checks it on return.
        shadowOf(host.app.getSystemService(NotificationManager.class)).setNotificationPolicyAccessGranted(true);
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, null);
        host.run(0);
    }

    @Test
    public void speakerPanelShowsOnOpenHidesAfterThreeSecondsAndToggles() {
        assertEquals(View.VISIBLE, activity.speakerLayout.getVisibility());
        // The panel shown on opening closes by itself once 3000 ms pass.
        host.run(3000);
        assertEquals(View.GONE, activity.speakerLayout.getVisibility());

        activity.speakerButton.performClick();
        assertEquals(View.VISIBLE, activity.speakerLayout.getVisibility());
        assertEquals(R.drawable.volume_on_green, icon(activity.speakerButton));

        activity.speakerButton.performClick();
        assertEquals(View.GONE, activity.speakerLayout.getVisibility());
        assertEquals(R.drawable.volume_on, icon(activity.speakerButton));
    }

    @Test
    public void trackTouchSetsVolumeAndThumbOnceAccessIsGiven() {
        float thumbX = step * 5.5f;
        // The finger is half a thumb right of thumbX, so a thumb centred under it lands at thumbX;
        // 5.5 steps must give volume 5 while the thumb stays at 5.5 steps.
        touch(activity.volumeTrackLayout, MotionEvent.ACTION_DOWN, thumbX + activity.volumeThumbLayout.getWidth() / 2);
        grantAccessOnReturn(3);

        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(thumbX, activity.volumeThumbLayout.getX(), 0.5f);
    }

    @Test
    public void speakerTapSwitchesVolumeBetweenZeroAndMax() {
        touch(activity.speakerVolumeIcon, MotionEvent.ACTION_DOWN, 1);
        // Mute toggles only on the lift; the down alone does nothing.
        touch(activity.speakerVolumeIcon, MotionEvent.ACTION_UP, 1);
        grantAccessOnReturn(2);
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(R.drawable.volume_muted, icon(activity.speakerVolumeIcon));

        touch(activity.speakerVolumeIcon, MotionEvent.ACTION_DOWN, 1);
        // The second tap needs no trip to the settings, since access was already granted, and it
        // restores the maximum.
        touch(activity.speakerVolumeIcon, MotionEvent.ACTION_UP, 1);
        assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void refusedAccessIsNotAskedForAgain() {
        // Only the lift is sent, which is enough to start the request; after a cancel nothing is
        // asked again and the volume stays at 7.
        touch(activity.speakerVolumeIcon, MotionEvent.ACTION_UP, 1);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_CANCELED, null);

        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void volumeKeyMovesThumbToVolume() {
        // The volume is set first; the key only makes the screen move the thumb to it, 10 steps
        // along.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 10, 0);
        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));

        assertEquals(step * 10, activity.volumeThumbLayout.getX(), 0.5f);
    }
}
