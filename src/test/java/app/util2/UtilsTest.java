/*
 * Robolectric tests for the AppUtils contact and progress helpers, SpamDatabase queries and
 * upgrade, DateFormatter, Preconditions and the generated DaggerMainActivityComponent builder.
 * Contacts is a stub provider whose rows come from the static PHONES list; a test registers it at
 * the contacts authority and clears the list before filling it. numbers drains the "number" column
 * of a cursor into a list and closes the cursor, so the spam and blocked tables can be compared as
 * plain lists.
 */
package app.util2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import app.util.Preconditions;

import in.appbox.Activities.MainActivity.DaggerMainActivityComponent;
import in.appbox.Activities.MainActivity.MainActivityModule;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** The contacts provider of this test: its phone rows are set by the test. */
    public static class Contacts extends ContentProvider {
        /**
         * Static and mutable, so its contents outlive a single test. Each entry is {name, number},
         * and rows come back in insertion order.
         */
        static final List<String[]> PHONES = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The query ignores uri, projection, selection and sort order and always returns these
            // two columns.
            MatrixCursor cursor = new MatrixCursor(new String[]{
                    ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME});
            for (String[] phone : PHONES) {
                // Each entry is stored as {name, number}, so the values are swapped to fit the
                // NUMBER, DISPLAY_NAME column order.
                cursor.addRow(new Object[]{phone[1], phone[0]});
            }
            return cursor;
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
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    static List<String> numbers(Cursor cursor) {
        List<String> numbers = new ArrayList<>();
        // The column is found by name, so this works on both spam_numbers and blocked_numbers
        // cursors. An empty cursor gives an empty list.
        for (boolean more = cursor.moveToFirst(); more; more = cursor.moveToNext()) {
            numbers.add(cursor.getString(cursor.getColumnIndex("number")));
        }
        cursor.close();
        return numbers;
    }

    @Test
    public void phoneContactsGiveOneNameAndPhoneObjectPerPhoneRow() throws Exception {
        // Registering the provider under ContactsContract.AUTHORITY sends the contacts query made
        // by getPhoneContacts to Contacts.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        Contacts.PHONES.clear();
        // With no phone rows, getPhoneContacts returns an empty JSONArray.
        assertEquals(0, AppUtils.getPhoneContacts(app).length());

        Contacts.PHONES.add(new String[]{"Ann", "111"});
        Contacts.PHONES.add(new String[]{"Ann", "222"});
        Contacts.PHONES.add(new String[]{"Bob", "333"});
        JSONArray contacts = AppUtils.getPhoneContacts(app);
        // The two numbers under Ann stay two separate objects, in provider order, and each object
        // has name and phone keys.
        assertEquals("[{\"name\":\"Ann\",\"phone\":\"111\"},{\"name\":\"Ann\",\"phone\":\"222\"},"
                + "{\"name\":\"Bob\",\"phone\":\"333\"}]", contacts.toString());
    }

    @Test
    public void progressDialogIsReplacedByTheNextOneAndDismissed() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppUtils.showProgress(activity, "first");
        android.app.Dialog first = ShadowDialog.getLatestDialog();
        // Showing a second progress dialog must close the first, and dismissProgress needs no
        // activity argument to close the current one.
        AppUtils.showProgress(activity, "second");
        android.app.Dialog second = ShadowDialog.getLatestDialog();
        assertFalse(first.isShowing());
        assertTrue(second.isShowing());
        AppUtils.dismissProgress();
        assertFalse(second.isShowing());
    }

    @Test
    public void spamDatabaseMatchesExactNumbersDeletesEveryRowAndSortsDescending() {
        SpamDatabase database = new SpamDatabase(app);
        // The number 9000000002 is inserted twice under different first arguments, so the later
        // delete and the sorted listing both have to handle the duplicate.
        database.insertSpam(1, "9000000002", false);
        database.insertSpam(2, "9000000003", true);
        database.insertSpam(3, "9000000002", false);
        assertTrue(database.isSpam("9000000002"));
        // isSpam needs an exact match: the nine-digit prefix and the same digits with a +91 prefix
        // both miss.
        assertFalse(database.isSpam("900000000"));
        assertFalse(database.isSpam("+919000000002"));
        // The rows come back sorted by number, descending, and both rows with 9000000002 are kept.
        assertEquals(List.of("9000000003", "9000000002", "9000000002"), numbers(database.getSpamNumbers()));

        // One deleteSpam call removes every row with that number, not just the first.
        database.deleteSpam("9000000002");
        assertFalse(database.isSpam("9000000002"));
        assertEquals(List.of("9000000003"), numbers(database.getSpamNumbers()));

        ContentValues row = new ContentValues();
        for (String number : new String[]{"5", "7", "6"}) {
            row.put("number", number);
            // DatabaseHelper is an inner class, so it is built through the database instance; rows
            // are inserted straight into blocked_numbers through its writable database.
            database.new DatabaseHelper(app).getWritableDatabase().insert("blocked_numbers", null, row);
        }
        // Inserted as 5, 7, 6 and read back in descending order as 7, 6, 5.
        assertEquals(List.of("7", "6", "5"), numbers(database.getBlockedNumbers()));

        SpamDatabase.DatabaseHelper helper = database.new DatabaseHelper(app);
        // Upgrading from version 1 to 2 must leave both tables empty, whatever rows they held
        // before.
        helper.onUpgrade(helper.getWritableDatabase(), 1, 2);
        assertEquals(List.of(), numbers(database.getBlockedNumbers()));
        assertEquals(List.of(), numbers(database.getSpamNumbers()));
    }

    @Test
    public void dateFormatterPrintsDayShortMonthAndYear() {
        Calendar day = Calendar.getInstance();
        // A time one minute before midnight must still print as that day, so the formatter and the
        // Calendar have to agree on the time zone.
        day.set(2024, Calendar.MARCH, 5, 23, 59);
        assertEquals("05 Mar 2024", DateFormatter.formatDate(day.getTimeInMillis()));
    }

    @Test
    public void preconditionsAndTheInjectionBuilderRefuseMissingValues() {
        // requireSet throws IllegalStateException for null, and its message names the class by its
        // canonical name.
        assertEquals("java.lang.String must be set",
                assertThrows(IllegalStateException.class, () -> Preconditions.requireSet(null, String.class)).getMessage());
        assertEquals("no activity",
                assertThrows(NullPointerException.class, () -> Preconditions.checkNotNullWithMessage(null, "no activity")).getMessage());
        // A non-null value is returned unchanged and its message is never used.
        assertEquals("x", Preconditions.checkNotNullWithMessage("x", "unused"));

        // build without a module fails with the module's canonical name plus "must be set";
        // module(null) and inject(null) both throw NullPointerException.
        assertEquals(MainActivityModule.class.getCanonicalName() + " must be set",
                assertThrows(IllegalStateException.class, () -> DaggerMainActivityComponent.builder().build()).getMessage());
        assertThrows(NullPointerException.class, () -> DaggerMainActivityComponent.builder().module(null));
        assertThrows(NullPointerException.class,
                () -> DaggerMainActivityComponent.builder().module(new MainActivityModule(null)).build().inject(null));
    }
}
