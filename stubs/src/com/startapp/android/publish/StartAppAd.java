// Stand-in for StartApp's full-screen ad (the ad service is not served): it makes no network call;
// a load succeeds at once and reports onReceiveAd, and showing it uses up the loaded ad.
package com.startapp.android.publish;

import android.content.Context;

public class StartAppAd extends Ad {

    private boolean loaded;

    public StartAppAd(Context context) {
    }

    public static void init(Context context, String devId, String appId) {
    }

    public void loadAd() {
        loaded = true;
    }

    public void loadAd(AdEventListener listener) {
        loadAd();
        listener.onReceiveAd(this);
    }

    public boolean showAd() {
        boolean shown = loaded;
        loaded = false;
        return shown;
    }
}
