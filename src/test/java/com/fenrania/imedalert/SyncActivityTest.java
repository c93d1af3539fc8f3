/*
 * Exercises the sync screen against a cloud copy that the test counts as subdirectories of the
 * app's private "drive" directory. openSync launches the main screen, opens sync and waits until
 * Upload is enabled; the tests then click Upload or Download and poll with idleUntil until the
 * screen or the stored data settles. One test uploads data, a note and a photo, changes them
 * locally, confirms a download and checks the uploaded state comes back; the other checks that
 * both directions report nothing to move.
 */
package com.fenrania.imedalert;

import static com.fenrania.imedalert.TestSupport.click;
import static com.fenrania.imedalert.TestSupport.confirm;
import static com.fenrania.imedalert.TestSupport.context;
import static com.fenrania.imedalert.TestSupport.data;
import static com.fenrania.imedalert.TestSupport.idleUntil;
import static com.fenrania.imedalert.TestSupport.launch;
import static com.fenrania.imedalert.TestSupport.open;
import static com.fenrania.imedalert.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.fenrania.imedalert.google_drive.SyncActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Native graphics make Bitmap compress and decode yield real JPEG bytes and real sizes, which the
 * photo checks read.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SyncActivityTest {

    /** Opens the sync screen from the main screen and waits until it is connected and idle. */
    private static SyncActivity openSync() {
        SyncActivity sync = open(launch(), R.id.btnSync, SyncActivity.class);
        idleUntil(() -> sync.findViewById(R.id.btnUpload).isEnabled());
        return sync;
    }

    private static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // With no dialog shown yet the message is "", so an assertion fails on text rather than on
        // null.
        return dialog == null ? "" : shadowOf(dialog).getMessage().toString();
    }

    private static File[] cloudFolders() {
        return context().getDir("drive", Context.MODE_PRIVATE).listFiles(File::isDirectory);
    }

    @Test
    public void uploadThenDownloadRestoresTheDataTheNoteAndThePhoto() throws Exception {
        DataApp app = data();
        app.bloodType = "B+";
        app.save();
        app.writeNoteToFile("Keeps an inhaler\nin the bag");
        // An 800 × 600 photo is written as Profile.jpg next to the data file.
        Bitmap photo = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(new File(context().getFilesDir(), "Profile.jpg"))) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }

        SyncActivity sync = openSync();
        click(sync, R.id.btnUpload);
        // The cloud time shows "-" until an upload finishes; it must then match the local time.
        idleUntil(() -> !text(sync, R.id.tvLastModifiedCloud).equals("-"));
        assertEquals(text(sync, R.id.tvLastModifiedLocal), text(sync, R.id.tvLastModifiedCloud));

        click(sync, R.id.btnUpload);
        // A second upload of unchanged data must still leave exactly one cloud folder.
        idleUntil(() -> cloudFolders().length == 1 && sync.findViewById(R.id.btnUpload).isEnabled());

        // The short sleep keeps the local change time apart from the uploaded one.
        Thread.sleep(5);
        app = data();
        app.bloodType = "A-";
        app.save();
        app.writeNoteToFile("changed");

        click(sync, R.id.btnDownload);
        assertEquals(sync.getString(R.string.download_replace_data_confirm_dialog), dialogMessage());
        confirm();
        // Download finishes once the uploaded blood type B+ is back in the stored data.
        idleUntil(() -> "B+".equals(data().bloodType) && sync.findViewById(R.id.btnDownload).isEnabled());

        assertEquals("Keeps an inhaler\nin the bag", data().readFromFile());
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(new File(context().getFilesDir(), "Profile.jpg").getPath(), bounds);
        // The restored photo is 150 wide and 200 tall, not the 800 × 600 written before upload.
        assertEquals(150, bounds.outWidth);
        assertEquals(200, bounds.outHeight);
    }

    @Test
    public void withNothingToMoveBothWaysSaySo() {
        SyncActivity sync = openSync();

        click(sync, R.id.btnDownload);
        // With nothing stored in the cloud, Download reports that instead of asking to replace
        // data.
        assertEquals(sync.getString(R.string.not_cloud_data_message), dialogMessage());

        click(sync, R.id.btnUpload);
        assertEquals(sync.getString(R.string.not_local_data_message), dialogMessage());
        // With no local data, Upload reports it and creates no cloud folder.
        assertEquals(0, cloudFolders().length);
    }
}
