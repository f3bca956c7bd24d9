/*
 * Shows a floating head view above other apps that the user can drag by its image. onCreate
 * inflates the layout and adds it to the window manager near the top-left corner. It then attaches
 * a touch listener that moves the window by changing the shared headParams and passing them back
 * through updateViewLayout. onDestroy removes the view. The window type is
 * TYPE_APPLICATION_OVERLAY from Android 8.0, where TYPE_PHONE overlays are no longer allowed, and
 * TYPE_PHONE before that. Adding either type needs the permission to draw over other apps.
 */
package in.appbox.Services;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import in.appbox.R;

public class HeadService extends Service {

    private View chatHeadView;
    private WindowManager windowManager;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    @Override
    public void onCreate() {
        super.onCreate();

        chatHeadView = View.inflate(this, R.layout.layout_chat_head, null);

        WindowManager.LayoutParams headParams;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // FLAG_NOT_FOCUSABLE leaves key input with the app underneath, while the head still
            // gets touches.
            headParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        } else {
            headParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        }

        // With TOP|LEFT gravity, x and y are pixel offsets from the top-left corner of the screen,
        // so the head starts 100 pixels down.
        headParams.gravity = Gravity.TOP | Gravity.LEFT;
        headParams.x = 0;
        headParams.y = 100;

        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        windowManager.addView(chatHeadView, headParams);

        // Set onTouchListener on the ImageView to make it draggable
        ImageView chatHeadProfileIV = chatHeadView.findViewById(R.id.chat_head_profile_iv);
        chatHeadProfileIV.setOnTouchListener(new View.OnTouchListener() {
            // These fields hold the window position and finger position captured at ACTION_DOWN.
            // Each move is then measured from the start of the drag rather than added up step by
            // step.
            private int initialX;
            private int initialY;
            private float touchX;
            private float touchY;
            private int lastAction;

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {

                    case MotionEvent.ACTION_DOWN:
                        initialX = headParams.x;
                        initialY = headParams.y;
                        // Raw coordinates are relative to the screen. View-relative ones would
                        // shift as the window moves under the finger.
                        touchX = event.getRawX();
                        touchY = event.getRawY();
                        break;
                    case MotionEvent.ACTION_UP:
                        break;

                    case MotionEvent.ACTION_MOVE:
                        // Example: the finger goes down at (50, 300) while the window is at (0,
                        // 100), then moves to (80, 350). The window moves to (30, 150).
                        headParams.x = initialX + (int) (event.getRawX() - touchX);
                        headParams.y = initialY + (int) (event.getRawY() - touchY);
                        windowManager.updateViewLayout(chatHeadView, headParams);
                        break;
                    default:
                        // Other actions, such as ACTION_CANCEL, are reported as not consumed.
                        return false;
                }
                lastAction = event.getAction();
                return true;
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (chatHeadView != null) {
            // headParams and the listener go away with the view, so only the view has to be
            // removed here.
            windowManager.removeView(chatHeadView);
        }
    }
}
