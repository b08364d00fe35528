// Stand-in for StartApp's AdEventListener (the ad service is not served).
package com.startapp.android.publish;

public interface AdEventListener {

    void onReceiveAd(Ad ad);

    void onFailedToReceiveAd(Ad ad);
}
