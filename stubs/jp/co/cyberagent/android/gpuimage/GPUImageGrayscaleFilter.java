/*
 * Stand-in for the GPU image filter library, which renders with OpenGL and so cannot run here.
 * Each filter does its work on the CPU as a colour matrix. Only the members the app calls.
 */
package jp.co.cyberagent.android.gpuimage;

import android.graphics.ColorMatrix;

public class GPUImageGrayscaleFilter extends GPUImageFilter {

    public GPUImageGrayscaleFilter() {
        super(grey());
    }

    static ColorMatrix grey() {
        ColorMatrix m = new ColorMatrix();
        m.setSaturation(0);
        return m;
    }
}
