// Stand-in for the StaticAds ad service's banner position.
package com.staticads.lib;

public enum BannerPosition {
    BOTTOM
}
