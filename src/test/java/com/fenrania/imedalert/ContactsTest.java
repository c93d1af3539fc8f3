/*
 * Exercises the contacts screens end to end under Robolectric: adding contacts through the detail
 * screen, removing one with a swipe and a confirmation, picking a device contact, and saving the
 * message texts and the note. Each test starts from MainActivity and walks the screens with the
 * shared TestSupport helpers. It then checks either the visible rows and fields or what DataApp
 * has stored. The swipe helper builds raw touch events, so the list's own gesture handling decides
 * what counts as a swipe.
 */
package com.fenrania.imedalert;

import static com.fenrania.imedalert.TestSupport.back;
import static com.fenrania.imedalert.TestSupport.chooseItem;
import static com.fenrania.imedalert.TestSupport.click;
import static com.fenrania.imedalert.TestSupport.confirm;
import static com.fenrania.imedalert.TestSupport.data;
import static com.fenrania.imedalert.TestSupport.grant;
import static com.fenrania.imedalert.TestSupport.idle;
import static com.fenrania.imedalert.TestSupport.launch;
import static com.fenrania.imedalert.TestSupport.open;
import static com.fenrania.imedalert.TestSupport.pickContact;
import static com.fenrania.imedalert.TestSupport.row;
import static com.fenrania.imedalert.TestSupport.started;
import static com.fenrania.imedalert.TestSupport.text;
import static com.fenrania.imedalert.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

    /** Adds a contact through the contact screen, turning off the channels given. */
    private static void addContact(ContactsActivity contacts, String name, String phone, String email, int... off) {
        // The channel toggles start on, so each id in off is clicked once to switch that channel
        // off; Sam, with call and e-mail off, shows only SMS.
        ContactInfoActivity info = open(contacts, R.id.btnAddContact, ContactInfoActivity.class);
        type(info, R.id.edtName, name);
        type(info, R.id.edtPhone, phone);
        type(info, R.id.edtEmail, email);
        for (int toggle : off)
            click(info, toggle);
        click(info, R.id.btnSave);
        back(info, contacts);
    }

    /** A quick fling to the right that starts on the row. */
    private static void swipeRight(View list, View row) {
        // Down at x 10, move to 150 after 20 ms, up at 300 after 40 ms, all at the row's vertical
        // centre: 290 pixels to the right in 40 ms.
        long t = SystemClock.uptimeMillis();
        float y = row.getTop() + row.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 150, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 300, y, 0));
        // Runs any work the gesture posted before the test goes on.
        idle();
    }

    @Test
    public void contactsAreAddedSwipedAwayAndSaved() {
        MainActivity main = launch();
        ContactsActivity contacts = open(main, R.id.btnContacts, ContactsActivity.class);

        addContact(contacts, "Sam", "5550101", "", R.id.tbnForCall, R.id.tbnForEmail);
        addContact(contacts, "Eve", "", "eve@example.com", R.id.tbnForCall, R.id.tbnForSMS);
        assertEquals("Used for: SMS", text(row(contacts, 0), android.R.id.text2));
        assertEquals("Used for: Email", text(row(contacts, 1), android.R.id.text2));

        // Turns off the location toggle; the stored includeLocation is checked as false after the
        // save.
        click(contacts, R.id.tbnLocation);
        // Row 0 is Sam; after the swipe, confirm and Save, only Eve is stored.
        swipeRight(contacts.findViewById(R.id.listView), row(contacts, 0));
        confirm();
        click(contacts, R.id.btnSave);
        back(contacts, main);

        DataApp app = data();
        assertEquals(1, app.contacts.size());
        assertEquals("Eve", app.contacts.get(0).name);
        assertFalse(app.includeLocation);
        // emailProfile was not touched and stays on.
        assertTrue(app.emailProfile);
        assertEquals(List.of("eve@example.com"), app.getEmailList());
        assertTrue(app.getSMSList().isEmpty());
    }

    @Test
    public void aTappedRowOpensItsContactAfterAnUnsavedSwipe() {
        ContactsActivity contacts = open(launch(), R.id.btnContacts, ContactsActivity.class);
        addContact(contacts, "Alice", "5550001", "");
        addContact(contacts, "Bob", "5550002", "");
        View list = contacts.findViewById(R.id.listView);
        // Removes Alice from the list without saving, so Bob moves to row 0 while stored data
        // still holds Alice first.
        swipeRight(list, row(contacts, 0));
        confirm();

        ((ListView) list).performItemClick(row(contacts, 0), 0, 0);
        // The tapped row opens Bob, and saving writes his new phone to his stored entry at index
        // 1, leaving Alice's at index 0.
        ContactInfoActivity info = started(contacts, ContactInfoActivity.class);
        assertEquals("Bob", text(info, R.id.edtName));
        type(info, R.id.edtPhone, "5559999");
        click(info, R.id.btnSave);

        assertEquals("5550001", data().contacts.get(0).phone);
        assertEquals("5559999", data().contacts.get(1).phone);
    }

    @Test
    public void aPickedContactOffersEachOfItsAddresses() {
        // A fake device contact with one phone and two e-mail addresses; picking it should fill
        // the name and phone and ask which address to use.
        Uri contact = FakeContactsProvider.install("Eve", "Moss", "", List.of("5550101"), List.of("eve@home.org", "eve@work.org"));
        grant(Manifest.permission.READ_CONTACTS);
        ContactsActivity contacts = open(launch(), R.id.btnContacts, ContactsActivity.class);
        ContactInfoActivity info = open(contacts, R.id.btnAddContact, ContactInfoActivity.class);

        click(info, R.id.btnContact);
        pickContact(info, contact);
        // Index 1 takes the second address.
        chooseItem(1);

        assertEquals("Eve Moss", text(info, R.id.edtName));
        assertEquals("5550101", text(info, R.id.edtPhone));
        assertEquals("eve@work.org", text(info, R.id.edtEmail));
    }

    @Test
    public void messagesAndNoteAreSavedAndShownAgain() {
        MainActivity main = launch();
        ContactsActivity contacts = open(main, R.id.btnContacts, ContactsActivity.class);
        MessagesActivity messages = open(contacts, R.id.btnSetupMessage, MessagesActivity.class);
        type(messages, R.id.edtSMS, "Call me");
        type(messages, R.id.edtEmailSubject, "Help");
        type(messages, R.id.edtEmail, "I fell");
        click(messages, R.id.btnSave);

        // Reopening reads the values back from storage, not from the closed screen.
        messages = open(contacts, R.id.btnSetupMessage, MessagesActivity.class);
        assertEquals("Call me", text(messages, R.id.edtSMS));
        assertEquals("Help", text(messages, R.id.edtEmailSubject));
        assertEquals("I fell", text(messages, R.id.edtEmail));

        NoteActivity note = open(main, R.id.btnNote, NoteActivity.class);
        type(note, R.id.edtNote, "Allergic to bees");
        click(note, R.id.btnSave);
        // Saving the note stamps the stored change date, so it is above zero.
        assertTrue(data().getChangedDateFile() > 0);

        note = open(main, R.id.btnNote, NoteActivity.class);
        assertEquals("Allergic to bees", text(note, R.id.edtNote));
    }
}
