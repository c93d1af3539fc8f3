/*
 * Holds one allergy as a name, a symptom and a treatment, all empty by default. save writes them
 * under an "allergy" element. read fills them from a pull parser until that element closes. equals
 * and hashCode compare all three fields.
 */
package com.fenrania.imedalert;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class DataAllergy {

    public static final String dataId = "allergy";

    public String name = "";
    public String symptom = "";
    public String treatment = "";

    /**
     * Example: name "Peanut", symptom "Hives" and treatment "Antihistamine" print as three lines:
     * "Peanut", "Symptom: Hives", "Treatment: Antihistamine".
     */
    public String toString() { return name + "\n" + getInfo(); }
    public String getInfo() { return "Symptom: " + symptom + "\nTreatment: " + treatment; }

    /**
     * Writes the three fields as child elements in a fixed order; an IOException is only printed.
     */
    public void save(XmlSerializer xmlSerializer) {
        try {
            xmlSerializer.startTag(null, dataId);
            {
                DataApp.serialize(xmlSerializer, "name", name);
                DataApp.serialize(xmlSerializer, "symptom", symptom);
                DataApp.serialize(xmlSerializer, "treatment", treatment);
            }
            xmlSerializer.endTag(null, dataId);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * The local variable name shadows the field, so the fields are set through this.; the local
     * holds the most recent start-tag name. The method returns on the closing allergy tag without
     * advancing, and a parse or read error ends the loop, keeping the values read so far.
     */
    public void read(XmlPullParser xmlPullParser, int eventType) {
        String name = "";
        while( eventType != XmlPullParser.END_DOCUMENT ) {
            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    break;
                case XmlPullParser.START_TAG:
                    name = xmlPullParser.getName();
                    break;
                case XmlPullParser.END_TAG:
                    // stop on the closing tag without advancing the parser
                    if( xmlPullParser.getName().equals(dataId) ) return;
                    break;
                case XmlPullParser.TEXT:
                    if (name.equals("name")) this.name = xmlPullParser.getText();
                    else if (name.equals("symptom")) this.symptom = xmlPullParser.getText();
                    else if (name.equals("treatment")) this.treatment = xmlPullParser.getText();
                    break;
            }
            try {
                eventType = xmlPullParser.next();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
                eventType = XmlPullParser.END_DOCUMENT;
            } catch (IOException e) {
                e.printStackTrace();
                eventType = XmlPullParser.END_DOCUMENT;
            }
        }
    }
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Like DataAddress, matching uses the exact class and null-tolerant comparison of each
        // field.
        if (o == null || getClass() != o.getClass()) return false;

        DataAllergy that = (DataAllergy) o;

        if (name != null ? !name.equals(that.name) : that.name != null) return false;
        if (symptom != null ? !symptom.equals(that.symptom) : that.symptom != null) return false;
        return treatment != null ? treatment.equals(that.treatment) : that.treatment == null;
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields as equals with factor 31, so equal allergies produce equal
        // hashes.
        int result = name != null ? name.hashCode() : 0;
        result = 31 * result + (symptom != null ? symptom.hashCode() : 0);
        result = 31 * result + (treatment != null ? treatment.hashCode() : 0);
        return result;
    }
}
