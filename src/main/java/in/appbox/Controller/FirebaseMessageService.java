/*
 * Turns each incoming Firebase push that carries a notification payload into a local notification
 * that opens MainActivity when tapped. onMessageReceived drops data-only messages and passes the
 * body text to showNotification. On Android 8.0 and later, showNotification registers channel "1"
 * before posting. Every post uses the fixed id 0, so a newer push replaces the one already shown
 * instead of stacking.
 */
package in.appbox.Controller;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import in.appbox.Activities.MainActivity.MainActivity;
import in.appbox.R;

public class FirebaseMessageService extends FirebaseMessagingService {
    /**
     * @param remoteMessage Remote message received from Firebase
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        // A data-only message has no notification payload, so there is no body to show.
        if (remoteMessage.getNotification() == null) return;

        String messageBody = remoteMessage.getNotification().getBody();
        showNotification(messageBody);
    }

    /**
     * @param messageBody the message body to set
     */
    private void showNotification( String messageBody){
        String CHANNEL_ID = "1";
        // With FLAG_ONE_SHOT the tap intent can be sent only once; request code 0 and the same
        // MainActivity intent are used for every message.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this,MainActivity.class), PendingIntent.FLAG_ONE_SHOT);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from API 26. Creating channel "1" again on each message is allowed,
        // and the system keeps the light and vibration settings the channel first got.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    "My Notifications", NotificationManager.IMPORTANCE_DEFAULT);
            // Configure the notification channel.
            channel.enableLights(true);
            channel.setLightColor(Color.GREEN);
            // Timings are in milliseconds: wait 0, vibrate 1000, pause 500, vibrate 1000.
            channel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
            channel.enableVibration(true);
            notificationManager.createNotificationChannel(channel);
        }
        // From API 26 the channel's settings govern sound, light and vibration, so the defaults
        // set here take effect only on older versions.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle("AppBox")
                .setContentText(messageBody)
                .setOnlyAlertOnce(true)
                .setAutoCancel(true)
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(messageBody))
                .setSmallIcon(R.drawable.notifications_icon)
                .setContentIntent(pendingIntent)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
                .setAutoCancel(true);
        // Id 0 replaces any notification still showing from this service; setOnlyAlertOnce keeps
        // that replacement from sounding or vibrating again.
        notificationManager.notify(0, builder.build());
    }

}
