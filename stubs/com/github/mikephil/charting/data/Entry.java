// Stands in for MPAndroidChart's Entry (no registry here serves the library): one value of a chart,
// with an optional object the caller attaches to it.
package com.github.mikephil.charting.data;

public class Entry {
    private final float value;
    private final Object data;

    public Entry(float value, Object data) {
        this.value = value;
        this.data = data;
    }

    public float getValue() {
        return value;
    }

    public Object getData() {
        return data;
    }
}
