// Stand-in for RxDrive (com.francescocervone:rxdrive) over Google Drive, neither served by Maven
// Central. Its Drive is a folder on this device, app_drive in the app's data folder, and that folder
// is the Drive's app folder. Each file or folder is a directory named by its id, holding its title
// and MIME type in "meta" and, for a file, its bytes in "content". Every call does its work when it
// is made and hands back the result. Google sign-in is not rebuilt: the default account connects
// at once.
package com.francescocervone.rxdrive;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.DriveResource;
import com.google.android.gms.drive.query.Query;
import com.google.android.gms.drive.query.SearchableField;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import rx.Completable;
import rx.Observable;
import rx.Single;
import rx.subjects.BehaviorSubject;

public class RxDrive {
    private static final String FOLDER_MIME_TYPE = "application/vnd.google-apps.folder";
    private static final String META = "meta";
    private static final String CONTENT = "content";
    private static long lastId;

    private final GoogleApiClient.Builder builder;
    private final File appFolder;
    private BehaviorSubject<ConnectionState> connection = BehaviorSubject.create();

    public RxDrive(GoogleApiClient.Builder builder) {
        this.builder = builder;
        this.appFolder = builder.getContext().getDir("drive", Context.MODE_PRIVATE);
    }

    /**
     * Replays the latest state to a late subscriber, so a state reached before the subscription is
     * not lost.
     */
    public Observable<ConnectionState> connectionObservable() {
        return connection.asObservable();
    }

    public void connect() {
        if (!builder.usesDefaultAccount()) {
            fail(ConnectionResult.SIGN_IN_REQUIRED, "Sign-in required");
        } else if (!builder.hasRequested(Drive.API) || !builder.hasRequested(Drive.SCOPE_APPFOLDER)) {
            fail(ConnectionResult.API_UNAVAILABLE, "The Drive API and its app folder scope are not requested");
        } else {
            connection.onNext(new ConnectionState(ConnectionState.State.CONNECTED, null, null));
        }
    }

    private void fail(int errorCode, String message) {
        connection.onNext(new ConnectionState(ConnectionState.State.FAILED, null,
                new ConnectionResult(errorCode, message)));
    }

    /**
     * The next connect() starts from no state.
     */
    public void disconnect() {
        connection = BehaviorSubject.create();
    }

    /**
     * Signing in to another account is not rebuilt, so a resolution can't succeed.
     */
    public void resolveConnection(Activity activity, ConnectionResult connectionResult) {
        connection.onNext(new ConnectionState(ConnectionState.State.UNABLE_TO_RESOLVE, null, connectionResult));
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        connect();
    }

    /**
     * The local folder is always up to date, so there is nothing to fetch.
     */
    public Completable sync() {
        return Completable.complete();
    }

    public DriveFolder getAppFolder() {
        return new DriveId(appFolder).asDriveFolder();
    }

    /**
     * The children of the folder that pass the query, newest first.
     */
    public Single<List<DriveId>> queryChildren(DriveFolder folder, Query query) {
        try {
            File[] children = folder.getDriveId().getResource().listFiles(File::isDirectory);
            Arrays.sort(children, Collections.reverseOrder());
            List<DriveId> found = new ArrayList<>();
            for (File child : children) {
                Properties meta = readMeta(child);
                Map<SearchableField, Object> metadata = new EnumMap<>(SearchableField.class);
                metadata.put(SearchableField.TITLE, meta.getProperty("title"));
                metadata.put(SearchableField.MIME_TYPE, meta.getProperty("mimeType"));
                metadata.put(SearchableField.TRASHED, false);
                if (query.matches(metadata))
                    found.add(new DriveId(child));
            }
            return Single.just(found);
        } catch (IOException e) {
            return Single.error(e);
        }
    }

    public Single<InputStream> open(DriveId driveId) {
        try {
            return Single.<InputStream>just(new FileInputStream(new File(driveId.getResource(), CONTENT)));
        } catch (IOException e) {
            return Single.error(e);
        }
    }

    public Single<DriveFolder> createFolder(DriveFolder parent, String title) {
        try {
            return Single.just(create(parent, title, FOLDER_MIME_TYPE).asDriveFolder());
        } catch (IOException e) {
            return Single.error(e);
        }
    }

    /**
     * The file's MIME type comes from its title's extension, as Drive gives it.
     */
    public Single<DriveId> createFile(DriveFolder folder, InputStream content, String title) {
        try {
            DriveId driveId = create(folder, title, mimeType(title));
            write(driveId, content);
            return Single.just(driveId);
        } catch (IOException | RuntimeException e) {
            return Single.error(e);
        }
    }

    public Single<DriveId> createFile(DriveFolder folder, Uri content, String title) {
        try {
            return createFile(folder, new FileInputStream(content.getPath()), title);
        } catch (IOException e) {
            return Single.error(e);
        }
    }

    public Single<DriveFile> updateFileContent(DriveFile file, InputStream content) {
        try {
            write(file.getDriveId(), content);
            return Single.just(file);
        } catch (IOException | RuntimeException e) {
            return Single.error(e);
        }
    }

    public Single<DriveFile> updateFileContent(DriveFile file, Uri content) {
        try {
            return updateFileContent(file, new FileInputStream(content.getPath()));
        } catch (IOException e) {
            return Single.error(e);
        }
    }

    /**
     * Removes the resource and, for a folder, everything in it.
     */
    public Completable delete(DriveResource resource) {
        File dir = resource.getDriveId().getResource();
        if (!deleteAll(dir))
            return Completable.error(new IOException("Can't delete " + dir.getName()));
        return Completable.complete();
    }

    private static boolean deleteAll(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children)
                deleteAll(child);
        }
        return file.delete();
    }

    private static String mimeType(String title) {
        if (title.endsWith(".xml"))
            return "text/xml";
        if (title.endsWith(".txt"))
            return "text/plain";
        if (title.endsWith(".jpg"))
            return "image/jpeg";
        return "application/octet-stream";
    }

    /**
     * Ids grow with time, so sorting them by name sorts resources by age.
     */
    private static synchronized String nextId() {
        lastId = Math.max(lastId + 1, System.currentTimeMillis());
        return String.format("%019d", lastId);
    }

    private static DriveId create(DriveFolder parent, String title, String mimeType) throws IOException {
        File dir = new File(parent.getDriveId().getResource(), nextId());
        if (!dir.mkdir())
            throw new IOException("Can't create " + title);
        Properties meta = new Properties();
        meta.setProperty("title", title);
        meta.setProperty("mimeType", mimeType);
        try (OutputStream out = new FileOutputStream(new File(dir, META))) {
            meta.store(out, null);
        }
        return new DriveId(dir);
    }

    private static Properties readMeta(File resource) throws IOException {
        Properties meta = new Properties();
        try (InputStream in = new FileInputStream(new File(resource, META))) {
            meta.load(in);
        }
        return meta;
    }

    private static void write(DriveId driveId, InputStream content) throws IOException {
        try (InputStream in = content; OutputStream out = new FileOutputStream(new File(driveId.getResource(), CONTENT))) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0)
                out.write(buffer, 0, n);
        }
    }
}
