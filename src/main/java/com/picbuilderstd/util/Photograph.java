package com.picbuilderstd.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A picture on a layer that the fingers move, turn and scale. It fills its layer and draws the
 * bitmap about its centre point: first scaled, then turned by the angle, then moved there.
 */
public class Photograph extends View {
    private Bitmap bitmap;
    private Bitmap preview;
    private final Bitmap original;
    private final int minWidth;
    private final int maxWidth;
    private final int maxPoints;
    public boolean isHighQuality;
    private float scale;
    private float angle;
    private float centerX = Float.NaN;
    private float centerY;
    private final List<TouchPoint> points = new ArrayList<TouchPoint>();
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    /**
     * @param bitmap       drawn while isHighQuality is set
     * @param preview      drawn otherwise
     * @param minWidth     the smallest width the picture may be scaled to, in pixels
     * @param maxWidth     the largest width, in pixels
     * @param maxPoints    how many fingers may hold it at once
     * @param scalePercent its first scale, in percent
     */
    public Photograph(Context context, Bitmap bitmap, Bitmap preview, int minWidth, int maxWidth,
                      int maxPoints, boolean isHighQuality, int scalePercent) {
        super(context);
        this.bitmap = bitmap;
        this.preview = preview;
        this.original = bitmap;
        this.minWidth = minWidth;
        this.maxWidth = maxWidth;
        this.maxPoints = maxPoints;
        this.isHighQuality = isHighQuality;
        this.scale = scalePercent / 100f;
    }

    /** The picture starts in the middle of its layer. */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (Float.isNaN(centerX)) {
            centerX = w / 2f;
            centerY = h / 2f;
        }
    }

    /** Maps the picture's own pixels to the layer. */
    private Matrix getDrawMatrix() {
        Matrix m = new Matrix();
        m.postTranslate(-bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f);
        m.postScale(scale, scale);
        m.postRotate(angle);
        m.postTranslate(Float.isNaN(centerX) ? 0 : centerX, centerY);
        return m;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Bitmap shown = isHighQuality ? bitmap : preview;
        Matrix m = getDrawMatrix();
        m.preScale((float) bitmap.getWidth() / shown.getWidth(), (float) bitmap.getHeight() / shown.getHeight());
        canvas.drawBitmap(shown, m, paint);
    }

    /** Whether the layer point (x, y) lies on the picture as it is drawn. */
    public boolean isPointInROI(int x, int y) {
        Matrix inverse = new Matrix();
        if (!getDrawMatrix().invert(inverse)) {
            return false;
        }
        float[] p = {x, y};
        inverse.mapPoints(p);
        return p[0] >= 0 && p[0] <= bitmap.getWidth() && p[1] >= 0 && p[1] <= bitmap.getHeight();
    }

    public void translate(int dx, int dy) {
        centerX += dx;
        centerY += dy;
        invalidate();
    }

    public float getAngle() {
        return angle;
    }

    public void setAngle(float angle) {
        this.angle = angle;
        invalidate();
    }

    /**
     * Grows the scale by change * factor, kept so the drawn width stays between the smallest and
     * largest widths.
     */
    public void setScale(int change, float factor) {
        float width = bitmap.getWidth();
        scale = Math.max(minWidth / width, Math.min(maxWidth / width, scale + change * factor));
        invalidate();
    }

    public void addTouchPoint(TouchPoint tp) {
        if (points.size() < maxPoints) {
            points.add(tp);
        }
    }

    public void removeTouchPoint(int pointerId) {
        for (int i = points.size() - 1; i >= 0; i--) {
            if (points.get(i).pointerId == pointerId) {
                points.remove(i);
            }
        }
    }

    public int getCountPointsOfContact() {
        return points.size();
    }

    public TouchPoint[] getPointsOfContact() {
        return points.toArray(new TouchPoint[0]);
    }

    public void refresh() {
        invalidate();
    }

    /** The bitmap it was made with, which change_Bitmap leaves as it is. */
    public Bitmap getOriginal() {
        return original;
    }

    /** Shows another bitmap in the same place, turn and scale. */
    public void change_Bitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        this.preview = bitmap;
        invalidate();
    }
}
