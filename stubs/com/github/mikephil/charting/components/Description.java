// Stands in for MPAndroidChart's Description (no registry here serves the library): the caption a
// chart writes along its bottom edge.
package com.github.mikephil.charting.components;

public class Description {
    private boolean enabled = true;
    /**
     * The caption is fixed here, while MPAndroidChart's starts as "Description Label" and can be
     * changed.
     */
    private final String text = "Description";

    /** Whether the caption is drawn. */
    public void a(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getText() {
        return text;
    }
}
