/*
 * Stand-in for the GPU image filter library, which renders with OpenGL and so cannot run here.
 * Each filter does its work on the CPU as a colour matrix. Only the members the app calls.
 */
package jp.co.cyberagent.android.gpuimage;

import android.graphics.ColorMatrix;

/** Grey first, then tinted brown. */
public class GPUImageSepiaFilter extends GPUImageFilter {

    public GPUImageSepiaFilter() {
        super(sepia());
    }

    private static ColorMatrix sepia() {
        ColorMatrix m = GPUImageGrayscaleFilter.grey();
        ColorMatrix tint = new ColorMatrix();
        tint.setScale(1f, 0.85f, 0.6f, 1f);
        m.postConcat(tint);
        return m;
    }
}
