package com.fenrania.imedalert.google_drive;

/**
 * Constants for Google Drive
 */
public class Constants {

    // The name of the folder to save user files.
    public static final String GOOGLE_DRIVE_FOLDER = "iMedAlert";

    // The name of the profile photo that will be saved locally
    public static final String PROFILE_PHOTO_NAME_LOCAL = "Profile.jpg";

    // The name of the profile photo that will be saved in the cloud
    public static final String PROFILE_PHOTO_NAME_CLOUD = "profile.jpg";

    // The name of the note file that will be saved in the cloud
    public static final String NOTE_FILE_NAME = "note.txt";

    // The type of resource for a folder in the cloud
    public static final String MIME_TYPE_GOOGLE_DRIVE_FOLDER = "application/vnd.google-apps.folder";

    // The type of resource for the profile photo
    public static final String PHOTO_MIME_TYPE = "image/jpeg";

    // The type of resource for the profile data
    public static final String PROFILE_MIME_TYPE = "text/xml";

    // The type of resource for notes
    public static final String NOTE_MIME_TYPE = "text/plain";

    // The name of the file where the profile data is stored in the cloud
    public static final String PROFILE_DATA_NAME = "data.xml";
}
