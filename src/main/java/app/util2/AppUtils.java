/*
 * Static helpers for an Android UI. They read the device's phone contacts into JSON, launch view,
 * email and share intents, and show toasts and a status-bar notification. They also drive one
 * progress dialog shared through a static field, so each showProgress replaces whatever dialog was
 * on screen and dismissProgress closes the current one. Error logging and toasts are each gated by
 * a static flag, and both flags start as true.
 */
package app.util2;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import in.appbox.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppUtils implements LocationListener {
    /**
     * Stays set after dismissProgress, so every showProgress call after the first takes the else
     * branch.
     */
    private static ProgressDialog progressDialog;


    private static boolean debugLogEnabled = true;
    private static boolean  toastEnabled = true;


    /**
     * A fixed prefix is put ahead of the caller's tag. Nothing is logged when debugLogEnabled is
     * false.
     */
    public static void logError(String tag, String message){
        if(debugLogEnabled)
            Log.e("appbox "+ tag, message);
    }

    /**
     * Queries every row of the phone-number data table and builds one JSON object per row, with
     * name and phone keys. A contact with several numbers therefore appears once per number. A
     * null cursor yields an empty array. Reading needs the READ_CONTACTS permission, or the query
     * throws SecurityException.
     */
    public static JSONArray getPhoneContacts(Context context) {
        Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null);
        JSONArray contacts = new JSONArray();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String name = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                String phone = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                JSONObject contact = new JSONObject();
                try {
                    contact.put("name", name);
                    contact.put("phone", phone);
                    contacts.put(contact);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            cursor.close();
        }
        return contacts;
    }

    public static void dismissProgress()
    {
        // The checks make a second call, or a call before any showProgress, a no-op.
        if(progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    /**
     * Any exception from parsing the URL or starting the activity is logged and swallowed, so
     * callers never see a failure. One example is having no app that can open the URL.
     */
    public static void openUrl(Context context,String url)
    {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));

        }
        catch (Exception e)
        {
            Log.e("openAppInPlayStore = ", e.toString());
        }
    }

    /**
     * Shows a hint toast first, then opens a chooser of apps that handle message/rfc822. The
     * recipient in to, the subject and the body are prefilled. If no such app exists, a second
     * toast says so.
     */
    public static void sendEmail(Context context,String userAddress,String subject,String body)
    {
        String to = "contact@mail.example";
        Toast.makeText(context, "Please select Gmail to send email", Toast.LENGTH_SHORT).show();
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[] {to});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        try {
            context.startActivity(Intent.createChooser(intent, "Send mail"));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(context, "There are no email applications installed.", Toast.LENGTH_SHORT).show();
        }
    }
    public static void shareText(Context context,String text)
    {
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("text/plain");
        i.putExtra(Intent.EXTRA_TEXT, text);
        // Wrapping the intent in a chooser makes the user pick the target app on every share.
        context.startActivity(Intent.createChooser(i,"Select to share with"));
    }

    /**
     * Both branches build the same non-cancelable dialog. The else branch first dismisses the
     * previous dialog, so only one is on screen and the newest message wins. A freshly built
     * dialog is not showing yet, so show always runs.
     */
    public static void showProgress(Context context, String message) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setProgressDrawable(new ColorDrawable(Color.BLUE));
            progressDialog.setMessage(message);
            // Back presses do not close it; only dismissProgress or the next showProgress does.
            progressDialog.setCancelable(false);
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        }
        else
        {
            progressDialog.dismiss();
            progressDialog = new ProgressDialog(context);
            progressDialog.setProgressDrawable(new ColorDrawable(Color.BLUE));
            progressDialog.setMessage(message);
            progressDialog.setCancelable(false);
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        }
    }

    public static void showNotification(Context context,String message)
    {

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setContentTitle("AppBox");
        builder.setContentText(message);
        builder.setOnlyAlertOnce(true);

        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
        style.bigText(message);
        builder.setStyle(style);

        builder.setSmallIcon(R.drawable.notifications_icon);
        Bitmap remote_picture = BitmapFactory.decodeResource(context.getResources(), R.drawable.notifications_icon);

        builder.setLargeIcon(remote_picture);

        // Sound, vibration and lights use the system defaults. setOnlyAlertOnce keeps them from
        // repeating when the notification is posted again.
        builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
        builder.setAutoCancel(true);

        // The fixed id 0 makes each call replace the previous notification from this helper
        // instead of adding another.
        notificationManager.notify( 0, builder.build());
    }

    /**
     * Behaves the same as showToastMessage: a short toast, silent when toastEnabled is false.
     */
    public static void showToast(Context context,String message)
    {
        if(toastEnabled)
            Toast.makeText(context,message,Toast.LENGTH_SHORT).show();
    }

    public static void showToastMessage(Context context,String message)
    {
        if(toastEnabled)
            Toast.makeText(context,message,Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onLocationChanged(Location location) {
    }

}
