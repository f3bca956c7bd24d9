package app.core.util;

/**
 * The device admin that LockScreenService checks before locking the screen. Its policy, force-lock,
 * is declared in res/xml/device_admin.xml.
 */
public class DeviceAdminReceiver extends android.app.admin.DeviceAdminReceiver {
}
