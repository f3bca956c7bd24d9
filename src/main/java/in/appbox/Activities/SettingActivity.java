/*
 * Binds one switch to a stored boolean. onCreate reads the value from the private "details"
 * preferences, with false when the key is absent, and every toggle writes the new state back.
 * onOptionsItemSelected treats the action-bar up arrow as a back press and passes every item on to
 * the superclass.
 */
package in.appbox.Activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.CompoundButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import in.appbox.R;

/**
 * Screen for the switch stored under "show_noification_boolean" in the "details" preferences,
 * which decides whether saving all apps also posts a notification.
 */
public class SettingActivity extends AppCompatActivity {

    private SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_activity);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Settings");

        SwitchCompat notificationSwitch = findViewById(R.id.notificationSwitch);
        preferences = getSharedPreferences("details", MODE_PRIVATE);

        // The saved state is set before the listener is attached, so restoring it does not write
        // the value back.
        notificationSwitch.setChecked(preferences.getBoolean("show_noification_boolean", false));
        notificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // apply updates the in-memory preferences at once and writes to disk later, so a
                // read right after the toggle already sees the new value.
                preferences.edit().putBoolean("show_noification_boolean", isChecked).apply();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
