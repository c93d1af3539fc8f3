/*
 * Backs the app's profile data, note and profile photo up to the Drive app folder and restores
 * them from it, all through one RxDrive instance. onCreate builds the client, which needs the
 * default account, the Drive API and the app-folder scope, and shows a progress dialog. onStart
 * subscribes to connection states and then connects. On CONNECTED it syncs and hands control to
 * the subclass through onConnected. createFiles uploads into a new folder and then deletes the
 * older folders, while downloadFiles writes the cloud copies into local storage and then reads the
 * change date stored in the cloud data file. Long-lived subscriptions are kept in mSubscriptions,
 * which onStop clears.
 */
package com.fenrania.imedalert.google_drive;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.fenrania.imedalert.DataApp;
import com.fenrania.imedalert.OActivity;
import com.fenrania.imedalert.R;
import com.francescocervone.rxdrive.ConnectionState;
import com.francescocervone.rxdrive.RxDrive;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.DriveResource;
import com.google.android.gms.drive.query.Filters;
import com.google.android.gms.drive.query.Query;
import com.google.android.gms.drive.query.SearchableField;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeoutException;

import rx.Completable;
import rx.Single;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.FuncN;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Subclasses supply the UI hooks: onConnected, stateSyncButtons, updateCloudDate, clickUpload and
 * clickDownload. initButtons routes the upload and download buttons to clickUpload and
 * clickDownload. Most operations are returned as lazy Singles, so no Drive work starts until a
 * caller subscribes.
 */
abstract class BaseSyncActivity extends OActivity {

    /**
     * The field is static, so getName() yields the fully qualified name of this base class, and
     * every subclass logs under that same tag.
     */
    protected static final String TAG = BaseSyncActivity.class.getName();
    protected Button btUpload;
    protected Button btDownload;

    /**
     * showProgress creates this lazily. onCreate calls showProgress, so the field is non-null
     * afterwards, and showError(String) depends on that because it calls dismiss() without a null
     * check.
     */
    private ProgressDialog progressdialog;
    /**
     * Created in onCreate, and onStart and onStop use it afterwards, so it must be set before the
     * first onStart.
     */
    private RxDrive mRxDrive;

    /**
     * clear() unsubscribes every held subscription but leaves the composite usable, so the next
     * onStart can add to it again.
     */
    private CompositeSubscription mSubscriptions = new CompositeSubscription();

    @Override
    protected void onStart() {
        // The connection listener is subscribed before connect() is called. Every onStart adds a
        // new listener, and onStop's clear() removes it again, so listeners do not pile up over
        // repeated start and stop cycles.
        super.onStart();
        setupGoogleApiClientObservable();
        mRxDrive.connect();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The client is disconnected first and then the subscriptions are cleared, which also
        // cancels a sync that CONNECTED may have started and that is still running.
        mRxDrive.disconnect();
        mSubscriptions.clear();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dialog appears before any connection attempt and stays until a connection state
        // handler hides it.
        showProgress();

        // Only the app-folder scope is requested, so every query and every create in this class is
        // rooted at mRxDrive.getAppFolder().
        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(this)
                .useDefaultAccount()
                .addApi(Drive.API)
                .addScope(Drive.SCOPE_APPFOLDER);

        mRxDrive = new RxDrive(builder);
    }

    protected void setupGoogleApiClientObservable() {
        // Routes each ConnectionState to the UI. CONNECTED starts a sync, and SUSPENDED and FAILED
        // disable the sync buttons. FAILED either starts a resolution or closes the screen, and
        // UNABLE_TO_RESOLVE closes the screen.
        Subscription subscription = mRxDrive.connectionObservable()
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<ConnectionState>() {
                               @Override
                               public void call(ConnectionState connectionState) {
                                   switch (connectionState.getState())  {

                                       case CONNECTED:
                                           Log.d(TAG, "CONNECTED");
                                           // A sync runs first, so the queries that follow see the
                                           // current remote state. Success and failure have the
                                           // same handlers: both enable the buttons, hide the
                                           // progress and call onConnected, so a failed sync still
                                           // lets the user continue.
                                           Subscription syncSubscription = mRxDrive.sync()

                                                   .subscribeOn(Schedulers.io())
                                                   .observeOn(AndroidSchedulers.mainThread())
                                                   .subscribe(new Action0() {
                                                                  @Override
                                                                  public void call() {

                                                                      Log.d(TAG, "successfully synced data");
                                                                      stateSyncButtons(true);
                                                                      hideProgress();
                                                                      onConnected();
                                                                  }
                                                              },
                                                           new Action1<Throwable>()
                                                           {
                                                               @Override
                                                               public void call(Throwable throwable) {
                                                                   Log.w(TAG, "failed to sync data", throwable);
                                                                   stateSyncButtons(true);
                                                                   hideProgress();
                                                                   onConnected();
                                                               }
                                                           });

                                           // The sync subscription is registered here so that
                                           // onStop can cancel a sync that is still running.
                                           mSubscriptions.add(syncSubscription);
                                           break;
                                       case SUSPENDED:
                                           Log.d(TAG, "SUSPENDED");
                                           stateSyncButtons(false);
                                           // getCause() is read only in this SUSPENDED branch. Its
                                           // enum name is logged as the reason.
                                           log(connectionState.getCause().name());
                                           hideProgress();
                                           showError("Suspended");
                                           break;
                                       case FAILED:

                                           stateSyncButtons(false);
                                           hideProgress();
                                           // Buttons are disabled and the progress hidden before a
                                           // branch is chosen. A resolvable result is handed to
                                           // RxDrive together with this activity, and its outcome
                                           // comes back through onActivityResult. Otherwise a
                                           // dialog that cannot be cancelled offers only a way
                                           // out.
                                           ConnectionResult connectionResult = connectionState.getConnectionResult();
                                           log(connectionResult.getErrorMessage());
                                           if (connectionResult.hasResolution())
                                               mRxDrive.resolveConnection(BaseSyncActivity.this, connectionResult);
                                           else {
                                               AlertDialog.Builder builder = new AlertDialog.Builder(BaseSyncActivity.this);
                                               // AlertDialog.Builder.setOnDismissListener exists
                                               // only from API 17. On newer devices any dismissal
                                               // finishes the activity. On older ones only the OK
                                               // button does.
                                               if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                                   builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                                       @Override
                                                       public void onDismiss(DialogInterface dialog) {
                                                           BaseSyncActivity.this.finish();
                                                       }
                                                   });
                                               }
                                               builder.setCancelable(false)
                                                       .setTitle(R.string.error)
                                                       .setMessage(R.string.sync_error_cant_connect_to_drive)

                                                       .setPositiveButton(R.string.ok_button_title, new DialogInterface.OnClickListener() {
                                                           @Override
                                                           public void onClick(DialogInterface dialogInterface, int i) {
                                                               BaseSyncActivity.this.finish();
                                                           }
                                                       });
                                               builder.show();

                                           }
                                           break;
                                       case UNABLE_TO_RESOLVE:
                                           Log.d(TAG, "UNABLE_TO_RESOLVE");
                                           // The error dialog is shown and then finish() is called
                                           // straight away, so the screen closes right after the
                                           // message.
                                           log("Unable to resolve");
                                           hideProgress();
                                           showError("Unable to resolve");
                                           finish();
                                           break;
                                   }
                               }
                           },
                        new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                // An error on the connection stream itself is only logged. Buttons
                                // and the progress dialog are left as they were.
                                log(throwable);
                            }
                        });
        mSubscriptions.add(subscription);
    }


    /**
     * A null message is dropped. A Throwable is logged through its toString() and its stack trace
     * is printed as well.
     */
    private void log(Object msg) {
        if (msg != null) {
            Log.d(TAG, "log: " + msg);
            if (msg instanceof Throwable) {
                ((Throwable) msg).printStackTrace();
            }
        }
    }

    /**
     * Maps an error to a user message. For example, an empty folder list makes driveIds.get(0)
     * throw IndexOutOfBoundsException, which shows sync_no_data. A TimeoutException shows
     * sync_timeout_error. Any other throwable with a non-empty message shows that message, and a
     * null throwable or an empty message, such as the NullPointerException("") from
     * getCloudFileDate, falls back to sync_error_occured.
     */
    protected void showError(Throwable throwable) {
        Log.e("ERROR", Log.getStackTraceString(throwable));
        String msg = getString(R.string.sync_error_occured);
        if (throwable instanceof IndexOutOfBoundsException) {
            msg = getString(R.string.sync_no_data);

        } else if (throwable instanceof TimeoutException) {
            msg = getString(R.string.sync_timeout_error);

        } else if (throwable != null && !TextUtils.isEmpty(throwable.getMessage())) {
            msg = throwable.getMessage();

        }
        showError(msg);
    }

    private void showError(String msg) {

        // The progress dialog is dismissed unconditionally so that the error dialog is not hidden
        // behind it.
        progressdialog.dismiss();

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.error);
        // The dialog cannot be cancelled, so it closes only through its OK button, whose handler
        // does nothing more.
        builder.setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {


                    }
                });
        builder.create().show();
    }

    /**
     * Called after every CONNECTED sync, whether it succeeded or failed.
     */
    abstract void onConnected();

    /**
     * Receives true after a sync and false on SUSPENDED or FAILED.
     */
    abstract void stateSyncButtons(boolean enable);

    protected void initButtons() {
        // setButtonOnClickListener comes from OActivity. Cancel finishes the screen, while upload
        // and download delegate to the subclass hooks.
        setButtonOnClickListener(R.id.btnCancel, new btnCancelListener());
        setButtonOnClickListener(R.id.btnDownload, new btnDownloadClickListener());
        setButtonOnClickListener(R.id.btnUpload, new btnUploadClickListener());
    }

    private Query getDriveFolderQuery() {
        // Matches folders with exactly the configured title that are not trashed. Both createFiles
        // and downloadFiles search the app folder with it.
        return new Query.Builder().addFilter(
                Filters.and(
                        Filters.eq(SearchableField.MIME_TYPE, Constants.MIME_TYPE_GOOGLE_DRIVE_FOLDER),
                        Filters.eq(SearchableField.TRASHED, false),
                        Filters.eq(SearchableField.TITLE, Constants.GOOGLE_DRIVE_FOLDER)))
                .build();
    }

    private Query getProfileDataQuery() {
        // The title is matched with contains rather than eq, so titles with extra text also match.
        // Callers open only the first match.
        return new Query.Builder().addFilter(
                Filters.and(
                        Filters.eq(SearchableField.MIME_TYPE, Constants.PROFILE_MIME_TYPE),
                        Filters.eq(SearchableField.TRASHED, false),
                        Filters.contains(SearchableField.TITLE, Constants.PROFILE_DATA_NAME)))
                .build();
    }

    private Query getNoteDataQuery() {
        // Uses the same contains matching as the profile query, here against the note's mime type
        // and title.
        return new Query.Builder().addFilter(
                Filters.and(
                        Filters.eq(SearchableField.MIME_TYPE, Constants.NOTE_MIME_TYPE),
                        Filters.eq(SearchableField.TRASHED, false),
                        Filters.contains(SearchableField.TITLE, Constants.NOTE_FILE_NAME)))
                .build();
    }

    //-----------Method write files drive ----------//


    private Single<DriveId> createFileData(DriveFolder driveFolder) {
        // The stream is built when this method is called, that is while pushFiles assembles its
        // requests, and not when the returned Single is subscribed.
        InputStream inputStream = getDataInputStream();
        return mRxDrive.createFile(driveFolder, inputStream, Constants.PROFILE_DATA_NAME)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    private Single<DriveId> createNoteData(DriveFolder dataFolder) {
        InputStream inputStream = getNoteInputStream();
        // The upload runs on io and its result is delivered on the main thread, the same as for
        // the profile data file.
        return mRxDrive.createFile(dataFolder, inputStream, Constants.NOTE_FILE_NAME)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    protected Single<DriveFile> updateNoteData(DriveFile driveFile) {
        // The note is read when this method is called. The flatMap only logs the file and passes
        // it on unchanged. No schedulers are set here, so the caller chooses the threads.
        InputStream inputStream = getNoteInputStream();
        return mRxDrive.updateFileContent(driveFile, inputStream).flatMap(new Func1<DriveFile, Single<DriveFile>>() {
            @Override
            public Single<DriveFile> call(DriveFile driveFile) {
                Log.d(TAG, "updated data file : " + driveFile);
                return Single.just(driveFile);
            }
        });

    }

    private InputStream getDataInputStream() {
        DataApp data = new DataApp(getApplicationContext());
        // UTF-8 is always supported in Java, so the catch does not run in practice, and the null
        // check in the log line reports whether a stream was built.
        ByteArrayInputStream byteArrayInputStream = null;
        try {
            byteArrayInputStream = new ByteArrayInputStream(data.getData(Constants.PROFILE_DATA_NAME).getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "data input stream == null : " + String.valueOf(byteArrayInputStream == null));

        return byteArrayInputStream;
    }

    private InputStream getNoteInputStream() {
        DataApp data = new DataApp(getApplicationContext());
        ByteArrayInputStream byteArrayInputStream = null;
        try {
            // Any exception from reading the note or encoding it is caught, and the method then
            // returns null.
            String note = data.readFromFile();
            byteArrayInputStream = new ByteArrayInputStream(note.getBytes("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d(TAG, "note data stream == null : " + String.valueOf(byteArrayInputStream == null));

        return byteArrayInputStream;
    }

    protected Single<DriveId> createFileIcon(DriveFolder driveFolder) {
        // The photo is uploaded from its local file path wrapped as a file URI. No schedulers are
        // set, but inside pushFiles this Single runs within a chain subscribed on io.
        Uri uri = Uri.fromFile(new File(SyncUtils.getProfilePath(this)));
        return mRxDrive.createFile(driveFolder, uri, Constants.PROFILE_PHOTO_NAME_CLOUD);
    }

    protected Single<DriveFile> updateFileIcon(DriveFile driveFile) {
        Uri uri = Uri.fromFile(new File(SyncUtils.getProfilePath(this)));
        // The file content is replaced from the same local path that createFileIcon uses. The
        // flatMap only logs and passes the DriveFile on.
        return mRxDrive.updateFileContent(driveFile, uri)
                .flatMap(new Func1<DriveFile, Single<DriveFile>>() {
                    @Override
                    public Single<DriveFile> call(DriveFile driveFile) {
                        Log.d(TAG, "updated icon file : " + driveFile);
                        return Single.just(driveFile);
                    }
                });
    }

    /**
     * Lists every non-trashed "iMedAlert" folder in the app folder and hands back their deletes,
     * each with its own delete call. The deletes start only when the caller subscribes to them,
     * and a failed query or delete reaches the caller as an error.
     */
    protected Single<Completable> deleteFolder() {
        Query query = getDriveFolderQuery();
        DriveFolder appFolder = mRxDrive.getAppFolder();
        // Builds one delete Completable per folder that was found. Completable.merge runs them all
        // at once and completes when every one has completed. It fails as soon as any fails, and
        // with an empty list it completes at once.
        Single<Completable> deletes = mRxDrive.queryChildren(appFolder, query)
                .map(new Func1<List<DriveId>, Completable>() {
                    @Override
                    public Completable call(List<DriveId> driveIds) {
                        Log.d(TAG, "driveIds data folders : " + driveIds);
                        List<Completable> folderDeletes = new ArrayList<Completable>();
                        for (final DriveId id : driveIds) {
                            // The resource is captured as final so the completion callback can log
                            // which folder was removed.
                            final DriveResource dr = id.asDriveResource();

                            folderDeletes.add(mRxDrive.delete(dr).subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread()).doOnCompleted(new Action0() {
                                @Override
                                public void call() {
                                    Log.d(TAG, "deleted folder : " + dr.getDriveId());
                                }
                            }));
                        }
                        return Completable.merge(folderDeletes);
                    }
                });

        // sync() runs first so the folder query sees the current remote state.
        return mRxDrive.sync().subscribeOn(Schedulers.io()).andThen(deletes);

    }

    protected Single<DriveFolder> createFolder() {
        // Nothing here checks for an existing folder with the same title, so several such folders
        // can sit in the app folder. That is why deleteFolder handles a list.
        DriveFolder driveFolder = mRxDrive.getAppFolder();

        return mRxDrive.createFolder(driveFolder, Constants.GOOGLE_DRIVE_FOLDER);
    }

    /**
     * Abstract hook that receives a date. Nothing in this class calls it.
     */
    abstract void updateCloudDate(Date date);

    /**
     * Trace: deleteFolder emits the old-folder deletes without running them. pushFiles then
     * creates the folder and uploads and emits a date, and after that the deletes run and that
     * same date is emitted. A failing delete fails the whole Single even though the uploads have
     * already finished.
     */
    protected Single<Date> createFiles() {
        // The old folders are listed before the new one is made, and deleted only once every
        // upload has finished, so the new backup is never deleted and a failed upload keeps the
        // old one. The emitted date comes from pushFiles().
        return deleteFolder().flatMap(new Func1<Completable, Single<Date>>() {
            @Override
            public Single<Date> call(final Completable deletes) {
                return pushFiles().flatMap(new Func1<Date, Single<Date>>() {
                    @Override
                    public Single<Date> call(Date date) {
                        return deletes.andThen(Single.just(date));
                    }
                });
            }
        });
    }

    private Single<Date> pushFiles() {
        // The folder creation runs on io. Each upload is then added only when its local file
        // exists. For example, with a note and a photo but no profile data file, two Singles are
        // zipped.
        return createFolder().subscribeOn(Schedulers.io()).flatMap(new Func1<DriveFolder, Single<Date>>() {
            @Override
            public Single<Date> call(DriveFolder driveFolder) {
                List<Single<?>> singleRequests = new ArrayList<Single<?>>();
                if (checkIfDataFileExist()) {
                    Single<DriveId> driveIdData = createFileData(driveFolder);
                    singleRequests.add(driveIdData);
                }
                if (checkIfNoteFileExist()) {
                    Single<DriveId> driveIdNote = createNoteData(driveFolder);
                    singleRequests.add(driveIdNote);
                }
                if (checkIfPhotoFileExist()) {
                    Single<DriveId> driveIdImage = createFileIcon(driveFolder);
                    singleRequests.add(driveIdImage);
                }

                // The zip waits for every upload and fails if any fails. The DriveIds it receives
                // are ignored, and the emitted Date is the time all uploads finished.
                return Single.zip(singleRequests, new FuncN<Date>() {
                    @Override
                    public Date call(Object... args) {

                        return new Date();
                    }
                });
            }
        });
    }

    //------------Methods for download---------------------------//


    protected Single<Date> downloadFiles() {
        // Trace: find the backup folders and take the first one. Download the icon, the profile
        // data and the note from it together, then read the date from the cloud data file. With no
        // folder, get(0) throws IndexOutOfBoundsException, which reaches the caller as an error.
        Query query = getDriveFolderQuery();
        Single<Date> dateSingle = mRxDrive.queryChildren(mRxDrive.getAppFolder(), query)
                .flatMap(new Func1<List<DriveId>, Single<Boolean>>() {
                    @Override
                    public Single<Boolean> call(List<DriveId> driveIds) {
                        DriveFolder iMedFolder = driveIds.get(0).asDriveFolder();
                        List<Single<?>>singleBooleanList = new ArrayList<Single<?>>();

                        Single<Boolean> booleanIcon = downloadIcon(iMedFolder);
                        Single<Boolean> booleanData = downloadProfileData(iMedFolder);
                        Single<Boolean> booleanNote = downloadNote(iMedFolder);
                        singleBooleanList.add(booleanIcon);
                        singleBooleanList.add(booleanData);
                        singleBooleanList.add(booleanNote);
                        // Combines the three results with AND. The next step ignores this value,
                        // though, so getCloudFileDate runs whether or not every file was found.
                        // For example, a missing icon gives false and the date is still returned.
                        return Single.zip(singleBooleanList, new FuncN<Boolean>() {
                            @Override
                            public Boolean call(Object... args) {
                                boolean resultIcon= false;
                                boolean resultData= false;
                                boolean resultNote= false;
                                // The argument positions follow the order in which the Singles
                                // were added: 0 is the icon, 1 the profile data and 2 the note.
                                // Anything that is not a Boolean counts as false.
                                if(args[0]!=null && args[0] instanceof Boolean)
                                    resultIcon = (boolean) args[0];
                                if(args[1]!=null && args[1] instanceof Boolean)
                                resultData = (boolean) args[1];
                                if(args[2]!=null && args[2] instanceof Boolean)
                                    resultNote = (boolean) args[2];

                                return resultIcon && resultData && resultNote;
                            }
                        });
                    }
                }).flatMap(new Func1<Boolean, Single<Date>>() {
                    @Override
                    public Single<Date> call(Boolean aBoolean) {
                        // The folder is queried again inside getCloudFileDate, and a fresh sync
                        // runs before that.
                        return getCloudFileDate();
                    }
                });

        return mRxDrive.sync().subscribeOn(Schedulers.io()).andThen(dateSingle);
    }

    protected Single<Boolean> downloadIcon(DriveFolder driveFolder) {
        // Unlike the other file queries, this one has no mime type filter, and matching is done
        // only on the title containing the photo name.
        Query query = new Query.Builder().addFilter(
                Filters.and(
                        Filters.eq(SearchableField.TRASHED, false),
                        Filters.contains(SearchableField.TITLE, Constants.PROFILE_PHOTO_NAME_CLOUD)))
                .build();
        return mRxDrive.queryChildren(driveFolder, query).flatMap(new Func1<List<DriveId>, Single<Boolean>>() {
            @Override
            public Single<Boolean> call(List<DriveId> list) {

                // When a match exists, the first one is decoded into a Bitmap. The result is
                // saveProfile's return value, or false if decoding gave null.
                if (list != null && !list.isEmpty()) {
                    return mRxDrive.open(list.get(0)).flatMap(new Func1<InputStream, Single<Boolean>>() {
                        @Override
                        public Single<Boolean> call(InputStream inputStream) {

                            Log.d(TAG, "inputStream load image : " + inputStream);
                            final Bitmap bm = SyncUtils.streamToBitmap(inputStream);
                            Boolean aBoolean = bm != null ? SyncUtils.saveProfile(BaseSyncActivity.this, null, bm) : false;
                            return Single.just(aBoolean);
                        }
                    });
                } else {
                    // When the cloud has no photo, the local icon is removed as well, so the local
                    // state follows the cloud backup.
                    SyncUtils.removeProfileIcon(BaseSyncActivity.this.getApplicationContext());
                    return Single.just(false);
                }
            }
        });
    }

    protected Single<Boolean> downloadProfileData(DriveFolder driveFolder) {
        Query query = getProfileDataQuery();
        Single<Boolean> booleanSingle = mRxDrive.queryChildren(driveFolder, query).flatMap(new Func1<List<DriveId>, Single<Boolean>>() {
            @Override
            public Single<Boolean> call(List<DriveId> list) {
                // The first matching file is read as a string. When that string is non-null it is
                // applied to a DataApp and saved.
                if (list != null && !list.isEmpty()) {

                    return mRxDrive.open(list.get(0)).flatMap(new Func1<InputStream, Single<? extends Boolean>>() {
                        @Override
                        public Single<? extends Boolean> call(InputStream inputStream) {
                            Log.d(TAG, "inputStream load data : " + inputStream);
                            String data = SyncUtils.convertToString(inputStream);
                            Log.d(TAG, "parse data load data : " + data);

                            DataApp dataApp = new DataApp(getApplicationContext(), false);
                            if (data != null) {
                                dataApp.applyData(data);
                                dataApp.save(false);
                            }
                            // The result depends only on whether the stream was non-null. A null
                            // string still counts as success even though nothing was applied.
                            return Single.just(inputStream != null);
                        }
                    });

                } else {
                    return Single.just(false);
                }

            }
        });
        // Each download syncs again before querying, on top of the sync that downloadFiles has
        // already done.
        return mRxDrive.sync().subscribeOn(Schedulers.io()).andThen(booleanSingle);
    }

    private Single<Boolean> downloadNote(DriveFolder driveFolder) {
        Query query = getNoteDataQuery();
        Single<Boolean> booleanSingle = mRxDrive.queryChildren(driveFolder, query).flatMap(new Func1<List<DriveId>, Single<Boolean>>() {
            @Override
            public Single<Boolean> call(List<DriveId> list) {
                if (list != null && !list.isEmpty()) {

                    return mRxDrive.open(list.get(0)).flatMap(new Func1<InputStream, Single<? extends Boolean>>() {
                        @Override
                        public Single<? extends Boolean> call(InputStream inputStream) {
                            Log.d(TAG, "inputStream load  note : " + inputStream);
                            String data = SyncUtils.convertToString(inputStream);
                            // An empty or null note is stored as an empty string, so the local
                            // note is always overwritten.
                            if (TextUtils.isEmpty(data))
                                data = "";
                            Log.d(TAG, "parse note  : " + data);

                            DataApp dataApp = new DataApp(getApplicationContext());
                            dataApp.writeNoteToFile(data);

                            return Single.just(inputStream != null);
                        }
                    });

                } else {
                    // When the cloud has no note file, the local note is cleared to an empty
                    // string and false is reported.
                    DataApp dataApp = new DataApp(getApplicationContext());
                    dataApp.writeNoteToFile("");
                    return Single.just(false);
                }

            }
        });
        return mRxDrive.sync().subscribeOn(Schedulers.io()).andThen(booleanSingle);
    }

    protected Single<Date> getCloudFileDate() {
        // The date is read from the cloud profile data file through getChangedDateFile() after
        // that file's contents are applied to a DataApp, and those contents are not saved.
        Query query = getDriveFolderQuery();
        Single<Date> dateSingle = mRxDrive.queryChildren(mRxDrive.getAppFolder(), query)
                .flatMap(new Func1<List<DriveId>, Single<Date>>() {
                    @Override
                    public Single<Date> call(List<DriveId> driveIds) {
                        DriveFolder iMedFolder = driveIds.get(0).asDriveFolder();
                        Query queryFiles = getProfileDataQuery();
                        // Searches the first backup folder for the profile data file. An empty
                        // folder list throws here as well and is retried like a missing file.
                        return mRxDrive.queryChildren(iMedFolder, queryFiles)
                                .flatMap(new Func1<List<DriveId>, Single<Date>>() {
                                    @Override
                                    public Single<Date> call(List<DriveId> list) {
                                        if (list != null && !list.isEmpty()) {
                                            return mRxDrive.open(list.get(0)).flatMap(new Func1<InputStream, Single<Date>>() {
                                                @Override
                                                public Single<Date> call(InputStream inputStream) {
                                                    Log.d(TAG, "inputStream load data : " + inputStream);
                                                    String data = SyncUtils.convertToString(inputStream);
                                                    Log.d(TAG, "parse data load data : " + data);
                                                    DataApp dataApp = new DataApp(getApplicationContext(), false);
                                                    if (data != null) {
                                                        dataApp.applyData(data);
                                                    }
                                                    Date date = new Date(dataApp.getChangedDateFile());


                                                    return Single.just(date);
                                                }
                                            });

                                        } else {
                                            // data file not visible yet: wait and fail so retry() queries again
                                            try {
                                                // Each failed attempt sleeps for 500 ms before it
                                                // throws.
                                                Thread.sleep(500);
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }
                                            throw new NullPointerException("");
                                        }
                                    }
                                });
                    }
                }).retry(10);

                // retry(10) sits on dateSingle, so each retry runs the query again but not the
                // sync. Up to 11 attempts are made, which means at least about 5.5 seconds of
                // sleeping before the NullPointerException("") reaches showError as the generic
                // message.
                return mRxDrive.sync().subscribeOn(Schedulers.io()).andThen(dateSingle);
    }



    //-----------end dowload methods--------------//

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is handled regardless of requestCode. A cancelled result, for example from
        // the account or resolution screen, closes the activity. Any other result shows the
        // progress dialog again and passes the result to RxDrive.
        if (resultCode == RESULT_CANCELED) {
            finish();
        } else {
            showProgress();
            mRxDrive.onActivityResult(requestCode, resultCode, data);
        }
    }

    protected void showProgress() {

        // Safe to call repeatedly: the dialog is built once, cannot be cancelled by back or
        // outside touches, and is shown only when it is not already visible.
        if (progressdialog == null) {
            progressdialog = new ProgressDialog(this);
            progressdialog.setMessage(getString(R.string.please_wait));
            progressdialog.setCancelable(false);
            progressdialog.setCanceledOnTouchOutside(false);
        }
        if (!progressdialog.isShowing()) {
            progressdialog.show();
        }
    }

    protected void hideProgress() {
        // Does nothing when the dialog was never created or is already hidden.
        if (progressdialog != null)
            if (progressdialog.isShowing()) {
                progressdialog.dismiss();
            }
    }

    /**
     * Hook called by the upload button's listener, which initButtons sets up.
     */
    abstract void clickUpload();

    /**
     * Hook called by the download button's listener.
     */
    abstract void clickDownload();

    /**
     * Only when this returns true does pushFiles upload the profile data.
     */
    private boolean checkIfDataFileExist() {
        return isExistFile(SyncUtils.getProfileDataPath(this));
    }

    private boolean checkIfNoteFileExist() {
        // The note's path comes from a new DataApp instance.
        return isExistFile(new DataApp(getApplicationContext()).getNoteFileName());
    }

    private boolean checkIfPhotoFileExist() {
        // The same path is used as the source by createFileIcon and updateFileIcon.
        return isExistFile(SyncUtils.getProfilePath(this));
    }

    /**
     * The path is passed through a file URI and back again. Any exception, such as the
     * NullPointerException that new File(null) throws, makes the method return false instead of
     * failing.
     */
    private boolean isExistFile(String filePath) {
        File file = null;
        try {
            Uri uri = Uri.fromFile(new File(filePath));
            file = new File(uri.getPath());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file != null && file.exists();
    }

    /**
     * Returns RESULT_CANCELED with an empty Intent to the calling activity and closes this screen.
     */
    private class btnCancelListener implements android.view.View.OnClickListener {
        public void onClick(View v) {
            Intent i = new Intent();
            setResult(RESULT_CANCELED, i);
            finish();
        }
    }

    /**
     * Forwards the click to the subclass hook without showing progress or checking the connection
     * state.
     */
    private class btnUploadClickListener implements android.view.View.OnClickListener {
        public void onClick(View v) {
            clickUpload();
        }
    }

    /**
     * Forwards the click to the subclass hook, which decides how to use downloadFiles.
     */
    private class btnDownloadClickListener implements android.view.View.OnClickListener {
        public void onClick(View v) {
          clickDownload();
        }
    }



}
