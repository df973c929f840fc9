/*
 * Holds one category of scan results: a display name, an icon resource, a total size, a list of
 * JunkInfo items, a selection flag that starts true, and a public flag the list adapter reads to
 * hide its spinner.
 */
package com.bralarix.fastcharging.junkcleaner.model;

import java.util.ArrayList;

public class JunkGroup {
    /**
     * The eight group ids run from 0 to 7 with no gaps.
     */
    public static final int GROUP_PROCESS = 0;
    public static final int GROUP_CACHE = 1;
    public static final int GROUP_APK = 2;
    public static final int GROUP_MORE = 3;
    public static final int GROUP_LARGE_FILE = 4;
    public static final int GROUP_DOWNLOAD = 5;
    public static final int GROUP_ADV = 6;
    public static final int GROUP_APPLEFT = 7;

    private String mName;
    private long mSize;
    private int mIcon;
    private ArrayList<JunkInfo> mChildren;
    private boolean isCheck = true;
    /**
     * While this and the global scan flag are both false, the adapter's group row shows a spinner
     * instead of the check toggle.
     */
    public boolean isScanFinish = false;

    public JunkGroup(String name, int icon) {
        this.mName = name;
        this.mIcon = icon;
        // Children start as an empty list; setChildren can later store null, which the adapter
        // treats as no children.
        this.mChildren = new ArrayList<>();
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean isCheck) {
        this.isCheck = isCheck;
    }

    public int getIcon() {
        return mIcon;
    }

    public void setIcon(int icon) {
        this.mIcon = icon;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public long getSize() {
        return mSize;
    }

    public void setSize(long size) {
        this.mSize = size;
    }

    public ArrayList<JunkInfo> getChildren() {
        return mChildren;
    }

    public void setChildren(ArrayList<JunkInfo> children) {
        this.mChildren = children;
    }

}
