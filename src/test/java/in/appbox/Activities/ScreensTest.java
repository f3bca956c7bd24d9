/*
 * Robolectric tests that drive the app's screens through their views and check both what they show
 * and what they store. The call-blocking and spam-list tests write rows through SpamDatabase and
 * read them back from the screens' RecyclerViews with texts, which lays each list out through
 * TestApps.rows. count reads a cursor's size and closes it. The info test follows a permission
 * request through to its result. The suggested-app test writes entries on one screen and reads
 * them on the home screen, waiting on background work with TestApps.waitFor. A screen built after
 * a database write loads that row when it is set up.
 */
package in.appbox.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.util2.DateFormatter;
import app.util2.SpamDatabase;

import com.google.firebase.database.FirebaseDatabase;
import com.squareup.picasso.PicassoProvider;

import in.appbox.Activities.MainActivity.MainActivity;
import in.appbox.R;
import in.appbox.TestApps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * The application Robolectric creates for each test; database helpers and permission grants
     * both go through it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** The text of one view in every row of a list. */
    static List<String> texts(RecyclerView list, int id) {
        // Rows come in adapter order, position 0 first. The id must name a TextView in every row,
        // or the cast fails.
        List<String> texts = new ArrayList<>();
        for (View row : TestApps.rows(list)) {
            texts.add(((TextView) row.findViewById(id)).getText().toString());
        }
        return texts;
    }

    static int count(Cursor cursor) {
        // The cursor is closed after reading, so callers can pass a fresh query inline without
        // leaking it.
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    @Test
    public void callBlockingListsBlockedNumbersAndAddsAValidSpamNumberOnce() {
        // Built before any blocked number is stored, this screen shows the placeholder image and
        // hides the list.
        CallBlockingActivity empty = Robolectric.buildActivity(CallBlockingActivity.class).setup().get();
        assertEquals(View.VISIBLE, empty.findViewById(R.id.savePlanetIV).getVisibility());
        assertEquals(View.GONE, empty.findViewById(R.id.blockedListRV).getVisibility());

        ContentValues row = new ContentValues();
        row.put("number", "9123456789");
        row.put("creation_time", 1700000000000L);
        // Writes straight into the blocked_numbers table through the helper. A second screen is
        // then built so that its list loads this row.
        new SpamDatabase(app).new DatabaseHelper(app).getWritableDatabase().insert("blocked_numbers", null, row);
        CallBlockingActivity activity = Robolectric.buildActivity(CallBlockingActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.blockedListRV);
        assertEquals(List.of("9123456789"), texts(list, R.id.numberTV));
        // The since text is the stored creation_time run through DateFormatter, prefixed with
        // "Blocked since ".
        assertEquals(List.of("Blocked since " + DateFormatter.formatDate(1700000000000L)), texts(list, R.id.sinceTV));
        assertEquals(View.GONE, activity.findViewById(R.id.savePlanetIV).getVisibility());

        // The four inputs step through the dialog's checks. An empty entry gets "Please enter a
        // valid number". "12345" has 5 digits, so it gets the last-10-digits message and the
        // dialog stays open. "9876543210" is added and closes the dialog. The same number entered
        // again also reports success and closes it.
        for (String number : new String[]{"", "12345", "9876543210", "9876543210"}) {
            activity.findViewById(R.id.fab).performClick();
            // Each fab click opens a new dialog, so the latest one is fetched on every round.
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            ((EditText) dialog.findViewById(R.id.numberET)).setText(number);
            dialog.findViewById(R.id.okBTN).performClick();
            assertEquals(number.isEmpty() ? "Please enter a valid number" : number.length() < 10
                    ? "Please enter last 10 digits of number" : "Number added successfully !", ShadowToast.getTextOfLatestToast());
            // The dialog closes exactly when the entry has at least 10 characters.
            assertEquals(number.length() >= 10, !dialog.isShowing());
        }
        // Two successful adds of the same number leave one row in getSpamNumbers.
        assertEquals(1, count(new SpamDatabase(app).getSpamNumbers()));
        assertTrue(new SpamDatabase(app).isSpam("9876543210"));

        // Checks only the intent recorded for the next started activity; the list screen itself is
        // not run here.
        activity.findViewById(R.id.blockListLL).performClick();
        assertEquals(SpamNumbersListActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void spamNumbersListRemovesANumberOnlyWhenTheAnswerIsYes() {
        SpamDatabase database = new SpamDatabase(app);
        // The numbers are inserted in order 1, then 2, and the list shows the later insert first.
        database.insertSpam(1, "9000000001", false);
        database.insertSpam(2, "9000000002", false);
        SpamNumbersListActivity activity = Robolectric.buildActivity(SpamNumbersListActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.spamListRV);
        assertEquals(List.of("9000000002", "9000000001"), texts(list, R.id.numberTV));

        // Both rounds tap delete on row 0, which holds 9000000002. The first answer is No and the
        // second Yes. Idling the looper lets whatever the answer posted run before the next tap.
        for (int button : new int[]{DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}) {
            list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.deleteIV).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Only the Yes answer removed a row; the other number is untouched in the list and in the
        // store.
        assertEquals(List.of("9000000001"), texts(list, R.id.numberTV));
        assertFalse(database.isSpam("9000000002"));
        assertTrue(database.isSpam("9000000001"));
    }

    @Test
    public void infoFillsTheFiguresOnlyOncePhoneStateIsGranted() {
        InfoActivity activity = Robolectric.buildActivity(InfoActivity.class).setup().get();
        // The screen asks for the permission on start with request code 100, and its fields stay
        // empty until a result arrives.
        assertEquals(100, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals("", ((TextView) activity.findViewById(R.id.modelTV)).getText().toString());

        String[] permission = {Manifest.permission.READ_PHONE_STATE};
        // The grant is recorded on the application before the result is delivered, so the
        // permission state and the result array agree.
        shadowOf(app).grantPermissions(permission);
        activity.onRequestPermissionsResult(100, permission, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(Build.MODEL, ((TextView) activity.findViewById(R.id.modelTV)).getText().toString());
        assertEquals(Build.BRAND, ((TextView) activity.findViewById(R.id.brandTV)).getText().toString());
        assertEquals(Build.VERSION.SDK_INT + "", ((TextView) activity.findViewById(R.id.apiLevelTV)).getText().toString());
        // These figures depend on the Robolectric device, so only their presence is checked. Total
        // RAM must also end in " MB".
        for (int id : new int[]{R.id.resolutionTV, R.id.densityTV, R.id.screenSizeTV, R.id.totalRamTV,
                R.id.availableRamTV, R.id.internalStorageTV, R.id.availableStorageTV, R.id.releaseDateTV}) {
            assertFalse(((TextView) activity.findViewById(id)).getText().toString().isEmpty());
        }
        assertTrue(((TextView) activity.findViewById(R.id.totalRamTV)).getText().toString().endsWith(" MB"));
    }

    @Test
    public void addSuggestedAppStoresTheAppWhereTheHomeScreenStripReadsIt() {
        // Clears the suggestedApps node so that only the entries written below reach the home
        // strip.
        FirebaseDatabase.getInstance().getReference("suggestedApps").setValue(null);
        AddSuggestedAppsActivity activity = Robolectric.buildActivity(AddSuggestedAppsActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.appNameET)).setText("Gamma Notes");
        ((EditText) activity.findViewById(R.id.appLinkET)).setText("https://example.com/gamma");
        ((EditText) activity.findViewById(R.id.appLogoET)).setText("file:///nonexistent/gamma.png");
        ((EditText) activity.findViewById(R.id.appDescET)).setText("Takes notes");
        // Later submits reuse the link, logo and description fields from this one and change only
        // the name.
        activity.findViewById(R.id.submitBTN).performClick();
        // A name with a key separator stays one entry, and an empty name overwrites nothing.
        for (String name : new String[]{"Delta 1/2", ""}) {
            ((EditText) activity.findViewById(R.id.appNameET)).setText(name);
            activity.findViewById(R.id.submitBTN).performClick();
        }

        // Creates Picasso's content provider before the home screen is built, because
        // buildActivity does not create the manifest's providers.
        Robolectric.setupContentProvider(PicassoProvider.class);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The entries load on background work, so the looper runs until the strip's container
        // turns visible, for at most TestApps.waitFor's 10 seconds.
        TestApps.waitFor(() -> home.findViewById(R.id.topLinearLayout).getVisibility() == View.VISIBLE);
        // Exactly two rows appear, with Delta before Gamma.
        assertEquals(List.of("Delta 1/2", "Gamma Notes"), texts(home.findViewById(R.id.topRecylcerView), R.id.appNameTV));
    }

    @Test
    public void authenticationShowsItsLayout() {
        AuthenticationActivity activity = Robolectric.buildActivity(AuthenticationActivity.class).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Checks only that the content view holds a single FrameLayout root.
        assertEquals(1, content.getChildCount());
        assertTrue(content.getChildAt(0) instanceof FrameLayout);
    }
}
