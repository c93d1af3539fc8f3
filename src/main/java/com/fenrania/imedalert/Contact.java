/*
 * Static helpers that read one contact's data from the Android contacts provider by contact id.
 * getName and getAddress query the Data table for the first row of the structured name or postal
 * kind. They copy its columns into the caller's DataName or DataAddress and return whether such a
 * row was found. getPhones and getEmails collect every number or address of the contact into a new
 * list. Each method closes its cursor before returning.
 */
package com.fenrania.imedalert;

import android.app.Activity;
import android.database.Cursor;
import android.provider.ContactsContract;

import java.util.ArrayList;

public class Contact
{
    /**
     * Turns a null column value into an empty string, so every field getName fills ends up
     * non-null.
     */
    public static String getColumnString(Cursor cursor, String column)
    {
        String value = cursor.getString(cursor.getColumnIndex(column));
        return value == null ? "" : value;
    }

    public static boolean getName(Activity activity, String id, DataName name)
    {
        boolean hasName = false;

        String columns[] = { ContactsContract.CommonDataKinds.StructuredName.PREFIX, ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME, ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME, ContactsContract.CommonDataKinds.StructuredName.SUFFIX};
        // Selects rows of one contact and one data kind; both values are bound through
        // whereParameters rather than joined into the text.
        String where = ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?";
        String whereParameters[] = new String[] { id, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE };

        Cursor cursor = activity.getContentResolver().query(ContactsContract.Data.CONTENT_URI, columns, where, whereParameters, null);
        // Only the first matching row is read; with no row, name is left untouched and false is
        // returned.
        if (cursor.moveToFirst())
        {
            hasName = true;

            name.prefix = getColumnString(cursor, ContactsContract.CommonDataKinds.StructuredName.PREFIX);
            name.first = getColumnString(cursor, ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME);
            name.last = getColumnString(cursor, ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME);
            name.middle = getColumnString(cursor, ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME);
            name.suffix = getColumnString(cursor, ContactsContract.CommonDataKinds.StructuredName.SUFFIX);
        }
        // The cursor is closed whether or not a row was found.
        cursor.close();

        return hasName;
    }

    public static boolean getAddress(Activity activity, String id, DataAddress address)
    {
        boolean hasAddress = false;

        String columns[] = { ContactsContract.CommonDataKinds.StructuredPostal.STREET, ContactsContract.CommonDataKinds.StructuredPostal.CITY, ContactsContract.CommonDataKinds.StructuredPostal.REGION, ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE, ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY};
        String where = ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?";
        String whereParameters[] = new String[] { id, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE };

        Cursor cursor = activity.getContentResolver().query(ContactsContract.Data.CONTENT_URI, columns, where, whereParameters, null);
        // As in getName, only the first postal row is read; these values are taken without
        // getColumnString, so a null column leaves that field null.
        if (cursor.moveToFirst())
        {
            hasAddress = true;

            address.street = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.STREET));
            address.city = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.CITY));
            address.state = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.REGION));
            address.zip = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE));
            address.country = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY));
        }
        cursor.close();

        return hasAddress;
    }

    public static ArrayList<String> getPhones(Activity activity, String id)
    {
        ArrayList<String> list = new ArrayList<String>();
        // A null projection returns all columns; every phone row of the contact is added in cursor
        // order, and a contact with no phones gives an empty list.
        Cursor phones = activity.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[] { String.valueOf(id) }, null);
        while (phones.moveToNext())
        {
            String number = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
            list.add(number);
        }
        phones.close();
        return list;
    }

    public static ArrayList<String> getEmails(Activity activity, String id)
    {
        ArrayList<String> list = new ArrayList<String>();
        Cursor emails = activity.getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null, ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?", new String[] { String.valueOf(id) }, null);
        while (emails.moveToNext())
        {
            // Email.DATA holds the address itself.
            String email = emails.getString(emails.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
            list.add(email);
        }
        emails.close();
        return list;
    }

    /**
     * Returns a fixed English word for each listed phone type, e.g. TYPE_MOBILE gives Mobile;
     * TYPE_CUSTOM uses the given label, so a custom type labelled Gym gives Gym.
     */
    private static String getPhoneLabel(int type, String label)
    {
        String s;

        switch(type)
        {
            case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
                s = "Home";
                break;
            case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
                s = "Mobile";
                break;
            case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
                s = "Work";
                break;
            case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK:
                s = "Fax Work";
                break;
            case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_HOME:
                s = "Fax Home";
                break;
            case ContactsContract.CommonDataKinds.Phone.TYPE_PAGER:
                s = "Pager";
                break;
            case ContactsContract.CommonDataKinds.Phone.TYPE_OTHER:
                s = "Other";
                break;
            case ContactsContract.CommonDataKinds.Phone.TYPE_CALLBACK:
                s = "Callback";
                break;
            case ContactsContract.CommonDataKinds.Phone.TYPE_CAR:
                s = "Car";
                break;
            case ContactsContract.CommonDataKinds.Phone.TYPE_COMPANY_MAIN:
                s = "Company";
                break;
            case ContactsContract.CommonDataKinds.Phone.TYPE_ISDN:
                s = "ISDN";
                break;
            case ContactsContract.CommonDataKinds.Phone.TYPE_MAIN:
                s = "Main";
                break;
            case ContactsContract.CommonDataKinds.Phone.TYPE_OTHER_FAX:
                s = "Other Fax";
                break;
            case ContactsContract.CommonDataKinds.Phone.TYPE_RADIO:
                s = "Radio";
                break;
            case ContactsContract.CommonDataKinds.Phone.TYPE_TELEX:
                s = "Telex";
                break;
            case ContactsContract.CommonDataKinds.Phone.TYPE_TTY_TDD:
                s = "TTY";
                break;
            case ContactsContract.CommonDataKinds.Phone.TYPE_WORK_MOBILE:
                s = "Work Mobile";
                break;
            case ContactsContract.CommonDataKinds.Phone.TYPE_WORK_PAGER:
                s = "Work Pager";
                break;
            case ContactsContract.CommonDataKinds.Phone.TYPE_ASSISTANT:
                s = "Assistant";
                break;
            case ContactsContract.CommonDataKinds.Phone.TYPE_MMS:
                s = "MMS";
                break;
            case ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM:
                // A custom type with a null label falls back to Phone.
                if(label != null)
                    s = label;
                else
                    s = "Phone";
                break;
            // Type codes not listed here also read as Phone.
            default:
                s = "Phone";
                break;
        }

        return s;
    }
}
