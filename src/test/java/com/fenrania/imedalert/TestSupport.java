package com.fenrania.imedalert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

/**
 * Drives the app's screens as Android does: the launcher starts MainActivity, a button starts the
 * next screen from its intent, and a finished screen hands its result back to its caller.
 */
final class TestSupport {

    private TestSupport() {
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    static DataApp data() {
        return new DataApp(context());
    }

    /**
     * Starts MainActivity from the intent the launcher would send, then takes it through create,
     * start and resume.
     */
    static MainActivity launch() {
        Intent launcher = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        // Drops the start's own requests (the location permission), so a test sees only its own.
        shadowOf(main).clearNextStartedActivities();
        return main;
    }

    /**
     * Clicks the button and starts the screen it asked for, as Android would.
     */
    static <T extends Activity> T open(Activity from, int buttonId, Class<T> screen) {
        click(from, buttonId);
        return started(from, screen);
    }

    static <T extends Activity> T started(Activity from, Class<T> screen) {
        // Takes the earliest start off the queue, so each call consumes one; null means nothing
        // was started.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started", intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // Built from the very intent that was started, so the screen sees the extras its caller
        // put in.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Hands the finished screen's result back to the screen that started it.
     */
    static void back(Activity child, Activity parent) {
        assertEquals(true, child.isFinishing());
        // The child's own intent names the request, so the parent receives the result under the
        // request code it used.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
                shadowOf(child).getResultIntent());
    }

    /**
     * Answers the contact picker that the screen opened with the given contact.
     */
    static void pickContact(Activity screen, Uri contact) {
        // Consumes the picker's start, so a later started() sees the next screen.
        Intent pick = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(contact));
        idle();
    }

    static void grant(String permission) {
        shadowOf((Application) context()).grantPermissions(permission);
    }

    /**
     * The row the list shows at that position, laid out as on screen.
     */
    static View row(Activity activity, int position) {
        // Lays out pending adapter changes first, or the row may be stale.
        idle();
        ListView listView = (ListView) activity.findViewById(R.id.listView);
        // Children count from the first visible row: position 5 with row 3 at the top is child 2,
        // and a row scrolled off gives null.
        return listView.getChildAt(position - listView.getFirstVisiblePosition());
    }

    static void clickRow(Activity activity, int position, int buttonId) {
        row(activity, position).findViewById(buttonId).performClick();
        idle();
    }

    static void selectRow(Activity activity, int position) {
        ListView listView = (ListView) activity.findViewById(R.id.listView);
        // The position goes in as the id too, so a listener that reads the id gets the position.
        listView.performItemClick(row(activity, position), position, position);
        idle();
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static AlertDialog dialog() {
        idle();
        // Robolectric keeps the last dialog shown even after it is dismissed.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("no dialog shown", dialog);
        return dialog;
    }

    static void chooseItem(int index) {
        shadowOf(dialog()).clickOnItem(index);
        idle();
    }

    static void confirm() {
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Sets the date picker that the screen shows and presses OK; the month counts from 0. */
    static void pickDate(int year, int month, int day) {
        // A ClassCastException here means the latest dialog is not a date picker.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    static void idle() {
        // Runs only the tasks already due; delayed ones wait until the clock is advanced.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper until the condition holds, for work that background threads hand back.
     */
    static void idleUntil(BooleanSupplier condition) {
        // The condition is checked before any wait, so one already true returns at once; the limit
        // is 20 seconds.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            idle();
            try {
                // Gives background threads time to post their results to the main looper.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
