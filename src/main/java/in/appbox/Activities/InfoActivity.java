/*
 * Fills a screen of device details from Build constants, display metrics, the telephony and
 * activity managers and the external storage directory. Nothing is filled until READ_PHONE_STATE
 * is granted. With the permission, populateDeviceInfo runs at once; without it, a rationale dialog
 * or a direct request follows, and onRequestPermissionsResult fills the views when request code
 * 100 comes back granted. If the permission is refused, the views keep their layout contents, and
 * the analytics screen event is logged only when the details are filled.
 */
package in.appbox.Activities;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.google.firebase.analytics.FirebaseAnalytics;

import in.appbox.R;

import java.io.File;
import java.util.Date;

public class InfoActivity extends AppCompatActivity {

    private TextView modelView,brandView,screenSizeView,resolutionView,densityView,totalRamView,
            availableRamView,internalStorageView,availableStorageView,releaseDateView,
            deviceView,serialView,boardView,apiLevelView,versionView;
    private FirebaseAnalytics analytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.phone_info);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Phone Info");

        LinearLayout scrollView = findViewById(R.id.scrollView);
        modelView = findViewById(R.id.modelTV);
        brandView = findViewById(R.id.brandTV);
        screenSizeView = findViewById(R.id.screenSizeTV);
        resolutionView = findViewById(R.id.resolutionTV);
        densityView = findViewById(R.id.densityTV);
        TextView weightView = findViewById(R.id.weightTV);
        totalRamView = findViewById(R.id.totalRamTV);
        availableRamView = findViewById(R.id.availableRamTV);
        internalStorageView = findViewById(R.id.internalStorageTV);
        availableStorageView = findViewById(R.id.availableStorageTV);
        releaseDateView = findViewById(R.id.releaseDateTV);
        deviceView = findViewById(R.id.deviceTV);
        serialView = findViewById(R.id.serialTV);
        boardView = findViewById(R.id.boardTV);
        apiLevelView = findViewById(R.id.apiLevelTV);
        versionView = findViewById(R.id.versionTV);

        // The whole fill waits on this permission because populateDeviceInfo reads the device id
        // from TelephonyManager.
        if (androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE)) {
                // Show an explanation to the app asynchronously -- don't block
                // this thread waiting for the user's response! After the user
                // sees the explanation, try again to request the permission.
                showPermissionRationale(InfoActivity.this);
            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.READ_PHONE_STATE},
                        100);
            }
        } else {
            populateDeviceInfo();
        }
    }

    private void populateDeviceInfo() {

        boardView.setText(Build.BOARD);
        brandView.setText(Build.BRAND);
        deviceView.setText(Build.DEVICE);
        modelView.setText(Build.MODEL);
        // Build.TIME is the build time in milliseconds since the epoch, shown in Date's default
        // text form.
        Date date = new Date(Build.TIME);
        releaseDateView.setText(date.toString());
        serialView.setText(Build.SERIAL);


        TextView imeiTV = findViewById(R.id.imeiTV);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        int densityDpi = metrics.densityDpi;

        densityView.setText(densityDpi+" dpi");


        final TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        imeiTV.setText(telephonyManager.getDeviceId());
        apiLevelView.setText(Build.VERSION.SDK_INT+"");
        versionView.setText(Build.VERSION.RELEASE);

        // Screen size in inches: each side in pixels divided by density*160 (the dpi implied by
        // the density scale), then the diagonal by Pythagoras. For 1080 by 1920 pixels at density
        // 3.0 the sides are 2.25 and 4.0 inches, and the diagonal is sqrt(5.0625 + 16), about
        // 4.59, printed with full double precision.
        double x = Math.pow(metrics.widthPixels / (double) (metrics.density * 160), 2);
        double y = Math.pow(metrics.heightPixels / (double) (metrics.density * 160), 2);
        double screenInches = Math.sqrt(x + y);

        screenSizeView.setText(screenInches+" inches");


        // Width and height follow the display's current orientation, so they swap when the screen
        // rotates.
        resolutionView.setText(""+width+" * "+height);

        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(mi);

        long totalRam = 0;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // totalMem exists only from Jelly Bean on, so older devices show 0 MB. 1048576 bytes
            // make one MB, so 4294967296 bytes shows as 4096 MB. Integer division drops any
            // remainder.
            totalRam = mi.totalMem / 1048576L;
        }
        long availableRam = mi.availMem / 1048576L;


        totalRamView.setText(totalRam+" MB");
        availableRamView.setText(availableRam+" MB");

        File storage = Environment.getExternalStorageDirectory();
        long availableSpace = storage.getFreeSpace();
        long totalSpace = storage.getTotalSpace();
        // Total space is shown in whole GB and free space in whole MB, both truncated: 64000000000
        // bytes of total space shows as 59 GB.
        internalStorageView.setText(totalSpace/(1024 * 1024 * 1024) + " GB");

        availableStorageView.setText(availableSpace/(1024 * 1024) + " MB");

        analytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString("screen","Info activity");
        analytics.logEvent("screen",bundle);
    }

    /**
     * "Allow" requests the permission with the same code 100 that onRequestPermissionsResult
     * checks; "Deny" closes the dialog and leaves the views unfilled.
     */
    private void showPermissionRationale(InfoActivity context) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Please grant phone state permission to DEMOKIT, so we can show related information");
        builder.setNegativeButton("Allow", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                builder.create().dismiss();
                ActivityCompat.requestPermissions(InfoActivity.this,
                        new String[]{Manifest.permission.READ_PHONE_STATE},
                        100);
            }
        });
        builder.setPositiveButton("Deny", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                builder.create().dismiss();
            }
        });
        builder.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        }
        // Returns true for every item, so all menu events count as handled here rather than going
        // to the superclass.
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only one permission is requested, so only the first result is checked; an empty array,
        // as when the request is interrupted, counts as not granted.
        if (requestCode == 100) {
            // Check if the only required permission has been granted
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                populateDeviceInfo();
            }
        }

    }

}
