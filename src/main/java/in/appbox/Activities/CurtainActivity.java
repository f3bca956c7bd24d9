/*
 * A button toggles PopUpService, started with the action "start_foreground_service". From Android
 * M on, the toggle needs permission to draw overlays. Without it, the user is sent to this
 * package's overlay settings page and nothing is toggled.
 */
package in.appbox.Activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import in.appbox.R;
import in.appbox.Services.PopUpService;

public class CurtainActivity extends AppCompatActivity {

    /**
     * Tracks only this activity instance's own starts and stops, beginning at false, so it does
     * not reflect a service started elsewhere or before the activity was recreated.
     */
    private boolean serviceRunning = false;
    private Intent serviceIntent;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.curtain_layout);
        serviceIntent = new Intent(this, PopUpService.class).setAction("start_foreground_service");
        Button curtainBTN = findViewById(R.id.curtainBTN);


        curtainBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleService();
            }
        });
    }

    private void toggleService() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.canDrawOverlays(getApplicationContext())) {
                if (!serviceRunning) {
                    startService(serviceIntent);
                } else {

                    stopService(serviceIntent);
                }
            } else {
                Toast.makeText(this, "cannot draw overlays", Toast.LENGTH_SHORT).show();
                startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())), 100);
                return;
            }
        } else {
            if (!serviceRunning) {
                startService(serviceIntent);
            } else {
                stopService(serviceIntent);
            }
        }
        // Reached only after a start or stop; the permission branch returns earlier, leaving the
        // state unchanged.
        serviceRunning = !(serviceRunning);
    }
}
