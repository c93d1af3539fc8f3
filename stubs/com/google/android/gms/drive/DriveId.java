// Stand-in for Google Play services' DriveId (not served by Maven Central): names one resource of
// the local Drive folder that RxDrive's stand-in keeps, by the directory that holds it.
package com.google.android.gms.drive;

import java.io.File;

public class DriveId {
    private final File resource;

    public DriveId(File resource) {
        this.resource = resource;
    }

    public File getResource() {
        return resource;
    }

    public DriveFolder asDriveFolder() {
        return new DriveFolder(this);
    }

    public DriveResource asDriveResource() {
        return new DriveResource(this);
    }

    @Override
    public String toString() {
        return "DriveId:" + resource.getName();
    }
}
