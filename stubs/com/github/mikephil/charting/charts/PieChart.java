// Stands in for MPAndroidChart's PieChart (no registry here serves the library): draws one data set
// as slices in the set's colours, with value texts (as percentages when asked), the hole, the
// legend and the caption as set, sweeps the slices in when animated, and reports tapped slices.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

public class PieChart extends View {
    private final float density = getResources().getDisplayMetrics().density;
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final float[] offsets = new float[4];
    private PieData data;
    private OnChartValueSelectedListener listener;
    private CharSequence centerText;
    private boolean usePercentValues;
    private boolean drawHole = true;
    private boolean drawCenterText = true;
    private boolean highlightPerTap = true;
    private int holeColor = Color.WHITE;
    private float holeRadius = 50;
    private float transparentCircleRadius = 55;
    private float rotationAngle = 270;
    private long animationStart;
    private int animationMillis;
    // The ring last drawn, for finding a tapped slice.
    private float centerX, centerY, radius;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Text written in the hole. */
    public void a(CharSequence text) {
        centerText = text;
    }

    /** Value texts show each slice's share of the total instead of its value. */
    public void setUsePercentValues(boolean usePercentValues) {
        this.usePercentValues = usePercentValues;
    }

    public Description getDescription() {
        return description;
    }

    /** Room kept free round the pie, in dp, on top of the padding. */
    public void a(float left, float top, float right, float bottom) {
        offsets[0] = left;
        offsets[1] = top;
        offsets[2] = right;
        offsets[3] = bottom;
    }

    /** Slows a pie turned by drag; turning by drag is not part of this replacement. */
    public void setDragDecelerationFrictionCoef(float coef) {
    }

    public void setDrawHoleEnabled(boolean drawHole) {
        this.drawHole = drawHole;
    }

    public void setHoleColor(int color) {
        holeColor = color;
    }

    /** In percent of the pie's radius. */
    public void setHoleRadius(float percent) {
        holeRadius = percent;
    }

    /** The half-transparent ring round the hole, in percent of the pie's radius. */
    public void setTransparentCircleRadius(float percent) {
        transparentCircleRadius = percent;
    }

    public void setDrawCenterText(boolean drawCenterText) {
        this.drawCenterText = drawCenterText;
    }

    /** Entries here carry no label, so there is nothing to draw either way. */
    public void setDrawEntryLabels(boolean drawEntryLabels) {
    }

    /** Where the first slice starts, in degrees clockwise from 3 o'clock. */
    public void setRotationAngle(float degrees) {
        rotationAngle = degrees;
    }

    /** Turning the pie by drag is not part of this replacement. */
    public void setRotationEnabled(boolean enabled) {
    }

    /** Whether a tap on a slice is reported to the listener. */
    public void setHighlightPerTapEnabled(boolean enabled) {
        highlightPerTap = enabled;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        this.listener = listener;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setData(PieData data) {
        this.data = data;
        invalidate();
    }

    /** Sweeps the slices in from nothing over the given time. */
    public void a(int millis) {
        animationMillis = millis;
        animationStart = SystemClock.uptimeMillis();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
        text.setTextSize(12 * density);
        text.setTextAlign(Paint.Align.CENTER);
        if (description.isEnabled()) {
            // The caption is centred along the bottom edge here, while MPAndroidChart right-aligns
            // it in the bottom-right corner.
            canvas.drawText(description.getText(), getWidth() / 2f, getHeight() - text.descent(), text);
        }
        // With no data this stub leaves the view blank apart from the caption, while
        // MPAndroidChart writes its no-data text instead.
        if (data == null) {
            return;
        }
        PieDataSet set = data.getDataSet();
        int count = set.getEntries().size();
        RectF area = new RectF(getPaddingLeft() + offsets[0] * density, getPaddingTop() + offsets[1] * density,
                getWidth() - getPaddingRight() - offsets[2] * density,
                getHeight() - getPaddingBottom() - offsets[3] * density);
        if (legend.isEnabled()) {
            drawLegend(canvas, set, area);
        }
        radius = Math.min(area.width(), area.height()) / 2f;
        centerX = area.centerX();
        centerY = area.centerY();
        RectF oval = new RectF(centerX - radius, centerY - radius, centerX + radius, centerY + radius);

        float phase = Math.min(1f, (SystemClock.uptimeMillis() - animationStart) / (float) Math.max(1, animationMillis));
        float total = set.getTotal();
        float gap = (float) Math.toDegrees(set.getSliceSpace() * density / radius);
        float[] sweeps = new float[count];
        float angle = rotationAngle;
        for (int i = 0; i < count; i++) {
            sweeps[i] = total > 0 ? set.getEntries().get(i).getValue() / total * 360f * phase : 0;
            if (sweeps[i] > 0) {
                canvas.drawArc(oval, angle + gap / 2, Math.max(0, sweeps[i] - gap), true, fill(set.getColor(i)));
            }
            angle += sweeps[i];
        }
        float inner = drawHole ? radius * holeRadius / 100f : 0;
        if (drawHole) {
            Paint ring = fill(holeColor);
            ring.setAlpha(100);
            canvas.drawCircle(centerX, centerY, radius * transparentCircleRadius / 100f, ring);
            canvas.drawCircle(centerX, centerY, inner, fill(holeColor));
            if (drawCenterText && centerText != null) {
                canvas.drawText(centerText.toString(), centerX, centerY - text.ascent() / 2, text);
            }
        }
        // Value texts sit halfway across the coloured ring, at the middle of their slice.
        text.setColor(Color.WHITE);
        angle = rotationAngle;
        for (int i = 0; i < count; i++) {
            if (sweeps[i] > 0) {
                float value = set.getEntries().get(i).getValue();
                double middle = Math.toRadians(angle + sweeps[i] / 2);
                float textRadius = (inner + radius) / 2f;
                canvas.drawText(usePercentValues ? String.format("%.1f %%", value / total * 100f) : String.format("%.1f", value),
                        centerX + textRadius * (float) Math.cos(middle),
                        centerY + textRadius * (float) Math.sin(middle) - text.ascent() / 2, text);
            }
            angle += sweeps[i];
        }
        if (phase < 1f) {
            postInvalidateOnAnimation();
        }
    }

    private static Paint fill(int color) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        return paint;
    }

    /** One square per entry in its slice's colour; unless drawn inside, it takes its room from area. */
    private void drawLegend(Canvas canvas, PieDataSet set, RectF area) {
        int count = set.getEntries().size();
        float square = 10 * density;
        float step = 15 * density;
        boolean vertical = legend.getOrientation() == Legend.LegendOrientation.VERTICAL;
        float width = vertical ? square : count * step;
        float height = vertical ? count * step : square;
        Legend.LegendHorizontalAlignment horizontal = legend.getHorizontalAlignment();
        Legend.LegendVerticalAlignment verticalAlignment = legend.getVerticalAlignment();
        float left = horizontal == Legend.LegendHorizontalAlignment.LEFT ? area.left
                : horizontal == Legend.LegendHorizontalAlignment.RIGHT ? area.right - width : area.centerX() - width / 2;
        float top = verticalAlignment == Legend.LegendVerticalAlignment.TOP ? area.top
                : verticalAlignment == Legend.LegendVerticalAlignment.BOTTOM ? area.bottom - height : area.centerY() - height / 2;
        for (int i = 0; i < count; i++) {
            float x = vertical ? left : left + i * step;
            float y = vertical ? top + i * step : top;
            // Only the coloured squares are drawn, with no entry names beside them, while
            // MPAndroidChart writes each entry's label next to its square.
            canvas.drawRect(x, y, x + square, y + square, fill(set.getColor(i)));
        }
        if (legend.isDrawInside()) {
            return;
        }
        if (vertical && horizontal == Legend.LegendHorizontalAlignment.LEFT) {
            area.left += step;
        } else if (vertical && horizontal == Legend.LegendHorizontalAlignment.RIGHT) {
            area.right -= step;
        } else if (verticalAlignment == Legend.LegendVerticalAlignment.TOP) {
            area.top += step;
        } else if (verticalAlignment == Legend.LegendVerticalAlignment.BOTTOM) {
            area.bottom -= step;
        }
    }

    /** On release, tells the listener which slice of the last drawn ring was tapped, if any. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!highlightPerTap || data == null || listener == null) {
            return super.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            double distance = Math.hypot(event.getX() - centerX, event.getY() - centerY);
            float angle = (float) Math.toDegrees(Math.atan2(event.getY() - centerY, event.getX() - centerX)) - rotationAngle;
            angle = (angle % 360 + 360) % 360;
            PieDataSet set = data.getDataSet();
            float end = 0;
            for (int i = 0; i < set.getEntries().size() && distance <= radius
                    && distance >= (drawHole ? radius * holeRadius / 100f : 0); i++) {
                end += set.getEntries().get(i).getValue() / set.getTotal() * 360f;
                if (angle < end) {
                    // A tapped slice is only reported here, while MPAndroidChart also draws it
                    // highlighted and clears that highlight on a second tap.
                    listener.onValueSelected(set.getEntries().get(i), new Highlight(i));
                    return true;
                }
            }
            listener.onNothingSelected();
        }
        return true;
    }
}
