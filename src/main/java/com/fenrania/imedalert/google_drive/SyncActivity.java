package com.fenrania.imedalert.google_drive;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.TextView;

import com.fenrania.imedalert.R;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import rx.SingleSubscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Activity for synchronization with Google Drive
 *
 */
public class SyncActivity  extends BaseSyncActivity {


	/**
	 * Every Drive request in this screen fails with a timeout error if it takes longer than 20
	 * seconds (20000 ms).
	 */
	long TIMEOUT = TimeUnit.SECONDS.toMillis(20);
	/**
	 * Holds the last positive cloud date in milliseconds, and stays 0 until one arrives, so 0
	 * means the cloud has no data or the date is not known yet.
	 */
	private long cloudDate;

	@Override void onConnected()  {
		// Called when a Google service was connected
		showProgress();
		updateDate();
	}

	/**
	 * Runs on the io scheduler and delivers on the main thread, so the text views can be updated
	 * in the callbacks. Whether it succeeds or fails, the progress is hidden, which turns the
	 * buttons back on.
	 */
	private void updateDate() {
		// Function to update the date of the sync file in the cloud
		getCloudFileDate().timeout(TIMEOUT, TimeUnit.MILLISECONDS)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new SingleSubscriber<Date>() {
					@Override public void onSuccess(Date date) {
						Log.d("DATE", " " + date);
						updateCloudDate(date);
						hideProgress();
					}

					@Override public void onError(Throwable error) {
						Log.d("DATE", " " + error);
						hideProgress();
					}
				});
	}


	/**
	 * Portrait is forced before the layout is set. The buttons are looked up before initButtons so
	 * it receives views that are not null.
	 */
	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_sync);

		// Find the buttons
		btDownload = (Button) findViewById(R.id.btnDownload);
		btUpload = (Button) findViewById(R.id.btnUpload);
		// Initialize the buttons
		initButtons();

		// Update of the local file date
		updateLocalDate();
	}

	private void updateLocalDate() {
		// Function to update the date of the local sync file
		TextView textView = (TextView) findViewById(R.id.tvLastModifiedLocal);
		textView.setText(SyncUtils.getSyncLocalText(this));
	}

	/**
	 * A cloud date of 0 also covers the case where the cloud date has not loaded yet, so download
	 * stays blocked until updateDate succeeds.
	 */
	@Override void clickDownload() {
		// Function to handle download button click
		// It is necessary to consider that the cloud may be empty
		if (cloudDate <= 0) {
			showDialogOk(R.string.not_cloud_data_title, R.string.not_cloud_data_message, null);
		} else {
			// and the local user may also have a new date
			long localDate = SyncUtils.getSyncLocalLong(getApplicationContext());
			// If one date is 0 the warning is skipped. Equal dates also download without a
			// question.
			if (cloudDate > 0 && localDate > 0 && new Date(cloudDate).before(new Date(localDate))) {
				// If the local date is newer than the cloud date, the user may lose data
				showDialog(R.string.warning, R.string.download_replace_data_confirm_dialog, new DialogInterface.OnClickListener() {
					@Override public void onClick(DialogInterface dialog, int which) {
						downloadData();
					}
				});

			} else {
				downloadData();
			}
		}
	}

	/**
	 * After a successful download only the local date label is read again; cloudDate is not
	 * changed.
	 */
	private void downloadData() {
		// Function to download data from the cloud
		showProgress();
		downloadFiles().timeout(TIMEOUT, TimeUnit.MILLISECONDS)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new SingleSubscriber<Date>() {
					@Override public void onSuccess(Date date) {
						Log.d("DOWNLOAD_DATA", " " + date);
						updateLocalDate();
						hideProgress();
					}

					@Override public void onError(Throwable error) {
						Log.d("DOWNLOAD_DATA", " " + error);
						hideProgress();
						showError(error);
					}
				});
	}

	/**
	 * Upload needs a positive local change date, which is read from DataApp every time it is
	 * clicked.
	 */
	@Override void clickUpload() {
		long localDate = SyncUtils.getSyncLocalLong(getApplicationContext());
		// The local user may have an empty state
		if (localDate <= 0) {
			showDialogOk(R.string.not_local_data_title, R.string.not_local_data_message, null);
		} else {
			// Asks for confirmation only if the cloud copy is strictly newer than the local one.
			if (cloudDate > 0 && localDate > 0 && new Date(localDate).before(new Date(cloudDate))) {
				// If the cloud date is newer than the local date, the user may lose previously uploaded data
				showDialog(R.string.warning, R.string.replace_data_confirm_dialog, new DialogInterface.OnClickListener() {
					@Override public void onClick(DialogInterface dialog, int which) {
						uploadData();
					}
				});

			} else {
				uploadData();
			}
		}
	}

	/**
	 * The buttons stay off after success, because updateDate then reloads the cloud date and
	 * hideProgress inside it turns them back on. On failure they come back at once.
	 */
	private void uploadData() {
		stateSyncButtons(false);
		Log.d(TAG, "click upload");
		showProgress();
		createFiles().timeout(TIMEOUT, TimeUnit.MILLISECONDS)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new SingleSubscriber<Date>() {
					@Override public void onSuccess(Date date) {
						Log.d("UPLOAD_DATA", " " + date);
						updateDate();
					}

					@Override public void onError(Throwable error) {
						Log.d("UPLOAD_DATA", " " + error.getMessage(), error);
						hideProgress();
						showError(error);
					}
				});
	}

	@Override
	void stateSyncButtons(boolean state) {
		// The null checks allow this to be called before onCreate has found the buttons.
		if (btUpload != null) btUpload.setEnabled(state);
		if (btDownload != null) btDownload.setEnabled(state);
	}

	/**
	 * While work is running, both sync buttons are turned off so that a second transfer cannot
	 * start on top of it.
	 */
	@Override
	protected void showProgress() {
		super.showProgress();
		stateSyncButtons(false);
	}

	@Override
	protected void hideProgress() {
		super.hideProgress();
		stateSyncButtons(true);
	}

	@Override
	void updateCloudDate(Date date) {
		TextView textView = (TextView) findViewById(R.id.tvLastModifiedCloud);
		textView.setText(SyncUtils.getFormattedDate(date));
		if (date != null && date.getTime() > 0) {
			cloudDate = date.getTime();
		}
	}


	private void showDialog(int title, int message, DialogInterface.OnClickListener onClickListener) {
		AlertDialog.Builder builder = getBuilderTwoButton(title, message, onClickListener);
		builder.setNegativeButton(android.R.string.cancel, null);
		builder.show();
	}

	/**
	 * With only the positive button, a null listener makes OK close the dialog and do nothing
	 * else.
	 */
	private void showDialogOk(int title, int message, DialogInterface.OnClickListener onClickListener) {
		AlertDialog.Builder builder = getBuilderTwoButton(title, message, onClickListener);
		builder.show();
	}

	private AlertDialog.Builder getBuilderTwoButton(int title, int message, DialogInterface.OnClickListener onClickListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(android.R.string.ok, onClickListener);
		return builder;
	}


}
