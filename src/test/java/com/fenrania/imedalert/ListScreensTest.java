/*
 * Drives the allergy, medication and history list screens through the TestSupport helpers and
 * checks what reaches the stored data and the main screen. Each test launches the main screen,
 * opens a list, adds rows with add, which types a name and presses Add, and ends each detail
 * screen with done before saving or cancelling the list. Assertions read the stored data back
 * through data(), so they check what Save wrote rather than what the list shows, and Cancel is
 * checked to leave the stored list as it was.
 */
package com.fenrania.imedalert;

import static com.fenrania.imedalert.TestSupport.back;
import static com.fenrania.imedalert.TestSupport.click;
import static com.fenrania.imedalert.TestSupport.clickRow;
import static com.fenrania.imedalert.TestSupport.confirm;
import static com.fenrania.imedalert.TestSupport.data;
import static com.fenrania.imedalert.TestSupport.dialog;
import static com.fenrania.imedalert.TestSupport.idle;
import static com.fenrania.imedalert.TestSupport.launch;
import static com.fenrania.imedalert.TestSupport.open;
import static com.fenrania.imedalert.TestSupport.pickDate;
import static com.fenrania.imedalert.TestSupport.selectRow;
import static com.fenrania.imedalert.TestSupport.started;
import static com.fenrania.imedalert.TestSupport.text;
import static com.fenrania.imedalert.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ListScreensTest {

    /** Types a name and adds it with the Add button; the detail screen opens with that name. */
    private static <T extends OActivity> T add(DataListActivity list, String name, Class<T> detail) {
        type(list, R.id.edtItem, name);
        click(list, R.id.btnAdd);
        return started(list, detail);
    }

    private static void done(OActivity detail, DataListActivity list) {
        // Clicks Done on the detail and then calls back with the list, the step each test takes
        // before touching the list again.
        click(detail, R.id.btnDone);
        back(detail, list);
    }

    @Test
    public void allergiesAreAddedEditedMovedDeletedAndSaved() {
        MainActivity main = launch();
        AllergiesActivity allergies = open(main, R.id.btnAllergies, AllergiesActivity.class);

        AllergyDetailActivity detail = add(allergies, "Peanuts", AllergyDetailActivity.class);
        assertEquals("Peanuts", text(detail, R.id.edtAllergy));
        type(detail, R.id.edtSymptom, "hives");
        done(detail, allergies);

        type(allergies, R.id.edtItem, "Latex");
        // The Enter key on the name field is expected to start the detail screen just as Add does;
        // idle runs the pending work before started looks for it.
        allergies.findViewById(R.id.edtItem).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        idle();
        done(started(allergies, AllergyDetailActivity.class), allergies);

        // Row 1 is Latex because Peanuts was added first.
        clickRow(allergies, 1, R.id.btnEdit);
        detail = started(allergies, AllergyDetailActivity.class);
        assertEquals("Latex", text(detail, R.id.edtAllergy));
        type(detail, R.id.edtTreatment, "avoid");
        done(detail, allergies);

        selectRow(allergies, 1);
        // Selecting a row turns the Add button into Modify.
        assertEquals("Modify", text(allergies, R.id.btnAdd));
        click(allergies, R.id.btnMoveUp);
        // Moving row 1 up puts Latex at index 0 and Peanuts at index 1.
        assertEquals("Latex", text(TestSupport.row(allergies, 0), R.id.txtName));

        // After the move row 1 holds Peanuts, so the confirm dialog names Peanuts.
        clickRow(allergies, 1, R.id.btnDelete);
        assertEquals("Delete 'Peanuts'", shadowOf(dialog()).getMessage());
        confirm();
        click(allergies, R.id.btnSave);
        back(allergies, main);

        assertEquals(1, data().allergies.size());
        assertEquals("Latex", data().allergies.get(0).name);
        assertEquals("avoid", data().allergies.get(0).treatment);
        // The main screen lists each allergy with a leading "-".
        assertEquals("-Latex", text(main, R.id.txtAllergies));
    }

    @Test
    public void cancelKeepsTheSavedListAndAnEmptyNameAddsNothing() {
        // The stored list is seeded before launch, so the screen opens already holding Dust.
        DataApp app = data();
        DataAllergy saved = new DataAllergy();
        saved.name = "Dust";
        app.allergies.add(saved);
        app.save();
        MainActivity main = launch();
        AllergiesActivity allergies = open(main, R.id.btnAllergies, AllergiesActivity.class);

        // With the name field empty, Add starts no detail screen.
        click(allergies, R.id.btnAdd);
        assertNull(shadowOf(allergies).getNextStartedActivity());

        done(add(allergies, "Pollen", AllergyDetailActivity.class), allergies);
        clickRow(allergies, 0, R.id.btnDelete);
        confirm();
        // Pollen was added and Dust deleted, and Cancel must drop both changes.
        click(allergies, R.id.btnCancel);

        assertEquals(1, data().allergies.size());
        assertEquals("Dust", data().allergies.get(0).name);
    }

    @Test
    public void anAddAfterDeletingTheSelectedRowAppends() {
        MainActivity main = launch();
        AllergiesActivity allergies = open(main, R.id.btnAllergies, AllergiesActivity.class);
        for (String name : new String[] { "A", "B", "C" })
            done(add(allergies, name, AllergyDetailActivity.class), allergies);

        selectRow(allergies, 2);
        // Row 2 (C) is both selected and deleted.
        clickRow(allergies, 2, R.id.btnDelete);
        confirm();
        // Deleting the selected row clears the selection, so the button reads Add again and D goes
        // to the end: A, B, D.
        assertEquals("Add", text(allergies, R.id.btnAdd));
        done(add(allergies, "D", AllergyDetailActivity.class), allergies);
        click(allergies, R.id.btnSave);
        back(allergies, main);

        assertEquals("-A\n-B\n-D", text(main, R.id.txtAllergies));
    }

    @Test
    public void medicationsAreAddedEditedAndSaved() {
        MainActivity main = launch();
        MedicationsActivity medications = open(main, R.id.btnMedications, MedicationsActivity.class);

        MedicationDetailActivity detail = add(medications, "Aspirin", MedicationDetailActivity.class);
        assertEquals("Aspirin", text(detail, R.id.edtName));
        type(detail, R.id.edtDose, "81 mg");
        type(detail, R.id.edtNote, "daily");
        done(detail, medications);
        done(add(medications, "Insulin", MedicationDetailActivity.class), medications);

        // Row 0 is Aspirin; only its dose changes, and its note must survive the edit.
        clickRow(medications, 0, R.id.btnEdit);
        detail = started(medications, MedicationDetailActivity.class);
        assertEquals("81 mg", text(detail, R.id.edtDose));
        type(detail, R.id.edtDose, "100 mg");
        done(detail, medications);
        // No back here: the data is read straight after Save.
        click(medications, R.id.btnSave);

        DataApp app = data();
        assertEquals(2, app.medications.size());
        assertEquals("Aspirin", app.medications.get(0).name);
        assertEquals("100 mg", app.medications.get(0).dose);
        assertEquals("daily", app.medications.get(0).note);
        assertEquals("Insulin", app.medications.get(1).name);
    }

    @Test
    public void aMedicationDetailCancelChangesNothing() {
        MainActivity main = launch();
        MedicationsActivity medications = open(main, R.id.btnMedications, MedicationsActivity.class);

        MedicationDetailActivity detail = add(medications, "Aspirin", MedicationDetailActivity.class);
        // Cancel on a new item's detail screen must leave the list without that item.
        click(detail, R.id.btnCancel);
        back(detail, medications);

        assertEquals(0, medications.getListSize());
    }

    @Test
    public void aHistoryIsAddedWithAPickedDate() {
        MainActivity main = launch();
        HistoriesActivity histories = open(main, R.id.btnHistories, HistoriesActivity.class);

        HistoryDetailActivity detail = add(histories, "Asthma", HistoryDetailActivity.class);
        click(detail, R.id.btnDate);
        // The month argument counts from 0, so (2001, 0, 5) is stored as "01/05/2001", month
        // first.
        pickDate(2001, 0, 5);
        type(detail, R.id.edtNote, "mild");
        done(detail, histories);
        click(histories, R.id.btnSave);
        back(histories, main);

        DataHistory history = data().histories.get(0);
        assertEquals("Asthma", history.condition);
        assertEquals("01/05/2001", history.date);
        assertEquals("mild", history.note);
        assertEquals("-Asthma", text(main, R.id.txtHistories));
    }
}
