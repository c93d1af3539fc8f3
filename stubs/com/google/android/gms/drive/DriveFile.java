// Stand-in for Google Play services' DriveFile (not served by Maven Central): a file of the local
// Drive folder.
package com.google.android.gms.drive;

/**
 * A class here; in Play services DriveFile is an interface.
 */
public class DriveFile extends DriveResource {

    public DriveFile(DriveId driveId) {
        super(driveId);
    }
}
