/*
 * Edits the stored patient record: name parts, gender radio buttons, date of birth shown on a
 * button, height split into feet and inches, and weight. The date button opens DatePickerFragment,
 * which reads and writes the date through the static btnDOB. The contact button opens the contacts
 * picker with request code 1, and onActivityResult fills the name fields from the chosen contact
 * via Contact.getName. Save copies every field back into app.patient, saves and finishes, while
 * Cancel discards the edits.
 */
package com.fenrania.imedalert;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.RadioButton;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class PatientActivity extends OActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_patient);

        this.setButtonOnClickListener(R.id.btnCancel, new btnCancelListener());
        this.setButtonOnClickListener(R.id.btnSave, new btnSaveListener());
        this.setButtonOnClickListener(R.id.btnContact, new btnContactListener());

        DataApp app = new DataApp(getApplicationContext());
        DataPatient patient = app.patient;

        Calendar c = Calendar.getInstance();
        // Assigned here so the static DatePickerFragment can reach this screen's button. It must
        // be set before the dialog is shown.
        btnDOB = (Button)findViewById(R.id.btnDOB);
        // An empty date of birth shows today's date, which Save stores unless the user changes it.
        if (patient.dateOfBirth.isEmpty()) {
            SimpleDateFormat formatter = new SimpleDateFormat(DATE_FORMAT);
            btnDOB.setText(formatter.format(c.getTime()));
        }
        else {
            btnDOB.setText(patient.dateOfBirth);
        }
        btnDOB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePickerDialog(v);
            }
        });

        setEditText(R.id.edtTitle, patient.name.prefix);
        setEditText(R.id.edtFirst, patient.name.first);
        setEditText(R.id.edtLast, patient.name.last);
        setEditText(R.id.edtMiddle, patient.name.middle);
        RadioButton radButton  = (RadioButton)findViewById(R.id.radMale);
        // A gender other than "M" or "F" leaves both buttons unchecked.
        radButton.setChecked("M".equals(patient.gender));
        radButton  = (RadioButton)findViewById(R.id.radFemale);
        radButton.setChecked("F".equals(patient.gender));
        // For example, 70 inches shows as 5 ft and 10 in.
        setEditInt(R.id.edtHeightFt, patient.heightInches / 12);
        setEditInt(R.id.edtHeightIn, patient.heightInches % 12);
        setEditInt(R.id.edtWeight, patient.weightLbs);
    }

    public void showDatePickerDialog(View v) {
        dateFragment = new DatePickerFragment();
        dateFragment.show (getFragmentManager(), "datePicker");
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.patient, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The settings item is consumed without further action.
        int id = item.getItemId();
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    private class btnCancelListener implements Button.OnClickListener {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            setResult(RESULT_CANCELED, intent);
            finish();
        }
    }

    private class btnSaveListener implements Button.OnClickListener {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            setResult(RESULT_OK, intent);
            DataApp app = new DataApp(getApplicationContext());
            DataPatient patient = app.patient;

            patient.name.prefix = getEditText(R.id.edtTitle);
            patient.name.first = getEditText(R.id.edtFirst);
            patient.name.last = getEditText(R.id.edtLast);
            patient.name.middle = getEditText(R.id.edtMiddle);
            RadioButton radMale  = (RadioButton)findViewById(R.id.radMale);
            RadioButton radFemale  = (RadioButton)findViewById(R.id.radFemale);
            // If neither button is checked, the earlier gender is kept.
            if (radMale.isChecked()) {
                patient.gender = "M";
            } else if (radFemale.isChecked()) {
                patient.gender = "F";
            }
            Button btnDOB = (Button)findViewById(R.id.btnDOB);
            patient.dateOfBirth = btnDOB.getText().toString();
            // For example, 5 ft and 10 in gives 70. Blank fields count as 0, and inches are not
            // range-checked, so 5 and 14 gives 74.
            patient.heightInches = getEditInt(R.id.edtHeightFt) * 12 + getEditInt(R.id.edtHeightIn);
            patient.weightLbs = getEditInt(R.id.edtWeight);
            app.save();
            finish();
        }
    }

    private class btnContactListener implements Button.OnClickListener {
        @Override
        public void onClick(View v) {
            Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
            startActivityForResult(contactPickerIntent, 1);
        }
    }


    DialogFragment dateFragment;
    /**
     * The same pattern formats the button text and parses it back, so the dialog can reopen on the
     * date shown.
     */
    private static final String DATE_FORMAT = "MM/dd/yyyy";
    public static Button btnDOB;

    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // start from the shown date of birth, or the current date
            final Calendar c = Calendar.getInstance();
            // Text that cannot be parsed leaves the current date in place.
            try {
                String dateOfBirth = btnDOB.getText().toString();
                if (!dateOfBirth.isEmpty()) {
                    SimpleDateFormat formatter = new SimpleDateFormat(DATE_FORMAT);
                    c.setTime(formatter.parse(dateOfBirth));
                }
            }
            catch (java.text.ParseException pe) {
            }

            int year = c.get(Calendar.YEAR);
            // Calendar.MONTH is zero-based, which is what DatePickerDialog takes, so no adjustment
            // is needed.
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            // create a new DatePickerDialog instance and return it
            return new DatePickerDialog(getActivity(), DatePickerDialog.THEME_DEVICE_DEFAULT_LIGHT, this, year, month, day);
        }

        public void onDateSet(DatePicker view, int year, int month, int day) {
            // Do something with the date chosen by the user
            Calendar c = Calendar.getInstance();
            // Only the date fields are replaced. The current time of day stays, but the pattern
            // prints only the date.
            c.set(Calendar.YEAR, year);
            c.set(Calendar.MONTH, month);
            c.set(Calendar.DAY_OF_MONTH, day);

            SimpleDateFormat formatter = new SimpleDateFormat(DATE_FORMAT);
            String dateOfBirth = formatter.format(c.getTime());
            btnDOB.setText(dateOfBirth);
        }
    }

    @Override
    protected void onActivityResult(int reqCode, int resultCode, Intent data) {
        switch (reqCode) {
            case (1):
                if (resultCode == Activity.RESULT_OK) {
                    // The name fields are cleared before the lookup, so a contact whose name
                    // Contact.getName does not return leaves them empty.
                    setEditText(R.id.edtTitle, "");
                    setEditText(R.id.edtFirst, "");
                    setEditText(R.id.edtLast, "");
                    setEditText(R.id.edtMiddle, "");

                    Uri contactData = data.getData();
                    // A null projection returns every column. Only the first row's _ID is used to
                    // look up the name.
                    Cursor cur = getContentResolver().query(contactData, null, null, null, null);
                    if (cur.moveToFirst()) {
                        String id =cur.getString(cur.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
                        DataName name = new DataName();
                        if (Contact.getName(this, id, name)) {
                            setEditText(R.id.edtTitle, name.prefix);
                            setEditText(R.id.edtFirst, name.first);
                            setEditText(R.id.edtLast, name.last);
                            setEditText(R.id.edtMiddle, name.middle);
                        }
                    }
                    cur.close();
                }
                break;
        }
    }

}
