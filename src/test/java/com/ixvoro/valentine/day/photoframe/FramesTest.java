/*
 * Opens the frame list against a local frames server used as a proxy, or with no network. It
 * checks what the list holds, which thumbnails and frames appear, and that a chosen remote frame
 * is kept as a PNG in the hidden frame folder and read from there later. serve stores the server
 * in a field that the After method stops; a test that stops it early sets the field to null.
 */
package com.ixvoro.valentine.day.photoframe;

import static com.ixvoro.valentine.day.photoframe.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import frames.FramesServer;

/** Picasso keeps what it loaded for the whole run, so each test names its own frames. */
@RunWith(RobolectricTestRunner.class)
public class FramesTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    FramesServer server;

    /** The frames server with one frame, its thumbnail and frame in the given colour. */
    FramesServer serve(String name, int color) throws Exception {
        File root = folder.getRoot();
        // Each name gets two thumbnails and one full frame: the list shows name.jpg and zname.jpg,
        // while only the name has a PNG under Orignal.
        write(image(30, 40, color), new File(root, "valentine_fames/TH/" + name + ".jpg"));
        write(image(60, 80, color), new File(root, "valentine_fames/Orignal/" + name + ".png"));
        write(image(30, 40, color), new File(root, "valentine_fames/TH/z" + name + ".jpg"));
        // Kept in the field so stop can shut it down after the test.
        return server = new FramesServer(root).useAsProxy();
    }

    @After
    public void stop() {
        // Null when the test never served or already stopped and cleared it.
        if (server != null) server.stop();
    }

    static Bitmap rowImage(TextEffect a, int position) {
        ImageView image = a.gridView.getAdapter().getView(position, null, a.gridView).findViewById(R.id.image);
        return ((BitmapDrawable) image.getDrawable()).getBitmap();
    }

    static boolean shows(TextEffect a, int color) {
        Bitmap b = frameShown(a);
        // The centre pixel tells the frame's colour whatever its size; a null bitmap counts as not
        // shown.
        return b != null && near(b.getPixel(b.getWidth() / 2, b.getHeight() / 2), color);
    }

    @Test
    public void theOnlineListShowsBuiltInAndRemoteFramesAndARemoteOneIsCached() throws Exception {
        serve("a1", Color.MAGENTA);
        TextEffect a = launch();
        a.findViewById(R.id.btngallery2).performClick();
        // The progress dialog is up while the list request runs and is gone once the adapter is
        // set.
        assertTrue(a.pd.isShowing());
        waitUntil(() -> a.gridView.getAdapter() != null);
        assertFalse(a.pd.isShowing());
        // Four empty placeholders for the built-in frames come first, then the server's names in
        // the order they were given.
        assertEquals(Arrays.asList("", "", "", "", "a1.jpg", "za1.jpg"), ActGrid.mainlist);
        assertEquals(View.VISIBLE, a.gridView.getVisibility());
        // a built-in thumbnail, then one from the server
        assertEquals(0xFFE53935, rowImage(a, 0).getPixel(1, 1));
        ImageView remote = a.gridView.getAdapter().getView(4, null, a.gridView).findViewById(R.id.image);
        // The remote thumbnail loads in the background, so the check waits; 15, 20 is the middle
        // of the 30 x 40 thumbnail.
        waitUntil(() -> near(((BitmapDrawable) remote.getDrawable()).getBitmap().getPixel(15, 20), Color.MAGENTA));

        // Position 1 is the second built-in frame; picking it shows that frame at once and hides
        // the list.
        shadowOf(a.gridView).performItemClick(1);
        assertEquals(0xFFEC407A, frameShown(a).getPixel(5, 5));
        assertEquals(View.GONE, a.gridView.getVisibility());

        a.findViewById(R.id.btngallery2).performClick();
        waitUntil(() -> a.gridView.getAdapter() != null);
        // Position 4 is a1; its PNG is downloaded, shown and written to the frame folder.
        shadowOf(a.gridView).performItemClick(4);
        waitUntil(() -> shows(a, Color.MAGENTA));
        assertTrue(new File(frameFolder(), "a1.png").isFile());
        // from now on it comes from the file
        server.stop();
        server = null;
        // With the server gone, displayImage first clears the shown frame and then loads the
        // cached file.
        a.displayImage();
        assertNull(frameShown(a));
        waitUntil(() -> shows(a, Color.MAGENTA));
    }

    @Test
    public void offlineTheListHoldsTheCachedFrames() throws Exception {
        // A PNG already in the folder; offline, the list is built from the folder, with sd put
        // before each file name.
        write(image(60, 80, Color.CYAN), new File(frameFolder(), "c1.png"));
        offline();
        TextEffect a = launch();
        a.findViewById(R.id.btngallery2).performClick();
        assertEquals("No Internet Connection", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("", "", "", "", "sdc1.png"), ActGrid.mainlist);
        // The row's bitmap comes from the cached file, not the network; 30, 40 is the centre of
        // the 60 x 80 image.
        assertEquals(Color.CYAN, rowImage(a, 4).getPixel(30, 40));
        shadowOf(a.gridView).performItemClick(4);
        waitUntil(() -> shows(a, Color.CYAN));
    }

    @Test
    public void aFailedListRequestKeepsTheListItHad() throws Exception {
        // The server is made and stopped at once, so the list request fails with a network error.
        serve("f1", Color.GRAY).stop();
        // A list left from before; after the failure the adapter still holds these five entries.
        ActGrid.mainlist = new ArrayList<>(Arrays.asList("", "", "", "", "old.jpg"));
        TextEffect a = launch();
        a.findViewById(R.id.btngallery2).performClick();
        waitUntil(() -> a.gridView.getAdapter() != null);
        assertEquals("Some Network Problem", ShadowToast.getTextOfLatestToast());
        assertFalse(a.pd.isShowing());
        ListAdapter list = a.gridView.getAdapter();
        assertEquals(5, list.getCount());
    }

    @Test
    public void aRemoteStartFrameIsDownloadedCachedThenTakenFromTheFile() throws Exception {
        serve("d1", Color.YELLOW);
        // A remote name as the start frame: the first launch downloads and caches it, and the
        // second, with the server stopped, reads it from the folder.
        global().setSelected_path("d1.png");
        TextEffect first = launch();
        waitUntil(() -> shows(first, Color.YELLOW));
        assertTrue(new File(frameFolder(), "d1.png").isFile());
        server.stop();
        server = null;
        TextEffect second = launch();
        waitUntil(() -> shows(second, Color.YELLOW));
    }
}
