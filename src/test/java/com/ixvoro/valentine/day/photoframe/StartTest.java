/*
 * Launches the app under Robolectric through AppDriver's helpers and checks which frame bitmap it
 * shows at start: the built-in default, a PNG written into the frame folder, or, with the network
 * off, no frame and a toast instead.
 */
package com.ixvoro.valentine.day.photoframe;

import static com.ixvoro.valentine.day.photoframe.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startsWithTheFirstBuiltInFrame() throws Exception {
        TextEffect a = launch();
        // f1's border is red, its middle clear
        assertEquals(0xFFE53935, frameShown(a).getPixel(5, 5));
        assertEquals(Color.TRANSPARENT, frameShown(a).getPixel(240, 320));
    }

    @Test
    public void startsWithAFrameFileFromTheFrameFolder() throws Exception {
        write(image(60, 80, Color.BLUE), new File(frameFolder(), "mine.png"));
        // The selected path is the written file's name with "sd" in front of it.
        global().setSelected_path("sdmine.png");
        TextEffect a = launch();
        // frameShown can return null, as the offline test expects, so the test waits for a bitmap
        // before calling getPixel on it.
        waitUntil(() -> frameShown(a) != null);
        // (30, 40) is the middle of the 60 by 80 blue image.
        assertEquals(Color.BLUE, frameShown(a).getPixel(30, 40));
    }

    @Test
    public void aRemoteFrameOfflineSaysSo() throws Exception {
        offline();
        global().setSelected_path("heart.png");
        TextEffect a = launch();
        assertEquals("No Internet Connection", ShadowToast.getTextOfLatestToast());
        assertNull(frameShown(a));
    }
}
