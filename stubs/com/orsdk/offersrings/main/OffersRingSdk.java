// Stand-in for the OffersRing app wall service, which can't be had here: the wall is ready as soon
// as the main looper runs, and showing it shows no ads and closes it.
package com.orsdk.offersrings.main;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.orsdk.offersrings.appwall.AppWallAdsRequest;
import com.orsdk.offersrings.appwall.AppWallListener;

public class OffersRingSdk {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AppWallListener listener;

    public OffersRingSdk(String appId, Context context) {
    }

    public void loadAppWall(Activity activity, AppWallAdsRequest request, AppWallListener listener) {
        this.listener = listener;
        reloadAppWall(activity);
    }

    public void reloadAppWall(Activity activity) {
        mainHandler.post(() -> listener.onAppWallReady());
    }

    public void showAppWall() {
        listener.onAppWallClosed();
    }
}
