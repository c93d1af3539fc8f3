/*
 * Represents one emergency contact: a name, phone and email, plus three flags that choose whether
 * it receives calls, SMS and email. It converts the contact to and from a contact XML element.
 * DataApp builds its recipient lists from these flags and writes contacts through save. When
 * DataApp meets a contact start tag, it hands the parser to read, which consumes events up to the
 * matching end tag.
 */
package com.fenrania.imedalert;

import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class DataContact {
    static public final String dataId = "contact";
    public boolean forCall, forSMS, forEmail;
    public String name, phone, email;

    /**
     * A new contact starts with empty strings and every channel enabled, so a read that finds no
     * flag elements keeps all three channels on.
     */
    public DataContact(){
        name = "";
        phone = "";
        email = "";
        forCall = true;
        forSMS = true;
        forEmail = true;
    }

    @Override
    public String toString(){
        return name + "\n" + useForString();
    }

    /**
     * Lists a channel only when its flag is set and the needed address is present. With a phone
     * and no email, flags call on, SMS off and email on give "Used for: Call". With nothing listed
     * the result is "Used for: ".
     */
    public String useForString(){
        ArrayList<String> arr = new ArrayList<String>();

        if (forCall && !phone.isEmpty())
            arr.add("Call");

        if (forSMS && !phone.isEmpty())
            arr.add("SMS");

        if (forEmail && !email.isEmpty())
            arr.add("Email");

        return "Used for: " + TextUtils.join(", ", arr);
    }

    /**
     * read matches child elements by name, so their order here does not matter to it. Flags are
     * written as "1" or "0".
     */
    public void save(XmlSerializer serializer){
        try {
            serializer.startTag(null, dataId);
            DataApp.serialize(serializer, "name", name);
            DataApp.serialize(serializer, "phone", phone);
            DataApp.serialize(serializer, "email", email);
            DataApp.serialize(serializer, "forCall", forCall ? "1" : "0");
            DataApp.serialize(serializer, "forSMS", forSMS ? "1" : "0");
            DataApp.serialize(serializer, "forEmail", forEmail ? "1" : "0");
            serializer.endTag(null, dataId);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Expects the parser to be on the contact start tag. text remembers the last child name, so
     * each TEXT event goes to that field. The end tags of children are passed over until the
     * contact's own closing tag returns control to DataApp, with the parser still on that tag. A
     * parse error is printed and ends the loop.
     */
    public void read(XmlPullParser xmlpp, int eventType){
        String text = "";
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    break;
                case XmlPullParser.START_TAG:
                    text = xmlpp.getName();
                    break;
                case XmlPullParser.TEXT:
                    if(text.equals("name"))
                        name = xmlpp.getText();
                    else if(text.equals("phone"))
                        phone=xmlpp.getText();
                    else if(text.equals("email"))
                        email=xmlpp.getText();
                    else if(text.equals("forCall"))
                        forCall=xmlpp.getText().equals("1");
                    else if(text.equals("forSMS"))
                        forSMS=xmlpp.getText().equals("1");
                    else if(text.equals("forEmail"))
                        forEmail=xmlpp.getText().equals("1");
                    break;
                case XmlPullParser.END_TAG:
                    String endTag = xmlpp.getName();
                    if (endTag.equals(dataId))
                        return;
                    break;
            }
            try {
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
     * Compares the three flags first and then the three strings with null checks; hashCode
     * combines the same six fields.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DataContact that = (DataContact) o;

        if (forCall != that.forCall) return false;
        if (forSMS != that.forSMS) return false;
        if (forEmail != that.forEmail) return false;
        if (name != null ? !name.equals(that.name) : that.name != null) return false;
        if (phone != null ? !phone.equals(that.phone) : that.phone != null) return false;
        return !(email != null ? !email.equals(that.email) : that.email != null);

    }

    @Override
    public int hashCode() {
        int result = name != null ? name.hashCode() : 0;
        result = 31 * result + (phone != null ? phone.hashCode() : 0);
        result = 31 * result + (email != null ? email.hashCode() : 0);
        result = 31 * result + (forCall ? 1 : 0);
        result = 31 * result + (forSMS ? 1 : 0);
        result = 31 * result + (forEmail ? 1 : 0);
        return result;
    }
}
