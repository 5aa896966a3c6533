// Stand-in for the Mobilytics ad service's manager, which can't be had here: loading makes an ad
// ready at once, and playing it shows nothing, closes it and uses it up.
package org.mobilytics.ads;

import android.app.Activity;

public class AdsManager {
    private static final AdsManager instance = new AdsManager();
    private boolean adReady;

    public static AdsManager getInstance() {
        return instance;
    }

    public void initSdks(Activity activity, InitSdksListener listener) {
        listener.onInitResult(0);
    }

    public void preloadAds(Activity activity) {
        adReady = true;
    }

    public void loadAds(Activity activity, LoadAdsListener listener) {
        adReady = true;
        listener.onLoadResult(0);
    }

    public boolean isAdReady() {
        return adReady;
    }

    public void playAd(PlayAdListener listener) {
        adReady = false;
        listener.onStart();
        listener.onAdComplete();
        listener.onAdClose();
    }

    public void onStart(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }
}
