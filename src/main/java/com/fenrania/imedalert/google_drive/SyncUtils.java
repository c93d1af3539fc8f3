/*
 * Helpers behind the Google Drive sync screen. They decode photo streams into bitmaps, shrink and
 * turn a profile photo and store it as a JPEG in the app's private files folder, and delete that
 * photo. They also write the profile data string to data.xml, read a stream into text and format
 * dates for display. SyncActivity reads the local change time through getSyncLocalLong and
 * getSyncLocalText, and both come from DataApp rather than from the preference key that
 * saveSyncLocal writes.
 */
package com.fenrania.imedalert.google_drive;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaScannerConnection;
import android.preference.PreferenceManager;
import android.util.Log;

import com.fenrania.imedalert.DataApp;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Utility functions for synchronization with cloud Google Drive
 *
 */
public class SyncUtils {

    private static final String PREFS_SYNC_CLOUD = ".PREFS_SYNC_CLOUD";
    private static final String PREFS_SYNC_LOCAL = ".PREFS_SYNC_LOCAL";
    /**
     * Shared by both getFormattedDate overloads; it formats in the device's default locale and
     * time zone.
     */
    private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private static final String TAG = SyncUtils.class.getSimpleName();

    public static Bitmap streamToBitmap(InputStream in) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // A sample size of 1 decodes at full resolution, with no downsampling.
        options.inSampleSize = 1;
        Bitmap userPhoto = null;
        try {
            userPhoto = BitmapFactory.decodeStream(in, null, options);
            // The stream is closed here once decoding returns. Any failure is logged and gives
            // back null rather than throwing.
            if (in != null) in.close();
        } catch (Exception e1) {
            e1.printStackTrace();
            Log.d(TAG, Log.getStackTraceString(e1));
        }
        return userPhoto;
    }

    /**
     * @param userPhoto - optional
     * @return save was successful
     */
    static boolean saveProfile(Context context, String userPhotoPath, Bitmap userPhoto) {
        // With no bitmap supplied, the photo is read from the given path. If that also fails,
        // userPhoto stays null and no transform is done.
        if (userPhoto == null) {
            BitmapFactory.Options o = new BitmapFactory.Options();
            userPhoto = BitmapFactory.decodeFile(userPhotoPath, o);
        }

        if (userPhoto != null) {
            Matrix matrix = new Matrix();
            int width = userPhoto.getWidth();
            boolean changed = false;
            // Wider than 200 px scales both axes by the same factor. For example, 800 wide gives
            // 200/800 = 0.25.
            if (width > 200) {
                float scaleWidth = ((float) 200) / width;
                matrix.setScale(scaleWidth, scaleWidth);
                changed = true;
            }

            // A landscape image is turned 90° upright after the scale above, so a 800x600 image
            // ends up 150x200.
            if (width > userPhoto.getHeight()) {
                matrix.postRotate(90, userPhoto.getWidth() / 2.0F, userPhoto.getHeight() / 2.0F);
                changed = true;
            }
            if (changed) {
                Bitmap scaledMapBitmap;
                try {
                    scaledMapBitmap = Bitmap.createBitmap(userPhoto, 0, 0, userPhoto.getWidth(),
                            userPhoto.getHeight(), matrix, true);

                } catch (OutOfMemoryError e1) {
                    // An out-of-memory error is passed on to the caller and not turned into a
                    // false result.
                    throw e1;
                }
                // createBitmap can hand back the same object when the transform changes nothing.
                // The source is recycled only when a new bitmap was made.
                if (userPhoto != scaledMapBitmap) {
                    userPhoto.recycle();
                    userPhoto = scaledMapBitmap;
                }
            }
        }

        boolean result = false;
        // The file is always Profile.jpg in the files folder, overwritten on each save.
        File profile = new File(getProfilePath(context));
        try {
            OutputStream fOutputScaledStream = new FileOutputStream(profile);
            // Quality 85 of 100. If userPhoto is still null, this call throws, the catch below
            // handles it and the method returns false.
            userPhoto.compress(Bitmap.CompressFormat.JPEG, 85, fOutputScaledStream);
            fOutputScaledStream.flush();
            fOutputScaledStream.close();
            // Tells the media scanner about the new file, tagged as image/jpeg.
            MediaScannerConnection.scanFile(context,
                    new String[]{profile.toString()},
                    new String[]{Constants.PHOTO_MIME_TYPE}, null);
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * Function to delete the user profile icon
     */
    public static void removeProfileIcon(Context context) {
        try {
            File f = new File(getProfilePath(context));
            // Each fallback runs only if the file still exists: first the canonical path, then
            // Context.deleteFile by name, which works because the file sits in getFilesDir. Errors
            // are only printed.
            f.delete();
            if (f.exists()) {
                f.getCanonicalFile().delete();
                if (f.exists()) {
                    context.deleteFile(f.getName());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getProfilePath(Context context) {
        return context.getApplicationContext().getFilesDir().toString() + File.separator + Constants.PROFILE_PHOTO_NAME_LOCAL;
    }

    public static String getProfileDataPath(Context context) {
        return context.getApplicationContext().getFilesDir().toString() + File.separator + Constants.PROFILE_DATA_NAME;
    }

    /**
     * Function to save a string to a file
     */
    public void writeDataFile(Context context, String data) {
        // write the file that with the changes
        try {
            String pathData = getProfileDataPath(context);
            File file = new File(pathData);
            // FileWriter without the append flag replaces any earlier content, so the file holds
            // only the latest data.
            if (!file.exists()) {
                file.createNewFile();
            }
            // If writing fails, the error is only logged and the caller is not told.
            FileWriter fileWriter = new FileWriter(file.getAbsoluteFile());
            BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);
            bufferedWriter.write(data);
            bufferedWriter.close();
        } catch (Exception e) {
            Log.d(TAG, Log.getStackTraceString(e));
        }
    }

    /**
     * Function to convert a stream to a string
     */
    public static String convertToString(InputStream is) {
        String data = null;
        try {
            StringBuilder sb = new StringBuilder();
            char[] buffer = new char[8192];
            int n;
            // Reads the stream as UTF-8 and keeps its text as it is, line ends included. It returns
            // null on an IOException, and the stream is not closed here.
            BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            // read returns -1 at the end of the stream, which ends the loop.
            while ((n = br.read(buffer)) > 0) {
                sb.append(buffer, 0, n);
            }
            data = sb.toString();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return data;
    }

    public static void saveSyncLocal(Context context, long now) {
        SharedPreferences settings = getSharedPreferences(context);
        // apply() commits the edit to memory at once and writes it to disk in the background.
        settings.edit().putLong(PREFS_SYNC_LOCAL, now).apply();
    }

    static String getSyncLocalText(Context context) {
        return getFormattedDate(new DataApp(context).getChangedDateFile());
    }

    static long getSyncLocalLong(Context context) {
        // SyncActivity treats a value of 0 or less as "no local data" and blocks upload.
        return new DataApp(context).getChangedDateFile();
    }


    private static SharedPreferences getSharedPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    private static String getFormattedDate(long syncDate) {
        // A zero time shows as "-" instead of the epoch.
        return syncDate == 0 ? "-" : sdf.format(new Date(syncDate));
    }

    static String getFormattedDate(Date syncDate) {
        // A null date is handled like zero, so it also shows as "-".
        long time = syncDate == null ? 0 : syncDate.getTime();
        return time == 0 ? "-" : sdf.format(new Date(time));
    }
}
