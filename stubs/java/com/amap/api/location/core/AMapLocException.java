// Stand-in for AMap location's com.amap.api.location.core.AMapLocException.
package com.amap.api.location.core;

/**
 * The error of a location result; error code 0 means success.
 */
public class AMapLocException extends Exception {

    private final int errorCode;

    public AMapLocException() {
        this(0, "success");
    }

    public AMapLocException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
