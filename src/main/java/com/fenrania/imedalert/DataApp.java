/*
 * Holds all of the app's profile and alert settings in one object and stores them as an XML
 * document in the app's private file storage. Constructing with read set to true loads that file
 * through getData and then applyData, which parses the scalar tags itself and hands patient,
 * doctor, contact, history, medication and allergy elements to those classes' own read methods.
 * save writes the same elements back through their save methods, but only when a fresh instance
 * loaded from disk is not equal to this one. The getters turn the loaded data into call, SMS and
 * email recipient lists and into the SMS and HTML email texts, adding a map link built from the
 * shared static coordinates.
 */
package com.fenrania.imedalert;

import android.content.Context;
import android.util.Xml;

import com.fenrania.util.DateOnly;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class DataApp {
    /**
     * Name of the root element of the stored XML document; fileName is the file under the app's
     * private files directory that save and read use.
     */
    private static String dataId = "imedalert";
    private static String fileName = "data.xml";
    private Context context;
    /**
     * Element names for the scalar settings. applyData matches these same strings when reading, so
     * renaming one makes a value saved under the old name be ignored on read.
     */
    private String tagBloodType = "bloodtype", tagSMS = "sms", tagEmailSubject = "emailsubject"
            , tagEmailBody = "emailbody", tagProfile = "profile", tagLocation = "loc"
            , tagAlertPhone = "aphone", tagAlertMinute = "amin", tagNotifyDate="notifydate";
    public DataPatient patient = new DataPatient();
    public DataDoctor doctor = new DataDoctor();
    public String bloodType = "";
    /**
     * applyData clears and refills these lists, and save writes them after the scalar tags in the
     * order histories, medications, allergies, contacts.
     */
    public ArrayList<DataHistory> histories = new ArrayList<>();
    public ArrayList<DataMedication> medications = new ArrayList<>();
    public ArrayList<DataAllergy> allergies = new ArrayList<>();

    public ArrayList<DataContact> contacts = new ArrayList<>();
    /**
     * Stored as "1" or "0"; any other stored text reads back as false.
     */
    public boolean emailProfile = true;
    public boolean includeLocation = true;
    public String sms = "";
    public String emailSubject = "";
    public String emailBody = "";
    public String alertPhone = "911";
    public int alertMinute = 1;
    public DateOnly notifyDate = new DateOnly();
    /**
     * notifyInterval, notifyTitle and notifyText are kept only in memory: save writes none of them
     * and equals ignores them, so changing only these does not make save write the file.
     */
    public int notifyInterval = 90;
    public String notifyTitle = "iMedAlert Reminder";
    public String notifyText = "Make sure the data is up to date!";
    /**
     * Element name for changedDateFile. Because equals compares that field, a new timestamp alone
     * is enough to make needUpdate report a change.
     */
    private String tagChangeDate = "tagChangeDate";
    /**
     * Milliseconds since the epoch of the last data change. It is set by save(true) and
     * writeNoteToFile and stored in the file, and stays 0 until one of those runs or a file is
     * read.
     */
    private long changedDateFile=0;

    /**
     * Static, so every instance shares the last known position, including the copies that
     * needUpdate loads. getGPSUrl reads these values, and the file does not store them.
     */
    public static double latitude, longitude;

    public DataApp(Context context) {
        this(context, true);
    }

    /**
     * With read false the file is not touched, and the fields keep their defaults until applyData
     * is called.
     */
    public DataApp(Context context, boolean read) {
        this.context = context;
        if (read) {
            read();
        }
    }

    public void setChangedDateFile(long value){
        this.changedDateFile = value;
    }

    public long getChangedDateFile(){
        return this.changedDateFile;
    }

    /**
     * Puts each history condition on its own line, prefixed with "-", with no trailing newline.
     * For example, Asthma and Diabetes give "-Asthma\n-Diabetes", and an empty list gives an empty
     * string.
     */
    public String getHistoryList() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < histories.size(); i++) {
            if (i > 0)
                sb.append("\n");
            sb.append("-" + histories.get(i).condition);
        }

        return sb.toString();
    }

    /**
     * Same layout as getHistoryList, built from medication names.
     */
    public String getMedicationList() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < medications.size(); i++) {
            if (i > 0)
                sb.append("\n");
            sb.append("-" + medications.get(i).name);
        }

        return sb.toString();
    }

    /**
     * Same layout as getHistoryList, built from allergy names.
     */
    public String getAllergyList() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < allergies.size(); i++) {
            if (i > 0)
                sb.append("\n");
            sb.append("-" + allergies.get(i).name);
        }

        return sb.toString();
    }

    /**
     * Collects the phone numbers of contacts flagged for calls and skips blank phones. The order
     * follows the contacts list, and duplicate numbers are kept.
     */
    public ArrayList<String> getCallList() {
        ArrayList<String> a = new ArrayList<String>();
        for (DataContact c : contacts) {
            if (c.forCall && !c.phone.isEmpty())
                a.add(c.phone);
        }

        return a;
    }

    /**
     * Same filter as getCallList, but checks the SMS flag instead.
     */
    public ArrayList<String> getSMSList() {
        ArrayList<String> a = new ArrayList<String>();
        for (DataContact c : contacts) {
            if (c.forSMS && !c.phone.isEmpty())
                a.add(c.phone);
        }

        return a;
    }

    /**
     * When includeLocation is set, appends a space and the map link to the stored text, so an
     * empty sms gives a message that starts with a space.
     */
    public String getSMSMessage() {
        StringBuilder a = new StringBuilder(sms);

        if (includeLocation) {
            String locUrl = getGPSUrl();
            a.append(" " + locUrl);
        }

        return a.toString();
    }

    /**
     * Email addresses of contacts flagged for email, skipping empty addresses, in list order.
     */
    public ArrayList<String> getEmailList() {
        ArrayList<String> a = new ArrayList<>();

        for (DataContact c : contacts) {
            if (c.forEmail && !c.email.isEmpty())
                a.add(c.email);
        }

        return a;
    }

    /**
     * Locale.US keeps the decimal separator a dot whatever the device locale. %f prints six
     * decimals, so latitude 45.5 and longitude -73.6 give q=45.500000,-73.600000. Both coordinates
     * read 0.0 until something sets them.
     */
    public String getGPSUrl() {
        return String.format(Locale.US, "http://maps.google.com/maps?q=%f,%f", latitude, longitude);
    }

    /**
     * Builds an HTML body from the user's text and a break. The map link follows when
     * includeLocation is set. When emailProfile is set, the patient, doctor, blood type and the
     * three lists come next, and each empty list prints "None".
     */
    public String getEmailBody() {
        StringBuilder a = new StringBuilder(emailBody);

        a.append("<br>");

        if (includeLocation) {
            String locUrl = getGPSUrl();
            a.append("<br>").append(locUrl).append("<br>");
        }

        if (emailProfile) {
            a.append("<br>");
            a.append("<b>Profile</b><br>");
            a.append("Name: ").append(patient.name.displayName()).append("<br>");
            a.append("Gender: ").append(noNilString(patient.gender)).append("<br>");
            a.append("Date of Birth: ").append(patient.dateOfBirth).append("<br>");
            a.append("Height: ").append(patient.heightString()).append("<br>");
            a.append("Weight: ").append(patient.weightString()).append("<br>");

            a.append("<br>");
            a.append("<b>Family Doctor</b><br>");
            a.append("Name: ").append(noNilString(doctor.name.displayName())).append("<br>");
            a.append(String.format("Address: %s, %s %s, %s, %s<br>",
                    noNilString(doctor.address.street),
                    noNilString(doctor.address.city),
                    noNilString(doctor.address.state),
                    noNilString(doctor.address.zip),
                    noNilString(doctor.address.country)));

            a.append(String.format("Phone: %s<br>", formatPhone(doctor.phone)));

            a.append("<br>");
            a.append("<b>Blood Type:</b> ").append(noNilString(bloodType)).append("<br>");

            a.append("<br>");
            a.append("<b>Allergies:</b>");

            // For each allergy, the symptom and treatment lines appear only when they are
            // non-empty; medications and histories below follow the same rule.
            if (!allergies.isEmpty()) {
                a.append("<br>");

                for (DataAllergy ap : allergies) {
                    a.append(ap.name).append("<br>");

                    if (!ap.symptom.isEmpty())
                        a.append("-Symptom: ").append(ap.symptom).append("<br>");

                    if (!ap.treatment.isEmpty())
                        a.append("-Treatment: ").append(ap.treatment).append("<br>");
                }
            } else {
                a.append("None<br>");
            }

            a.append("<br>");
            a.append("<b>Medications:</b>");

            if (!medications.isEmpty()) {
                a.append("<br>");

                for (DataMedication mp : medications) {
                    a.append(mp.name).append("<br>");

                    if (!mp.dose.isEmpty())
                        a.append("-Dosage: ").append(mp.dose).append("<br>");

                    if (!mp.note.isEmpty())
                        a.append("-Note: ").append(mp.note).append("<br>");
                }
            } else {
                a.append("None<br>");
            }

            a.append("<br>");
            a.append("<b>Histories:</b>");

            if (!histories.isEmpty()) {
                a.append("<br>");

                for (DataHistory hp : histories) {
                    a.append(hp.condition).append("<br>");

                    if (!hp.date.isEmpty())
                        a.append("-Date: ").append(hp.date).append("<br>");

                    if (!hp.note.isEmpty())
                        a.append("-Note: ").append(hp.note).append("<br>");
                }
            } else {
                a.append("None<br>");
            }
            
        }

        return a.toString();
    }

    /**
     * Strips every non-digit and then formats by digit count. "555 123 4567" becomes "5551234567",
     * which has ten digits and gives "(555) 123-4567", while "15551234567" (eleven digits) gives
     * "1(555) 123-4567". Seven digits give 3-4 groups, eight give 4-4 and fourteen give 3-3-8.
     */
    private String formatPhone(String phone){
        String s = phone;

        // Remove all non number
        s = s.replaceAll("\\D+","");
        // Format by digit count; other lengths stay as plain digits
        if (s.length()==7)
            s = String.format("%s-%s", s.substring(0,3), s.substring(3,7));
        else if (s.length()==8)
            s = String.format("%s-%s", s.substring(0,4), s.substring(4,8));
        else if (s.length()==10)
            s = String.format("(%s) %s-%s", s.substring(0,3)
                    , s.substring(3,6), s.substring(6,10));
        else if (s.length()==11)
            s = String.format("%s(%s) %s-%s", s.substring(0,1), s.substring(1,4)
                    , s.substring(4,7), s.substring(7,11));
        else if (s.length()==14)
            s = String.format("%s-%s-%s", s.substring(0,3)
                    , s.substring(3,6), s.substring(6,14));

        return s;
    }

    /**
     * Writes one element holding the number as decimal text. An IOException is printed and
     * swallowed, and the caller is not told.
     */
    public static void serialize(XmlSerializer serializer, String tag, int value) {

        try {
            serializer.startTag(null, tag);
            serializer.text(Integer.toString(value));
            serializer.endTag(null, tag);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Text form of the helper above. DataContact and the other data classes call it statically
     * from their own save methods.
     */
    public static void serialize(XmlSerializer serializer, String tag, String value) {

        try {
            serializer.startTag(null, tag);
            serializer.text(value);
            serializer.endTag(null, tag);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves and stamps changedDateFile with the current time.
     */
    public void save() {
        save(true);
    }
    /**
     * Compares with the stored copy first, so the timestamp moves only when something else
     * differs. With doUpdateChangeDate false, the current changedDateFile is written as it is,
     * including a value set by writeNoteToFile.
     */
    public void save(boolean doUpdateChangeDate) {
        if (needUpdate()) {
            if (doUpdateChangeDate)
                changedDateFile = System.currentTimeMillis();
            // The private save runs needUpdate again, so the file is read a second time. That
            // check still passes because the difference found above remains.
            save(fileName);
        }
    }

    public void read() {
        read(fileName);
    }

    /**
     * Builds the whole document in memory: the root element wraps patient, doctor, the scalar
     * settings and then each list. It then writes the string in one call. Errors are printed, not
     * thrown.
     */
    private void save(String file) {
        if (!needUpdate())
            return;

        try {
            FileOutputStream fos;
            XmlSerializer serializer = Xml.newSerializer();
            StringWriter writer = new StringWriter();
            serializer.setOutput(writer);
            serializer.startDocument("UTF-8", true);
            serializer.startTag(null, dataId);

            patient.save(serializer);
            doctor.save(serializer);
            serialize(serializer, tagBloodType, bloodType);
            serialize(serializer, tagSMS, sms);
            serialize(serializer, tagEmailSubject, emailSubject);
            serialize(serializer, tagEmailBody, emailBody);
            serialize(serializer, tagProfile, emailProfile ? "1" : "0");
            serialize(serializer, tagLocation, includeLocation ? "1" : "0");
            serialize(serializer, tagAlertPhone, alertPhone);
            serialize(serializer, tagAlertMinute, alertMinute);            
            serialize(serializer, tagChangeDate, String.valueOf(changedDateFile));

            // A zero date is left out, so on read notifyDate keeps whatever value it already had.
            if (!notifyDate.isZero())
                serialize(serializer, tagNotifyDate, notifyDate.toString());

            for (DataHistory h : histories)
                h.save(serializer);

            for (DataMedication m : medications)
                m.save(serializer);

            for (DataAllergy a : allergies)
                a.save(serializer);

            for (DataContact c : contacts)
                c.save(serializer);

            serializer.endTag(null, dataId);
            serializer.endDocument();
            serializer.flush();
            String xmlString = writer.toString();
            // The file is opened, and so truncated, only once the XML is built, so a failure
            // before this point leaves the stored data as it was.
            fos = context.openFileOutput(file, Context.MODE_PRIVATE);
            try {
                // getBytes uses the default charset, which is UTF-8 on Android and matches the
                // encoding declared in startDocument.
                fos.write(xmlString.getBytes());
            } finally {
                fos.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // Compares with the data currently stored on disk
    private boolean needUpdate(){
        // Each call builds a full instance that reads and parses the file. A missing or unreadable
        // file leaves that copy at its defaults, so any non-default data here counts as a change.
        DataApp fromDisk = new DataApp(context);
        return !fromDisk.equals(this);
    }
    /**
     * A missing file gives null, and applyData then keeps the defaults.
     */
    private void read(String file) {
        applyData(getData(file));
    }

    /**
     * Reads the file with one read into a char buffer sized by available(). Any IOException,
     * including a missing file, gives null.
     */
    public String getData(String file){
        FileInputStream IS;
        String xmlString=null;
        InputStreamReader isr;

        try {
            IS = context.openFileInput(file);
            isr = new InputStreamReader(IS);
            char[] inputBuffer = new char[IS.available()];
            int length = isr.read(inputBuffer);
            xmlString = new String(inputBuffer, 0, length);
            isr.close();
            IS.close();
        } catch (IOException e) {
        }
        return xmlString;
    }

    /**
     * The lists are emptied before parsing, but the scalar fields are not reset. An element that
     * is absent, or has no text content and so raises no TEXT event, leaves the current value.
     */
    public void applyData(String xmlString){
        if (xmlString==null)
            return;

        histories.clear();
        medications.clear();
        allergies.clear();
        contacts.clear();

        int eventType;
        XmlPullParser xmlpp=null;
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            xmlpp = factory.newPullParser();
            xmlpp.setInput(new StringReader(xmlString));
            eventType = xmlpp.getEventType();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            // If the parser cannot be created or given its input, parsing ends at once and the
            // lists stay empty.
            eventType = XmlPullParser.END_DOCUMENT;
        }

        String text = "";

        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    break;
                case XmlPullParser.START_TAG:
                    // text holds the most recent start tag name and is not cleared at end tags, so
                    // each TEXT event is credited to the last opened element.
                    text = xmlpp.getName();

                    if (text.equals("patient")) {
                        // Each child reader takes over the parser at its start tag.
                        // DataContact.read returns on its own closing tag, and this loop then
                        // advances past that tag.
                        patient.read(xmlpp, eventType);
                    } else if (text.equals("doctor")) {
                        doctor.read(xmlpp, eventType);
                    } else if (text.equals("contact")) {
                        DataContact cp = new DataContact();
                        cp.read(xmlpp, eventType);
                        contacts.add(cp);
                    } else if (text.equals("history")) {
                        DataHistory hp = new DataHistory();
                        hp.read(xmlpp, eventType);
                        histories.add(hp);
                    } else if (text.equals("medi")) {
                        DataMedication mp = new DataMedication();
                        mp.read(xmlpp, eventType);
                        medications.add(mp);
                    } else if (text.equals("allergy")) {
                        DataAllergy ap = new DataAllergy();
                        ap.read(xmlpp, eventType);
                        allergies.add(ap);
                    }
                    break;
                case XmlPullParser.TEXT:
                    if(text.equals(tagBloodType)){
                        bloodType =xmlpp.getText();
                    }else if(text.equals(tagSMS)){
                        sms = xmlpp.getText();
                    }else if(text.equals(tagEmailSubject)){
                        emailSubject = xmlpp.getText();
                    }else if(text.equals(tagEmailBody)){
                        emailBody = xmlpp.getText();
                    }else if(text.equals(tagProfile)){
                        emailProfile = xmlpp.getText().equals("1");
                    }else if(text.equals(tagLocation)){
                        includeLocation = xmlpp.getText().equals("1");
                    }else if(text.equals(tagAlertPhone)){
                        alertPhone = xmlpp.getText();
                    }else if(text.equals(tagChangeDate)){
                        // Non-numeric text makes Long.valueOf here and Integer.valueOf below throw
                        // NumberFormatException, which is not caught in this method.
                        changedDateFile = Long.valueOf(xmlpp.getText());
                    }else if(text.equals(tagAlertMinute)){
                        alertMinute = Integer.valueOf(xmlpp.getText());
                    }else if(text.equals(tagNotifyDate)){
                        notifyDate.fromString(xmlpp.getText());
                    }


                    break;
                case XmlPullParser.END_TAG:
                    break;
            }
            try {
                // A parse error is printed and ends the loop, keeping what was read so far.
                eventType = xmlpp.next();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
                eventType = XmlPullParser.END_DOCUMENT;
            } catch (IOException e) {
                e.printStackTrace();
                eventType = XmlPullParser.END_DOCUMENT;
            }
        }
    }

    /**
     * Notes live in a separate plain text file beside data.xml and are not part of the XML or of
     * equals.
     */
    public String getNoteFileName(){
        return context.getFilesDir() + File.separator + "note.txt";
    }
    /**
     * Overwrites the note file and moves changedDateFile in memory only. The new time reaches
     * data.xml on the next save, and save(true) would replace it with a later one.
     */
    public void writeNoteToFile(String msg) {
        try {
            // BufferedWriter for performance
            BufferedWriter buf = new BufferedWriter(new FileWriter(new File(getNoteFileName())));
            buf.write(msg);
            buf.close();
            changedDateFile = System.currentTimeMillis();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * Reads the whole note with one read into a buffer of the file's length and decodes it with
     * the default charset. A missing file gives an empty string.
     */
    public String readFromFile() {
        String ret = "";
        try {
            File file = new File(getNoteFileName());
            byte[] byteBuffer = new byte[(int)file.length()];
            FileInputStream inputStream = new FileInputStream(file);
            inputStream.read(byteBuffer);
            ret = new String(byteBuffer);
            inputStream.close();
        } catch (IOException e) {
            // Error reading file
        }

        return ret;
    }

    @Override
    public boolean equals(Object o) {
        // The lists compare element by element in order, so the same entries in a different order
        // count as a change and make needUpdate rewrite the file.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DataApp dataApp = (DataApp) o;

        if (emailProfile != dataApp.emailProfile) return false;
        if (includeLocation != dataApp.includeLocation) return false;
        if (alertMinute != dataApp.alertMinute) return false;
        if (patient != null ? !patient.equals(dataApp.patient) : dataApp.patient != null)
            return false;
        if (doctor != null ? !doctor.equals(dataApp.doctor) : dataApp.doctor != null) return false;
        if (bloodType != null ? !bloodType.equals(dataApp.bloodType) : dataApp.bloodType != null)
            return false;
        if (histories != null ? !histories.equals(dataApp.histories) : dataApp.histories != null)
            return false;
        if (medications != null ? !medications.equals(dataApp.medications) : dataApp.medications != null)
            return false;
        if (allergies != null ? !allergies.equals(dataApp.allergies) : dataApp.allergies != null)
            return false;
        if (contacts != null ? !contacts.equals(dataApp.contacts) : dataApp.contacts != null)
            return false;
        if (sms != null ? !sms.equals(dataApp.sms) : dataApp.sms != null) return false;
        if (emailSubject != null ? !emailSubject.equals(dataApp.emailSubject) : dataApp.emailSubject != null)
            return false;
        if (emailBody != null ? !emailBody.equals(dataApp.emailBody) : dataApp.emailBody != null)
            return false;
        if (alertPhone != null ? !alertPhone.equals(dataApp.alertPhone) : dataApp.alertPhone != null)
            return false;
        if (notifyDate != null ? !notifyDate.equals(dataApp.notifyDate) : dataApp.notifyDate != null)
            return false;
        return changedDateFile == dataApp.changedDateFile;

    }

    @Override
    public int hashCode() {
        // Uses the fields that equals compares, except changedDateFile, so equal instances still
        // hash alike.
        int result = patient != null ? patient.hashCode() : 0;
        result = 31 * result + (doctor != null ? doctor.hashCode() : 0);
        result = 31 * result + (bloodType != null ? bloodType.hashCode() : 0);
        result = 31 * result + (histories != null ? histories.hashCode() : 0);
        result = 31 * result + (medications != null ? medications.hashCode() : 0);
        result = 31 * result + (allergies != null ? allergies.hashCode() : 0);
        result = 31 * result + (contacts != null ? contacts.hashCode() : 0);
        result = 31 * result + (emailProfile ? 1 : 0);
        result = 31 * result + (includeLocation ? 1 : 0);
        result = 31 * result + (sms != null ? sms.hashCode() : 0);
        result = 31 * result + (emailSubject != null ? emailSubject.hashCode() : 0);
        result = 31 * result + (emailBody != null ? emailBody.hashCode() : 0);
        result = 31 * result + (alertPhone != null ? alertPhone.hashCode() : 0);
        result = 31 * result + alertMinute;
        result = 31 * result + (notifyDate != null ? notifyDate.hashCode() : 0);
        return result;
    }

    /**
     * Turns null into an empty string so that the email body never shows the word null.
     */
    private String noNilString(String s){
        if (s==null)
            return "";
        return s;
    }
}
