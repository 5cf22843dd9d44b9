/*
 * Stand-in for the GPU image filter library, which renders with OpenGL and so cannot run here.
 * Each filter does its work on the CPU as a colour matrix. Only the members the app calls.
 */
package jp.co.cyberagent.android.gpuimage;

import android.graphics.ColorMatrix;

/** Spreads each colour away from the middle grey by the given factor; 1 changes nothing. */
public class GPUImageContrastFilter extends GPUImageFilter {

    public GPUImageContrastFilter(float contrast) {
        super(new ColorMatrix(new float[]{
                contrast, 0, 0, 0, 128 * (1 - contrast),
                0, contrast, 0, 0, 128 * (1 - contrast),
                0, 0, contrast, 0, 128 * (1 - contrast),
                0, 0, 0, 1, 0}));
    }
}
