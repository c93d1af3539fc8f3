/*
 * Lets the user change one medication's name, dose and note: they arrive as intent extras and fill
 * three edit fields. Done returns the edited values with RESULT_OK, while Cancel returns
 * RESULT_CANCELED with no values.
 */
package com.fenrania.imedalert;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;

/**
 * Edits one medication's name, dose and note, and returns them to the caller.
 */
public class MedicationDetailActivity extends OActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		setContentView(R.layout.activity_medication_detail);

		setButtonOnClickListener(R.id.btnCancel, new btnCancelListener());
		setButtonOnClickListener(R.id.btnDone, new btnDoneListener());

		Intent intent = getIntent();
		// Expects extras with "name", "dose" and "note", as MedicationsActivity.editItem sends them.
		setEditText(R.id.edtName, intent.getExtras().getString("name"));
		setEditText(R.id.edtDose, intent.getExtras().getString("dose"));
		setEditText(R.id.edtNote, intent.getExtras().getString("note"));
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.medication_detail, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();
		// The settings item is reported as handled; any other item goes to the default handling.
		if (id == R.id.action_settings)
		{
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private class btnCancelListener implements OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			// An empty result intent with RESULT_CANCELED, so the caller gets no edited values.
			Intent resultIntent = new Intent();
			setResult(RESULT_CANCELED, resultIntent);
			finish();
		}
	}

	private class btnDoneListener implements OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			Intent resultIntent = new Intent();
			// The keys are the ones MedicationsActivity.updateFromIntent reads back.
			resultIntent.putExtra("name", getEditText(R.id.edtName));
			resultIntent.putExtra("dose", getEditText(R.id.edtDose));
			resultIntent.putExtra("note", getEditText(R.id.edtNote));
			// The result must be set before finish() for the caller's onActivityResult to receive
			// it.
			setResult(RESULT_OK, resultIntent);

			finish();
		}
	}
}
