/*
 * Stand-in for the ad service: the app's AdManager talks to an ad network that is not rebuilt here.
 * It loads no ads; an interstitial request finishes at once, so the callers go on as after an ad.
 */
package com.bralarix.fastcharging.util;

import android.content.Context;

import com.google.android.ads.nativetemplates.TemplateView;

public class AdManager {
    private static AdManager instance;

    public static AdManager getInstance(Context context) {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    /** No ad network: the template stays empty. */
    public void loadNativeAd(TemplateView templateView, boolean show) {
    }

    /** No interstitial to show, so the listener is told at once that the ad is over. */
    public void showInterstitial(AdListener listener) {
        if (listener != null) {
            listener.onAdFinished();
        }
    }

    /** No interstitial to show; the callers pass no listener. */
    public void showInterstitial(InterstitialListener listener) {
    }

    public interface AdListener {
        void onAdFinished();
    }

    public interface InterstitialListener {
    }
}
