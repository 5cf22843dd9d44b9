package com.ixvoro.valentine.day.photoframe;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Starts the app as a device would and drives it; shared by the tests. */
class AppDriver {

    static ActivityController<? extends Activity> controller;

    /** The activity the manifest names for the launcher, created, started, resumed and shown. */
    @SuppressWarnings("unchecked")
    static TextEffect launch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        controller = Robolectric.buildActivity(type, intent).setup().visible();
        return (TextEffect) controller.get();
    }

    static Global global() {
        return (Global) RuntimeEnvironment.getApplication();
    }

    static void offline() {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    static File frameFolder() {
        return new File(Environment.getExternalStorageDirectory(),
                RuntimeEnvironment.getApplication().getString(R.string.framehiddenfolder));
    }

    /** Lets the main thread and the background threads run until the condition holds. */
    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    static Bitmap image(int width, int height, int color) {
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        return b;
    }

    /** The same colour, give or take what JPEG makes of it. */
    static boolean near(int c, int color) {
        return Math.abs(Color.red(c) - Color.red(color)) < 12 && Math.abs(Color.green(c) - Color.green(color)) < 12
                && Math.abs(Color.blue(c) - Color.blue(color)) < 12;
    }

    /** Writes the bitmap as PNG or JPEG, by the file's ending. */
    static File write(Bitmap b, File f) throws Exception {
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(f.getName().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
        }
        return f;
    }

    /** The frame area as it is drawn now, photo, frame and text. */
    static Bitmap captured(TextEffect a) {
        a.mainframe.destroyDrawingCache();
        return a.mainframe.getDrawingCache();
    }

    /** The bitmap the frame view shows, as its image or its background. */
    static Bitmap frameShown(Activity a) {
        ImageView v = a.findViewById(R.id.CapturedImage);
        for (Drawable d : new Drawable[]{v.getDrawable(), v.getBackground()}) {
            if (d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap() != null) {
                return ((BitmapDrawable) d).getBitmap();
            }
        }
        return null;
    }
}
