/*
 * Wires one PlayerService to the tests by hand. The constructor must run before the screen is
 * built, so that the MediaPlayer the service creates is captured and bindService hands out this
 * service's binder. Intents passed to startService only queue in the shadow application, and run
 * is the one place they reach onStartCommand.
 */
package com.solravia.data.google;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

/**
 * Android's part: each stream address plays DURATION ms, the service's binder goes to bindService,
 * started-service intents reach the service, and time passes on the main looper.
 */
final class Host {
    static final int DURATION = 120_000;

    final Application app = RuntimeEnvironment.getApplication();
    final PlayerService service = Robolectric.buildService(PlayerService.class).create().get();
    ActivityController<PlayerActivity> controller;
    MediaPlayer player;
    ShadowMediaPlayer shadowPlayer;
    private int startId;

    Host() {
        // A zero preparation delay lets prepareAsync complete as soon as the looper runs.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(DURATION, 0));
        // The service makes one player and reuses it, so these fields keep pointing at it across
        // streams.
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> {
            player = mediaPlayer;
            shadowPlayer = shadow;
        });
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, PlayerService.class), service.onBind(null));
    }

    PlayerActivity open(int stream, int position) {
        return open(new Intent(app, PlayerActivity.class)
                .putExtra("STREAM1", stream).putExtra("saved_media_position", position));
    }

    PlayerActivity open(Intent intent) {
        controller = Robolectric.buildActivity(PlayerActivity.class, intent).setup().windowFocusChanged(true);
        // Delivers the screen's start request to the service and lets the prepared callback
        // report, so the screen already shows the stream when open returns.
        run(0);
        return controller.get();
    }

    /** Delivers the intents started so far to the service, then lets the given time pass. */
    void run(long millis) {
        Intent intent;
        // Intents are drained only before idling, so a start made during the idle waits for the
        // next run.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            service.onStartCommand(intent, 0, ++startId);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
