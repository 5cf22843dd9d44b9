/*
 * Drives the photo button and the layer as a user would. A dialog item starts the gallery or the
 * camera, the answer comes back as a shadowed activity result, and the file ends up as a
 * Photograph on the layer, which touch events then move, scale and turn. The helpers build on each
 * other: pick grants storage and calls choose, and photo writes a red JPEG and calls pick, so
 * tests here and in OutputTest get a layer with a picture from one call.
 */
package com.ixvoro.valentine.day.photoframe;

import static com.ixvoro.valentine.day.photoframe.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;

import com.picbuilderstd.util.Photograph;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PhotoTest {

    /** A JPEG red on its left half and blue on its right, whose EXIF says to turn it by 90 degrees. */
    static File turnedJpeg(File f, int width, int height) throws Exception {
        // Blue all over, then red on the left half, so after a quarter turn the red shows which
        // way the picture was turned.
        Bitmap b = image(width, height, Color.BLUE);
        Paint red = new Paint();
        red.setColor(Color.RED);
        new Canvas(b).drawRect(0, 0, width / 2f, height, red);
        write(b, f);
        // The tag goes into the written JPEG itself, so a reader that honours it turns the picture
        // clockwise by a quarter.
        ExifInterface exif = new ExifInterface(f.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "" + ExifInterface.ORIENTATION_ROTATE_90);
        exif.saveAttributes();
        return f;
    }

    static void grant(String... permissions) {
        // Granting on the application makes checkSelfPermission pass, so UtilityMarshmallow
        // returns true without a request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    /** Photo button, then the dialog's item. */
    static void choose(TextEffect a, int item) {
        a.findViewById(R.id.btnadd).performClick();
        // The title is checked first, so a different latest dialog fails here rather than on a
        // wrong item.
        assertEquals("Select Options", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    /** Picks the file from the gallery, as the gallery answers. */
    static void pick(TextEffect a, File f) {
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        choose(a, 0);
        Intent pick = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The answer carries the file as a file Uri in its data.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
        // Runs what the result posted to the main thread before the caller checks the layer.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aPickedPhotoIsTurnedUprightShrunkAndShown() throws Exception {
        TextEffect a = launch();
        File f = turnedJpeg(new File(Environment.getExternalStorageDirectory(), "pick.jpg"), 2400, 1600);
        pick(a, f);
        // the file itself was rewritten upright, and the working bitmap fits 1200
        assertEquals(1600, BitmapFactory.decodeFile(f.getPath()).getWidth());
        assertEquals(800, a.bitmap.getWidth());
        assertEquals(1200, a.bitmap.getHeight());
        // the left (red) half is now on top
        assertTrue(near(a.bitmap.getPixel(400, 100), Color.RED) && !near(a.bitmap.getPixel(400, 1100), Color.RED));
        // The new Photograph becomes both the selected picture and the first child of the photo
        // layer.
        assertSame(a.selectedPic, a.parent.getChildAt(0));
        assertTrue(a.selectedPic instanceof Photograph);
    }

    @Test
    public void theGalleryWaitsForTheStoragePermission() throws Exception {
        TextEffect a = launch();
        // Storage is not granted, so the gallery item only starts the system permission request.
        choose(a, 0);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(a).getNextStartedActivity().getAction());
        assertEquals(123, shadowOf(a).getLastRequestedPermission().requestCode);
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Robolectric does not call back by itself, so the test grants the permission and then
        // delivers the answer the activity would get.
        a.onRequestPermissionsResult(123, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // A granted storage answer goes straight on to the pick intent, with no second press.
        assertEquals(Intent.ACTION_PICK, shadowOf(a).getNextStartedActivity().getAction());
    }

    @Test
    public void aPickThatCannotBeReadAddsNothing() throws Exception {
        TextEffect a = launch();
        // missing.jpg was never written, so decoding fails and the layer stays empty.
        pick(a, new File(Environment.getExternalStorageDirectory(), "missing.jpg"));
        assertNull(a.selectedPic);
        assertEquals(0, a.parent.getChildCount());
    }

    @Test
    public void aCameraPhotoIsShownUpright() throws Exception {
        Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera";
        camera.activityInfo.name = "Camera";
        // Registers an activity for the capture intent so the package manager can resolve it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(capture, camera);
        // Pictures lies in the external storage, as on a device
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        TextEffect a = launch();
        // Item 1 is the camera; with no camera permission it asks with code 125.
        choose(a, 1);
        assertEquals(125, shadowOf(a).getLastRequestedPermission().requestCode);
        // Drains the permission request activity so that the next read gets what follows it.
        shadowOf(a).getNextStartedActivity();
        grant(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        a.onRequestPermissionsResult(125, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // Granting alone does not open the camera: the activity asks for a second press instead.
        assertEquals("Please Click Again", ShadowToast.getTextOfLatestToast());

        choose(a, 1);
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.getAction());
        // The camera writes to photoFile through this Uri, which comes from the app's provider.
        Uri out = started.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", out.getScheme());
        assertEquals("com.ixvoro.valentine.day.photoframe.provider", out.getAuthority());
        assertTrue(a.photoFile.getName().startsWith("JPEG_Temp"));
        // Writes what a camera would have saved: 300 x 200, marked to be turned.
        turnedJpeg(a.photoFile, 300, 200);
        // some cameras answer with an empty intent, which the gallery branch must not take
        shadowOf(a).receiveResult(started, Activity.RESULT_OK, new Intent());
        shadowOf(Looper.getMainLooper()).idle();
        // Upright, the 300 x 200 picture is 200 wide, and its red half is on top, at y 20.
        assertEquals(200, a.bitmap.getWidth());
        assertTrue(near(a.bitmap.getPixel(100, 20), Color.RED));
        assertSame(a.selectedPic, a.parent.getChildAt(0));
    }

    static void touch(TextEffect a, int action, float... xy) {
        // xy holds one x, y pair for each finger; pointer ids follow the pairs' order, so the
        // first pair is always pointer 0.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long t = SystemClock.uptimeMillis();
        // Dispatched to the view with id cropImageDisplay, so the events take the same path a
        // screen touch would.
        a.findViewById(R.id.cropImageDisplay).dispatchTouchEvent(
                MotionEvent.obtain(t, t, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /** A red photo width x height put on the layer through the gallery; it starts in the layer's middle. */
    static Photograph photo(TextEffect a, int width, int height) throws Exception {
        // A solid red JPEG at full quality, so near absorbs the encoding's small drift.
        pick(a, write(image(width, height, Color.RED), new File(Environment.getExternalStorageDirectory(), "p.jpg")));
        return a.selectedPic;
    }

    @Test
    public void oneFingerMovesThePhotoAndTheSlateShowsIt() throws Exception {
        TextEffect a = launch();
        Photograph p = photo(a, 100, 100);
        // cx, cy is the middle of the layer, where a new picture is centred.
        int cx = p.getWidth() / 2, cy = p.getHeight() / 2;
        // a touch beside the photo moves nothing
        touch(a, MotionEvent.ACTION_DOWN, 5, 5);
        touch(a, MotionEvent.ACTION_MOVE, 65, 45);
        touch(a, MotionEvent.ACTION_UP, 65, 45);
        // Had the drag moved the picture by 60, 40, the old centre would lie 60 px left of its
        // middle, beyond the 50 px half width; still inside means it did not move.
        assertTrue(p.isPointInROI(cx, cy));

        touch(a, MotionEvent.ACTION_DOWN, cx, cy);
        Bitmap slate = image(a.drawingSurface.getWidth(), a.drawingSurface.getHeight(), 0);
        a.drawingSurface.draw(new Canvas(slate));
        // The slate's ring has radius 30, so the pixel 30 px right of the finger lies on its
        // stroke.
        assertNotEquals(0, slate.getPixel(cx + 30, cy));
        touch(a, MotionEvent.ACTION_MOVE, cx + 60, cy + 40);
        touch(a, MotionEvent.ACTION_UP, cx + 60, cy + 40);
        // Moved by 60, 40, the centre is at cx + 60, cy + 40: cx - 40 is 100 px left of it and
        // outside, cx + 100 is 40 px right and inside.
        assertFalse(p.isPointInROI(cx - 40, cy - 40));
        assertTrue(p.isPointInROI(cx + 100, cy + 80));
        // it is drawn where it now is
        Bitmap shown = captured(a);
        assertTrue(near(shown.getPixel(cx + 100, cy + 80), Color.RED));
        // White where the picture was: the drawn frame area follows the move, not only the hit
        // test.
        assertEquals(Color.WHITE, shown.getPixel(cx - 40, cy - 40));
    }

    @Test
    public void twoFingersScaleAndTurnThePhoto() throws Exception {
        TextEffect a = launch();
        Photograph p = photo(a, 100, 40);
        int cx = p.getWidth() / 2, cy = p.getHeight() / 2;
        touch(a, MotionEvent.ACTION_DOWN, cx - 20, cy);
        // The action carries the new pointer's index, 1, in its pointer-index bits, and both
        // fingers are listed.
        touch(a, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx - 20, cy, cx + 20, cy);
        // The second finger goes from 40 to 80 px from the first.
        touch(a, MotionEvent.ACTION_MOVE, cx - 20, cy, cx + 60, cy);
        // 40 px further apart: 1.2 times as large
        assertTrue(p.isPointInROI(cx + 58, cy));
        assertFalse(p.isPointInROI(cx + 62, cy));
        // the second finger turned about the first by 45 degrees
        touch(a, MotionEvent.ACTION_MOVE, cx - 20, cy, cx + 37, cy + 57);
        // The finger now sits 57, 57 from the first, a 45 degree turn at about the same 80 px. The
        // long axis runs down and right, so 30, 30 lies on it, while 30, -30 is 42 px off it,
        // beyond the half height of 24.
        assertTrue(p.isPointInROI(cx + 30, cy + 30));
        assertFalse(p.isPointInROI(cx + 30, cy - 30));
        // far apart on the same line: no larger than four times, the limit it was given
        touch(a, MotionEvent.ACTION_MOVE, cx - 20, cy, cx + 980, cy + 1000);
        // At 45 degrees, 137, 137 is 194 px out along the long axis and 146, 146 is 206 px, so the
        // half length stops at 200: four times 50.
        assertTrue(p.isPointInROI(cx + 137, cy + 137));
        assertFalse(p.isPointInROI(cx + 146, cy + 146));
    }

    @Test
    public void textImagesStackOnTheTextLayerAboveTheFrame() throws Exception {
        TextEffect a = launch();
        write(image(400, 400, Color.GREEN), new File(Environment.getExternalStorageDirectory(), "temptext.png"));
        // 2200 is the text-image result, and the test writes temptext.png beforehand; two results
        // put two images on the text layer and none on the photo layer.
        a.onActivityResult(2200, Activity.RESULT_OK, new Intent());
        a.onActivityResult(2200, Activity.RESULT_OK, new Intent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, a.parent2.getChildCount());
        assertEquals(0, a.parent.getChildCount());
        // Corner 5, 5 otherwise shows the first built-in frame's colour; green there means the
        // text layer is drawn over the frame.
        assertEquals(Color.GREEN, captured(a).getPixel(5, 5));
    }
}
