/*
 * Shows a full-width curtain overlay pinned to the top of the screen. The user can stretch it by
 * dragging, fade it with a seek bar and remove it with a close image. onCreate inflates
 * curtain_view, wires its controls, builds the layout params and adds the curtain last. The
 * curtainParams field is shared: the listeners change it in place, while the toggle and the
 * "stop_service" action replace it and re-add the view at its current height. onStartCommand can
 * promote the service to the foreground with a notification whose button sends "stop_service" back
 * here.
 */
package in.appbox.Services;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.ToggleButton;

import androidx.core.app.NotificationCompat;

import app.util2.AppUtils;

import in.appbox.Activities.MainActivity.MainActivity;
import in.appbox.R;

public class PopUpService extends Service {

    private View curtainView;
    private FrameLayout curtainFrame;
    private WindowManager windowManager;
    private GestureDetector gestureDetector;
    private ToggleButton toggleButton;
    /**
     * Always holds the params the curtain is currently attached with, so each updateViewLayout
     * call here passes this field.
     */
    WindowManager.LayoutParams curtainParams;
    WindowManager.LayoutParams bottomParams;
    WindowManager.LayoutParams headParams;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

        // SingleTapListener lets the frame's touch listener tell a tap apart from a drag.
        gestureDetector = new GestureDetector(this, new SingleTapListener());

        curtainView = View.inflate(this, R.layout.curtain_view, null);
        curtainFrame = curtainView.findViewById(R.id.curtainFrame);

        // Curtain buttons
        ImageView closeIMGView = curtainView.findViewById(R.id.imageView);
        toggleButton = curtainView.findViewById(R.id.toggleButton);
        SeekBar seekBar = curtainView.findViewById(R.id.seekBar);



        //Buttons click listener

        Bitmap bitmapSuperman = BitmapFactory.decodeResource(getResources(),R.drawable.superman_curtain);

        closeIMGView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeCurtain();
            }
        });

        toggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(toggleButton.isChecked()){
                    // The height is read before removal so the re-added curtain keeps the size the
                    // user dragged it to. Otherwise the new params would fall back to
                    // WRAP_CONTENT.
                    int curtainFrameHeight = curtainFrame.getHeight();

                    windowManager.removeView(curtainView);
                    // TYPE_SYSTEM_OVERLAY windows do not receive input, so touches pass through
                    // the curtain to the app below, as the toast says.
                    curtainParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
                    curtainParams.x = 0;
                    curtainParams.y = 0;
                    curtainParams.height = curtainFrameHeight;
                    curtainParams.gravity = Gravity.TOP;

                    windowManager.addView(curtainView, curtainParams);
                    AppUtils.showToast(getApplicationContext(),"Digital curtain disabled - now touch through curtain");
                }else{
                    // disable toggle button ( Background )
                    curtainParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                    AppUtils.showToastMessage(getApplicationContext(),"Background enabled");
                    // Only the flags of the current params are reset and applied in place, so the
                    // window keeps the type it was added with.
                    windowManager.updateViewLayout(curtainView,curtainParams);
                }
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress maps to alpha in tenths: with a seek bar max of 10, progress 7 gives
                // 0.7 and the full range runs from 0 to 1.
                float alpha = (float)progress / 10;
                curtainFrame.setAlpha(alpha);
                windowManager.updateViewLayout(curtainView,curtainParams);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        //#bottom bar
        bottomParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        bottomParams.gravity = Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL;

        //#head profile
        headParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        headParams.gravity = Gravity.TOP | Gravity.LEFT;
        headParams.x = 0;
        headParams.y = 100;

        //#curtain
        curtainParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        // The curtain starts full width, pinned to the top edge, with a height that wraps its
        // content until it is dragged.
        curtainParams.x = 0;
        curtainParams.y = 0;
        curtainParams.gravity = Gravity.TOP;

        curtainFrame.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A tap is consumed here with a toast, so it never reaches the drag handling
                // below.
                if(gestureDetector.onTouchEvent(event))
                {
                    //singleclick
                    AppUtils.showToastMessage(getApplicationContext(),"Popup clicked !");
                    return true;
                }
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        break;
                    case MotionEvent.ACTION_UP:
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Dragging stretches the curtain down to the touch point
                        if (event.getRawY() > 100){
                            curtainParams.height = (int) event.getRawY();
                            windowManager.updateViewLayout(curtainView,curtainParams);
                        }
                        break;
                    default:
                        // Other actions, such as ACTION_CANCEL, are reported as not consumed.
                        return false;
                }
                return true;
            }
        });
        // The curtain is added only after every listener and its params exist, so the first touch
        // finds them ready.
        windowManager.addView(curtainView, curtainParams);
    }

    public void closeCurtain() {
        // Takes the curtain down at once; onDestroy removes it only when it is still attached.
        stopSelf();
        if (windowManager != null && curtainView != null) {
            windowManager.removeView(curtainView);
        }
    }


    /**
     * Only onSingleTapUp returns true. GestureDetector.onTouchEvent therefore returns true just
     * for the ACTION_UP that ends a plain tap, and false for the down and move events of a drag.
     */
    private class SingleTapListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            return true;
        }
    }

    @Override
    public void onDestroy() {
        // A stop from any other path than the close button must not leave the overlay behind.
        if (curtainView.isAttachedToWindow()) {
            windowManager.removeView(curtainView);
        }
        super.onDestroy();
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        super.onStartCommand(intent, flags, startId);
        // A null intent can arrive when the system restarts the service after killing it.
        // Returning early leaves the curtain as onCreate added it.
        if (intent == null) {
            return START_STICKY_COMPATIBILITY;
        }

        // Only two actions are handled, and any other leaves the service as it is.
        if (intent.getAction().equals("start_foreground_service")) {
            final Intent notificationIntent = new Intent(this, MainActivity.class);
            notificationIntent.setAction("main_activity");
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK);

            // Request codes 10 and 11 keep the activity and service PendingIntents distinct.
            // FLAG_UPDATE_CURRENT refreshes an existing one with the new intent's extras.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 10,
                    notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            // This button delivers "stop_service" to onStartCommand. That path rebuilds the
            // curtain as a touch-blocking window instead of stopping the service.
            Intent disableIntent = new Intent(this, PopUpService.class);
            disableIntent.setAction("stop_service");
            PendingIntent disablePendingIntent = PendingIntent.getService(this, 11,
                    disableIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationCompat.Builder builder =
                    new NotificationCompat.Builder(this)
                            .setContentIntent(pendingIntent)
                            .setSmallIcon(R.mipmap.icon);

                    /*For Android version higher or equal 7.0 can write :*/
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                builder.addAction(R.mipmap.icon, "Enable Digital Frame", disablePendingIntent);
                builder.addAction(R.mipmap.icon, "Open App", pendingIntent);
            } else {
                NotificationCompat.Action enableDF =
                        new NotificationCompat.Action(R.mipmap.icon, "Enable Digital Frame", disablePendingIntent);
                NotificationCompat.Action openApp =
                        new NotificationCompat.Action(R.mipmap.icon, "Open App", pendingIntent);
                builder.addAction(enableDF);
                builder.addAction(openApp);
            }

            builder.setPriority(NotificationCompat.PRIORITY_LOW)
                    .setContentTitle("Chat Hider")
                    .setContentText("Have a good day")
                    .setAutoCancel(true);
            Notification notification = builder.build();
            // Id 1 ties the notification to the foreground state, so it stays while the service
            // runs in the foreground.
            startForeground(1, notification);
        } else if (intent.getAction().equals("stop_service")) {
            // This mirrors the toggle's checked branch but re-adds the curtain as TYPE_PHONE, so
            // it blocks touches again. Unchecking the toggle keeps the button in step with that
            // state.
            int curtainFrameHeight = curtainFrame.getHeight();

            windowManager.removeView(curtainView);
            curtainParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_PHONE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
            curtainParams.x = 0;
            curtainParams.y = 0;
            curtainParams.height = curtainFrameHeight;
            curtainParams.gravity = Gravity.TOP;
            toggleButton.setChecked(false);

            windowManager.addView(curtainView, curtainParams);

            Log.e("service", "serice stopped");
        }
        // START_STICKY_COMPATIBILITY lets the system restart the service after a kill without
        // promising to redeliver the intent, which is why null is handled above.
        return START_STICKY_COMPATIBILITY;
    }
}
