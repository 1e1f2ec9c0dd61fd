package com.vd.communication.data;

/**
 * Stand-in for the transformation server's response data, which can't be had here: what the
 * server says of the generated content and when it cached it.
 */
public class TransformationResponse {

    private boolean contentEmpty;

    private boolean contentEquals;

    private boolean doNotWrite;

    private long cacheTime;

    public boolean isContentEmpty() {
        return contentEmpty;
    }

    public void setContentEmpty(boolean contentEmpty) {
        this.contentEmpty = contentEmpty;
    }

    public boolean isContentEquals() {
        return contentEquals;
    }

    public void setContentEquals(boolean contentEquals) {
        this.contentEquals = contentEquals;
    }

    public boolean isDoNotWrite() {
        return doNotWrite;
    }

    public void setDoNotWrite(boolean doNotWrite) {
        this.doNotWrite = doNotWrite;
    }

    public long getCacheTime() {
        return cacheTime;
    }

    public void setCacheTime(long cacheTime) {
        this.cacheTime = cacheTime;
    }
}
