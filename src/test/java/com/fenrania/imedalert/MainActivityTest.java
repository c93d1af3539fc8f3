/*
 * Checks the main screen: it shows the stored patient, doctor, allergy and medication data, each
 * button starts its screen for a result, and the blood type chooser stores the chosen item. The
 * first test saves a DataApp before launch so the screen reads it on start, then prints the texts
 * the screen holds.
 */
package com.fenrania.imedalert;

import static com.fenrania.imedalert.TestSupport.chooseItem;
import static com.fenrania.imedalert.TestSupport.click;
import static com.fenrania.imedalert.TestSupport.context;
import static com.fenrania.imedalert.TestSupport.data;
import static com.fenrania.imedalert.TestSupport.dialog;
import static com.fenrania.imedalert.TestSupport.idle;
import static com.fenrania.imedalert.TestSupport.launch;
import static com.fenrania.imedalert.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenrania.imedalert.google_drive.SyncActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launcherOpensTheMainScreen() {
        DataApp app = new DataApp(context(), false);
        app.patient.name.first = "Ann";
        app.patient.name.last = "Lee";
        app.patient.gender = "F";
        app.patient.heightInches = 64;
        app.doctor.name.first = "Meredith";
        app.doctor.name.last = "Grey";
        app.doctor.phone = "555 0100";
        for (String name : new String[] { "Peanuts", "Latex" }) {
            DataAllergy allergy = new DataAllergy();
            allergy.name = name;
            app.allergies.add(allergy);
        }
        DataMedication medication = new DataMedication();
        medication.name = "Aspirin";
        app.medications.add(medication);
        app.save();

        MainActivity main = launch();

        assertEquals("Ann Lee", text(main, R.id.txtPatientName));
        // 64 inches is shown as 5' 4", since 64 = 5 × 12 + 4.
        assertTrue(text(main, R.id.txtPatient).contains("Gender: F\nHeight: 5' 4\""));
        // The doctor has no address, so an empty line sits between name and phone.
        assertEquals("Meredith Grey\n\n555 0100", text(main, R.id.txtDoctor));
        assertEquals("-Peanuts\n-Latex", text(main, R.id.txtAllergies));
        assertEquals("-Aspirin", text(main, R.id.txtMedications));
        print(main.findViewById(android.R.id.content));
    }

    /** What the main screen shows, for the README's start command. */
    private static void print(View view) {
        // Walks the view tree depth first, printing each TextView's text in layout order; groups
        // print only through their children.
        if (view instanceof TextView) {
            System.out.println(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
        }
    }

    @Test
    public void eachButtonOpensItsScreen() {
        MainActivity main = launch();
        int[] buttons = { R.id.btnPatient, R.id.btnDoctor, R.id.btnAllergies, R.id.btnMedications,
                R.id.btnHistories, R.id.btnContacts, R.id.btnNote, R.id.btnAlert, R.id.btnSync };
        // Pairs with buttons by index, so both arrays must keep the same order.
        Class<?>[] screens = { PatientActivity.class, DoctorActivity.class, AllergiesActivity.class,
                MedicationsActivity.class, HistoriesActivity.class, ContactsActivity.class,
                NoteActivity.class, AlertActivity.class, SyncActivity.class };

        for (int i = 0; i < buttons.length; i++) {
            click(main, buttons[i]);
            // Each read takes the entry off the shadow's queue, so every pass sees only the screen
            // its own click started.
            ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
            assertEquals(screens[i].getName(), started.intent.getComponent().getClassName());
            // Every screen is started with request code 1 and a caller extra naming the main
            // screen.
            assertEquals(1, started.requestCode);
            assertEquals(MainActivity.class.getName(), started.intent.getStringExtra("caller"));
        }
    }

    @Test
    public void bloodTypeIsPickedFromTheListAndSaved() {
        MainActivity main = launch();

        click(main, R.id.btnBloodType);
        // Item 7 of the list is O-, stored as soon as it is chosen, with no separate Save.
        chooseItem(7);
        assertEquals("O-", data().bloodType);
        assertEquals("Blood Type: O-", text(main, R.id.txtBloodType));

        click(main, R.id.btnBloodType);
        // The negative button closes the chooser and the stored blood type stays O-.
        dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("O-", data().bloodType);
    }
}
