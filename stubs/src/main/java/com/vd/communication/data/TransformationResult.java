package com.vd.communication.data;

/**
 * Stand-in for the transformation server's result data, which can't be had here: the message
 * counters and the response of one transformation.
 */
public class TransformationResult {

    private int error;

    private int info;

    private int warning;

    private TransformationResponse response = new TransformationResponse();

    public int getError() {
        return error;
    }

    public void setError(int error) {
        this.error = error;
    }

    public int getInfo() {
        return info;
    }

    public void setInfo(int info) {
        this.info = info;
    }

    public int getWarning() {
        return warning;
    }

    public void setWarning(int warning) {
        this.warning = warning;
    }

    public TransformationResponse getResponse() {
        return response;
    }

    public void setResponse(TransformationResponse response) {
        this.response = response;
    }
}
