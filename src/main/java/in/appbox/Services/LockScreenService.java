package in.appbox.Services;

import android.app.IntentService;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;

import androidx.annotation.Nullable;

import app.util2.AppUtils;
import app.core.util.DeviceAdminReceiver;

/**
 * As soon as it is created, it locks the screen if this app is an active device admin, and
 * otherwise asks the user to grant admin.
 */
public class LockScreenService extends IntentService {

    public LockScreenService() {
        super("LockScreenService");
    }

    ComponentName adminComponent;
    DevicePolicyManager devicePolicyManager;
    @Override
    public void onCreate() {
        super.onCreate();
        devicePolicyManager = (DevicePolicyManager) getSystemService(DEVICE_POLICY_SERVICE);
        adminComponent = new ComponentName( this, DeviceAdminReceiver.class );
        if(devicePolicyManager.isAdminActive(adminComponent)){
            devicePolicyManager.lockNow();
        }else {
                AppUtils.showToastMessage(getApplicationContext(), "not active");
                Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
                // A service has no activity task, so NEW_TASK is required to start the admin
                // screen.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, adminComponent);
                startActivity(intent);
        }
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {

    }
}
