// Stand-in for the StaticAds ad service, which can't be had here: it shows no ads, and an
// interstitial closes at once when ads are on and its placement was registered in init.
package com.staticads.lib;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class StaticAds {
    private static List<String> interstitialPlacements = new ArrayList<>();
    private static boolean adsEnabled = true;

    public static void init(List<String> bannerPlacements, List<String> interstitialPlacements, Context context) {
        StaticAds.interstitialPlacements = new ArrayList<>(interstitialPlacements);
        adsEnabled = true;
    }

    public static void enableAds() {
        adsEnabled = true;
    }

    public static void disableAds() {
        adsEnabled = false;
    }

    public static void placeBanner(Activity activity, String placement, BannerPosition position) {
    }

    public static void showInterstitial(String placement, InterstitialCallback callback) {
        if (adsEnabled && interstitialPlacements.contains(placement)) {
            callback.onAdClosed();
        } else {
            callback.onError();
        }
    }

    public static void onCreateActivity(Activity activity) {
    }

    public static void onStartActivity(Activity activity) {
    }

    public static void onStopActivity(Activity activity) {
    }

    public static void onDestroyActivity(Activity activity) {
    }
}
