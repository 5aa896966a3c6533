// Stand-in for the Mobilytics ad service's listener.
package org.mobilytics.ads;

public interface PlayAdListener {
    void onStart();

    void onAdError(String error);

    void onAdComplete();

    void onAdClose();

    void onAdClick();
}
