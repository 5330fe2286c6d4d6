/*
 * Drives a player screen for numbered streams in the range 1 to 115. It starts and binds
 * PlayerService, turns button taps into service action intents, and shows the current title, play
 * state and system music volume. onCreate reads the stream number and resume position from the
 * launching intent, stores the stream and loads the loop and repeat preferences, then binds views
 * before starting playback and wiring listeners, because those steps use the views. Every playback
 * request goes through sendServiceAction, which maps small integer codes to action strings and
 * either starts and binds the service or forwards the intent to it. Volume appears as a thumb view
 * placed along a track view, and setting it by touch or mute can first pass through the
 * notification-policy settings screen.
 */
package com.solravia.data.google;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.crashlytics.android.Crashlytics;
import com.gaielsoft.abdulbasittartil.R;
import com.gaielsoft.quran.App;

import java.util.Formatter;
import java.util.Locale;

import unnamed.BaseActivity;
import unnamed.HideTimer;
import unnamed.PlayerServiceConnection;
import unnamed.PlaylistStore;
import unnamed.SeekListener;
import unnamed.ServiceHelper;
import unnamed.SpeakerTouchListener;
import unnamed.UpdateReceiver;
import unnamed.VolumeTouchListener;

public class PlayerActivity extends BaseActivity {
    /**
     * Static, so every instance shares it; it is assigned only in setupVolumeControl, so
     * getAudioManager returns null until some instance's onCreate has reached that step.
     */
    public static AudioManager audioManager;
    /**
     * At most one timer is referenced here: startHideTimer cancels the previous one before
     * replacing it, and onDestroy cancels the last.
     */
    public CountDownTimer hideTimer;
    /**
     * Written only through setPlayerService; nothing in this class reads it.
     */
    public PlayerService playerService;
    /**
     * Attached in onCreate, paused in both onPause and onStop, resumed from the second onResume
     * onward, and detached and cleared in onDestroy.
     */
    public ServiceHelper serviceHelper;
    /**
     * Set in setupVolumeControl.
     */
    public ImageView speakerVolumeIcon;
    public LinearLayout volumeTrackLayout;

    /**
     * currentStream is forced into 1..115 by updateTitle, which resets out-of-range values to 1.
     * The maxVolume field is written only by toggleMute; the volume methods use local values
     * instead.
     */
    public int currentStream, maxVolume;
    public LinearLayout speakerLayout, volumeThumbLayout;
    public SeekBar seekBar;
    public ImageView playButton, prevButton, nextButton, repeatButton, homeButton, speakerButton, songsImage;
    public TextView currentTimeText, durationText, titleText, statusText;
    /**
     * updateVolumeFromTouch reads its x position, so setLastTouchEvent must have stored an event
     * before that method runs.
     */
    public MotionEvent lastTouchEvent;
    public SharedPreferences preferences;
    /**
     * firstResume and firstStatusSent make the onResume right after onCreate skip work.
     * initialFocus makes the track touch listener install only once, and finishing is set only on
     * the back key.
     */
    public boolean firstResume=true, firstStatusSent = true, speakerPanelOpen = false,
            initialFocus = true, repeatEnabled = false, serviceBound, finishing=false, loopEnabled;
    public Toast toast;
    public String currentTitle;
    public PlaylistStore playlistStore;
    /**
     * Both objects are built with this activity. The connection is used by bindService and
     * unbindService, and the receiver is registered in onCreate and unregistered in onDestroy.
     */
    public final ServiceConnection serviceConnection = new PlayerServiceConnection(this);
    public final BroadcastReceiver updateReceiver = new UpdateReceiver(this);

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // Must come before bindViews, because findViewById searches this layout.
        setContentView(R.layout.playerdialog);

        // From Android O onward this portrait lock is not requested.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        serviceHelper = new ServiceHelper();
        serviceHelper.attach(this);
        Intent intent = getIntent();

        // Defaults to 0 when the extra is absent. saveCurrent below stores this raw value before
        // updateTitle clamps it into 1..115.
        currentStream = intent.getIntExtra("STREAM1", 0);

        // The resume position is forwarded to PlayerService as saved_media_position by
        // startPlayback.
        int mediaPosition = intent.getIntExtra("saved_media_position", 0);
        playlistStore = new PlaylistStore(getApplicationContext());
        playlistStore.saveCurrent(currentStream);

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        loadPreferences();

        // Registered before startPlayback starts the service.
        LocalBroadcastManager.getInstance(this).registerReceiver(updateReceiver, new IntentFilter("from_service_to_activity"));

        // bindViews must run first: startPlayback enables the prev and next buttons and refreshes
        // the title. updateRepeatIcon also shows a repeat toast on every creation.
        bindViews();
        startPlayback(mediaPosition);
        setupClickListeners();
        updateTitle();
        initSeekBar();
        setupVolumeControl();
        updateRepeatIcon();

    }

    public final void setupClickListeners() {
        // Code 3 maps to ACTION_PLAY_PAUSE.
        playButton.setOnClickListener(v -> sendServiceAction(3, 0));

        // Both buttons stay disabled until sendServiceAction re-enables them. This handler raises
        // the stored stream by one and sends code 0 (ACTION_NEXT) with the "next" toast, wrapping
        // 115 to 1 when loop is on. Example: stored 7 gives currentStream 8. At 115 without loop,
        // it only shows last_file and re-enables the buttons.
        prevButton.setOnClickListener(v -> {
            prevButton.setEnabled(false);
            nextButton.setEnabled(false);
            currentStream = playlistStore.getCurrent();

            if (currentStream == 115) {
                if (loopEnabled) {
                    currentStream = 1;
                    sendServiceAction(0, 0);
                    showToast(getString(R.string.next));
                } else {
                    showToast(getString(R.string.last_file));
                    prevButton.setEnabled(true);
                    nextButton.setEnabled(true);
                }
            } else {
                currentStream++;
                showToast(getString(R.string.next));
                sendServiceAction(0, 0);
            }
        });

        // Shows the launcher with a home intent; this activity is not finished, so onDestroy's
        // reset branch does not run.
        homeButton.setOnClickListener(v -> {
            showToast(getString(R.string.background));
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        });

        // The icon turns green while the speaker panel is open.
        speakerButton.setOnClickListener(v -> {
            // The flag flips after the views change. updateVolumeUi then repaints the button, and
            // at volume 0 it replaces the green icon with the muted one.
            if (speakerPanelOpen) {
                speakerButton.setImageResource(R.drawable.volume_on);
                speakerLayout.setVisibility(View.GONE);
            } else {
                speakerButton.setImageResource(R.drawable.volume_on_green);
                speakerLayout.setVisibility(View.VISIBLE);
            }
            speakerPanelOpen = !speakerPanelOpen;
            updateVolumeUi(audioManager, volumeTrackLayout, volumeThumbLayout);
        });

        // Lowers the stored stream by one and sends code 1 (ACTION_PREVIOUS) with the "prev"
        // toast, wrapping 1 to 115 when loop is on. Example: stored 1 with loop off shows
        // first_file, sends nothing and re-enables both buttons.
        nextButton.setOnClickListener(v -> {
            prevButton.setEnabled(false);
            nextButton.setEnabled(false);
            currentStream = playlistStore.getCurrent();

            if (currentStream == 1) {
                if (loopEnabled) {
                    currentStream = 115;
                    showToast(getString(R.string.prev));
                    sendServiceAction(1, 0);
                } else {
                    showToast(getString(R.string.first_file));
                    prevButton.setEnabled(true);
                    nextButton.setEnabled(true);
                }
            } else {
                currentStream--;
                showToast(getString(R.string.prev));
                sendServiceAction(1, 0);
            }
        });

        // Persists the new value under "repeat", so loadPreferences restores it, then sends code
        // 2, which carries repeatEnabled as an extra.
        repeatButton.setOnClickListener(v -> {
            repeatEnabled = !repeatEnabled;
            updateRepeatIcon();
            savePreference("repeat", repeatEnabled);
            sendServiceAction(2, 0);
        });
    }

    public final void initSeekBar() {
        setupSeekListener();
    }

    /**
     * The parameters shadow the fields of the same names, and the callers pass those fields.
     * Volume and maximum are read as floats, so the step keeps fractions.
     */
    public void updateVolumeUi(AudioManager audioManager, LinearLayout volumeTrackLayout, LinearLayout volumeThumbLayout) {
        float currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        float maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // With track 300 px, thumb 30 px and max 15: travel 270, step 18, and volume 5 puts the
        // thumb at x 90.
        float thumbTravel = volumeTrackLayout.getWidth() - volumeThumbLayout.getWidth();
        float volumeStep = thumbTravel / maxVolume;

        volumeThumbLayout.setX(volumeStep * currentVolume);
        // Because the check uses the thumb position rather than the volume, zero widths before
        // layout also give travel 0, x 0 and the muted icons.
        if (volumeThumbLayout.getX() == 0) {
            speakerVolumeIcon.setImageResource(R.drawable.volume_muted);
            speakerButton.setImageResource(R.drawable.volume_muted);
        } else {
            speakerVolumeIcon.setImageResource(R.drawable.volume_on);
            if (!speakerPanelOpen) {
                speakerButton.setImageResource(R.drawable.volume_on);
            } else {
                speakerButton.setImageResource(R.drawable.volume_on_green);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Retried only if access was granted, so a refusal does not open the settings again.
        NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // Request code 2 comes from toggleMuteWithPolicy and code 3 from enableVolumeDrag. Both
        // start the settings screen only on Android M or later.
        if (requestCode == 2 && notificationManager.isNotificationPolicyAccessGranted()) {
            toggleMuteWithPolicy();
        } else if (requestCode == 3 && notificationManager.isNotificationPolicyAccessGranted()) {
            enableVolumeDrag();
        }
    }

    @Override
    public void onDestroy() {

        // Any exception from detach is swallowed; in that case serviceHelper is not set to null.
        try {
            serviceHelper.detach();
            serviceHelper = null;
        } catch (Exception e) {

        }
        // cancelTimer does nothing when no timer was ever started.
        cancelTimer(hideTimer);

        LocalBroadcastManager.getInstance(this).unregisterReceiver(updateReceiver);
        // Unbinding a connection that is not bound throws IllegalArgumentException, so the call
        // depends on serviceBound being accurate.
        if (serviceBound) {
            unbindService(serviceConnection);
        }
        serviceBound = false;

        // finishing is set only by the back key. Other destroys keep the stored playlist state.
        if (finishing) {
            seekBar.clearFocus();
            seekBar.setOnSeekBarChangeListener(null);
            seekBar = null;

            playButton.setOnClickListener(null);
            prevButton.setOnClickListener(null);
            nextButton.setOnClickListener(null);
            homeButton.setOnClickListener(null);
            repeatButton.setOnClickListener(null);

            playButton = null;
            prevButton = null;
            nextButton = null;
            repeatButton = null;
            homeButton = null;

            songsImage = null;
            currentTimeText = null;
            titleText = null;
            durationText = null;

            toast = null;
            currentTitle = null;

            // Only the back-key path clears the stored playlist state.
            playlistStore.reset();
        }

        super.onDestroy();

        // These only request a collection; the runtime may ignore them.
        Runtime.getRuntime().gc();
        System.gc();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            // The key still goes to super, so the system changes the volume. Repainting on both
            // key down and key up means the later call sees the changed level.
            updateVolumeUi(audioManager, volumeTrackLayout, volumeThumbLayout);
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            updateVolumeUi(audioManager, volumeTrackLayout, volumeThumbLayout);
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Code 7 asks the service to stop itself. finishing makes onDestroy reset the playlist
            // store.
            sendServiceAction(7, 0);
            // Result code 1 goes to the caller that started this activity for a result.
            setResult(1, new Intent());
            finishing = true;
            finish();

            // Returning true keeps super from handling back a second time.
            return true;
        }
        return super.onKeyDown(keyCode, keyEvent);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent keyEvent) {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            updateVolumeUi(audioManager, volumeTrackLayout, volumeThumbLayout);
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            updateVolumeUi(audioManager, volumeTrackLayout, volumeThumbLayout);
        }
        return super.onKeyUp(keyCode, keyEvent);
    }

    @Override
    public void onPause() {
        // onStop pauses the helper again, so it is paused on both lifecycle steps.
        serviceHelper.pause();
        super.onPause();

        // Paired with App.activityResumed in onResume.
        App.activityPaused();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // onRestoreInstanceState runs after onCreate, so startPlayback in onCreate still sees
        // serviceBound as false.
        serviceBound = savedInstanceState.getBoolean("serviceStatus");
    }

    @Override
    public void onResume() {
        super.onResume();
        // On the first resume the helper was just attached in onCreate, so resume is skipped;
        // later resumes call it and also ask the service for a status update with code 5.
        if (firstResume) {
            firstResume = false;
        } else {
            serviceHelper.resume(this);
        }

        App.activityResumed();

        if (firstStatusSent) {
            firstStatusSent = false;
        } else {
            sendServiceAction(5, 0);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putBoolean("serviceStatus", serviceBound);
    }

    @Override
    public void onStop() {
        serviceHelper.pause();
        super.onStop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Runs updateVolumeUi on every focus change, both gain and loss, while the touch listener
        // is installed only on the first one.
        if (initialFocus) {
            setupVolumeTouch(volumeTrackLayout);
            initialFocus = false;
        }

        updateVolumeUi(audioManager, volumeTrackLayout, volumeThumbLayout);
    }

    public final void bindViews() {
        seekBar = findViewById(R.id.seekBar);
        playButton = findViewById(R.id.btnplay);
        prevButton = findViewById(R.id.btnprev);
        nextButton = findViewById(R.id.btnnext);
        repeatButton = findViewById(R.id.btnrpeat);
        homeButton = findViewById(R.id.btnhome);
        speakerButton = findViewById(R.id.btspeaker);
        currentTimeText = findViewById(R.id.currentTime);
        durationText = findViewById(R.id.duration);
        titleText = findViewById(R.id.title);
        songsImage = findViewById(R.id.img_songs);
        statusText = findViewById(R.id.ld);
        // The track is made visible here, whatever the layout sets.
        songsImage.setBackgroundResource(R.drawable.ic_my_library_music_blue_500_24dp);
        speakerLayout = findViewById(R.id.speaker_layout);
        volumeTrackLayout = findViewById(R.id.linearLayout_t);
        volumeTrackLayout.setVisibility(View.VISIBLE);
        volumeThumbLayout = findViewById(R.id.button_t);
    }

    public final void setupSeekListener() {
        // SeekListener receives this activity and handles seek bar changes.
        seekBar.requestFocus();
        seekBar.setOnSeekBarChangeListener(new SeekListener(this));
    }

    /**
     * Looks up the string resources named "Sur"+n and "SurAr"+n by name. It keeps the text of the
     * first up to "(" and appends two spaces and the second. Precondition: both resources exist
     * and the first contains "(". Otherwise getString throws NotFoundException, or substring gets
     * index -1 and throws.
     */
    public final void updateTitle() {
        if (currentStream > 115 || currentStream < 1) {
            currentStream = 1;
        }
        int surNameId = getResources().getIdentifier("string/Sur" + currentStream, null, getPackageName());
        int surNameArId = getResources().getIdentifier("string/SurAr" + currentStream, null, getPackageName());
        String title = getString(surNameId);
        int stopIndex = title.indexOf("(");
        currentTitle = title.substring(0, stopIndex) + "  " + getString(surNameArId);
        titleText.setText(currentTitle);
    }

    /**
     * Must run after bindViews. The timer gets 3000 as both its duration and its interval.
     */
    public final void setupVolumeControl() {
        speakerVolumeIcon = findViewById(R.id.vol_speaker);
        speakerVolumeIcon.setOnTouchListener(new SpeakerTouchListener(this));
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        startHideTimer(3000);
    }

    public final void loadPreferences() {
        // Both default to false when unset. This class writes "repeat" but never "loop".
        loopEnabled = preferences.getBoolean("loop", false);
        repeatEnabled = preferences.getBoolean("repeat", false);
    }

    /**
     * Toggles between the two ends of the range. Example with max 15: volume 0 goes to 15, and
     * volume 7 goes to 0. Flag 0 sets the volume without showing system volume UI.
     */
    public final void toggleMute() {
        if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0) {
            maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, 0);
            updateVolumeUi(audioManager, volumeTrackLayout, volumeThumbLayout);
        } else {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
            updateVolumeUi(audioManager, volumeTrackLayout, volumeThumbLayout);
        }
    }

    public final void enableVolumeDrag() {
        // Below Android M nothing happens. Without notification-policy access, settings opens with
        // request code 3. onActivityResult calls this again once access is granted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return;

        NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // The granted path uses lastTouchEvent, so a touch must already have been recorded.
        if (notificationManager.isNotificationPolicyAccessGranted()) {
            updateVolumeFromTouch();
        } else {
            startActivityForResult(new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS), 3);
        }
    }

    /**
     * Same gating as enableVolumeDrag, but with request code 2. Below Android M nothing happens.
     */
    public final void toggleMuteWithPolicy() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return;

        NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager.isNotificationPolicyAccessGranted()) {
            toggleMute();
        } else {
            startActivityForResult(new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS), 2);
        }
    }

    /**
     * The static accessors below let helper classes built with this activity reach its fields and
     * methods. The setters return the value they assign.
     */
    public static ImageView getSpeakerButton(PlayerActivity activity) {
        return activity.speakerButton;
    }

    public static LinearLayout getSpeakerLayout(PlayerActivity activity) {
        return activity.speakerLayout;
    }

    public static LinearLayout getVolumeTrackLayout(PlayerActivity activity) {
        return activity.volumeTrackLayout;
    }

    public static LinearLayout getVolumeThumbLayout(PlayerActivity activity) {
        return activity.volumeThumbLayout;
    }

    public static AudioManager getAudioManager() {
        return audioManager;
    }

    public final void startHideTimer(int duration) {
        cancelTimer(hideTimer);
        // Passing the same value twice gives HideTimer equal duration and interval.
        hideTimer = new HideTimer(this, duration, duration).start();
    }

    public static TextView getCurrentTimeText(PlayerActivity activity) {
        return activity.currentTimeText;
    }

    public static TextView getDurationText(PlayerActivity activity) {
        return activity.durationText;
    }

    /**
     * Uses integer division on milliseconds, and hours are not wrapped. Example: 3,725,000 ms is
     * 3725 s, giving h 1, m 2, s 5 and "1:02:05"; 65,000 ms gives "01:05". The default locale may
     * localize the digits.
     */
    public final String formatTime(int duration) {
        StringBuilder builder = new StringBuilder();
        Formatter formatter = new Formatter(builder, Locale.getDefault());

        int seconds = (duration / 1000) % 60;
        int minutes = (duration / 1000 / 60) % 60;
        int hours = (duration / 1000 / 3600);

        builder.setLength(0);

        if (hours > 0) {
            return formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
        } else {
            return formatter.format("%02d:%02d", minutes, seconds).toString();
        }
    }

    /**
     * Also shows a toast, so this toasts on creation as well as on each repeat tap.
     */
    public final void updateRepeatIcon() {
        if (repeatEnabled) {
            repeatButton.setImageResource(R.drawable.ic_repeat_on);
            showToast(getString(R.string.repeat_on));
        } else {
            showToast(getString(R.string.repeat_off));
            repeatButton.setImageResource(R.drawable.ic_repeat_off);
        }
    }

    /**
     * Puts the thumb's center under the touch, with the half width found by integer division. The
     * new volume is the thumb x divided by the step, truncated. Example: track 300, thumb 30 and
     * max 15 give step 18; a touch at 105 puts x at 90 and sets volume 5. A touch at 300 puts x at
     * 285 and sets 15, then the thumb is clamped to 270.
     */
    public final void updateVolumeFromTouch() {
        float maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        float thumbTravel = volumeTrackLayout.getWidth() - volumeThumbLayout.getWidth();
        float volumeStep = thumbTravel / maxVolume;

        volumeThumbLayout.setX(lastTouchEvent.getX() - (volumeThumbLayout.getWidth() / 2));

        // The volume is set before clamping; a negative x skips this and falls through to the zero
        // branch below.
        if (volumeThumbLayout.getX() >= 0f) {
            float newVolume = volumeThumbLayout.getX() / volumeStep;
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) newVolume, 0);
        }

        // Keeps the thumb inside 0..thumbTravel. The left end always sets volume 0 and the muted
        // icons.
        if (volumeThumbLayout.getX() >= thumbTravel) {
            volumeThumbLayout.setX(thumbTravel);
        }

        if (volumeThumbLayout.getX() <= 0f) {
            volumeThumbLayout.setX(0f);
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
            speakerVolumeIcon.setImageResource(R.drawable.volume_muted);
            speakerButton.setImageResource(R.drawable.volume_muted);
        } else {
            speakerVolumeIcon.setImageResource(R.drawable.volume_on);
            if (!speakerPanelOpen) {
                speakerButton.setImageResource(R.drawable.volume_on);
            } else {
                speakerButton.setImageResource(R.drawable.volume_on_green);
            }
        }
    }

    public static int getCurrentStream(PlayerActivity activity) {
        return activity.currentStream;
    }

    /**
     * Returns the assigned value, like a Java assignment expression.
     */
    public static int setCurrentStream(PlayerActivity activity, int stream) {
        activity.currentStream = stream;
        return stream;
    }

    public static void toggleMuteWithPolicyOf(PlayerActivity activity) {
        activity.toggleMuteWithPolicy();
    }

    public static void toggleMuteOf(PlayerActivity activity) {
        activity.toggleMute();
    }

    public static void enableVolumeDragOf(PlayerActivity activity) {
        activity.enableVolumeDrag();
    }

    public static boolean setSpeakerPanelOpen(PlayerActivity activity, boolean speakerPanelOpen) {
        activity.speakerPanelOpen = speakerPanelOpen;
        return speakerPanelOpen;
    }

    public static void applyPlayingState(PlayerActivity activity, boolean playing) {
        activity.setPlayingState(playing);
    }

    public static String formatTimeOf(PlayerActivity activity, int millis) {
        return activity.formatTime(millis);
    }

    public static void updateTitleOf(PlayerActivity activity) {
        activity.updateTitle();
    }

    public static SeekBar getSeekBar(PlayerActivity activity) {
        return activity.seekBar;
    }

    public static MotionEvent setLastTouchEvent(PlayerActivity activity, MotionEvent motionEvent) {
        activity.lastTouchEvent = motionEvent;
        return motionEvent;
    }

    public static void dispatchServiceAction(PlayerActivity activity, int action, int value) {
        activity.sendServiceAction(action, value);
    }

    public static void updateVolumeFromTouchOf(PlayerActivity activity) {
        activity.updateVolumeFromTouch();
    }

    public static void displayToast(PlayerActivity activity, String message) {
        activity.showToast(message);
    }

    public static boolean setServiceBound(PlayerActivity activity, boolean bound) {
        activity.serviceBound = bound;
        return bound;
    }

    public static PlayerService setPlayerService(PlayerActivity activity, PlayerService service) {
        activity.playerService = service;
        return service;
    }

    /**
     * Called from onCreate, where serviceBound is still false, so the service is started with
     * PLAY_NEW_MEDIA, the position and the stream. On O and later startForegroundService is used,
     * then the service is bound.
     */
    public final void startPlayback(int mediaPosition) {
        if (!serviceBound) {
            Intent intent = new Intent(this, PlayerService.class);
            intent.putExtra("saved_media_position", mediaPosition);
            intent.putExtra("STREAM1", currentStream);
            intent.setAction("PLAY_NEW_MEDIA");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(intent);
            } else {
                startService(intent);
            }
            bindService(intent, serviceConnection, BIND_AUTO_CREATE);
        } else {
            // Code 6 has no branch in sendServiceAction, so the forwarded intent has no action.
            sendServiceAction(6, 0);
        }

        prevButton.setEnabled(true);
        nextButton.setEnabled(true);
        updateTitle();
    }

    @SuppressLint("ClickableViewAccessibility")
    public void setupVolumeTouch(LinearLayout linearLayout) {
        linearLayout.setOnTouchListener(new VolumeTouchListener(this));
    }

    // Reuses the existing toast if it is still usable, otherwise creates a new one.
    public final void showToast(String message) {
        // On Android 7.1 (N_MR1) no toast is shown at all.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.N_MR1) {
            try {
                if (!isFinishing()) {
                    // The result is unused. The call throws while toast is still null, which moves
                    // control to the catch branch that creates the first toast.
                    toast.getView().isShown();
                    toast.setText(message);
                }
            } catch (Exception e) {
                if (!isFinishing()) {
                    toast = Toast.makeText(getBaseContext(), message, Toast.LENGTH_SHORT);
                }
            }

            if (!isFinishing()) {
                try {
                    // Any failure from show is swallowed.
                    toast.show();
                } catch (Exception e) {

                }
            }
        }
    }

    // Starts and binds the service if it is not bound yet; otherwise forwards the action to it.
    public final void sendServiceAction(int action, int value) {
        Intent intent = new Intent(this, PlayerService.class);
        // Codes: 0 next, 1 previous, 2 repeat update with the "repeat" extra, 3 play or pause, 4
        // seek with value as "seekPosition", 5 status, 7 stop self. Any other code, 6 included,
        // leaves the action null. value is read only for code 4.
        if (action == 0) {
            intent.setAction("com.gaielsoft.quran.ACTION_NEXT");
        } else if (action == 1) {
            intent.setAction("com.gaielsoft.quran.ACTION_PREVIOUS");
        } else if (action == 2) {
            intent.setAction("com.gaielsoft.quran.ACTION_UPDATE_REPEAT");
            intent.putExtra("repeat", repeatEnabled);
        } else if (action == 3) {
            intent.setAction("com.gaielsoft.quran.ACTION_PLAY_PAUSE");
        } else if (action == 4) {
            intent.setAction("com.gaielsoft.quran.ACTION_SEEK");
            intent.putExtra("seekPosition", value);
        } else if (action == 5) {
            intent.setAction("com.gaielsoft.quran.ACTION_STATUS_UPDATE");
        } else if (action == 7) {
            intent.setAction("com.gaielsoft.quran.ACTION_STOP_SELF");
        }

        // When unbound, the service is started with the action intent built above or, when it has
        // no action, at position 0 of currentStream; then bound with BIND_AUTO_CREATE.
        if (!serviceBound) {
            Intent startIntent = new Intent(this, PlayerService.class);
            startIntent.putExtra("saved_media_position", 0);
            startIntent.putExtra("STREAM1", currentStream);
            startIntent.setAction("PLAY_NEW_MEDIA");
            if (intent.getAction() != null) {
                startIntent = intent;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(startIntent);
            } else {
                startService(startIntent);
            }
            bindService(startIntent, serviceConnection, BIND_AUTO_CREATE);
        } else {
            try {
                // If startService throws, the intent is sent again with startForegroundService on
                // O and later; below O the failure is logged to Crashlytics and startService is
                // called again outside any try.
                startService(intent);
            } catch (Exception e) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    startForegroundService(intent);
                } else {
                    Crashlytics.log("Player activity, startService send action");
                    startService(intent);
                }
            }
        }

        // Every action ends here, which re-enables the buttons the click handlers disabled and
        // refreshes the title from currentStream.
        prevButton.setEnabled(true);
        nextButton.setEnabled(true);
        updateTitle();
    }

    /**
     * Called through applyPlayingState. false shows the play icon and "paused"; true shows the
     * pause icon and "playing".
     */
    public final void setPlayingState(boolean active) {
        if (!active) {
            playButton.setImageResource(R.drawable.ic_play_arrow_black_18dp);
            statusText.setText(getString(R.string.paused));
        } else {
            playButton.setImageResource(R.drawable.ic_pause_black_18dp);
            statusText.setText(getString(R.string.playing));
        }
    }

    public void savePreference(String preferenceKey, boolean value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(preferenceKey, value);
        // apply writes to disk in the background and does not report failures.
        editor.apply();
    }

    public final void cancelTimer(CountDownTimer timerInstance) {
        if (timerInstance != null) {
            timerInstance.cancel();
        }
    }
}
