// Stands in for MPAndroidChart's PieEntry (no registry here serves the library): one slice's value.
package com.github.mikephil.charting.data;

public class PieEntry extends Entry {

    public PieEntry(float value, Object data) {
        super(value, data);
    }
}
