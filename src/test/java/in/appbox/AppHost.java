/*
 * Performs an app start by hand. Every content provider in the manifest is created first, then the
 * chosen component is built. settle then gives the main looper and background threads time to
 * finish. For an activity, the decor view is laid out at 1080 by 5000 pixels and walked by print,
 * which writes visible text to standard out. A service prints only its name once started.
 */
package in.appbox;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The start: runs the app in Robolectric, its host here. It does the host's part of an app start
 * (the manifest's content providers), starts the launcher activity, or the activity or service
 * named by -Dstart, lets its work finish and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        PackageManager packageManager = RuntimeEnvironment.getApplication().getPackageManager();
        String packageName = RuntimeEnvironment.getApplication().getPackageName();
        // providers is null when the manifest declares none, so an empty array stands in for the
        // loop.
        ProviderInfo[] providers = packageManager.getPackageInfo(packageName, PackageManager.GET_PROVIDERS).providers;
        for (ProviderInfo provider : providers == null ? new ProviderInfo[0] : providers) {
            // Each provider is built from its manifest class name and given its ProviderInfo,
            // which includes its authority.
            Robolectric.buildContentProvider((Class<ContentProvider>) Class.forName(provider.name)).create(provider);
        }

        // Without -Dstart, the first launcher activity in the manifest's order.
        String start = System.getProperty("start", "");
        // The query is limited to this app's own package.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(packageName);
        List<String> launchers = new ArrayList<>();
        for (ResolveInfo info : packageManager.queryIntentActivities(launcher, 0)) {
            launchers.add(info.activityInfo.name);
        }
        // Walks activities in manifest order, not query order, and takes only the first launcher
        // found, because start stops being empty after that. If Splash and Main are both launchers
        // and Splash comes first, Splash wins.
        for (ActivityInfo activity : packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES).activities) {
            if (start.isEmpty() && launchers.contains(activity.name)) {
                start = activity.name;
            }
        }
        // A -Dstart value must be a fully qualified class name.
        Class<?> component = Class.forName(start);
        if (Service.class.isAssignableFrom(component)) {
            // The service is created and sent one start command, with flags 0 and start id 1.
            Robolectric.buildService((Class<Service>) component, new Intent()).create().startCommand(0, 1);
            settle();
            System.out.println("Service started: " + component.getName());
            return;
        }
        Activity activity = Robolectric.buildActivity((Class<Activity>) component).setup().get();
        settle();
        System.out.println("== " + component.getName() + ": " + activity.getTitle());
        View content = activity.getWindow().getDecorView();
        // A fixed size gives every view real dimensions. The 5000-pixel height lets long screens
        // lay out all of their content.
        content.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        content.layout(0, 0, 1080, 5000);
        print(content, "");
    }

    /** Lets the main looper and the app's background threads finish their work. */
    private static void settle() throws InterruptedException {
        // Runs 30 rounds of 100 ms, about 3 seconds in all. Each sleep gives background threads
        // time, and each idle runs what they posted to the main looper.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
    }

    private static void print(View view, String indent) {
        // A view that is not VISIBLE is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Each RecyclerView adds one "- " to its rows' indent, so nested lists indent
                // further.
                print(group.getChildAt(i), view instanceof androidx.recyclerview.widget.RecyclerView ? indent + "- " : indent);
            }
        }
        // Visible menu items are printed after the toolbar's child views, tagged "[menu]".
        if (view instanceof Toolbar) {
            Menu menu = ((Toolbar) view).getMenu();
            for (int i = 0; i < menu.size(); i++) {
                if (menu.getItem(i).isVisible()) {
                    System.out.println(indent + "[menu] " + menu.getItem(i).getTitle());
                }
            }
        }
    }
}
