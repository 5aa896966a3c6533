/*
 * Application start-up that registers the bottom banner and interstitial placement names with the
 * ad library and initializes billing once per process.
 */
package com.zennevia.slowmotionvideo20;

import android.support.multidex.MultiDexApplication;

import com.staticads.lib.StaticAds;
import com.unibilling.lib.UniBilling;

import java.util.Arrays;

public class App extends MultiDexApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        StaticAds.init(Arrays.asList("MainScreenBottomBanner"), Arrays.asList("Interstitial"), this);
        UniBilling.init(this);
    }

}
