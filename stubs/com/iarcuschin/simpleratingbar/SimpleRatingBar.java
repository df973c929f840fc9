/*
 * Stands in for SimpleRatingBar (com.iarcuschin.simpleratingbar), the star rating view that
 * RatingDialog's dialog_review layout shows; no registry serves it. The platform's RatingBar does
 * the work: it draws the stars, takes the taps and answers getRating().
 */
package com.iarcuschin.simpleratingbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RatingBar;

/**
 * The platform RatingBar this extends does not read the library view's own layout attributes.
 */
public class SimpleRatingBar extends RatingBar {

    public SimpleRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
