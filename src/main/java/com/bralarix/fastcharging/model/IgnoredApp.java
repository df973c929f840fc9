package com.bralarix.fastcharging.model;

/**
 * An app that the optimizer and the cooler never close, or a candidate for that list.
 */
public class IgnoredApp {
    private final String packageName;
    /**
     * Only a mark for picking items; AppListLoader saves the package name alone.
     */
    private boolean selected;

    public IgnoredApp(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
