package com.ixvoro.valentine.day.photoframe;

import static com.ixvoro.valentine.day.photoframe.AppDriver.*;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import frames.FramesServer;

/**
 * The start command (see README): launches the app from its manifest with the frames server
 * stand-in behind it, and writes a picture of its window to target/start.png. -Dframe=NAME starts
 * it with another frame, e.g. heart.png from the server. Surefire runs it only when named.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        FramesServer server = new FramesServer(new File("stubs/frames")).useAsProxy();
        global().setSelected_path(System.getProperty("frame", "0"));
        TextEffect a = launch();
        waitUntil(() -> frameShown(a) != null);
        View window = a.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        File png = write(picture, new File("target/start.png"));
        System.out.println("The app's window: " + png.getAbsolutePath());
        server.stop();
    }
}
