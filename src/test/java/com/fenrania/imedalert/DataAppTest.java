package com.fenrania.imedalert;

import static com.fenrania.imedalert.TestSupport.context;
import static com.fenrania.imedalert.TestSupport.data;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class DataAppTest {

    private static DataApp fullData() {
        DataApp app = new DataApp(context(), false);
        app.patient.name.first = "Zoë";
        app.patient.name.last = "Ünal";
        app.patient.name.middle = "Anne";
        app.patient.gender = "F";
        app.patient.dateOfBirth = "04/05/1980";
        app.patient.heightInches = 65;
        app.patient.weightLbs = 130;
        app.doctor.name.prefix = "Dr.";
        app.doctor.name.last = "Grey";
        app.doctor.address.city = "Austin";
        app.doctor.address.state = "TX";
        app.doctor.phone = "5551234567";
        app.bloodType = "AB-";
        app.sms = "Help – I need help";
        app.emailSubject = "Alert";
        app.emailBody = "Please come";
        app.emailProfile = false;
        app.includeLocation = false;
        app.alertPhone = "112";
        app.alertMinute = 4;
        app.notifyDate.fromString("2027-03-01");
        DataHistory history = new DataHistory();
        history.condition = "Asthma";
        history.date = "01/02/2000";
        history.note = "mild";
        app.histories.add(history);
        DataMedication medication = new DataMedication();
        medication.name = "Aspirin";
        medication.dose = "81 mg";
        app.medications.add(medication);
        DataAllergy allergy = new DataAllergy();
        allergy.name = "Pénicilline";
        allergy.symptom = "rash";
        app.allergies.add(allergy);
        DataContact contact = new DataContact();
        contact.name = "Jörg";
        contact.phone = "555 0100";
        contact.forEmail = false;
        app.contacts.add(contact);
        return app;
    }

    @Test
    public void everyFieldIsReadBackEqual() {
        DataApp app = fullData();
        app.save();

        DataApp read = data();
        assertEquals(app, read);
        assertEquals("Zoë A. Ünal", read.patient.name.displayName());
        assertEquals("2027-03-01", read.notifyDate.toString());
        assertEquals(-1, read.getData("data.xml").indexOf('\0'));
    }

    @Test
    public void aSaveThatFailsKeepsTheStoredData() {
        DataApp app = fullData();
        app.save();

        DataApp changed = data();
        changed.sms = "Help\u0001";
        changed.save();
        assertEquals(app, data());
    }

    @Test
    public void aCutFileIsReadUpToTheCut() throws Exception {
        DataApp app = fullData();
        app.save();
        String xml = data().getData("data.xml");

        // Cuts after each '<', so that every reader meets a tag that never ends.
        for (int cut = xml.indexOf('<') + 1; cut > 0; cut = xml.indexOf('<', cut) + 1) {
            try (OutputStream out = context().openFileOutput("data.xml", Context.MODE_PRIVATE)) {
                out.write(xml.substring(0, cut).getBytes(StandardCharsets.UTF_8));
            }
            DataApp[] read = new DataApp[1];
            Thread reader = new Thread(() -> read[0] = data());
            reader.setDaemon(true);
            reader.start();
            reader.join(10000);
            assertNotNull("the read never ends", read[0]);
            if (cut == xml.lastIndexOf("</imedalert>") + 1)
                assertEquals(app, read[0]);
        }
    }

    @Test
    public void savingUnchangedDataKeepsTheChangeDate() throws Exception {
        fullData().save();
        long stamped = data().getChangedDateFile();
        assertTrue(stamped > 0);

        Thread.sleep(5);
        data().save();
        assertEquals(stamped, data().getChangedDateFile());

        DataApp changed = data();
        changed.bloodType = "O+";
        changed.save();
        assertNotEquals(stamped, data().getChangedDateFile());
    }
}
