/*
 * Edits one contact entry of the list held by DataApp: name, phone, email, and three toggles for
 * call, SMS and email. onCreate reads the "index" extra; a non-negative index fills the form from
 * that stored entry, and -1 starts a blank one. Save builds a new DataContact from the form,
 * replaces or appends it at that index, and persists the list. The contact button asks for
 * READ_CONTACTS if needed, then opens the system contact picker with request code 1.
 * onActivityResult fills the form from the picked contact and offers a chooser dialog when it has
 * several phone numbers or emails.
 */
package com.fenrania.imedalert;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ToggleButton;

import java.util.ArrayList;

public class ContactInfoActivity extends OActivity {

    /**
     * Position of the edited entry in the stored contacts list, or -1 for a new entry; set in
     * onCreate and read by the save listener.
     */
    private int index = -1;

    /**
     * Leaves the stored list untouched and returns RESULT_CANCELED, so the caller does not reload
     * its list.
     */
    private class btnCancelListener implements View.OnClickListener { public void onClick(View view) {
        Intent resultIntent = new Intent();
        setResult(Activity.RESULT_CANCELED, resultIntent);
        finish();
    }}
    private class btnSaveListener implements View.OnClickListener { public void onClick(View view) {

        Intent resultIntent = new Intent();
        // RESULT_OK is set before finish so the caller's onActivityResult sees it and reloads the
        // list from storage.
        setResult(Activity.RESULT_OK, resultIntent);

        // A freshly built DataApp is used to get the stored list, the same way onCreate reads the
        // entry it shows.
        DataApp data = new DataApp(getApplicationContext());
        DataContact contact = new DataContact();
        contact.name = getEditText(R.id.edtName);
        contact.phone = getEditText(R.id.edtPhone);
        contact.email = getEditText(R.id.edtEmail);
        contact.forCall = ((ToggleButton)findViewById(R.id.tbnForCall)).isChecked();
        contact.forSMS = ((ToggleButton)findViewById(R.id.tbnForSMS)).isChecked();
        contact.forEmail = ((ToggleButton)findViewById(R.id.tbnForEmail)).isChecked();
        // Example: index 2 overwrites the third stored entry, while index -1 appends the new
        // contact at the end.
        if( index >= 0 ) data.contacts.set(index, contact);
        else data.contacts.add(contact);
        data.save();
        finish();
    }}
    private class btnContactListener implements View.OnClickListener { public void onClick(View view) {
        checkContactsPermission();
    }}


    /**
     * Request code for the permission prompt, checked in onRequestPermissionsResult; it is
     * separate from code 1, which is used for the contact picker.
     */
    private static final int PERMISSION_CONTACTS = 1005;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // this is to lock up the screen orientation

        setContentView(R.layout.activity_contact_info);

        setButtonOnClickListener(R.id.btnCancel, new btnCancelListener());
        setButtonOnClickListener(R.id.btnSave, new btnSaveListener());
        setButtonOnClickListener(R.id.btnContact, new btnContactListener());

        Bundle extras = getIntent().getExtras();
        // Callers pass -1 for a new entry; Bundle.getInt returns 0 when the key is absent, which
        // would edit the first entry.
        index = extras.getInt("index");
        if( index >= 0 ) {
            // get throws if index is past the end of the stored list, so the caller must pass a
            // valid position.
            DataContact contact = (new DataApp(getApplicationContext())).contacts.get(index);
            setEditText(R.id.edtName, contact.name);
            setEditText(R.id.edtPhone, contact.phone);
            setEditText(R.id.edtEmail, contact.email);
            ((ToggleButton)findViewById(R.id.tbnForCall)).setChecked(contact.forCall);
            ((ToggleButton)findViewById(R.id.tbnForSMS)).setChecked(contact.forSMS);
            ((ToggleButton)findViewById(R.id.tbnForEmail)).setChecked(contact.forEmail);
        }
    }
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.contact_info, menu);
        return true;
    }
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Code 1 is the picker launched by openContacts; other codes and cancelled picks change
     * nothing.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            if( resultCode == Activity.RESULT_OK) {
                Uri contactData = data.getData();
                Cursor cursor = getContentResolver().query(contactData, null, null, null, null);
                // All three fields are cleared first so values typed earlier don't mix with the
                // picked contact's data; fields the contact lacks stay empty.
                setEditText(R.id.edtName, "");
                setEditText(R.id.edtPhone, "");
                setEditText(R.id.edtEmail, "");
                if (cursor.moveToFirst()) {
                    // The contact's _ID is the key passed to the Contact helper to look up its
                    // name, phones and emails.
                    String contactId = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
                    DataName name = new DataName();
                    Contact.getName(this, contactId, name);
                    setEditText(R.id.edtName, name.displayName());
                    // The HAS_PHONE_NUMBER column is read as a string and compared to "1"; only
                    // then are phone numbers fetched.
                    if (cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)).equalsIgnoreCase("1") ) {
                        final ArrayList<String> phones = Contact.getPhones(this, contactId);
                        // One number fills the field directly, several open a chooser, and none
                        // leaves the field empty.
                        if( phones.size()==1 ) setEditText(R.id.edtPhone, phones.get(0));
                        else if( phones.size()>1 ) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(this);
                            builder.setTitle("Choose a phone number")
                                    .setItems(phones.toArray(new String[phones.size()]),
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                    // Guards the tapped position before indexing into
                                                    // the captured list.
                                                    if( (i >= 0) && (i < phones.size()) )
                                                        setEditText(R.id.edtPhone, phones.get(i));
                                                }
                                            });
                            // Cancelling the chooser leaves the phone field empty, as it was
                            // cleared above.
                            builder.setNegativeButton(android.R.string.cancel, null);
                            builder.show();
                        }
                    }
                    // Emails are fetched whether or not a phone exists; if both lists have several
                    // entries, two chooser dialogs are shown.
                    final ArrayList<String> emails = Contact.getEmails(this, contactId);
                    if( emails.size()==1 ) setEditText(R.id.edtEmail, emails.get(0));
                    if( emails.size()>1 ) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle("Choose an email address")
                                .setItems(emails.toArray(new String[emails.size()]),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                if ((i >= 0) && (i < emails.size()))
                                                    setEditText(R.id.edtEmail, emails.get(i));
                                            }
                                        });
                        builder.setNegativeButton(android.R.string.cancel, null);
                        builder.show();
                    }
                }
                // The cursor is closed whether or not a row was found.
                cursor.close();
            }
        }
    }

    /**
     * If the permission is already granted, the picker opens at once; otherwise the picker opens
     * later from onRequestPermissionsResult, and only if the user grants it.
     */
    private void checkContactsPermission() {
        if (ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{android.Manifest.permission.READ_CONTACTS},
                    PERMISSION_CONTACTS);
            // See onRequestPermissionsResult
        } else {
            openContacts();  // Permission already granted
        }
    }
    private void openContacts() {
        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        // Code 1 routes the picked contact to onActivityResult.
        startActivityForResult(intent, 1);
    }
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResult) {
        if (requestCode == PERMISSION_CONTACTS) {
            // Only one permission is requested, so only the first result is checked; a denial or
            // an empty result does nothing.
            if (grantResult.length > 0 && grantResult[0] == PackageManager.PERMISSION_GRANTED)
                openContacts();         // Permission granted
        }
    }

}
