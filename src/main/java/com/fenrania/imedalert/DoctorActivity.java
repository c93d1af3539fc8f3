/*
 * Edits the stored doctor record. onCreate fills the form from the doctor held by a DataApp. The
 * contact button checks the READ_CONTACTS permission and then opens the system contact picker, and
 * onActivityResult overwrites the form with the picked contact's name, address and phone. Save
 * copies the form back into a DataApp's doctor, calls save and finishes with RESULT_OK, while
 * Cancel finishes with RESULT_CANCELED and writes nothing. The picker opens only once the
 * permission is held, either straight away or from onRequestPermissionsResult, and it uses request
 * code 1, which onActivityResult checks.
 */
package com.fenrania.imedalert;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import java.util.ArrayList;

public class DoctorActivity extends OActivity {
 
    /**
     * Request code given to requestPermissions so onRequestPermissionsResult can tell the answer
     * belongs to the contacts request; it is separate from the request code 1 used for the contact
     * picker.
     */
    private static final int PERMISSION_CONTACTS = 1005;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_doctor);
        setButtonOnClickListener(R.id.btnCancel, new btnCancelListener());
        setButtonOnClickListener(R.id.btnSave, new btnSaveListener());
        setButtonOnClickListener(R.id.btnContact, new btnContactListener());

        // Each doctor field maps to one edit box, and btnSaveListener writes the same boxes back
        // with the same mapping, so a new field has to be added in both places.
        DataApp app = new DataApp(getApplicationContext());
        DataDoctor doctor = app.doctor;
        setEditText(R.id.edtTitle, doctor.name.prefix);
        setEditText(R.id.edtFirst, doctor.name.first);
        setEditText(R.id.edtLast, doctor.name.last);
        setEditText(R.id.edtMiddle, doctor.name.middle);
        setEditText(R.id.edtStreet, doctor.address.street);
        setEditText(R.id.edtCity, doctor.address.city);
        setEditText(R.id.edtState, doctor.address.state);
        setEditText(R.id.edtZip, doctor.address.zip);
        setEditText(R.id.edtCountry, doctor.address.country);
        setEditText(R.id.edtPhone, doctor.phone);
    }




    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.doctor, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        // The settings item is consumed without doing anything; returning true stops further
        // handling of it.
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /*
     * Check & Request Contact Permission
     */
    private void checkContactsPermission() {
        // When the permission is missing, the picker is not opened here; it opens later from
        // onRequestPermissionsResult if the user grants it.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_CONTACTS)
                != PackageManager.PERMISSION_GRANTED) {
            // request
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_CONTACTS},
                    PERMISSION_CONTACTS);
        } else {
            // same as permission granted
            openContacts();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[],
                                           @NonNull int[] grantResults) {
        // Only a non-empty result whose first entry is granted opens the picker; a denial or a
        // cancelled request does nothing, so the user has to tap the contact button again.
        if (requestCode == PERMISSION_CONTACTS) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openContacts();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // Request code 1 is the one openContacts uses; a cancelled pick (result not RESULT_OK)
        // leaves the form exactly as it was.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                // clear all fields
                setEditText(R.id.edtTitle, "");
                setEditText(R.id.edtFirst, "");
                setEditText(R.id.edtLast, "");
                setEditText(R.id.edtMiddle, "");
                setEditText(R.id.edtStreet, "");
                setEditText(R.id.edtCity, "");
                setEditText(R.id.edtState, "");
                setEditText(R.id.edtZip, "");
                setEditText(R.id.edtCountry, "");
                setEditText(R.id.edtPhone, "");

           /*
            *  Get result contact details after selecting contact
            */
                Uri contactUri = data.getData();
                // Reads the picked contact's row with all columns; it supplies the _ID used for
                // the name, address and phone lookups and the HAS_PHONE_NUMBER flag.
                Cursor cursor = getContentResolver().query(contactUri, null, null,
                        null, null);
                if (cursor.moveToFirst()) {

                    // Retrieve the contact id
                    String id = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID));

                    DataName name = new DataName();
                    // The name boxes are filled only when Contact.getName returns true; otherwise
                    // they stay blank from the clearing above. The address lookup below follows
                    // the same rule.
                    if (Contact.getName(this, id, name)) {
                        setEditText(R.id.edtTitle, name.prefix);
                        setEditText(R.id.edtFirst, name.first);
                        setEditText(R.id.edtLast, name.last);
                        setEditText(R.id.edtMiddle, name.middle);
                    }

                    DataAddress address = new DataAddress();
                    if (Contact.getAddress(this, id, address)) {
                        setEditText(R.id.edtStreet, address.street);
                        setEditText(R.id.edtCity, address.city);
                        setEditText(R.id.edtState, address.state);
                        setEditText(R.id.edtZip, address.zip);
                        setEditText(R.id.edtCountry, address.country);
                    }

                    // HAS_PHONE_NUMBER is read as text and compared with "1"; only then are the
                    // contact's numbers fetched.
                    if (cursor.getString(
                            cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))
                            .equalsIgnoreCase("1")) {
                        final ArrayList<String> phones = Contact.getPhones(this, id);
                        // One number goes straight into the phone box, several open a chooser, and
                        // an empty list leaves the box blank.
                        if (phones.size() == 1) {
                            setEditText(R.id.edtPhone, phones.get(0));
                        } else if (phones.size() > 1) {
                            // Select phone number
                            AlertDialog.Builder builder = new AlertDialog.Builder(this);
                            // The dialog lists the numbers in list order, so the clicked position
                            // indexes phones directly; phones is final so the listener can still
                            // read it after this method returns.
                            builder.setTitle("Choose a phone number")
                                    .setItems(phones.toArray(new String[phones.size()]),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int position) {
                                            // The 'position' argument contains the index
                                            // of the selected item
                                            if (position >= 0 && position < phones.size()) {
                                                setEditText(R.id.edtPhone, phones.get(position));
                                            }
                                        }
                                    });
                            // Cancelling the chooser sets no number, so the phone box stays blank
                            // from the earlier clearing.
                            builder.setNegativeButton(android.R.string.cancel, null);
                            builder.show();
                        }
                    }
                }


                // Close result cursor
                cursor.close();
            }
        }
    }

    private void openContacts() {
        /*
         * Open contact list
         */
        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        // Request code 1 is what onActivityResult matches before reading the picked contact.
        startActivityForResult(intent,1);
    }

    private class btnCancelListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            // Cancelling returns an empty intent with RESULT_CANCELED and saves nothing.
            Intent data= new Intent();
            setResult(RESULT_CANCELED, data);
            finish();
        }
    }

    private class btnSaveListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            final Intent data= new Intent();
            setResult(RESULT_OK, data);

            // A fresh DataApp's doctor is overwritten box by box from the form before save is
            // called; finish then delivers the RESULT_OK set above.
            DataApp app = new DataApp(getApplicationContext());
            DataDoctor doctor= app.doctor;
            doctor.name.prefix = getEditText(R.id.edtTitle);
            doctor.name.first = getEditText(R.id.edtFirst);
            doctor.name.last = getEditText(R.id.edtLast);
            doctor.name.middle = getEditText(R.id.edtMiddle);
            doctor.address.street = getEditText(R.id.edtStreet);
            doctor.address.city = getEditText(R.id.edtCity);
            doctor.address.state = getEditText(R.id.edtState);
            doctor.address.zip = getEditText(R.id.edtZip);
            doctor.address.country = getEditText(R.id.edtCountry);
            doctor.phone = getEditText(R.id.edtPhone);
            app.save();

            finish();
        }
    }

    private class btnContactListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {

            // Check contact access permission
            checkContactsPermission();

        }
    }

}
