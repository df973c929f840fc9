// Stands in for MPAndroidChart's Legend (no registry here serves the library): a colour key, one
// square per slice, placed by the chart.
package com.github.mikephil.charting.components;

public class Legend {

    public enum LegendVerticalAlignment { TOP, CENTER, BOTTOM }

    public enum LegendHorizontalAlignment { LEFT, CENTER, RIGHT }

    public enum LegendOrientation { HORIZONTAL, VERTICAL }

    private LegendVerticalAlignment verticalAlignment = LegendVerticalAlignment.BOTTOM;
    private LegendHorizontalAlignment horizontalAlignment = LegendHorizontalAlignment.LEFT;
    private LegendOrientation orientation = LegendOrientation.HORIZONTAL;
    private boolean drawInside;
    private boolean enabled = true;

    public void setVerticalAlignment(LegendVerticalAlignment alignment) {
        verticalAlignment = alignment;
    }

    public void setHorizontalAlignment(LegendHorizontalAlignment alignment) {
        horizontalAlignment = alignment;
    }

    /** Squares in a row (HORIZONTAL) or a column (VERTICAL). */
    public void setOrientation(LegendOrientation orientation) {
        this.orientation = orientation;
    }

    /** Whether the key lies over the pie's area instead of taking room beside it. */
    public void b(boolean drawInside) {
        this.drawInside = drawInside;
    }

    /** Whether the key is drawn. */
    public void a(boolean enabled) {
        this.enabled = enabled;
    }

    public LegendVerticalAlignment getVerticalAlignment() {
        return verticalAlignment;
    }

    public LegendHorizontalAlignment getHorizontalAlignment() {
        return horizontalAlignment;
    }

    public LegendOrientation getOrientation() {
        return orientation;
    }

    public boolean isDrawInside() {
        return drawInside;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
