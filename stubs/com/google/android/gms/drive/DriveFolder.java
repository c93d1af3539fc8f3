// Stand-in for Google Play services' DriveFolder (not served by Maven Central): a folder of the
// local Drive folder.
package com.google.android.gms.drive;

/**
 * A class here; in Play services DriveFolder is an interface.
 */
public class DriveFolder extends DriveResource {

    public DriveFolder(DriveId driveId) {
        super(driveId);
    }
}
