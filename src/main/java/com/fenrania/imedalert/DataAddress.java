/*
 * Holds a postal address as five strings, all empty by default. save writes them as child elements
 * of an "address" element through DataApp.serialize. read fills them back from a pull parser
 * positioned inside that element. equals and hashCode compare all five fields and allow nulls.
 */
package com.fenrania.imedalert;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class DataAddress {

    public static final String dataId = "address";

    public String street = "";
    public String city = "";
    public String state = "";
    public String zip = "";
    public String country = "";

    /**
     * An address is empty only when all five fields have zero length.
     */
    public boolean isEmpty() {
        if( (street.length()>0) || (city.length()>0) || (state.length()>0) || (zip.length()>0) || (country.length()>0) ) return false;
        else return true;
    }
    /**
     * Example: city "Austin" and state "TX" give "Austin, TX"; with only one of them set, that
     * value is returned alone, and with neither an empty string.
     */
    public String cityState()
    {
        String cityState = city;
        if( (cityState.length()>0) && (state.length()>0) ) cityState += ", ";
        cityState += state;
        return cityState;
    }
    /**
     * An IOException is only printed, which can leave the element partly written.
     */
    public void save(XmlSerializer xmlSerializer) {
        try {
            xmlSerializer.startTag(null, dataId);
            {
                DataApp.serialize(xmlSerializer, "street", street);
                DataApp.serialize(xmlSerializer, "city", city);
                DataApp.serialize(xmlSerializer, "state", state);
                DataApp.serialize(xmlSerializer, "zip", zip);
                DataApp.serialize(xmlSerializer, "country", country);
            }
            xmlSerializer.endTag(null, dataId);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * eventType is the event the caller's parser is on. Each TEXT event is stored in the field
     * named by the most recent start tag. The method returns on the closing address tag, leaving
     * the parser on it, so the caller's next call to next() moves past it.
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
                    if (name.equals("street")) street = xmlPullParser.getText();
                    else if (name.equals("city")) city = xmlPullParser.getText();
                    else if (name.equals("state")) state = xmlPullParser.getText();
                    else if (name.equals("zip")) zip = xmlPullParser.getText();
                    else if (name.equals("country")) country = xmlPullParser.getText();
                    break;
            }
            try {
                // A parse or read error is printed and ends the loop, keeping the fields read so
                // far.
                eventType = xmlPullParser.next();
            } catch (XmlPullParserException e) {
                // A parse error is logged and ends the loop, keeping the fields read so far.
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
        // getClass is compared rather than instanceof, so a subclass instance never equals a
        // DataAddress.
        if (o == null || getClass() != o.getClass()) return false;

        DataAddress that = (DataAddress) o;

        if (street != null ? !street.equals(that.street) : that.street != null) return false;
        if (city != null ? !city.equals(that.city) : that.city != null) return false;
        if (state != null ? !state.equals(that.state) : that.state != null) return false;
        if (zip != null ? !zip.equals(that.zip) : that.zip != null) return false;
        return country != null ? country.equals(that.country) : that.country == null;

    }

    @Override
    public int hashCode() {
        // Combines the field hashes with factor 31 in the same field order, so addresses that are
        // equal hash equally; a null field adds 0.
        int result = street != null ? street.hashCode() : 0;
        result = 31 * result + (city != null ? city.hashCode() : 0);
        result = 31 * result + (state != null ? state.hashCode() : 0);
        result = 31 * result + (zip != null ? zip.hashCode() : 0);
        result = 31 * result + (country != null ? country.hashCode() : 0);
        return result;
    }
}
