/*
 * Stand-in for the ad SDK's native ad template view: a plain empty frame with no ad in it.
 */
package com.google.android.ads.nativetemplates;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class TemplateView extends FrameLayout {

    public TemplateView(Context context, AttributeSet attrs) {
        // The template layout named in the view's attributes is not inflated here, unlike the ad
        // SDK's template view.
        super(context, attrs);
    }

    /** No native ad is ever held, so there is nothing to release. */
    public void destroyNativeAd() {
    }
}
