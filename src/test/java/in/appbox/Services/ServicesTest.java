/*
 * Robolectric tests for the app's services and for the receivers and screens that start them.
 * battery sends a sticky ACTION_BATTERY_CHANGED with a level out of 100, which the battery service
 * reads. windows and params read the views added through a WindowManager, in order, so a service's
 * new window sits at the previous count. Results are checked through Robolectric shadows: services
 * started and stopped, activities started, broadcasts sent, and notifications posted.
 */
package in.appbox.Services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.SeekBar;

import app.core.util.DeviceAdminReceiver;

import com.google.firebase.messaging.RemoteMessage;

import in.appbox.Activities.BatteryReminderActivity;
import in.appbox.Activities.CurtainActivity;
import in.appbox.Activities.MainActivity.MainActivity;
import in.appbox.Controller.FirebaseMessageService;
import in.appbox.R;
import in.appbox.TestApps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    static List<View> windows() {
        // Lists every view added through a WindowManager, in the order added.
        return android.view.WindowManagerGlobal.getInstance().getWindowViews();
    }

    static WindowManager.LayoutParams params(View window) {
        return (WindowManager.LayoutParams) window.getLayoutParams();
    }

    private void battery(int level, int plugged) {
        // The scale is 100, so the level reads as a percentage. Because the broadcast is sticky,
        // it stays as the latest battery state and replaces the one before.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_PLUGGED, plugged));
    }

    private boolean batteryFullSent() {
        // Scans every broadcast sent during the test for the action "batteryFull".
        return shadowOf(app).getBroadcastIntents().stream().anyMatch(intent -> "batteryFull".equals(intent.getAction()));
    }

    @Test
    public void reminderSwitchDecidesWhetherPowerEventsStartAndStopTheBatteryService() throws Exception {
        BatteryReminderActivity activity = Robolectric.buildActivity(BatteryReminderActivity.class).setup().get();
        activity.findViewById(R.id.reminderSwitch).performClick();
        // The switch stores its state under "BatterReminder" in the "details" preferences.
        assertTrue(app.getSharedPreferences("details", Context.MODE_PRIVATE).getBoolean("BatterReminder", false));

        // deliver runs the matching manifest receivers directly; Robolectric then records the
        // service start or stop they make.
        TestApps.deliver(new Intent(Intent.ACTION_POWER_CONNECTED));
        assertEquals(BatteryService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        TestApps.deliver(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        assertEquals(BatteryService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        activity.findViewById(R.id.reminderSwitch).performClick();
        assertFalse(app.getSharedPreferences("details", Context.MODE_PRIVATE).getBoolean("BatterReminder", true));
        TestApps.deliver(new Intent(Intent.ACTION_POWER_CONNECTED));
        TestApps.deliver(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        // With the switch off, neither power event starts or stops the service.
        assertNull(shadowOf(app).getNextStartedService());
        assertNull(shadowOf(app).getNextStoppedService());
    }

    @Test
    public void batteryServicePollsUntilAPluggedBatteryIsFullThenBroadcastsNotifiesAndStops() {
        battery(98, BatteryManager.BATTERY_PLUGGED_AC);
        // A service that is started at 98% and destroyed at once must send nothing, even after the
        // level rises to 99% and 10 seconds of looper time pass.
        Robolectric.buildService(BatteryService.class).create().startCommand(0, 1).destroy();
        battery(99, BatteryManager.BATTERY_PLUGGED_USB);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertFalse(batteryFullSent());

        battery(98, BatteryManager.BATTERY_PLUGGED_AC);
        ServiceController<BatteryService> controller = Robolectric.buildService(BatteryService.class).create().startCommand(0, 1);
        // At 98% the service keeps polling, sending nothing and not stopping itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertFalse(batteryFullSent());
        assertFalse(shadowOf(controller.get()).isStoppedBySelf());

        // At 99%, on USB this time, the service sends batteryFull, stops itself and posts exactly
        // one notification. So 98% does not count as full, 99% does, and both AC and USB count as
        // plugged.
        battery(99, BatteryManager.BATTERY_PLUGGED_USB);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(batteryFullSent());
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        assertEquals(1, shadowOf(notifications).size());
    }

    @Test
    public void curtainButtonStartsTheOverlayServiceWithItsNotificationAndControls() {
        // Without overlay permission the button opens the overlay settings screen and starts no
        // service.
        ShadowSettings.setCanDrawOverlays(false);
        CurtainActivity activity = Robolectric.buildActivity(CurtainActivity.class).setup().get();
        activity.findViewById(R.id.curtainBTN).performClick();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(activity).getNextStartedActivity().getAction());
        assertNull(shadowOf(app).getNextStartedService());

        ShadowSettings.setCanDrawOverlays(true);
        activity.findViewById(R.id.curtainBTN).performClick();
        // Robolectric only records the start, so the recorded intent is replayed through
        // buildService to run the service.
        Intent start = shadowOf(app).getNextStartedService();
        int before = windows().size();
        ServiceController<PopUpService> controller = Robolectric.buildService(PopUpService.class, start).create().startCommand(0, 1);
        // Creating the service adds exactly one window, the curtain.
        assertEquals(before + 1, windows().size());
        View curtain = windows().get(before);
        Notification notification = shadowOf(controller.get()).getLastForegroundNotification();
        // The first action of the foreground notification is labelled "Enable Digital Frame".
        assertEquals("Enable Digital Frame", notification.actions[0].title.toString());

        ((SeekBar) curtain.findViewById(R.id.seekBar)).setProgress(4);
        // Progress 4 gives alpha 0.4, so each step of the bar is one tenth of the opacity.
        assertEquals(0.4f, curtain.findViewById(R.id.curtainFrame).getAlpha(), 0.001f);

        // The toggle switches the window to TYPE_SYSTEM_OVERLAY. A "stop_service" command switches
        // it back to TYPE_PHONE and leaves the window in place.
        curtain.findViewById(R.id.toggleButton).performClick();
        assertEquals(WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY, params(curtain).type);
        controller.withIntent(new Intent(app, PopUpService.class).setAction("stop_service")).startCommand(0, 2);
        assertEquals(WindowManager.LayoutParams.TYPE_PHONE, params(curtain).type);
        assertTrue(windows().contains(curtain));

        // Tapping imageView removes the curtain and stops the service once the looper has run.
        curtain.findViewById(R.id.imageView).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(windows().contains(curtain));
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
    }

    @Test
    public void headServiceAddsADraggableHeadAndRemovesItWhenDestroyed() {
        int before = windows().size();
        // create alone adds the head window; no start command is needed.
        ServiceController<HeadService> controller = Robolectric.buildService(HeadService.class).create();
        View head = windows().get(before);
        View profile = head.findViewById(R.id.chat_head_profile_iv);
        long now = SystemClock.uptimeMillis();
        // A drag from (50, 300) to (80, 340) moves 30 right and 40 down. The head ends at x 30 and
        // y 140, so it started at x 0 and y 100.
        profile.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 300, 0));
        profile.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 80, 340, 0));
        assertEquals(30, params(head).x);
        assertEquals(140, params(head).y);

        // Destroying the service removes the head window.
        controller.destroy();
        assertFalse(windows().contains(head));
    }

    @Test
    public void lockScreenServiceLocksWithAnActiveAdminAndElseAsksForIt() {
        ComponentName admin = new ComponentName(app, DeviceAdminReceiver.class);
        // With no active admin, creating the service asks to add DeviceAdminReceiver as a device
        // admin.
        Robolectric.buildService(LockScreenService.class).create();
        Intent ask = shadowOf(app).getNextStartedActivity();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, ask.getAction());
        assertEquals(admin, ask.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));

        KeyguardManager keyguard = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
        assertFalse(keyguard.isKeyguardLocked());
        // Once the admin is active, creating the service locks the keyguard and asks for nothing.
        shadowOf((DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE)).setActiveAdmin(admin);
        Robolectric.buildService(LockScreenService.class).create();
        assertTrue(keyguard.isKeyguardLocked());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void pushMessageBecomesANotificationThatOpensTheHomeScreen() {
        Bundle dataOnly = new Bundle();
        dataOnly.putString("body", "No notification payload");
        // A message with only a data payload posts no notification.
        Robolectric.buildService(FirebaseMessageService.class).create().get().onMessageReceived(new RemoteMessage(dataOnly));
        assertEquals(0, shadowOf(notifications).size());

        Bundle message = new Bundle();
        // In RemoteMessage, "gcm.n.e" set to "1" marks the bundle as carrying a notification
        // payload, whose body comes from "gcm.n.body".
        message.putString("gcm.n.e", "1");
        message.putString("gcm.n.body", "New apps to try");
        Robolectric.buildService(FirebaseMessageService.class).create().get().onMessageReceived(new RemoteMessage(message));

        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        // The title is always "AppBox". The notification uses channel "1", which the service
        // creates, and tapping it opens MainActivity.
        assertEquals("AppBox", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("New apps to try", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("1", notification.getChannelId());
        assertTrue(notifications.getNotificationChannel("1") != null);
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
