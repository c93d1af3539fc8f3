/*
 * Shows the stored contacts in a two-line list and lets the user add, edit, delete and save them.
 * listItems is a working copy of the stored list and backs the adapter. A right swipe deletes a
 * row from that copy after confirmation. Tapping a row or the add button opens
 * ContactInfoActivity, which writes to storage itself. A RESULT_OK from it reloads the copy from
 * storage. Save writes the copy and the profile and location toggles back through DataApp. The
 * message setup button opens MessagesActivity with request code 2, whose result is ignored.
 */
package com.fenrania.imedalert;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.List;

public class ContactsActivity extends OActivity {

    /**
     * Working copy of the contacts; swipe deletions stay here until Save replaces the stored list
     * with it.
     */
    ArrayList<DataContact> listItems = new ArrayList<DataContact>();
    ContactArrayAdapter adapter;

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // this is to lock up the screen orientation

        setContentView(R.layout.activity_contacts);

        setButtonOnClickListener(R.id.btnCancel, new btnCancelListener());
        setButtonOnClickListener(R.id.btnSave, new btnSaveListener());
        setButtonOnClickListener(R.id.btnSetupMessage, new btnSetupMessageListener());
        setButtonOnClickListener(R.id.btnAddContact, new btnAddContactListener());

        // The adapter wraps listItems itself, so changes to the list show up after
        // notifyDataSetChanged.
        adapter = new ContactArrayAdapter(this, android.R.layout.two_line_list_item, listItems);

        final ListView listView = (ListView) findViewById(R.id.listView);
        listView.setOnTouchListener(new SwipeTouchListener(this, listView) {

            public boolean onSwipeRight() {
                final AlertDialog.Builder builder = new AlertDialog.Builder(ContactsActivity.this);
                // swipeId, supplied by SwipeTouchListener, is used as the row's position in
                // listItems.
                builder.setMessage("Delete '" + listItems.get(swipeId).name + "'")
                        .setCancelable(false)
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                // Removes the row only from the working copy; storage changes only
                                // when Save is pressed.
                                listItems.remove(swipeId);
                                adapter.notifyDataSetChanged();
                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
                return true;
            }

        });
        // add the Adapter to the ListView
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // If the row's contact is not found in the stored list, indexOf gives -1 and the
                // editor treats it as a new entry.
                Intent contactInfoIntent = new Intent(ContactsActivity.this, ContactInfoActivity.class);
                contactInfoIntent.putExtra("caller", getIntent().getComponent().getClassName());
                // The index is the tapped contact's place in the saved list, which an unsaved swipe
                // delete moves away from its row's position.
                contactInfoIntent.putExtra("index", new DataApp(getApplicationContext()).contacts.indexOf(listItems.get(position)));
                // Code 1 makes a RESULT_OK from the editor reload the list.
                startActivityForResult(contactInfoIntent, 1);
            }
        });

        // This must run after the adapter is created, because updateList calls
        // notifyDataSetChanged on it.
        updateList();
        DataApp data = new DataApp(getApplicationContext());
        ((ToggleButton)findViewById(R.id.tbnProfile)).setChecked(data.emailProfile);
        ((ToggleButton)findViewById(R.id.tbnLocation)).setChecked(data.includeLocation);

    }
    private class btnCancelListener implements View.OnClickListener { public void onClick(View view) {
        Intent resultIntent = new Intent();
        setResult(Activity.RESULT_CANCELED, resultIntent);
        finish();
    }}
    /**
     * Replaces the whole stored list with the working copy in its current order, including any
     * swipe deletions.
     */
    private class btnSaveListener implements View.OnClickListener { public void onClick(View view) {

        Intent resultIntent = new Intent();
        setResult(Activity.RESULT_OK, resultIntent);

        DataApp data = new DataApp(getApplicationContext());
        data.contacts.clear();
        for(DataContact contact : listItems) data.contacts.add(contact);
        data.emailProfile = ((ToggleButton)findViewById(R.id.tbnProfile)).isChecked();
        data.includeLocation = ((ToggleButton)findViewById(R.id.tbnLocation)).isChecked();
        data.save();
        finish();
    }}
    private class btnAddContactListener implements View.OnClickListener { public void onClick(View view) {
        Intent contactInfoIntent = new Intent(ContactsActivity.this, ContactInfoActivity.class);
        contactInfoIntent.putExtra("caller", getIntent().getComponent().getClassName());
        // Index -1 makes the editor append a new entry.
        contactInfoIntent.putExtra("index", -1);
        startActivityForResult(contactInfoIntent, 1);
    }}
    private class btnSetupMessageListener implements View.OnClickListener { public void onClick(View view) {
        Intent messagesIntent = new Intent(ContactsActivity.this, MessagesActivity.class);
        messagesIntent.putExtra("caller", getIntent().getComponent().getClassName());
        // Code 2 is not handled in onActivityResult, so returning from the message setup leaves
        // the list as it is.
        startActivityForResult(messagesIntent, 2);
    }}

    public class ContactArrayAdapter extends ArrayAdapter<DataContact> {
        private int mListItemLayoutResId;
        public ContactArrayAdapter(Context context, int listItemLayoutResourceId,
                                  List<DataContact> listItems) {
            super(context, listItemLayoutResourceId, listItems);
            mListItemLayoutResId = listItemLayoutResourceId;
        }
        /**
         * Reuses the recycled row view when one is given and inflates a new one only when
         * convertView is null.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            View listItemView = convertView;
            LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (null == convertView) listItemView = layoutInflater.inflate(mListItemLayoutResId, parent, false);

            TextView textView1 = (TextView) listItemView.findViewById(android.R.id.text1);
            TextView textView2 = (TextView) listItemView.findViewById(android.R.id.text2);
            // TextView.setTextSize(float) uses sp, so the second line is shown at 10sp.
            textView2.setTextSize(10);
            DataContact listItem = getItem(position);
            textView1.setText(listItem.name);
            // The first line shows the contact's name and the second shows the string from
            // useForString.
            textView2.setText(listItem.useForString());

            return listItemView;
        }
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.contact, menu);
        return true;
    }
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) return true;

        return super.onOptionsItemSelected(item);
    }

    protected void onActivityResult (int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            // Reloading from storage discards any unsaved swipe deletions and restores the stored
            // order.
            if( resultCode == Activity.RESULT_OK) updateList();
        }
    }

    /**
     * Rebuilds the working copy from a freshly built DataApp and refreshes the list view.
     */
    private void updateList() {
        DataApp data = new DataApp(getApplicationContext());
        listItems.clear();
        for(DataContact contact : data.contacts) listItems.add(contact);
        adapter.notifyDataSetChanged();
    }
}
