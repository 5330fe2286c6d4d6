/*
 * A manual run rather than a check: it asserts nothing, prints the title, status and times after
 * the chosen time, then renders the window. Native graphics mode makes draw produce real pixels.
 */
package com.solravia.data.google;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the player as the launcher would, on -Dstream (none: stream 1) from -Dposition ms, lets
 * -Dseconds pass, then prints the screen's texts and saves it to target/screen.png.
 * Run: mvn -q test -Dtest=Start -Dstream=18 -Dposition=60000
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        Host host = new Host();
        Intent intent = host.app.getPackageManager().getLaunchIntentForPackage(host.app.getPackageName());
        // Integer.getInteger reads a system property; the default 0 lies outside 1..115, so
        // PlayerService.play falls back to stream 1.
        intent.putExtra("STREAM1", Integer.getInteger("stream", 0));
        intent.putExtra("saved_media_position", Integer.getInteger("position", 0));
        PlayerActivity activity = host.open(intent);
        // Seconds default to 5 and are widened to long before scaling.
        host.run(Integer.getInteger("seconds", 5) * 1000L);

        System.out.println("title:  " + text(activity.titleText));
        System.out.println("status: " + text(activity.statusText));
        System.out.println("time:   " + text(activity.currentTimeText) + " / " + text(activity.durationText));

        View screen = activity.getWindow().getDecorView();
        // The decor view must already be laid out; a zero width or height makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            // PNG ignores the quality argument; the target folder must already exist, since
            // FileOutputStream does not create folders.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: target/screen.png");
    }

    private static String text(TextView view) {
        return view.getText().toString();
    }
}
