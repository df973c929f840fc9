// Stands in for MPAndroidChart's Highlight (no registry here serves the library): the slice a tap
// selected.
package com.github.mikephil.charting.highlight;

public class Highlight {
    private final int index;

    public Highlight(int index) {
        this.index = index;
    }

    /** Position of the selected entry in its data set. */
    public int getIndex() {
        return index;
    }
}
