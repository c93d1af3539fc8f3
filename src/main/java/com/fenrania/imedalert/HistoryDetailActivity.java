/*
 * Edits one history entry. onCreate fills the condition and note boxes and the date button from
 * the caller's extras. Tapping the date button opens DatePickerFragment, which starts from the
 * button's text and writes the chosen date back onto it. Done returns condition, date text and
 * note with RESULT_OK, and Cancel returns RESULT_CANCELED with no extras. The button sits in a
 * static field so the static fragment can reach it, so it has to be assigned in onCreate before
 * the picker opens.
 */
package com.fenrania.imedalert;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class HistoryDetailActivity extends OActivity {

    DialogFragment dateFragment;

    /**
     * Used both to parse the button text and to format a picked date, so a date set by the picker
     * parses back when the picker is reopened.
     */
    private static final String DATE_FORMAT = "MM/dd/yyyy";

    /**
     * Static so the static DatePickerFragment can read and set it; it refers to the button of the
     * most recently created instance of this activity.
     */
    public static Button btnDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_history_detail);
        setButtonOnClickListener(R.id.btnCancel, new btnCancelListener());
        setButtonOnClickListener(R.id.btnDone, new btnDoneListener());

        Intent data=getIntent();

        // Assumes the starting intent carries extras; HistoriesActivity sends condition, date and
        // note.
        setEditText(R.id.edtHistory,data.getExtras().getString("condition"));

        String date=data.getExtras().getString("date");  // get the date from the caller

        btnDate = (Button) findViewById(R.id.btnDate);
        btnDate.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(android.view.View v) {
                showDatePickerDialog(v);

            }
        });

        // The date text is shown as received; empty or unparsable text is dealt with when the
        // picker opens.
        btnDate.setText(date);

        setEditText(R.id.edtNote,data.getExtras().getString("note"));
    }

    public void showDatePickerDialog(View v) {
        dateFragment = new DatePickerFragment();
        dateFragment.show(getFragmentManager(), "datePicker");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.history_detail, menu);
        return true;
    }

    @Override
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

    private class btnCancelListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            Intent data= new Intent();
            setResult(RESULT_CANCELED, data);
            finish();
        }
    }

    private class btnDoneListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            Intent data= new Intent();
            // Extras added after setResult still reach the caller, because the activity keeps this
            // same Intent object until finish.
            setResult(RESULT_OK, data);

            data.putExtra("condition",getEditText(R.id.edtHistory));
            // The date is whatever the button shows, meaning the value passed in or the picker's
            // last choice.
            data.putExtra("date",getButtonText(R.id.btnDate));

            data.putExtra("note",getEditText(R.id.edtNote));
            finish();
        }
    }

    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            final Calendar c = Calendar.getInstance();
            String ddate =btnDate.getText().toString();
            // The calendar starts at the current date; empty text or text that does not match
            // DATE_FORMAT leaves it there, because the ParseException is ignored.
            if ( !ddate.isEmpty() ) {
                try {
                    Date sdate =new SimpleDateFormat(DATE_FORMAT).parse(ddate);
                    c.setTime(sdate);
                } catch (ParseException e) {

                }
            }
            int year = c.get(Calendar.YEAR);
            // Calendar months are 0-based, which is what DatePickerDialog expects, so no
            // adjustment is needed.
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);


            return new DatePickerDialog(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT, this, year, month, day);
        }

        public void onDateSet(DatePicker view, int year, int month, int day) {
            // The month arrives 0-based and is set on the Calendar as is; formatting with MM then
            // prints it 1-based, so month 0 shows as 01.
            final Calendar c = Calendar.getInstance();
            c.set(Calendar.YEAR, year);
            c.set(Calendar.MONTH, month);
            c.set(Calendar.DAY_OF_MONTH, day);
            String seldate= new SimpleDateFormat(DATE_FORMAT).format(c.getTime());
            btnDate.setText(seldate);
        }
    }
}
