package com.picbuilderstd.util;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * A second kind of picture; it behaves as a Photograph.
 */
public class Photograph2 extends Photograph {

    public Photograph2(Context context, Bitmap bitmap, Bitmap preview, int minWidth, int maxWidth,
                       int maxPoints, boolean isHighQuality, int scalePercent) {
        super(context, bitmap, preview, minWidth, maxWidth, maxPoints, isHighQuality, scalePercent);
    }
}
