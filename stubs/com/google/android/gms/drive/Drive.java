// Stand-in for Google Play services' Drive entry point (not served by Maven Central): the API and
// the app-folder scope that a GoogleApiClient.Builder asks for.
package com.google.android.gms.drive;

public class Drive {
    /**
     * Strings here; in Play services Drive.API is an Api object and SCOPE_APPFOLDER a Scope.
     */
    public static final String API = "drive";
    public static final String SCOPE_APPFOLDER = "https://www.googleapis.com/auth/drive.appdata";
}
