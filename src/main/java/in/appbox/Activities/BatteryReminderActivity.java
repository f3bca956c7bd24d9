/*
 * Lets the user switch a battery reminder on or off and acts on charging events. The switch stores
 * its state as the boolean "BatterReminder" in the private "details" preferences and logs each
 * change to analytics. The nested ChargingReceiver reads that same key on each power connect or
 * disconnect broadcast. Only while the key is true does it start or stop BatteryService and show a
 * toast.
 */
package in.appbox.Activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.CompoundButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import com.google.firebase.analytics.FirebaseAnalytics;

import app.util2.AppUtils;

import in.appbox.R;
import in.appbox.Services.BatteryService;

public class BatteryReminderActivity extends AppCompatActivity {

    private FirebaseAnalytics analytics;
    private SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.battery_reminder_activity);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Battery Reminder");

        SwitchCompat reminderSwitch = findViewById(R.id.reminderSwitch);
        preferences = getSharedPreferences("details", MODE_PRIVATE);
        analytics = FirebaseAnalytics.getInstance(this);

        // The switch is set from the stored flag before the listener is attached, so restoring it
        // neither logs an event nor rewrites the preference; a missing key reads as off.
        if (preferences.getBoolean("BatterReminder", false)) {
            reminderSwitch.setChecked(true);
        } else {
            reminderSwitch.setChecked(false);
        }
        reminderSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {

                    Bundle bundle = new Bundle();
                    bundle.putString("batteryReminder", "set");
                    analytics.logEvent("batteryReminderScreen", bundle);
                    // apply writes in the background; the key must match the one ChargingReceiver
                    // reads.
                    preferences.edit().putBoolean("BatterReminder", true).apply();
                } else {

                    Bundle bundle = new Bundle();
                    bundle.putString("batteryReminder", "removed");
                    analytics.logEvent("batteryReminderScreen", bundle);
                    preferences.edit().putBoolean("BatterReminder", false).apply();
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The action bar's up arrow behaves like back; the event still goes on to the superclass.
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Static nested class, so it can be created without an activity instance; it reopens the
     * preferences on every broadcast and so reads the latest flag.
     */
    public static class ChargingReceiver extends BroadcastReceiver {
        private Intent serviceIntent;
        public SharedPreferences preferences;

        @Override
        public void onReceive(Context context, Intent intent) {
            preferences = context.getSharedPreferences("details", MODE_PRIVATE);
            // Actions are compared ignoring case; any other action does nothing.
            if (intent.getAction().equalsIgnoreCase(Intent.ACTION_POWER_CONNECTED)) {
                if (preferences.getBoolean("BatterReminder", false)) {
                    AppUtils.showToastMessage(context, "Charging Mode");
                    serviceIntent = new Intent(context, BatteryService.class);
                    context.startService(serviceIntent);
                }

            } else if (intent.getAction().equalsIgnoreCase(Intent.ACTION_POWER_DISCONNECTED)) {
                if (preferences.getBoolean("BatterReminder", false)) {
                    AppUtils.showToastMessage(context, "Charging Mode Deactivated");
                    context.stopService(new Intent(context, BatteryService.class));
                }
            }
        }
    }

}
