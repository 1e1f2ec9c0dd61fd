package com.vd.transformation.data;

/**
 * Stand-in for the transformation server's target info, which can't be had here: the status of
 * one generated target.
 */
public class TargetInfo {

    private TargetStatus status = new TargetStatus();

    public TargetStatus getStatus() {
        return status;
    }

    public void setStatus(TargetStatus status) {
        this.status = status;
    }
}
