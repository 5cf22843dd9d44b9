/*
 * Stand-in for the GPU image filter library, which renders with OpenGL and so cannot run here.
 * Each filter does its work on the CPU as a colour matrix. Only the members the app calls.
 */
package jp.co.cyberagent.android.gpuimage;

import android.graphics.ColorMatrix;

/** The plain filter leaves the colours as they are. */
public class GPUImageFilter {
    private final ColorMatrix colorMatrix;

    public GPUImageFilter() {
        this(new ColorMatrix());
    }

    protected GPUImageFilter(ColorMatrix colorMatrix) {
        this.colorMatrix = colorMatrix;
    }

    public ColorMatrix getColorMatrix() {
        return colorMatrix;
    }
}
