/*
 * Stand-in for the Google Mobile Ads SDK's InterstitialAd (the SDK isn't served here and an ad
 * service is not rebuilt). There is no ad server, so by default no ad loads and isLoaded() is false.
 * Only a test's own call to setAdAvailable makes an ad available to later loadAd calls.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    private static boolean adAvailable;
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    /** For tests only: whether loadAd finds an ad. */
    public static void setAdAvailable(boolean available) {
        adAvailable = available;
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest request) {
        loaded = adAvailable;
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** Uses the loaded ad up; the viewer's dismissal reaches the listener after show() returns. */
    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdClosed();
                }
            }
        });
    }
}
