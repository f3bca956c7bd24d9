/*
 * Serializable holder for one installed-app entry: icon, display name, size, version name, package
 * name, an item id and an ad flag. Each is written through a setter and read through a getter.
 */
package app.model;

import android.graphics.drawable.Drawable;

import java.io.Serializable;

public class AppInfo implements Serializable {
    /**
     * Drawable does not implement Serializable, so an instance can only be serialized while this
     * field is null.
     */
    private Drawable appIcon;
    private String name;
    private long size;
    private String versionName;
    private String packageName;
    private int itemId;
    /**
     * Stays false until setAd is called.
     */
    private boolean isAd = false;

    /**
     * Returns the same name string as getName, typed as CharSequence.
     */
    public CharSequence charSequence() {
        return this.name;
    }

    public int getItemId(){
        return this.itemId;
    }

    public String getName() {
        return this.name;
    }

    public long getSize() {
        return this.size;
    }

    public String getVersionName() {
        return this.versionName;
    }

    public Drawable getAppIcon() {
        return this.appIcon;
    }

    public String getPackageName() {
        return this.packageName;
    }
    public void setAd(boolean isAd)
    {
        this.isAd = isAd;
    }

    public boolean isAd() {
        return isAd;
    }

    public void setItemId(int itemId){
        this.itemId = itemId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public void setAppIcon(Drawable appIcon) {
        this.appIcon = appIcon;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}
