// Stand-in for the Mobilytics ad service's listener.
package org.mobilytics.ads;

public interface LoadAdsListener {
    void onLoadResult(int code);

    void onError(String error);

    void onAdRequestResult(int code, String error);
}
