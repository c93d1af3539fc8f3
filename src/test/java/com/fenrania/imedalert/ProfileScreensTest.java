/*
 * Fills in and picks patient and doctor data through their screens and checks what Save stores and
 * what the main screen then shows. Contact picks go through FakeContactsProvider: install sets the
 * single contact, and pickContact hands its Uri back to the screen as if the user chose it. The
 * last test calls onRequestPermissionsResult directly to show the doctor's picker starts only
 * after READ_CONTACTS is granted.
 */
package com.fenrania.imedalert;

import static com.fenrania.imedalert.TestSupport.back;
import static com.fenrania.imedalert.TestSupport.chooseItem;
import static com.fenrania.imedalert.TestSupport.click;
import static com.fenrania.imedalert.TestSupport.data;
import static com.fenrania.imedalert.TestSupport.grant;
import static com.fenrania.imedalert.TestSupport.idle;
import static com.fenrania.imedalert.TestSupport.launch;
import static com.fenrania.imedalert.TestSupport.open;
import static com.fenrania.imedalert.TestSupport.pickDate;
import static com.fenrania.imedalert.TestSupport.pickContact;
import static com.fenrania.imedalert.TestSupport.text;
import static com.fenrania.imedalert.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProfileScreensTest {

    @Test
    public void patientIsFilledPickedAndSaved() {
        MainActivity main = launch();
        PatientActivity patient = open(main, R.id.btnPatient, PatientActivity.class);

        type(patient, R.id.edtFirst, "Ann");
        type(patient, R.id.edtLast, "Lee");
        click(patient, R.id.radFemale);
        click(patient, R.id.btnDOB);
        // The month counts from 0, so 3 is April and the date is stored as "04/05/1980".
        pickDate(1980, 3, 5);
        type(patient, R.id.edtHeightFt, "5");
        // 5 feet 10 inches is stored as 70 inches, and the reopened screen splits it back into 5
        // and 10.
        type(patient, R.id.edtHeightIn, "10");
        type(patient, R.id.edtWeight, "150");
        click(patient, R.id.btnSave);
        back(patient, main);

        DataPatient saved = data().patient;
        assertEquals("F", saved.gender);
        assertEquals("04/05/1980", saved.dateOfBirth);
        assertEquals(70, saved.heightInches);
        assertEquals(150, saved.weightLbs);
        assertEquals("Ann Lee", text(main, R.id.txtPatientName));

        patient = open(main, R.id.btnPatient, PatientActivity.class);
        assertEquals("10", text(patient, R.id.edtHeightIn));
        type(patient, R.id.edtFirst, "Bo");
        // Cancel after typing Bo must leave the stored first name as Ann.
        click(patient, R.id.btnCancel);
        assertEquals("Ann", data().patient.name.first);

        // A contact with no phones, no e-mails and an empty city; no grant call comes before this
        // pick.
        Uri contact = FakeContactsProvider.install("Zoë", "Ünal", "", List.of(), List.of());
        patient = open(main, R.id.btnPatient, PatientActivity.class);
        click(patient, R.id.btnContact);
        pickContact(patient, contact);
        assertEquals("Zoë", text(patient, R.id.edtFirst));
        assertEquals("Ünal", text(patient, R.id.edtLast));
    }

    @Test
    public void doctorIsPickedWithTheChosenNumberAndSaved() {
        Uri contact = FakeContactsProvider.install("Meredith", "Grey", "Seattle", List.of("555 0101", "555 0102"), List.of());
        // Granted before launch, so the doctor's picker can start without a permission request.
        grant(Manifest.permission.READ_CONTACTS);
        MainActivity main = launch();
        DoctorActivity doctor = open(main, R.id.btnDoctor, DoctorActivity.class);

        click(doctor, R.id.btnContact);
        pickContact(doctor, contact);
        // Two phones bring up a chooser; item 1 is the second number, 555 0102.
        chooseItem(1);
        click(doctor, R.id.btnSave);
        back(doctor, main);

        DataDoctor saved = data().doctor;
        assertEquals("Meredith Grey", saved.name.displayName());
        assertEquals("Seattle", saved.address.city);
        assertEquals("555 0102", saved.phone);
        // Name, city and phone each take one line.
        assertEquals("Meredith Grey\nSeattle\n555 0102", text(main, R.id.txtDoctor));
    }

    @Test
    public void doctorPickerOpensOnlyOnceContactsAreGranted() {
        DoctorActivity doctor = open(launch(), R.id.btnDoctor, DoctorActivity.class);

        click(doctor, R.id.btnContact);
        // Consumed so the later checks see only what starts after the permission answer.
        shadowOf(doctor).getNextStartedActivity(); // the permission request
        assertEquals(Manifest.permission.READ_CONTACTS, shadowOf(doctor).getLastRequestedPermission().requestedPermissions[0]);

        // A denial must start nothing.
        doctor.onRequestPermissionsResult(1005, new String[] { Manifest.permission.READ_CONTACTS },
                new int[] { PackageManager.PERMISSION_DENIED });
        assertEquals(null, shadowOf(doctor).getNextStartedActivity());

        doctor.onRequestPermissionsResult(1005, new String[] { Manifest.permission.READ_CONTACTS },
                new int[] { PackageManager.PERMISSION_GRANTED });
        // After the grant the picker starts once the looper runs, as an ACTION_PICK.
        idle();
        assertEquals(Intent.ACTION_PICK, shadowOf(doctor).getNextStartedActivity().getAction());
    }
}
