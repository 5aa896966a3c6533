// Stand-in for the StaticAds ad service's interstitial callback.
package com.staticads.lib;

public interface InterstitialCallback {
    void onAdClosed();

    void onError();
}
