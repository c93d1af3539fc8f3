/*
 * Stands in for the device's contacts provider in Robolectric tests and answers queries from
 * values a test sets through install. install stores the contact in static fields and registers
 * the provider under the contacts authority, so queries made after it see the latest install's
 * contact; the Uri it returns is what a contact picker would hand back. query chooses its cursor
 * by Uri path: the contact row with its has-phone flag, the phone or e-mail values, or a name or
 * postal row picked by the selection arguments. Inserts, deletes and updates throw.
 */
package com.fenrania.imedalert;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;

import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.List;

/**
 * The device's contacts, holding one contact that a test sets up: a name, a postal address, and
 * any number of phones and e-mail addresses.
 */
public class FakeContactsProvider extends ContentProvider {
    /**
     * The contact id, both at the end of the returned Uri and as the first selection argument a
     * query must carry to get rows.
     */
    static final String ID = "7";
    /**
     * Static because setupContentProvider builds the provider from its class, so the values reach
     * that instance only through shared fields; they hold until the next install.
     */
    static String first, last, city;
    static List<String> phones, emails;

    /** Installs the provider with the one contact and gives the Uri a contact picker returns. */
    static Uri install(String first, String last, String city, List<String> phones, List<String> emails) {
        FakeContactsProvider.first = first;
        FakeContactsProvider.last = last;
        FakeContactsProvider.city = city;
        FakeContactsProvider.phones = phones;
        FakeContactsProvider.emails = emails;
        // The fields are set before the provider is registered, so its first query already sees
        // this contact.
        Robolectric.setupContentProvider(FakeContactsProvider.class, ContactsContract.AUTHORITY);
        return Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, ID);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        String path = uri.getPath();
        MatrixCursor cursor;
        if (path.equals("/contacts/" + ID)) {
            cursor = new MatrixCursor(new String[] { ContactsContract.Contacts._ID, ContactsContract.Contacts.HAS_PHONE_NUMBER });
            // HAS_PHONE_NUMBER is "0" for an empty phone list and "1" otherwise, so phones must
            // not be null.
            cursor.addRow(new Object[] { ID, phones.isEmpty() ? "0" : "1" });
        } else if (path.equals("/data/phones") || path.equals("/data/emails")) {
            // Phones and e-mails share this single column, so e-mail addresses also come back
            // under Phone.NUMBER.
            cursor = new MatrixCursor(new String[] { Phone.NUMBER });
            for (String value : path.equals("/data/phones") ? phones : emails) {
                // args must be non-null here; a query for any other contact id gets an empty
                // cursor with the column.
                if (args[0].equals(ID))
                    cursor.addRow(new Object[] { value });
            }
        } else {
            // Name and postal rows use the caller's projection, with args[0] the contact id and
            // args[1] the mimetype, so args needs at least two entries.
            cursor = new MatrixCursor(projection);
            if (args[0].equals(ID) && args[1].equals(StructuredName.CONTENT_ITEM_TYPE)) {
                cursor.addRow(row(projection, StructuredName.GIVEN_NAME, first, StructuredName.FAMILY_NAME, last));
            } else if (args[0].equals(ID) && args[1].equals(StructuredPostal.CONTENT_ITEM_TYPE)) {
                cursor.addRow(row(projection, StructuredPostal.CITY, city));
            }
        }
        return cursor;
    }

    /** A row of the projection holding the given column values, and null in the others. */
    private static Object[] row(String[] projection, String... columnsAndValues) {
        Object[] row = new Object[projection.length];
        List<String> columns = Arrays.asList(projection);
        // Takes column-value pairs; with projection [GIVEN_NAME, FAMILY_NAME, CITY] and pairs
        // (GIVEN_NAME, "Ann", FAMILY_NAME, "Lee") the row is ["Ann", "Lee", null]. A named column
        // missing from the projection gives index -1 and the write throws.
        for (int i = 0; i < columnsAndValues.length; i += 2)
            row[columns.indexOf(columnsAndValues[i])] = columnsAndValues[i + 1];
        return row;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Only reads are served, so a write from the code under test fails at once.
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        throw new UnsupportedOperationException();
    }
}
