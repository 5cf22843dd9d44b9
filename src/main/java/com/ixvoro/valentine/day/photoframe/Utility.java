package com.ixvoro.valentine.day.photoframe;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class Utility {

    /**
     * Decodes the file within width x height, keeping its proportions. The decoder samples by
     * powers of two, and a last scaling step takes off what sampling leaves over. Returns null
     * when the file cannot be decoded.
     */
    public static Bitmap ShrinkBitmap(String file, int width, int height) {
        BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
        bmpFactoryOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file, bmpFactoryOptions);
        int heightRatio = (int) Math.ceil(bmpFactoryOptions.outHeight / (float) height);
        int widthRatio = (int) Math.ceil(bmpFactoryOptions.outWidth / (float) width);
        bmpFactoryOptions.inSampleSize = Integer.highestOneBit(Math.max(1, Math.max(heightRatio, widthRatio)));
        bmpFactoryOptions.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(file, bmpFactoryOptions);
        if (bitmap == null) {
            return null;
        }
        float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        if (scale < 1) {
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
                    Math.max(1, (int) (bitmap.getHeight() * scale)), true);
        }
        return bitmap;
    }
}
