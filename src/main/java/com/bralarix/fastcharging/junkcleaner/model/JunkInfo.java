/*
 * Describes one scanned junk entry with its name, path, size, icon resource, optional package name
 * and a list of sub-entries, plus flags that decide how the adapter draws it. Entries sort so that
 * the system cache entry comes after all others, and the rest rise by size.
 */
package com.bralarix.fastcharging.junkcleaner.model;

import bestcharger.batterymaster.battery.bralarix.R;

import com.bralarix.fastcharging.BatterySaverApplication;

import java.util.ArrayList;

public class JunkInfo implements Comparable<JunkInfo> {
    private String name;
    private String mPath;
    private int junkType;
    private long mSize;
    /**
     * 0 means no icon resource, and the adapter sets an image only when this is non-zero.
     */
    private int drawable = 0;
    /**
     * Public and also read through isApkJunk(); when true, the adapter tries to load the icon from
     * the APK file at mPath.
     */
    public boolean isApkJunk = false;
    private String mPackageName;

    private ArrayList<JunkInfo> mChildren = new ArrayList<>();
    /**
     * The no-argument constructor leaves an entry invisible, a leaf and checked, and an invisible
     * entry is drawn as the empty placeholder row.
     */
    private boolean mIsVisible = false;
    private boolean mIsLastChild = true;
    private boolean isCheck = true;

    public JunkInfo(String name, long size, String path, boolean isVisible, boolean isLastChild) {
        this.name = name;
        this.mSize = size;
        this.mPath = path;
        this.mIsVisible = isVisible;
        this.mIsLastChild = isLastChild;
    }

    public JunkInfo() {

    }

    public boolean isApkJunk() {
        return isApkJunk;
    }

    public void setApkJunk(boolean isApkJunk) {
        this.isApkJunk = isApkJunk;
    }

    public int getDrawable() {
        return drawable;
    }

    public void setDrawable(int drawable) {
        this.drawable = drawable;
    }

    public boolean isVisible() {
        return mIsVisible;
    }

    public void setVisible(boolean isVisible) {
        this.mIsVisible = isVisible;
    }

    public boolean isLastChild() {
        return mIsLastChild;
    }

    public void setLastChild(boolean isLastChild) {
        this.mIsLastChild = isLastChild;
    }

    public ArrayList<JunkInfo> getChildren() {
        return mChildren;
    }

    public void setChildren(ArrayList<JunkInfo> children) {
        this.mChildren = children;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean isCheck) {
        this.isCheck = isCheck;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return mPath;
    }

    public void setPath(String path) {
        this.mPath = path;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public void setPackageName(String packageName) {
        this.mPackageName = packageName;
    }

    public long getSize() {
        return mSize;
    }

    public void setSize(long size) {
        this.mSize = size;
    }

    @Override
    public int compareTo(JunkInfo another) {
        // Needs the application instance to exist; a null name on either side, or two system
        // caches, just fall through to size.
        String systemCache = BatterySaverApplication.getInstance().getString(R.string.system_cache);
        // The system cache name comes from a string resource, so the match follows the app's
        // language. Example: a system cache of 10 bytes against an item of 500 bytes returns 1, so
        // the cache sorts last, while two ordinary items of 300 and 200 bytes compare by size and
        // also return 1.
        if (this.name != null && this.name.equals(systemCache) && !systemCache.equals(another.name))
            return 1;
        else if (another.name != null && another.name.equals(systemCache) && !systemCache.equals(this.name))
            return -1;
        if (this.mSize > another.mSize) {
            return 1;
        } else if (this.mSize < another.mSize) {
            return -1;
        } else {
            return 0;
        }
    }
}
