/*
 * Holds four plain flags of one generated target, each with getter and setter.
 */
package com.vd.transformation.data;

/**
 * Stand-in for the transformation server's target status, which can't be had here.
 */
public class TargetStatus {

    private boolean oneOff;

    private boolean transformed;

    private boolean isNew;

    private boolean text;

    public boolean isOneOff() {
        return oneOff;
    }

    public void setOneOff(boolean oneOff) {
        this.oneOff = oneOff;
    }

    public boolean isTransformed() {
        return transformed;
    }

    public void setTransformed(boolean transformed) {
        this.transformed = transformed;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setNew(boolean isNew) {
        this.isNew = isNew;
    }

    public boolean isText() {
        return text;
    }

    public void setText(boolean text) {
        this.text = text;
    }
}
