// Stands in for MPAndroidChart's OnChartValueSelectedListener (no registry here serves the
// library): told which slice a tap selected.
package com.github.mikephil.charting.listener;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

public interface OnChartValueSelectedListener {

    void onValueSelected(Entry entry, Highlight highlight);

    /** A tap landed outside every slice. */
    void onNothingSelected();
}
