package com.pellerio.xxczj.entity;

/**
 * Centre of the touched view in screen coordinates and the reveal's starting radius, saved by
 * the starting screen and read by the revealed one.
 */
public class Location {
    private int centerX;
    private int centerY;
    private float startRadius;

    public int getCenterX() {
        return centerX;
    }

    public void setCenterX(int centerX) {
        this.centerX = centerX;
    }

    public int getCenterY() {
        return centerY;
    }

    public void setCenterY(int centerY) {
        this.centerY = centerY;
    }

    public float getStartRadius() {
        return startRadius;
    }

    public void setStartRadius(float startRadius) {
        this.startRadius = startRadius;
    }
}
