// Stand-in for the old AMap location SDK 1.x (not served by Maven Central): the outcome of a fix,
// as returned by AMapLocation.getAMapException(); error code 0 means the fix is good.
package com.amap.api.location;

public class AMapLocException {

    private final int errorCode;
    private final String errorMessage;

    AMapLocException(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
