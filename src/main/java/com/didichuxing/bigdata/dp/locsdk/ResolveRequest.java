package com.didichuxing.bigdata.dp.locsdk;

/**
 * One resolve: carries the error code and message when no fix was found.
 */
public class ResolveRequest {
    private int errorCode;
    private String errorMessage;

    void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
