// Stand-in for the Mobilytics ad service's listener.
package org.mobilytics.ads;

public interface InitSdksListener {
    void onInitResult(int code);

    void onError(String error);
}
