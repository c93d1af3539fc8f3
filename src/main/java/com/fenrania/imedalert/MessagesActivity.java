/*
 * Edits the SMS text and the email subject and body kept by DataApp. onCreate copies the stored
 * values into the three fields. Save copies them back, saves, returns RESULT_OK and finishes,
 * while Cancel returns RESULT_CANCELED and drops the edits. The layout must contain btnCancel and
 * btnSave, because setButtonOnClickListener does not check for a missing button.
 */
package com.fenrania.imedalert;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

public class MessagesActivity extends OActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Must come before the listener and text calls, which look views up by id in the inflated
        // layout.
        setContentView(R.layout.activity_messages);

        this.setButtonOnClickListener(R.id.btnCancel, new btnCancelListener());
        this.setButtonOnClickListener(R.id.btnSave, new btnSaveListener());

        DataApp app = new DataApp(getApplicationContext());
        setEditText(R.id.edtSMS, app.sms);
        setEditText(R.id.edtEmailSubject, app.emailSubject);
        setEditText(R.id.edtEmail, app.emailBody);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.messages, menu);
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
            // A fresh DataApp is loaded, and only the three message fields are overwritten before
            // saving, so other stored data is written back as it was read.
            DataApp app = new DataApp(getApplicationContext());
            app.sms = getEditText(R.id.edtSMS);
            app.emailSubject = getEditText(R.id.edtEmailSubject);
            app.emailBody = getEditText(R.id.edtEmail);
            app.save();
            finish();
        }
    }
}
