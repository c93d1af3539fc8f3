// Stand-in for Google Play services' DriveResource (not served by Maven Central): a file or folder
// of the local Drive folder, known by its DriveId.
package com.google.android.gms.drive;

/**
 * A class here; in Play services DriveResource is an interface.
 */
public class DriveResource {
    private final DriveId driveId;

    public DriveResource(DriveId driveId) {
        this.driveId = driveId;
    }

    public DriveId getDriveId() {
        return driveId;
    }
}
