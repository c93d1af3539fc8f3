// Stand-in for Google Play services' ConnectionResult (not served by Maven Central): why RxDrive's
// stand-in could not connect. Only a missing sign-in has a resolution, as in Play services.
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SIGN_IN_REQUIRED = 4;
    public static final int API_UNAVAILABLE = 16;

    private final int errorCode;
    private final String errorMessage;

    public ConnectionResult(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public boolean hasResolution() {
        return errorCode == SIGN_IN_REQUIRED;
    }
}
