/*
 * Edits one allergy's name, symptom and treatment, filled in from the name, symptom and treatment
 * extras of the starting intent. Done returns the three edited texts as the extras allergy,
 * symptom and treatment with RESULT_OK. Cancel returns RESULT_CANCELED with no data.
 */
package com.fenrania.imedalert;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;

public class AllergyDetailActivity extends OActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		setContentView(R.layout.activity_allergy_detail);
		
		setButtonOnClickListener(R.id.btnCancel, new btnCancelListener());
		setButtonOnClickListener(R.id.btnDone, new btnDoneListener());

		Intent intent = getIntent();
		// getExtras() must be non-null here, so the starting intent has to carry these extras.
		setEditText(R.id.edtAllergy, intent.getExtras().getString("name"));
		setEditText(R.id.edtSymptom, intent.getExtras().getString("symptom"));
		setEditText(R.id.edtTreatment, intent.getExtras().getString("treatment"));
	}
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.allergy_detail, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();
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
			// Extras added after setResult still reach the caller, because setResult keeps this
			// same Intent object, which is delivered when the activity finishes.
			setResult(RESULT_OK, resultIntent);

			resultIntent.putExtra("allergy", getEditText(R.id.edtAllergy));
			resultIntent.putExtra("symptom", getEditText(R.id.edtSymptom));
			resultIntent.putExtra("treatment", getEditText(R.id.edtTreatment));

			finish();
		}
	}
}
