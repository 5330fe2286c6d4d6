/*
 * Runs one MediaPlayer for streams 1 to 115. It is driven by action intents in onStartCommand and
 * reached in-process through LocalBinder. Each action either goes through play or acts on the
 * player in place. Each change ends in report, which broadcasts the stream, play state, position
 * and duration, and keeps a one-second progress loop alive only while playing. The prepared flag
 * guards every player call that needs a ready MediaPlayer: the prepared listener sets it, and each
 * new play, an error and a stop clear it.
 */
package com.solravia.data.google;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.gaielsoft.abdulbasittartil.R;
import com.gaielsoft.quran.App;

import java.io.IOException;

import unnamed.PlaylistStore;

/**
 * Plays the streams 1 to 115 in the foreground and reports to the player screen with the broadcast
 * "from_service_to_activity".
 */
public class PlayerService extends Service {
    private static final String ACTION_PREFIX = "com.gaielsoft.quran.";
    private static final String CHANNEL_ID = "player";
    private static final int NOTIFICATION_ID = 1;

    private final IBinder binder = new LocalBinder();
    private final Handler handler = new Handler(Looper.getMainLooper());
    // Progress reports, once a second while playing; they stop while the screen is not in front,
    // and its status request on return starts them again.
    private final Runnable progress = () -> {
        if (App.isActivityVisible()) {
            report();
        }
    };

    private MediaPlayer player;
    private PlaylistStore playlistStore;
    /**
     * stream is always within 1..115 once play has run; startPosition carries the requested
     * position to the prepared listener, since prepareAsync returns before the player is ready.
     */
    private int stream = 1, startPosition;
    private boolean prepared;

    public class LocalBinder extends Binder {
        public PlayerService getService() {
            return PlayerService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        playlistStore = new PlaylistStore(getApplicationContext());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or one without an action does nothing.
        String action = intent == null ? null : intent.getAction();
        if (action == null) {
            return START_NOT_STICKY;
        }
        switch (action) {
            case "PLAY_NEW_MEDIA":
                play(intent.getIntExtra("STREAM1", 1), intent.getIntExtra("saved_media_position", 0));
                break;
            case ACTION_PREFIX + "ACTION_NEXT":
                // Wraps forward: 115 goes to 1, any other n to n+1, always from position 0.
                play(stream == 115 ? 1 : stream + 1, 0);
                break;
            case ACTION_PREFIX + "ACTION_PREVIOUS":
                play(stream == 1 ? 115 : stream - 1, 0);
                break;
            case ACTION_PREFIX + "ACTION_PLAY_PAUSE":
                // Before preparation ends nothing toggles, but report still sends the current
                // state so the screen's button can follow it.
                if (prepared) {
                    if (player.isPlaying()) {
                        player.pause();
                    } else {
                        player.start();
                    }
                }
                report();
                break;
            case ACTION_PREFIX + "ACTION_SEEK":
                // Reported when the seek completes.
                if (prepared) {
                    player.seekTo(intent.getIntExtra("seekPosition", 0));
                }
                break;
            case ACTION_PREFIX + "ACTION_UPDATE_REPEAT":
                // Changes only the current player; play reads the saved repeat preference again
                // for each new stream.
                if (player != null) {
                    player.setLooping(intent.getBooleanExtra("repeat", false));
                }
                break;
            case ACTION_PREFIX + "ACTION_STATUS_UPDATE":
                report();
                break;
            case ACTION_PREFIX + "ACTION_STOP_SELF":
                handler.removeCallbacks(progress);
                // MediaPlayer.stop is not valid while idle or preparing, hence the guard; clearing
                // prepared then keeps report and the other actions off the stopped player.
                if (prepared) {
                    player.stop();
                    prepared = false;
                }
                stopForeground(true);
                stopSelf();
                break;
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(progress);
        if (player != null) {
            player.release();
            player = null;
        }
        super.onDestroy();
    }

    /**
     * Plays stream n (1 when outside 1..115) from the given position, in the foreground.
     */
    private void play(int n, int position) {
        // For example, 0 or 116 become 1, while 18 stays 18.
        stream = n < 1 || n > 115 ? 1 : n;
        startPosition = position;
        // Cleared before the reset so that report and the control actions leave the player alone
        // until the new prepare completes.
        prepared = false;
        playlistStore.saveCurrent(stream);
        startForeground(NOTIFICATION_ID, buildNotification());

        // One player is made lazily and then reused; reset returns it to the idle state that
        // setDataSource needs.
        if (player == null) {
            player = new MediaPlayer();
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setOnPreparedListener(mp -> {
                prepared = true;
                // Seeking before start makes playback begin at the saved position, for example
                // 60000 for one minute in.
                mp.seekTo(startPosition);
                mp.start();
                report();
            });
            // Without repeat the end is reported as not playing; with it the player loops.
            player.setOnCompletionListener(mp -> report());
            player.setOnSeekCompleteListener(mp -> report());
            player.setOnErrorListener((mp, what, extra) -> {
                prepared = false;
                report();
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener.
                return true;
            });
        } else {
            player.reset();
        }
        try {
            player.setDataSource(getString(R.string.stream_address, stream));
            player.setLooping(PreferenceManager.getDefaultSharedPreferences(this).getBoolean("repeat", false));
            player.prepareAsync();
        } catch (IOException e) {
            Log.e("PlayerService", "stream " + stream, e);
            report();
        }
    }

    private Notification buildNotification() {
        Notification.Builder builder;
        // Channels exist only from Android 8; creating the same channel id again on later calls
        // keeps the existing channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.playing), NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        // stream is already clamped, so the name looked up lies between Sur1 and Sur115, and the
        // notification shows that full string.
        int nameId = getResources().getIdentifier("string/Sur" + stream, null, getPackageName());
        return builder.setSmallIcon(R.drawable.ic_my_library_music_blue_500_24dp)
                .setContentTitle(getString(nameId))
                .setOngoing(true)
                .build();
    }

    private void report() {
        // Checking prepared first keeps isPlaying off a null or unprepared player; until then
        // position and duration go out as 0.
        boolean playing = prepared && player.isPlaying();
        Intent intent = new Intent("from_service_to_activity")
                .putExtra("stream", stream)
                .putExtra("playing", playing)
                .putExtra("position", prepared ? player.getCurrentPosition() : 0)
                .putExtra("duration", prepared ? player.getDuration() : 0);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

        // At most one tick is ever pending: any earlier tick is dropped, and a new one is queued
        // only while playing, so a pause, a completion or an error ends the loop.
        handler.removeCallbacks(progress);
        if (playing) {
            handler.postDelayed(progress, 1000);
        }
    }
}
