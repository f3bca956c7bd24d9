/*
 * Shows installed apps in a vertical list and suggested apps in a horizontal strip, which the
 * presenter fills through showApps, updateApps and showTopApps. onCreate injects the presenter,
 * registers uninstallReceiver for "uninstall" broadcasts and then asks the presenter to load apps.
 * Menu actions log Firebase Analytics events and start saving, scanning or the system-app toggle.
 * Permission-gated actions use request code 101 for storage and 102 for the camera, and resume in
 * onRequestPermissionsResult. SaveAllTask copies each listed app's APK on a background thread, and
 * UninstallReceiver turns package-removed broadcasts into "uninstall" broadcasts that remove the
 * matching row.
 */
package in.appbox.Activities.MainActivity;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;

import in.appbox.Activities.BarcodeScannerActivity;
import in.appbox.Activities.SettingActivity;
import in.appbox.R;

import app.adapters.AppListAdapter;
import app.adapters.SuggestedAppsAdapter;
import app.model.AppAd;
import app.model.AppInfo;
import app.util2.AppUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class MainActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private RecyclerView appsRecyclerView, topRecyclerView;
    private AppListAdapter adapter;
    private SuggestedAppsAdapter topAdapter;
    /**
     * The list bound to the apps adapter. showApps replaces it, updateApps refills it in place,
     * uninstallReceiver removes from it, and SaveAllTask copies it.
     */
    private ArrayList<AppInfo> appList = new ArrayList<>();
    /**
     * Handed to presenter.loadSuggestedApps in onCreate. showTopApps binds this list, not its
     * argument, so the strip shows whatever this list holds when showTopApps is called.
     */
    private ArrayList<AppAd> suggestedApps = new ArrayList<>();
    /**
     * Created on the first showProgress(true) and reused by later calls.
     */
    private ProgressDialog progressDialog;
    private ProgressBar progressBar;
    /**
     * Package-private so MainActivityInjector can assign it. It is null until inject() runs in
     * onCreate.
     */
    MainActivityPresenter presenter;
    private LinearLayout topLinearLayout;
    private ProgressBar toolbarProgressBar;
    private CoordinatorLayout coordinatorLayout;
    /**
     * Null until onCreateOptionsMenu runs. onOptionsItemSelected flips their visibility so only
     * one of the two is shown.
     */
    private MenuItem systemAppsItem, hideSystemAppsItem;
    private FirebaseAnalytics analytics;
    private SharedPreferences prefs;

    /**
     * Uses findViewById, so it must run after setContentView.
     */
    private void initViews() {

        analytics = FirebaseAnalytics.getInstance(this);
        appsRecyclerView = findViewById(R.id.recylcerView);
        topRecyclerView = findViewById(R.id.topRecylcerView);
        topLinearLayout = findViewById(R.id.topLinearLayout);
        progressBar = findViewById(R.id.progressBar);
        toolbarProgressBar = findViewById(R.id.toolbar_progress_bar);

        // Setting a listener marks the strip clickable, so taps on it are taken here and do
        // nothing.
        topLinearLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

            }
        });
    }

    /**
     * Reached from the OK button of the scan-result dialog. "Rate Now" opens app_link and "Later"
     * only closes the dialog.
     */
    private void showRateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Feedback");
        builder.setMessage(R.string.rate_us_msg);
        builder.setPositiveButton("Rate Now", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                AppUtils.openUrl(MainActivity.this, getString(R.string.app_link));
            }
        });
        builder.setNegativeButton("Later", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        builder.create().show();

    }

    /**
     * Listens for the "uninstall" action that UninstallReceiver sends. It removes the first row
     * whose package matches, ignoring case, and notifies only that position. For example, a match
     * at index 3 gives remove(3) and then notifyItemRemoved(3). An intent without a "package"
     * extra is ignored.
     */
    private BroadcastReceiver uninstallReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String packageName = intent.getStringExtra("package");
            if (packageName == null) {
                return;
            }

            for (int index = 0; index < appList.size(); index++) {
                if (appList.get(index).getPackageName().equalsIgnoreCase(packageName)) {
                    appList.remove(index);
                    adapter.notifyItemRemoved(index);
                    return;
                }
            }
        }
    };

    private void saveAllApps() {
        // An empty list means no apps have been delivered yet, so there is nothing to save.
        if (appList == null || appList.size() < 1) {
            AppUtils.showToastMessage(getApplicationContext(), "Please wait while we collect information of all apps");
            return;
        }

        // Without storage permission, the request goes out under code 101, either directly or
        // after the rationale dialog. The save resumes in onRequestPermissionsResult once
        // permission is granted.
        if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showPermissionRationale("App Saver needs access to save apps", 101);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);
            }
        } else {
            toolbarProgressBar.setVisibility(View.VISIBLE);
            new SaveAllTask().execute();
        }
    }

    /**
     * Starts the scanner for request code 1000 once the camera may be used; otherwise the grant
     * under request code 102 comes back here.
     */
    private void scanCode() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                showPermissionRationale("App Saver needs the camera to scan codes", 102);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 102);
            }
        } else {
            // The scanned value comes back in onActivityResult under request code 1000.
            startActivityForResult(new Intent(this, BarcodeScannerActivity.class), 1000);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful scanner result is handled; a cancelled scan or any other request code
        // does nothing here.
        if (resultCode == RESULT_OK && requestCode == 1000) {
            String value = data.getStringExtra("result");
            View view = View.inflate(this, R.layout.qr_code_information_layout, null);
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            dialogBuilder.setView(view);
            dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int what) {
                    showRateDialog();
                }
            });

            Dialog dialog = dialogBuilder.create();
            ((TextView) view.findViewById(R.id.dataTV)).setText(value);
            dialog.show();
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.home_page);

        DaggerMainActivityComponent.Builder builder = DaggerMainActivityComponent.builder();
        builder.module(new MainActivityModule(this));
        builder.build().inject(this);

        coordinatorLayout = findViewById(R.id.coordinatorLayout);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Registered for the activity's lifetime and unregistered in onDestroy.
        registerReceiver(uninstallReceiver, new IntentFilter("uninstall"));
        // initViews must come before the insets listener and recycler setup, because both use the
        // views it finds.
        initViews();

        // Lay the content out behind the status and navigation bars.
        coordinatorLayout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            // Adds the system insets once to the toolbar margins and the list padding, then
            // removes itself so a later inset dispatch does not add them again. For example, a top
            // margin of 0 with a 24px status bar inset becomes 24. The list's top padding is set
            // to 0.
            coordinatorLayout.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {

                @Override
                public WindowInsets onApplyWindowInsets(View view, WindowInsets windowInsets) {

                    ViewGroup.MarginLayoutParams lParams = (ViewGroup.MarginLayoutParams) toolbar.getLayoutParams();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        lParams.topMargin = lParams.topMargin + windowInsets.getSystemWindowInsetTop();
                        lParams.leftMargin = lParams.leftMargin + windowInsets.getSystemWindowInsetLeft();
                        lParams.rightMargin = lParams.rightMargin + windowInsets.getSystemWindowInsetRight();
                        toolbar.setLayoutParams(lParams);

                        appsRecyclerView.setPadding(
                                appsRecyclerView.getPaddingLeft() + windowInsets.getSystemWindowInsetLeft(),
                                0,
                                appsRecyclerView.getPaddingRight() + windowInsets.getSystemWindowInsetRight(),
                                appsRecyclerView.getPaddingBottom() + windowInsets.getSystemWindowInsetBottom()
                        );
                        coordinatorLayout.setOnApplyWindowInsetsListener(null);
                        return windowInsets.consumeSystemWindowInsets();
                    }
                    return null;
                }
            });
        }

        appsRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The list's size does not depend on its contents, so item changes do not trigger a full
        // relayout.
        appsRecyclerView.setHasFixedSize(true);
        appsRecyclerView.setItemAnimator(new DefaultItemAnimator());

        // Read by SaveAllTask to decide whether to post a completion notification.
        prefs = getSharedPreferences("details", MODE_PRIVATE);

        topRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        topRecyclerView.setHasFixedSize(true);
        // Both recyclers have layout managers before the presenter is asked to load anything.
        presenter.reloadApps();
        presenter.loadSuggestedApps(suggestedApps);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_scrolling, menu);
        // The references are kept so onOptionsItemSelected can toggle these two items.
        hideSystemAppsItem = menu.findItem(R.id.hideSystemApps);
        systemAppsItem = menu.findItem(R.id.systemApps);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws if the receiver is not registered. The try block logs that
        // case instead of letting it escape onDestroy.
        try {
            if (progressDialog != null) {
                progressDialog = null;
            }
            unregisterReceiver(uninstallReceiver);
        } catch (Exception e) {
            AppUtils.logError("Exception", e.toString());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Most branches log a "screen" event whose "action" names the item. Only saveAll returns
        // true directly; the other branches fall through to super.
        int id = menuItem.getItemId();
        if (id == R.id.saveAll) {
            saveAllApps();
            return true;
        } else if (id == R.id.settings) {
            Bundle bundle = new Bundle();
            bundle.putString("action", "settings");
            analytics.logEvent("screen", bundle);
            startActivity(new Intent(this, SettingActivity.class));
        } else if (id == R.id.rateUs) {
            Bundle bundle = new Bundle();
            bundle.putString("action", "rateUs");
            analytics.logEvent("screen", bundle);
            String playStoreLink = getString(R.string.app_link);
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(playStoreLink)));
        } else if (id == R.id.contactDev) {
            Bundle bundle = new Bundle();
            bundle.putString("action", "contactDev");
            analytics.logEvent("screen", bundle);
            AppUtils.sendEmail(MainActivity.this, "contact@mail.example", "Via App Saver", "");
        } else if (id == R.id.shareUs) {
            Bundle bundle = new Bundle();
            bundle.putString("action", "shareUs");
            analytics.logEvent("screen", bundle);
            AppUtils.shareText(MainActivity.this, getString(R.string.app_share_text));
        } else if (id == R.id.systemApps) {
            Bundle bundle = new Bundle();
            bundle.putString("action", "systemApps");
            analytics.logEvent("screen", bundle);
            // The toolbar spinner is hidden again by showApps or updateApps when the presenter
            // delivers the new list.
            toolbarProgressBar.setVisibility(View.VISIBLE);
            presenter.reloadSystemApps();
            systemAppsItem.setVisible(false);
            hideSystemAppsItem.setVisible(true);
        } else if (id == R.id.hideSystemApps) {
            systemAppsItem.setVisible(true);
            hideSystemAppsItem.setVisible(false);
            toolbarProgressBar.setVisibility(View.VISIBLE);
            presenter.reloadApps();
        } else if (id == R.id.savedApps) {
            AppUtils.showToast(MainActivity.this, "Choose your File Manager");
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            // Asks for a file picker pointed at the save directory, with the CSV MIME type,
            // through a chooser.
            intent.setDataAndType(Uri.parse(Environment.getExternalStorageDirectory().toString() + "/App Saver"), "text/csv");
            Intent chooser = Intent.createChooser(intent, "Open folder");
            startActivity(chooser);
        } else if (id == R.id.scan) {
            scanCode();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A cancelled request delivers an empty grantResults array, which is why the length check
        // comes first; a denial or empty result does nothing.
        if (requestCode == 101) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                toolbarProgressBar.setVisibility(View.VISIBLE);
                new SaveAllTask().execute();
            }
        } else if (requestCode == 102) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // On the second pass scanCode finds the camera granted and starts the scanner.
                scanCode();
            }
        }
    }

    /**
     * Runs on the SaveAllTask background thread. It copies the app's publicSourceDir APK to "App
     * Saver/<label>.apk". Apps sharing a label map to the same file, and FileOutputStream
     * truncates it, so the later app's copy replaces the earlier one. Any failure is logged with
     * the package name and returns false, and the loop moves on to the next app.
     */
    private boolean saveApp(String packageName, int index) {
        try {
            PackageManager packageManager = getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, 0);
            // publicSourceDir is the path of the installed APK file that gets copied.
            File sourceFile = new File(applicationInfo.publicSourceDir);
            String appName = applicationInfo.loadLabel(getPackageManager()).toString();
            // Make sure the App Saver directory exists.
            File appDirectory = new File(Environment.getExternalStorageDirectory().toString() + "/App Saver");
            if (!appDirectory.exists()) {
                appDirectory.mkdirs();
            }
            File destinationFile = new File(appDirectory.getPath() + "/" + appName + ".apk");
            destinationFile.createNewFile();

            try (InputStream in = new FileInputStream(sourceFile);
                 OutputStream out = new FileOutputStream(destinationFile)) {
                // Copies in 1 KB chunks until read returns -1. A 2500-byte APK is written as 1024,
                // 1024 and 452 bytes.
                byte[] buffer = new byte[1024];
                int len;
                while ((len = in.read(buffer)) > 0) {
                    out.write(buffer, 0, len);
                }
            }

            Bundle bundle = new Bundle();
            bundle.putString("appName", appName);
            analytics.logEvent("savedAnApp", bundle);
            return true;

        } catch (Exception e) {
            AppUtils.dismissProgress();
            Log.e("Exceptoion", "saveApp: " + e.toString() + " - " + packageName);
            return false;
        }
    }

    // Explains why a permission is needed and requests it when the user allows.

    private void showPermissionRationale(String msg, int requestCode) {
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        builder.setMessage(msg);
        builder.setNegativeButton("Allow", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                builder.create().dismiss();

                if (requestCode == 101) {
                    ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);
                } else if (requestCode == 102) {
                    ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.CAMERA}, 102);
                }
            }
        });
        builder.setPositiveButton("Deny", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                builder.create().dismiss();
            }
        });
        builder.show();
    }

    /**
     * Takes the passed list as appList itself. Later changes made by updateApps or
     * uninstallReceiver therefore change the caller's list. The first call sets the adapter; later
     * calls swap in a new one built over the new list.
     */
    public void showApps(ArrayList<AppInfo> appInfos) {

        toolbarProgressBar.setVisibility(View.GONE);

        if (appList.size() > 0) appList.clear();
        appList = appInfos;

        if (adapter != null) {
            adapter = new AppListAdapter(MainActivity.this, appInfos, analytics, presenter);
            // Passing true removes and recycles the old adapter's views so rows are rebound by the
            // new adapter.
            appsRecyclerView.swapAdapter(adapter, true);
        } else {
            adapter = new AppListAdapter(MainActivity.this, appInfos, analytics, presenter);
            appsRecyclerView.setAdapter(adapter);
        }
        appsRecyclerView.setVisibility(View.VISIBLE);
    }

    public void showSavedToast() {
        Toast.makeText(this, getString(R.string.app_saved_successfully), Toast.LENGTH_LONG).show();
    }

    /**
     * Shows or hides a single non-cancelable dialog. The first show(true) creates it and falls
     * through to show(). A repeat show(true) returns because it is already showing. show(false)
     * dismisses it only if it is showing.
     */
    public void showProgress(boolean show) {
        if (show && progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setProgressDrawable(new ColorDrawable(Color.BLUE));
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Saving application please wait...");
            // A dialog that was just constructed is not showing yet, so execution continues to
            // show().
            if (progressDialog.isShowing()) return;
        } else {
            if (!show) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                return;
            }
            if (progressDialog.isShowing()) return;
        }
        progressDialog.show();
    }

    public void showTopApps(ArrayList<AppAd> appAds) {

        // The strip stays hidden until suggestedApps has entries. The adapter is created once and
        // set again on each call.
        if (suggestedApps.size() > 0) {
            topLinearLayout.setVisibility(View.VISIBLE);
            if (topAdapter == null) {
                topAdapter = new SuggestedAppsAdapter(this, suggestedApps, analytics);
            }
            topRecyclerView.setAdapter(topAdapter);
        }
    }

    /**
     * Shares "<label>.apk" from the external cache directory through a FileProvider URI whose
     * authority is this package plus ".fileprovider". Any exception, including an unknown package,
     * is logged and no chooser opens.
     */
    public void shareApp(String packageName) {
        PackageManager packageManager = getPackageManager();
        try {
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, 0);
            AppUtils.logError("path", applicationInfo.publicSourceDir);

            File file = new File(getExternalCacheDir().toString()+"/"+applicationInfo.loadLabel(getPackageManager()).toString()+".apk");
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("application/vnd.android.package-archive");
            // The grant flags let the app that receives the share open the content URI.
            shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file));
            shareIntent.putExtra(Intent.EXTRA_TEXT, "Sharing File via App Saver(https://play.google.com/store/apps/details?id=in.appbox)");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Sharing via App Saver");

            startActivity(Intent.createChooser(shareIntent, "Share"));
        } catch (Exception e) {
            AppUtils.logError("shareing apk", e.toString());
            e.printStackTrace();
        }

    }

    /**
     * Controls the progress bar in the page content; the toolbar spinner is controlled separately.
     */
    public void showLoading(boolean show) {
        if (show) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Refills the current list in place and redraws all rows. The adapter is set only in showApps,
     * so this relies on showApps having run first.
     */
    public void updateApps(ArrayList<AppInfo> appInfos) {
        toolbarProgressBar.setVisibility(View.GONE);
        appList.clear();
        appList.addAll(appInfos);
        adapter.notifyDataSetChanged();
    }

    /**
     * onPreExecute keeps the screen on and logs the list size. doInBackground saves apps one by
     * one, from a copy of the list taken when the task is made, and returns the failure message
     * if any app was not saved. onPostExecute or onCancelled clears the flag and hides the spinner.
     */
    private class SaveAllTask extends AsyncTask<String, String, String> {
        /**
         * Snapshot taken when the task is constructed, so removals from appList during the save do
         * not change the loop.
         */
        private final ArrayList<AppInfo> apps = new ArrayList<>(appList);

        @Override
        protected String doInBackground(String... strings) {
            int failed = 0;
            for (int index = 0; index < apps.size(); index++) {
                if (!saveApp(apps.get(index).getPackageName(), index)) failed++;
            }
            // For example, 3 failures out of 40 apps give "3 of 40 apps could not be saved". null
            // means every copy succeeded.
            return failed > 0 ? failed + " of " + apps.size() + " apps could not be saved" : null;
        }

        @Override
        protected void onPostExecute(String failureMessage) {
            super.onPostExecute(failureMessage);
            // isDestroyed is available from API 17. If the activity is gone, none of the UI steps
            // run.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && !isDestroyed()) {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                toolbarProgressBar.setVisibility(View.GONE);
                if (failureMessage != null) {
                    AppUtils.showToast(getApplicationContext(), failureMessage);
                    return;
                }

                AppUtils.showToast(getApplicationContext(), "All apps saved successfully in App Saver folder");
                // The notification is opt-in; the preference defaults to false.
                if (prefs.getBoolean("show_noification_boolean", false)) {
                    AppUtils.showNotification(MainActivity.this, "Your apps have been saved, Please check into App Saver folder. Thank you !");
                }
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            toolbarProgressBar.setVisibility(View.GONE);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Keeps the screen on during the save; onPostExecute or onCancelled clears the flag.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            Bundle bundle = new Bundle();
            bundle.putString("listSize", "" + appList.size());
            analytics.logEvent("saveAllApps", bundle);
        }
    }

    /**
     * Static, so it holds no reference to an activity. It reacts only to ACTION_PACKAGE_REMOVED
     * and forwards the package name as an "uninstall" broadcast.
     */
    public static class UninstallReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) return;
            AppUtils.logError("action", action);
            if (action.equalsIgnoreCase(Intent.ACTION_PACKAGE_REMOVED)) {
                // The data string has the form "package:<name>". "package:" is eight characters,
                // so substring(8) of "package:com.foo.bar" gives "com.foo.bar".
                String packageName = intent.getDataString();

                String packageNameWithPackagePrefix = intent.getData() + " fnull";
                AppUtils.logError("package uri", packageNameWithPackagePrefix);
                Intent newIntent = new Intent("uninstall");
                // Strip the "package:" scheme prefix from the data string.
                newIntent.putExtra("package", packageName.substring(8));

                // Picked up by the activity's uninstallReceiver while it is registered, which
                // removes the matching row.
                context.sendBroadcast(newIntent);
            }
        }
    }
}
