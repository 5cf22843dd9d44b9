/*
 * Names four effects and builds a new GPUImage filter for a chosen one. The list keeps the enum's
 * declaration order, so moving a constant moves its tile; the third tile inverts because INVERT is
 * third.
 */
package com.ixvoro.valentine.day.photoframe;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageColorInvertFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSepiaFilter;

/**
 * The effects offered on the effects strip, in the order of their tiles.
 */
public class GPUImageFilterTools {

    public enum FilterType {
        GRAYSCALE, SEPIA, INVERT, CONTRAST
    }

    public static List<FilterType> getEffectFilter() {
        // values() gives a fresh array on each call, and asList wraps it at a fixed size, so
        // callers cannot add or remove types through it.
        return Arrays.asList(FilterType.values());
    }

    public static GPUImageFilter createFilterForType(Context context, FilterType type) {
        // An enum constant added without a case here reaches the exception in default.
        switch (type) {
            case GRAYSCALE:
                return new GPUImageGrayscaleFilter();
            case SEPIA:
                return new GPUImageSepiaFilter();
            case INVERT:
                return new GPUImageColorInvertFilter();
            case CONTRAST:
                return new GPUImageContrastFilter(2.0f);
            default:
                throw new IllegalStateException("No filter of that type!");
        }
    }
}
