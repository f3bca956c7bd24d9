/*
 * Robolectric tests that drive MainActivity end to end. Fake apps installed through TestApps fill
 * the app list; the tests then tap rows, row icons, popup items and toolbar items and check the
 * started intents, permission requests, dialogs, toasts, notifications and saved APK files. The
 * helpers read a row's name and size, find a row by its exact name, press dialog buttons and popup
 * items, and reach the scanner's camera by reflection. Work that finishes later is awaited with
 * TestApps.waitFor. Some tests replace the AsyncTask executor so that tasks run inline or wait
 * until the test runs them.
 */
package in.appbox.Activities.MainActivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import app.model.AppAd;

import com.google.android.gms.ads.AdView;
import com.google.firebase.database.FirebaseDatabase;
import com.squareup.picasso.PicassoProvider;

import me.dm7.barcodescanner.core.BarcodeScannerView;
import me.dm7.barcodescanner.core.CameraWrapper;

import in.appbox.Activities.BarcodeScannerActivity;
import in.appbox.Activities.SettingActivity;
import in.appbox.R;
import in.appbox.TestApps;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void clearSuggestedApps() {
        // Empties the suggestedApps node before every test so the suggestion strip starts with no
        // entries; the suggested-apps test depends on this for its hidden-strip case.
        FirebaseDatabase.getInstance().getReference("suggestedApps").setValue(null);
    }

    static MainActivity start() {
        // setup takes the activity through create, start and resume. The list receives its adapter
        // only after the apps are loaded, so start waits for that adapter before returning.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recylcerView);
        TestApps.waitFor(() -> list.getAdapter() != null);
        return activity;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Each row's name and size. */
    static List<String> rows(MainActivity activity) {
        List<String> rows = new ArrayList<>();
        for (View row : TestApps.rows(activity.findViewById(R.id.recylcerView))) {
            // Rows are rendered as "name | size", the exact form the tests search for and compare.
            rows.add(text(row, R.id.appNameTV) + " | " + text(row, R.id.appSizeTV));
        }
        return rows;
    }

    static View row(MainActivity activity, String name) {
        // Returns the first row whose name matches exactly and fails the test when no row does.
        for (View row : TestApps.rows(activity.findViewById(R.id.recylcerView))) {
            if (text(row, R.id.appNameTV).equals(name)) {
                return row;
            }
        }
        throw new AssertionError("no row " + name);
    }

    static void clickDialogButton(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static boolean menuItemVisible(MainActivity activity, int id) {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(id).isVisible();
    }

    /** Clicks an item of the popup menu that is showing, as a finger would in its list. */
    static void clickPopupItem(String title) {
        // The popup opens in its own window, so the newest window view is taken and searched for
        // its ListView.
        List<View> windows = android.view.WindowManagerGlobal.getInstance().getWindowViews();
        ListView list = findList(windows.get(windows.size() - 1));
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getAdapter().getItem(i).toString().equals(title)) {
                // A null view still reaches the item-click listener, with position and id both set
                // to i.
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no item " + title);
    }

    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        // Depth-first search that returns the first ListView found. The loop condition also stops
        // at views that are not ViewGroups; null means this subtree has none.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = findList(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }

    @Test
    public void listsInstalledLauncherAppsSortedByNameWithSizesAndAnAdAtEachSixthApp() throws Exception {
        // 3*1048576 + 10 bytes must show as "3 MB", and 1000 bytes as "Less than 1 MB".
        TestApps.install("com.example.zeta", "zeta notes", 3 * 1024 * 1024 + 10, 0, true);
        TestApps.install("com.example.alpha", "Alpha Camera", 1000, 0, true);

        MainActivity activity = start();
        List<String> rows = rows(activity);

        // The sort ignores case: lowercase "zeta notes" comes after "Alpha Camera", and the whole
        // list must equal its own case-insensitive sort.
        int alpha = rows.indexOf("Alpha Camera | Less than 1 MB");
        int zeta = rows.indexOf("zeta notes | 3 MB");
        assertTrue(alpha >= 0 && alpha < zeta);
        List<String> sorted = new ArrayList<>(rows);
        sorted.sort(String.CASE_INSENSITIVE_ORDER);
        assertEquals(sorted, rows);

        PackageManager packageManager = app.getPackageManager();
        // More than six launcher apps are needed so that a second ad position exists; app i is
        // expected to carry a banner exactly when i % 6 == 0.
        List<ResolveInfo> query = packageManager.queryIntentActivities(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), 0);
        assertTrue(query.size() > 6);
        // Rebinding the rows keeps one banner on each ad row.
        for (int bind = 0; bind < 2; bind++) {
            for (int i = 0; i < query.size(); i++) {
                ViewGroup parent = row(activity, query.get(i).activityInfo.loadLabel(packageManager).toString())
                        .findViewById(R.id.parentLayout);
                int banners = 0;
                // Only direct children of parentLayout are counted, so a banner added again on the
                // second bind would count as 2 and fail the check.
                for (int child = 0; child < parent.getChildCount(); child++) {
                    banners += parent.getChildAt(child) instanceof AdView ? 1 : 0;
                }
                assertEquals(i % 6 == 0 ? 1 : 0, banners);
            }
            ((RecyclerView) activity.findViewById(R.id.recylcerView)).getAdapter().notifyDataSetChanged();
        }
    }

    @Test
    public void systemAppsItemListsOnlySystemAppsAndHideSystemAppsListsLauncherAppsAgain() throws Exception {
        TestApps.install("com.example.system", "System Tool", 10, ApplicationInfo.FLAG_SYSTEM, false);
        // A label given as styled text is listed as its plain text.
        SpannableString styled = new SpannableString("Bold Reader");
        styled.setSpan(new StyleSpan(Typeface.BOLD), 0, 4, 0);
        TestApps.install("com.example.bold", styled, 10, ApplicationInfo.FLAG_SYSTEM, false);
        TestApps.install("com.example.user", "User App", 10, 0, true);
        MainActivity activity = start();
        // At start only launcher apps are listed, so the hideSystemApps item is hidden.
        assertFalse(menuItemVisible(activity, R.id.hideSystemApps));

        shadowOf(activity).clickMenuItem(R.id.systemApps);
        // The system list holds only the two FLAG_SYSTEM apps, sorted by name, and the two menu
        // items swap visibility.
        TestApps.waitFor(() -> rows(activity).equals(List.of("Bold Reader | Less than 1 MB", "System Tool | Less than 1 MB")));
        assertFalse(menuItemVisible(activity, R.id.systemApps));
        assertTrue(menuItemVisible(activity, R.id.hideSystemApps));

        shadowOf(activity).clickMenuItem(R.id.hideSystemApps);
        TestApps.waitFor(() -> rows(activity).contains("User App | Less than 1 MB"));
        // Going back to launcher apps drops the system apps again and restores the menu items.
        assertFalse(rows(activity).contains("System Tool | Less than 1 MB"));
        assertTrue(menuItemVisible(activity, R.id.systemApps));
        assertFalse(menuItemVisible(activity, R.id.hideSystemApps));
    }

    @Test
    public void tappingARowAsksForStorageThenConfirmsAndSavesTheApkToTheExternalCache() throws Exception {
        File apk = TestApps.install("com.example.notes", "Notes", 5000, 0, true);
        MainActivity activity = start();

        row(activity, "Notes").findViewById(R.id.linearLayout).performClick();
        // Without the storage permission, the first tap only requests it, with request code 100.
        assertEquals(100, shadowOf(activity).getLastRequestedPermission().requestCode);

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        row(activity, "Notes").findViewById(R.id.linearLayout).performClick();
        // Once the permission is granted, the tap opens a confirmation dialog, and its positive
        // button copies the APK into the external cache as the label plus ".apk".
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        File saved = new File(activity.getExternalCacheDir(), "Notes.apk");
        // The copy completes later, so the test waits for the success toast before it compares the
        // bytes.
        TestApps.waitFor(() -> "App saved successfully".equals(ShadowToast.getTextOfLatestToast()));
        assertArrayEquals(Files.readAllBytes(apk.toPath()), Files.readAllBytes(saved.toPath()));

        // A copy that fails shows no saved toast.
        apk.delete();
        // Running AsyncTasks inline makes the failed copy finish before the click returns, so the
        // toast count can be checked at once.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        int toasts = ShadowToast.shownToastCount();
        row(activity, "Notes").findViewById(R.id.linearLayout).performClick();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    @Test
    public void rowMenuOpensTheAppOrItsMarketPageAndSavesIt() throws Exception {
        File apk = TestApps.install("com.example.maps", "Maps", 700, 0, true);
        TestApps.install("com.example.service", "Service Only", 10, ApplicationInfo.FLAG_SYSTEM, false);
        MainActivity activity = start();
        ShadowActivity shadow = shadowOf(activity);

        row(activity, "Maps").findViewById(R.id.optionsIV).performClick();
        clickPopupItem("Open");
        // Open on a listed launcher app starts that app's activity, here com.example.maps.Main.
        assertEquals("com.example.maps.Main", shadow.getNextStartedActivity().getComponent().getClassName());

        row(activity, "Maps").findViewById(R.id.optionsIV).performClick();
        clickPopupItem("Save");
        File saved = new File(activity.getExternalCacheDir(), "Maps.apk");
        // Save writes Maps.apk to the external cache; the test waits until all 700 bytes are
        // written and a toast has appeared.
        TestApps.waitFor(() -> saved.length() == 700 && ShadowToast.getTextOfLatestToast() != null);
        assertArrayEquals(Files.readAllBytes(apk.toPath()), Files.readAllBytes(saved.toPath()));

        shadow.clickMenuItem(R.id.systemApps);
        // After switching to system apps, only "Service Only" is listed. Open on it must start
        // ACTION_VIEW on the market details URI for its package, not an activity of the app.
        TestApps.waitFor(() -> rows(activity).size() == 1);
        row(activity, "Service Only").findViewById(R.id.optionsIV).performClick();
        clickPopupItem("Open");
        Intent market = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals(Uri.parse("market://details?id=com.example.service"), market.getData());
    }

    @Test
    public void shareIconSavesTheApkAndSharesItThroughTheFileProvider() throws Exception {
        File apk = TestApps.install("com.example.share", "Sharer", 2048, 0, true);
        MainActivity activity = start();

        row(activity, "Sharer").findViewById(R.id.shareIV).performClick();
        // The APK is saved before the chooser starts, so the test waits until an activity has been
        // started.
        TestApps.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps an ACTION_SEND whose stream is a content URI of the
        // in.appbox.fileprovider authority ending in the saved file name.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertEquals("in.appbox.fileprovider", stream.getAuthority());
        assertTrue(stream.getPath().endsWith("/Sharer.apk"));
        assertArrayEquals(Files.readAllBytes(apk.toPath()),
                Files.readAllBytes(new File(activity.getExternalCacheDir(), "Sharer.apk").toPath()));
    }

    @Test
    public void deleteIconStartsUninstallAndThePackageRemovedBroadcastRemovesTheRow() throws Exception {
        TestApps.install("com.example.gone", "Gone Soon", 10, 0, true);
        MainActivity activity = start();
        int count = rows(activity).size();

        row(activity, "Gone Soon").findViewById(R.id.deleteIV).performClick();
        ShadowActivity.IntentForResult uninstall = shadowOf(activity).getNextStartedActivityForResult();
        // deleteIV starts ACTION_DELETE for package:<package name> with request code 1.
        assertEquals(1, uninstall.requestCode);
        assertEquals(Intent.ACTION_DELETE, uninstall.intent.getAction());
        assertEquals(Uri.parse("package:com.example.gone"), uninstall.intent.getData());

        // A broadcast with the plain action "uninstall" must leave the row count unchanged.
        app.sendBroadcast(new Intent("uninstall"));
        TestApps.waitFor(() -> true);
        assertEquals(count, rows(activity).size());

        // PACKAGE_REMOVED naming the package in upper case still removes the row, so the package
        // name is matched without regard to case.
        TestApps.deliver(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:COM.EXAMPLE.GONE")));
        TestApps.waitFor(() -> rows(activity).size() == count - 1);
        assertFalse(rows(activity).contains("Gone Soon | Less than 1 MB"));
    }

    @Test
    public void saveAllToastsOnAnEmptyListAsksForStorageAndSavesEveryListedApk() throws Exception {
        File apk = TestApps.install("com.example.all", "Everything", 4096, 0, true);
        MainActivity activity = start();
        shadowOf(activity).clickMenuItem(R.id.systemApps);
        TestApps.waitFor(() -> rows(activity).isEmpty());
        shadowOf(activity).clickMenuItem(R.id.saveAll);
        // With the system list empty, saveAll shows only the wait toast and requests no
        // permission.
        assertEquals("Please wait while we collect information of all apps", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getLastRequestedPermission());

        shadowOf(activity).clickMenuItem(R.id.hideSystemApps);
        TestApps.waitFor(() -> !rows(activity).isEmpty());
        shadowOf(activity).clickMenuItem(R.id.saveAll);
        // With apps listed, saveAll first asks for the storage permission with request code 101.
        assertEquals(101, shadowOf(activity).getLastRequestedPermission().requestCode);

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        File saved = new File(Environment.getExternalStorageDirectory(), "App Saver/Everything.apk");
        String[] permission = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        shadowOf(app).grantPermissions(permission);
        // Granting the permission and passing the result straight to the activity starts the save;
        // each APK goes to "App Saver" under external storage, named by its label.
        activity.onRequestPermissionsResult(101, permission, new int[]{PackageManager.PERMISSION_GRANTED});
        TestApps.waitFor(() -> "All apps saved successfully in App Saver folder".equals(ShadowToast.getTextOfLatestToast()));
        assertArrayEquals(Files.readAllBytes(apk.toPath()), Files.readAllBytes(saved.toPath()));
        // The notification preference is still unset, so the finished save posts no notification.
        assertEquals(0, shadowOf(notifications).size());

        // The apps listed at the tap are saved, though the list is reloaded before the task runs.
        saved.delete();
        // Turning the preference on makes the next finished save post a notification.
        app.getSharedPreferences("details", Context.MODE_PRIVATE).edit().putBoolean("show_noification_boolean", true).apply();
        List<Runnable> background = new ArrayList<>();
        // Held Runnables let the test choose when the save runs, so it can reload the list to the
        // empty system view first.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        shadowOf(activity).clickMenuItem(R.id.saveAll);
        shadowOf(activity).clickMenuItem(R.id.systemApps);
        TestApps.waitFor(() -> rows(activity).isEmpty());
        background.remove(0).run();
        TestApps.waitFor(() -> shadowOf(notifications).size() == 1);
        assertTrue(saved.exists());

        // An app that cannot be saved is reported, with no saved toast or notification.
        shadowOf(activity).clickMenuItem(R.id.hideSystemApps);
        TestApps.waitFor(() -> !rows(activity).isEmpty());
        apk.delete();
        shadowOf(activity).clickMenuItem(R.id.saveAll);
        background.remove(0).run();
        // With the APK deleted, one listed app fails. The toast reports the failures out of all
        // listed apps, and the notification count stays at 1, so no second notification is posted.
        TestApps.waitFor(() -> ("1 of " + rows(activity).size() + " apps could not be saved").equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, shadowOf(notifications).size());
    }

    @Test
    public void settingsItemOpensTheSwitchForTheSaveAllNotification() {
        MainActivity activity = start();
        shadowOf(activity).clickMenuItem(R.id.settings);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), settings.getComponent().getClassName());

        // SettingActivity is built from the intent captured from the menu click, so it starts
        // exactly as MainActivity would start it.
        SettingActivity screen = Robolectric.buildActivity(SettingActivity.class, settings).setup().get();
        View notificationSwitch = screen.findViewById(R.id.notificationSwitch);
        // Each click flips the stored value. The second read uses true as its default, so it
        // passes only if false was actually written.
        notificationSwitch.performClick();
        assertTrue(app.getSharedPreferences("details", Context.MODE_PRIVATE).getBoolean("show_noification_boolean", false));
        notificationSwitch.performClick();
        assertFalse(app.getSharedPreferences("details", Context.MODE_PRIVATE).getBoolean("show_noification_boolean", true));
    }

    @Test
    public void rateContactShareAndSavedAppsItemsStartTheirIntents() {
        MainActivity activity = start();
        ShadowActivity shadow = shadowOf(activity);

        shadow.clickMenuItem(R.id.rateUs);
        Intent rate = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // rateUs opens the app_link string resource with ACTION_VIEW.
        assertEquals(Uri.parse(activity.getString(R.string.app_link)), rate.getData());

        shadow.clickMenuItem(R.id.contactDev);
        // contactDev, shareUs and savedApps start choosers; EXTRA_INTENT holds the mail, share or
        // folder intent that each one wraps.
        Intent mail = shadow.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());
        assertArrayEquals(new String[]{"contact@mail.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

        shadow.clickMenuItem(R.id.shareUs);
        Intent share = shadow.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(activity.getString(R.string.app_share_text), share.getStringExtra(Intent.EXTRA_TEXT));

        shadow.clickMenuItem(R.id.savedApps);
        Intent folder = shadow.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // savedApps asks for content at a path ending in the App Saver folder.
        assertEquals(Intent.ACTION_GET_CONTENT, folder.getAction());
        assertTrue(folder.getData().getPath().endsWith("/App Saver"));
    }

    @Test
    public void suggestedAppsFromTheDatabaseShowInTheStripAndOpenTheirLinks() {
        // Registers Picasso's provider so that Picasso has a context when the strip binds its
        // rows.
        Robolectric.setupContentProvider(PicassoProvider.class);
        MainActivity empty = start();
        // With no suggestedApps entries, the strip's container stays GONE.
        assertEquals(View.GONE, empty.findViewById(R.id.topLinearLayout).getVisibility());

        AppAd suggested = new AppAd();
        suggested.setName("Beta Reader");
        suggested.setAppLink("https://example.com/beta");
        AppAd ad = new AppAd();
        ad.setName("Sponsored Game");
        ad.setAd(true);
        // Both entries, the ad one included, must appear in the strip, with "Beta Reader" first.
        FirebaseDatabase.getInstance().getReference("suggestedApps").child("Beta Reader").setValue(suggested);
        FirebaseDatabase.getInstance().getReference("suggestedApps").child("Sponsored Game").setValue(ad);

        MainActivity activity = start();
        TestApps.waitFor(() -> activity.findViewById(R.id.topLinearLayout).getVisibility() == View.VISIBLE);
        List<View> strip = TestApps.rows(activity.findViewById(R.id.topRecylcerView));
        assertEquals("Beta Reader", text(strip.get(0), R.id.appNameTV));
        assertEquals("Sponsored Game", text(strip.get(1), R.id.appNameTV));

        // Tapping an entry's parentsRL opens its app link with ACTION_VIEW.
        strip.get(0).findViewById(R.id.parentsRL).performClick();
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(Uri.parse("https://example.com/beta"), link.getData());
    }

    @Test
    public void scanItemAsksForTheCameraStartsTheScannerAndShowsItsResult() {
        MainActivity activity = start();
        ShadowActivity shadow = shadowOf(activity);
        shadow.clickMenuItem(R.id.scan);
        // Without the camera permission, scan requests it with code 102, and Robolectric records
        // the system permission activity as started.
        assertEquals(102, shadow.getLastRequestedPermission().requestCode);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadow.getNextStartedActivity().getAction());

        String[] camera = {Manifest.permission.CAMERA};
        shadowOf(app).grantPermissions(camera);
        activity.onRequestPermissionsResult(102, camera, new int[]{PackageManager.PERMISSION_GRANTED});
        // After the grant, the scanner activity starts with request code 1000, and later scan taps
        // go straight to it.
        ShadowActivity.IntentForResult scan = shadow.getNextStartedActivityForResult();
        assertEquals(1000, scan.requestCode);
        assertEquals(BarcodeScannerActivity.class.getName(), scan.intent.getComponent().getClassName());
        shadow.clickMenuItem(R.id.scan);
        assertEquals(1000, shadow.getNextStartedActivityForResult().requestCode);

        // A RESULT_OK carrying the "result" extra shows a dialog whose dataTV holds the text; its
        // positive button then opens the rate-us dialog.
        shadow.receiveResult(scan.intent, android.app.Activity.RESULT_OK, new Intent().putExtra("result", "hello 42"));
        Dialog result = ShadowDialog.getLatestDialog();
        assertEquals("hello 42", ((TextView) result.findViewById(R.id.dataTV)).getText().toString());
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate != result && rate.isShowing());
        assertEquals(activity.getString(R.string.rate_us_msg),
                ((TextView) rate.findViewById(android.R.id.message)).getText().toString());

        // The scanner holds the camera only while its screen is not stopped.
        ActivityController<BarcodeScannerActivity> scanner = Robolectric.buildActivity(BarcodeScannerActivity.class).setup();
        // The first child of the scanner screen's content view is read as dm7's
        // BarcodeScannerView.
        View scannerView = ((ViewGroup) scanner.get().findViewById(android.R.id.content)).getChildAt(0);
        TestApps.waitFor(() -> camera(scannerView) != null);
        android.hardware.Camera opened = camera(scannerView);
        // pause then stop must release the very camera opened at start; restart, start and resume
        // must open one again.
        scanner.pause().stop();
        assertTrue(shadowOf(opened).isReleased());
        scanner.restart().start().resume();
        TestApps.waitFor(() -> camera(scannerView) != null);
    }

    /** The camera that dm7's scanner view holds open, or null. */
    static android.hardware.Camera camera(View scannerView) {
        // Reads dm7's private mCameraWrapper field by reflection. A null wrapper means no camera
        // is open, and a missing field fails the test.
        try {
            java.lang.reflect.Field wrapper = BarcodeScannerView.class.getDeclaredField("mCameraWrapper");
            wrapper.setAccessible(true);
            CameraWrapper open = (CameraWrapper) wrapper.get(scannerView);
            return open == null ? null : open.mCamera;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
