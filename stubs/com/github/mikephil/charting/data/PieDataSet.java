// Stands in for MPAndroidChart's PieDataSet (no registry here serves the library): the slices'
// values, their colours and the gap between slices.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.List;

public class PieDataSet {
    private final List<PieEntry> entries;
    private int[] colors = {Color.GRAY};
    private float sliceSpace;

    public PieDataSet(List<PieEntry> entries, String label) {
        // The label names the set; this replacement draws no set names.
        this.entries = entries;
    }

    /** Whether entries' icons are drawn; entries here carry none, so there is nothing to draw. */
    public void a(boolean drawIcons) {
    }

    /** Gap left between neighbouring slices, in dp. */
    public void a(float sliceSpace) {
        // The gap is not clamped here, while MPAndroidChart limits it to 0 through 20 dp.
        this.sliceSpace = sliceSpace;
    }

    /** Colours by entry index, repeated when there are more entries than colours. */
    public void setColors(int... colors) {
        this.colors = colors;
    }

    public List<PieEntry> getEntries() {
        return entries;
    }

    public int getColor(int index) {
        return colors[index % colors.length];
    }

    public float getSliceSpace() {
        return sliceSpace;
    }

    /** Sum of all values: each slice's share is its value over this. */
    public float getTotal() {
        float total = 0;
        for (PieEntry entry : entries) {
            total += entry.getValue();
        }
        return total;
    }
}
