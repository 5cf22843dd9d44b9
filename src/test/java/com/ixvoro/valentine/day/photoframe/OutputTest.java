/*
 * Checks what leaves the frame area: effect tiles that filter the chosen photo, the shared and
 * saved JPEG files, the wallpaper and the overlay helper, along with back handling and the delayed
 * ad. Most checks read pixels. captured gives the frame area as it is drawn now, 5, 5 falls on the
 * first built-in frame and the middle on the photo, and near allows for JPEG drift wherever a file
 * lies between.
 */
package com.ixvoro.valentine.day.photoframe;

import static com.ixvoro.valentine.day.photoframe.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class OutputTest {

    /**
     * The centre of the frame area, where a photo from PhotoTest.photo sits.
     */
    static int middle(TextEffect a) {
        Bitmap shown = captured(a);
        return shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
    }

    static File photoFolder() {
        // share writes temp.jpg into this folder, and save writes its images here.
        return new File(Environment.getExternalStorageDirectory(), RuntimeEnvironment.getApplication().getString(R.string.framephotofolder));
    }

    /** Presses the button and answers its dialog. */
    static void confirm(TextEffect a, int button, String title, int which) {
        // The title is checked so that a wrong dialog fails here; idle then runs what the button
        // posted before the caller looks at files or toasts.
        a.findViewById(button).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(title, shadowOf(dialog).getTitle());
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void effectsNeedAPhoto() throws Exception {
        TextEffect a = launch();
        a.findViewById(R.id.btneff).performClick();
        // With no photo on the layer the button only toasts, and the strip stays hidden.
        assertEquals("Choose Photo First and then apply effect", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, a.Lyt_effects.getVisibility());
    }

    @Test
    public void anEffectTileFiltersThePhotoAndReplacesTheEffectBefore() throws Exception {
        TextEffect a = launch();
        PhotoTest.photo(a, 100, 100);
        a.findViewById(R.id.btneff).performClick();
        assertEquals(View.VISIBLE, a.Lyt_effects.getVisibility());
        // The tiles are built off the main thread, so the test waits until there is one for each
        // effect type.
        waitUntil(() -> a.Lyt_effects.getChildCount() == GPUImageFilterTools.getEffectFilter().size());
        // the first tile is the grey preview of the red photo
        ImageView first = a.Lyt_effects.getChildAt(0).findViewById(R.id.lyt_imageview);
        Bitmap tile = ((BitmapDrawable) first.getDrawable()).getBitmap();
        int grey = tile.getPixel(tile.getWidth() / 2, tile.getHeight() / 2);
        // Grey means equal channels; the red stays under 128 because pure red turns dark in
        // greyscale.
        assertTrue(near(grey, Color.rgb(Color.red(grey), Color.red(grey), Color.red(grey))) && Color.red(grey) < 128);
        // invert turns red to cyan
        a.Lyt_effects.getChildAt(2).performClick();
        // Tile 2 is INVERT, the third type: red 255, 0, 0 becomes 0, 255, 255.
        assertTrue(near(middle(a), Color.CYAN));
        // grey of the photo itself, not of the inverted one
        a.Lyt_effects.getChildAt(0).performClick();
        // Grey of the inverted cyan would be light; matching the tile's grey shows that each tile
        // starts again from the photo.
        assertTrue(near(middle(a), grey));
        // after sharing, a tile still filters the photo alone and not the captured frame area
        a.findViewById(R.id.btnnext).performClick();
        a.findViewById(R.id.btneff).performClick();
        // A dialog is up while the strip is rebuilt; once it closes, the tiles are ready.
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        a.Lyt_effects.getChildAt(2).performClick();
        Bitmap shown = captured(a);
        // 70 px right of centre lies beyond the 100 px photo's half width of 50, on white;
        // inverted it would be black, so the filter did not take in the captured area.
        assertEquals(Color.WHITE, shown.getPixel(shown.getWidth() / 2 + 70, shown.getHeight() / 2));
        // after another photo, a second press rebuilds the strip from the photo shown now
        PhotoTest.pick(a, write(image(100, 100, Color.BLUE), new File(Environment.getExternalStorageDirectory(), "q.jpg")));
        a.findViewById(R.id.btneff).performClick();
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        // A second press after a new photo rebuilds the strip rather than adding to it: still one
        // tile for each type.
        assertEquals(GPUImageFilterTools.getEffectFilter().size(), a.Lyt_effects.getChildCount());
        first = a.Lyt_effects.getChildAt(0).findViewById(R.id.lyt_imageview);
        tile = ((BitmapDrawable) first.getDrawable()).getBitmap();
        // blue greys darker than red
        assertTrue(Color.red(tile.getPixel(tile.getWidth() / 2, tile.getHeight() / 2)) < Color.red(grey) - 12);
    }

    @Test
    public void shareWritesTheFrameAreaAndOffersIt() throws Exception {
        TextEffect a = launch();
        PhotoTest.photo(a, 100, 100);
        a.findViewById(R.id.btnnext).performClick();
        // temp.jpg in the photo folder is the file handed to the share.
        File temp = new File(photoFolder(), "temp.jpg");
        Bitmap shared = BitmapFactory.decodeFile(temp.getPath());
        // The same width as the frame area: the whole area is written, not only the photo.
        assertEquals(a.mainframe.getWidth(), shared.getWidth());
        // The corner holds the first built-in frame's colour, and the centre holds the red photo.
        assertTrue(near(shared.getPixel(5, 5), 0xFFE53935));
        assertTrue(near(shared.getPixel(shared.getWidth() / 2, shared.getHeight() / 2), Color.RED));
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", send.getType());
        assertEquals(temp.getPath(), ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        // Sharing leaves the bottom bar shown.
        assertEquals(View.VISIBLE, a.lytBottom.getVisibility());
    }

    @Test
    public void saveWritesAPhotoOnlyWhenConfirmed() throws Exception {
        TextEffect a = launch();
        // Cancelling writes nothing; the folder is not even created.
        confirm(a, R.id.btnsave, "Do you want to Save this Photo?", DialogInterface.BUTTON_NEGATIVE);
        assertFalse(photoFolder().exists());
        confirm(a, R.id.btnsave, "Do you want to Save this Photo?", DialogInterface.BUTTON_POSITIVE);
        File[] saved = photoFolder().listFiles();
        assertEquals(1, saved.length);
        // One file for each confirmed save, named Image- followed by digits.
        assertTrue(saved[0].getName().matches("Image-\\d+\\.jpg"));
        assertEquals("Image Saved To " + saved[0].getPath(), ShadowToast.getTextOfLatestToast());
        // Its corner holds the first built-in frame's colour, so the frame is part of what was
        // written.
        assertTrue(near(BitmapFactory.decodeFile(saved[0].getPath()).getPixel(5, 5), 0xFFE53935));
    }

    @Test
    public void theWallpaperIsSetOnlyWhenConfirmed() throws Exception {
        TextEffect a = launch();
        WallpaperManager wallpaper = WallpaperManager.getInstance(a);
        confirm(a, R.id.btnsetas, "Do you want to set as Wallpaper?", DialogInterface.BUTTON_NEGATIVE);
        // A refused dialog leaves no system wallpaper.
        assertNull(shadowOf(wallpaper).getBitmap(WallpaperManager.FLAG_SYSTEM));
        confirm(a, R.id.btnsetas, "Do you want to set as Wallpaper?", DialogInterface.BUTTON_POSITIVE);
        // Setting runs off the main thread; the success toast marks its end.
        waitUntil(() -> "Set wallpaper successfully!".equals(ShadowToast.getTextOfLatestToast()));
        Bitmap set = shadowOf(wallpaper).getBitmap(WallpaperManager.FLAG_SYSTEM);
        assertEquals(a.mainframe.getWidth(), set.getWidth());
        // Compared exactly, where the file checks above need near for JPEG drift.
        assertEquals(0xFFE53935, set.getPixel(5, 5));
    }

    @Test
    public void backClosesAnOpenListBeforeItLeaves() throws Exception {
        // Offline, so the list opens at once from the folder without a request.
        offline();
        TextEffect a = launch();
        a.findViewById(R.id.btngallery2).performClick();
        // The first back hides the open list and keeps the activity.
        a.onBackPressed();
        assertEquals(View.GONE, a.gridView.getVisibility());
        assertFalse(a.isFinishing());
        // With no list open, back leaves.
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void theAdShowsOnceAfterFiveMinutesUnlessDestroyed() throws Exception {
        launch();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4));
        // Four minutes in, nothing has been logged under the ad tag.
        assertTrue(ShadowLog.getLogsForTag("InterstitialAd").isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        // Fourteen minutes in there is exactly one entry, so the ad was asked for once and not
        // again.
        assertEquals(1, ShadowLog.getLogsForTag("InterstitialAd").size());
        launch();
        // Destroying the second activity before its time keeps the count at one over the next ten
        // minutes.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        assertEquals(1, ShadowLog.getLogsForTag("InterstitialAd").size());
    }

    @Test
    public void overlayDrawsTheSecondCentredOverTheFirstAtAlpha100() {
        // The result takes the larger width, 400, and the larger height, 500. The red is drawn at
        // the top left, over y 0 to 299; the blue, 200 wide, is centred across 400, over x 100 to
        // 299, at alpha 100.
        Bitmap over = TextEffect.overlay(image(400, 300, Color.RED), image(200, 500, Color.BLUE));
        assertEquals(400, over.getWidth());
        assertEquals(500, over.getHeight());
        // x 50 is left of the blue, so the pixel is plain red.
        assertEquals(Color.RED, over.getPixel(50, 150));
        // Blue at 100 of 255 over red: red becomes 255 x 155 / 255 = 155, and blue 255 x 100 / 255
        // = 100.
        assertTrue(near(over.getPixel(200, 150), Color.rgb(155, 0, 100)));
        // Below the red only the blue lies, over transparent, so it keeps its alpha of 100.
        assertEquals(Color.argb(100, 0, 0, 255), over.getPixel(200, 350));
        // Right of the blue and below the red, nothing was drawn.
        assertEquals(Color.TRANSPARENT, over.getPixel(350, 450));
    }
}
