// Stand-in for AdMob's InterstitialAd (the ad service is not served): it makes no network call, counts
// as loaded once loadAd is called, and when shown is closed at once, reporting onAdClosed.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public boolean isLoading() {
        return false;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void loadAd(AdRequest request) {
        loaded = true;
    }

    public void show() {
        loaded = false;
        if (listener != null) listener.onAdClosed();
    }
}
