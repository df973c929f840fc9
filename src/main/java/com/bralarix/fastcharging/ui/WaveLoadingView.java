/*
 * A custom view that redraws after every setter: each setter stores its value and invalidates.
 * onDraw paints a background, then a green wave filled from the bottom up to the stored level,
 * then three centred lines of text over it.
 */
package com.bralarix.fastcharging.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Battery level drawn as water with a wavy top, filled to the progress value (0 to 100), with
 * three lines of text over it.
 */
public class WaveLoadingView extends View {
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path wavePath = new Path();
    private int progressValue;
    private String topTitle = "";
    private String centerTitle = "";
    private String bottomTitle = "";

    public WaveLoadingView(Context context) {
        this(context, null);
    }

    public WaveLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        backgroundPaint.setColor(Color.parseColor("#E8F5E9"));
        wavePaint.setColor(Color.parseColor("#43A047"));
        textPaint.setColor(Color.parseColor("#1B1B1B"));
        textPaint.setTextAlign(Paint.Align.CENTER);
        // The size is 18 scaled pixels, so the text follows the user's font size.
        textPaint.setTextSize(18 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setProgressValue(int progressValue) {
        this.progressValue = progressValue;
        invalidate();
    }

    public void setTopTitle(String title) {
        topTitle = title;
        invalidate();
    }

    public void setCenterTitle(String title) {
        centerTitle = title;
        invalidate();
    }

    public void setBottomTitle(String title) {
        bottomTitle = title;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        canvas.drawRect(0, 0, w, h, backgroundPaint);

        // The water line sits at the level; two crests and two troughs run across the width.
        float waterY = h * (100 - progressValue) / 100f;
        // Example: a height of 300 and progress 75 put the water line at y 75 and give a crest
        // height of 10.
        float amplitude = h / 30f;
        wavePath.reset();
        wavePath.moveTo(0, waterY);
        // Each quarter of the width is one curve. Its control point sits an eighth of the width
        // along, lifted for even quarters and lowered for odd ones, so the line ends back at
        // waterY on the right edge.
        for (int i = 0; i < 4; i++) {
            float x = w * i / 4f;
            wavePath.quadTo(x + w / 8f, waterY + (i % 2 == 0 ? -amplitude : amplitude), x + w / 4f, waterY);
        }
        // Closing through the bottom corners makes the region below the wave the filled water.
        wavePath.lineTo(w, h);
        wavePath.lineTo(0, h);
        wavePath.close();
        canvas.drawPath(wavePath, wavePaint);

        // Baselines sit at 30, 55 and 80 percent of the height, centred by the CENTER alignment.
        canvas.drawText(topTitle, w / 2, h * 0.3f, textPaint);
        canvas.drawText(centerTitle, w / 2, h * 0.55f, textPaint);
        canvas.drawText(bottomTitle, w / 2, h * 0.8f, textPaint);
    }
}
