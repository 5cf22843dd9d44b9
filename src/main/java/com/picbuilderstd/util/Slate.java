/*
 * Keeps the TouchPoint objects that update finds down and draws each as a translucent white ring
 * of radius 30 at its current position. A moved point shows at its new place when the view next
 * draws, but a finger that goes down or up shows only after another update.
 */
package com.picbuilderstd.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A clear view over a layer that marks each finger that is down with a ring.
 */
public class Slate extends View {
    private final List<TouchPoint> points = new ArrayList<TouchPoint>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Slate(Context context) {
        super(context);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
        paint.setColor(Color.argb(160, 255, 255, 255));
    }

    public void update(Map<Integer, TouchPoint> ptrMap) {
        // Clearing first drops fingers lifted since the last call; the map itself is only read,
        // never kept.
        points.clear();
        for (TouchPoint tp : ptrMap.values()) {
            if (tp.isDown) {
                points.add(tp);
            }
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (TouchPoint tp : points) {
            canvas.drawCircle(tp.getX(), tp.getY(), 30, paint);
        }
    }
}
