/*
 * Stand-in for the GPU image filter library, which renders with OpenGL and so cannot run here.
 * Each filter does its work on the CPU as a colour matrix. Only the members the app calls.
 */
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

public class GPUImage {

    public interface ResponseListener<T> {
        void response(T item);
    }

    /**
     * Draws the bitmap through the filter into a new bitmap and hands that to the listener before
     * it returns.
     */
    public static void getBitmapForFilters(Bitmap bitmap, GPUImageFilter filter,
                                           ResponseListener<Bitmap> listener) {
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(filter.getColorMatrix()));
        new Canvas(result).drawBitmap(bitmap, 0, 0, paint);
        listener.response(result);
    }
}
