/*
 * Lets the user edit a free-text note that DataApp keeps in a file. onCreate reads the file
 * contents into the edit box. Save writes the text back through writeNoteToFile, calls save(true)
 * and finishes, while Cancel returns RESULT_CANCELED.
 */
package com.fenrania.imedalert;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

public class NoteActivity extends OActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_note);

        this.setButtonOnClickListener(R.id.btnCancel, new btnCancelListener());
        this.setButtonOnClickListener(R.id.btnSave, new btnSaveListener());

        DataApp app = new DataApp(getApplicationContext());
        String contents = app.readFromFile();
        setEditText(R.id.edtNote, contents);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.note, menu);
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
            DataApp app = new DataApp(getApplicationContext());
            // The note is written to its file before save(true) is called on the same DataApp.
            app.writeNoteToFile(getEditText(R.id.edtNote));
            app.save(true);
            finish();
        }
    }
}
