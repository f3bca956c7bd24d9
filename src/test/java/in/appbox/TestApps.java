/*
 * Helpers shared by the tests, all working against the application from RuntimeEnvironment, so
 * their effects last for the current test. install registers a package in Robolectric's package
 * manager, backed by a temp APK file. rows lays a RecyclerView out so every adapter position has a
 * view holder. deliver mimics how Android delivers a broadcast to manifest receivers. waitFor runs
 * the main looper against a 10-second deadline.
 */
package in.appbox;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Installs apps into Robolectric's package manager and waits for the app's background work. */
public final class TestApps {

    private TestApps() {
    }

    /** Installs an app, with a launcher activity when asked, whose APK file holds apkBytes bytes. */
    public static File install(String packageName, CharSequence label, int apkBytes, int flags, boolean launcher) throws IOException {
        // The temp file is named after the package. The caller gets it back and owns it.
        File apk = File.createTempFile(packageName, ".apk");
        try (FileOutputStream out = new FileOutputStream(apk)) {
            // The file is exactly apkBytes long and all zero except the first byte, which holds
            // the label length cast to a byte (a 300-character label gives 44). An apkBytes of 0
            // throws on that write.
            byte[] bytes = new byte[apkBytes];
            bytes[0] = (byte) label.length();
            out.write(bytes);
        }
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = packageName;
        packageInfo.versionName = "1.0";
        packageInfo.applicationInfo = new ApplicationInfo();
        packageInfo.applicationInfo.packageName = packageName;
        packageInfo.applicationInfo.nonLocalizedLabel = label;
        // The flags pass through unchanged into ApplicationInfo.
        packageInfo.applicationInfo.flags = flags;
        // Both source paths point at the temp file.
        packageInfo.applicationInfo.sourceDir = apk.getPath();
        packageInfo.applicationInfo.publicSourceDir = apk.getPath();
        android.content.pm.PackageManager packageManager = RuntimeEnvironment.getApplication().getPackageManager();
        shadowOf(packageManager).installPackage(packageInfo);
        if (launcher) {
            // For a package "p", the launcher activity is "p.Main", with a MAIN/LAUNCHER filter so
            // that launcher queries find it.
            ComponentName main = new ComponentName(packageName, packageName + ".Main");
            shadowOf(packageManager).addActivityIfNotPresent(main);
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            shadowOf(packageManager).addIntentFilterForActivity(main, filter);
        }
        return apk;
    }

    /** Lays a list out tall enough for every row and returns the rows. */
    public static List<View> rows(RecyclerView list) {
        // The 100000-pixel height makes the RecyclerView bind every row. Otherwise only rows on
        // screen get holders, and findViewHolderForAdapterPosition returns null for the rest.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 100000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            rows.add(list.findViewHolderForAdapterPosition(i).itemView);
        }
        return rows;
    }

    /**
     * Delivers a system broadcast to the app's manifest receivers that match it, each a new
     * instance, as Android does (Robolectric's own delivery ignores the filters' data).
     */
    public static void deliver(Intent broadcast) throws ReflectiveOperationException {
        // Matches the intent against the filters declared in the manifest.
        List<ResolveInfo> receivers = RuntimeEnvironment.getApplication().getPackageManager().queryBroadcastReceivers(broadcast, 0);
        // At least one receiver must match, or the test fails here.
        assertTrue(receivers.size() > 0);
        // Each receiver is a new instance, called synchronously with the application as its
        // context. No looper runs afterwards.
        for (ResolveInfo receiver : receivers) {
            ((BroadcastReceiver) Class.forName(receiver.activityInfo.name).getConstructor().newInstance())
                    .onReceive(RuntimeEnvironment.getApplication(), broadcast);
        }
    }

    /** Runs the main looper until the condition holds, while background threads go on. */
    public static void waitFor(BooleanSupplier condition) {
        // The deadline is 10 seconds of wall-clock time from the first call.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Each pass runs whatever background threads have posted to the main looper, then
            // checks the condition.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // Once the deadline has passed with the condition still false, the test fails with
            // "timed out".
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                // The 20 ms pause gives background threads time to post more work.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt becomes a test failure rather than a checked exception.
                throw new AssertionError(e);
            }
        }
    }
}
