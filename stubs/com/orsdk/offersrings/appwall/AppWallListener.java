// Stand-in for the OffersRing app wall service's listener.
package com.orsdk.offersrings.appwall;

public interface AppWallListener {
    void onAppWallReady();

    void onAppWallClosed();

    void onError(Throwable throwable);

    void onAdClicked(String s);

    void onAdOpened(String s);

    void onAdDismissed(String s);
}
