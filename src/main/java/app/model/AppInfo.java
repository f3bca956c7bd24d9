package app.model;

import android.graphics.drawable.Drawable;

import java.io.Serializable;

/**
 * Holds one app entry for display: icon, name, size, version and package name, plus an item id and
 * an ad flag.
 */
public class AppInfo implements Serializable {
    private Drawable appicon;
    private String name;
    private long size;
    private String versionName;
    private String packagename;
    private int itemId;
    /**
     * Entries are not ads until setAd(true) is called.
     */
    private boolean isAd = false;

    /**
     * Returns the same name as getName, typed for views that take a CharSequence.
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

    public Drawable getappico() {
        return this.appicon;
    }

    public String getpackagename() {
        return this.packagename;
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

    public void setName(String str) {
        this.name = str;
    }

    public void setSize(long j) {
        this.size = j;
    }

    public void setVersionName(String str) {
        this.versionName = str;
    }

    public void setappicon(Drawable drawable) {
        this.appicon = drawable;
    }

    public void setpackagename(String str) {
        this.packagename = str;
    }
}
