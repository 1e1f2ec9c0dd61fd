package com.vd.transformation.data;

/**
 * Stand-in for the transformation server's request data, which can't be had here: the flags a
 * client sends with the request for one target.
 */
public class TransformationRequest {

    private boolean modified;

    private boolean isNew;

    public boolean isModified() {
        return modified;
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setNew(boolean isNew) {
        this.isNew = isNew;
    }
}
