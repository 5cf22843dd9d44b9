package com.picbuilderstd.util;

/**
 * One finger on a layer: where it is, its pointer id and index, whether it is down, and, while
 * valid, the tag of the photo it holds in extra.
 */
public class TouchPoint {
    private int x;
    private int y;
    public int pointerId;
    public int pointerIndex;
    public Object extra;
    public boolean isDown;
    private boolean valid;

    public TouchPoint(int x, int y, int pointerId, int pointerIndex, Object extra) {
        this.x = x;
        this.y = y;
        this.pointerId = pointerId;
        this.pointerIndex = pointerIndex;
        this.extra = extra;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public void putXY(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public boolean isValid() {
        return valid;
    }

    public void setValidity(boolean valid) {
        this.valid = valid;
    }
}
