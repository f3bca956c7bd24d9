/*
 * Watches the battery while started. Once the device is on USB or AC power and at least 99 percent
 * charged, it broadcasts the "batteryFull" action, posts a notification and stops itself. onCreate
 * makes a one-off check, and onStartCommand starts a 10-second poll chain on the shared handler.
 * onDestroy clears that handler. START_STICKY asks the system to restart the service after it is
 * killed.
 */
package in.appbox.Services;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.IBinder;

import app.util2.AppUtils;

public class BatteryService extends Service {

    private Handler handler;
    private Runnable batteryPollTask;

    private float batteryPercent() {
        IntentFilter iFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // Passing a null receiver only returns the sticky ACTION_BATTERY_CHANGED broadcast, so
        // there is nothing to unregister.
        Intent batteryIntentCharging = registerReceiver(null, iFilter);

        int level = batteryIntentCharging.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryIntentCharging.getIntExtra(BatteryManager.EXTRA_SCALE, -1);


        int chargePlug = batteryIntentCharging.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
        boolean usbCharge = chargePlug == BatteryManager.BATTERY_PLUGGED_USB;
        boolean acCharge = chargePlug == BatteryManager.BATTERY_PLUGGED_AC;

        // The float cast keeps the fraction that int division would drop, e.g. level 198 of scale
        // 200 gives 99.0.
        float batteryPct = (level * 100) / (float) scale;


        // Only USB and AC count as charging here; any other plug value never triggers the
        // full-battery path.
        if ((usbCharge || acCharge) && batteryPct >= 99) {
            sendBroadcast(
                    new Intent("batteryFull")
            );
            stopSelf();
            AppUtils.showNotification(this,"Charging completed, turn off the switch and unplug your device");
            // run() has already queued the next poll before calling this method, so the queued
            // callback must be removed to end the chain.
            handler.removeCallbacksAndMessages(null);
            handler.removeCallbacks(batteryPollTask);
        }
        return batteryPct;
    }

    private void startMonitoring(){
        // Each run posts itself again before checking, so the chain keeps going until the
        // handler's callbacks are removed.
        batteryPollTask = new Runnable() {
            @Override
            public void run() {
                // Reschedule the same runnable in 10 seconds
                handler.postDelayed(batteryPollTask, 10000);

                // Check the current battery level
                batteryPercent();

            }
        };
        // Start our first run of the task
        batteryPollTask.run();
    }
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    @Override
    public void onCreate() {
        super.onCreate();

        // The no-argument Handler binds to the looper of the current thread, which is the main
        // thread in onCreate.
        handler = new Handler();

        IntentFilter iFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        Intent batteryIntentCharging = registerReceiver(null, iFilter);

        int level = batteryIntentCharging.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryIntentCharging.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

        float batteryPct = (level * 100) / (float) scale;

        // This check ignores the plug state and needs more than 99 percent, e.g. 100 of 100.
        if (batteryPct>99) {
            sendBroadcast(
                    new Intent("batteryFull")
            );
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start command begins another poll chain on the same handler, and onDestroy clears
        // them all.
        startMonitoring();
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // A service stopped from outside, e.g. on power disconnected, ends every poll chain.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
