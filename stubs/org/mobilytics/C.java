// Stand-in for the Mobilytics ad service's entry point, which can't be had here: it does nothing.
package org.mobilytics;

import android.content.Context;

public class C {
    public static void initialize(Context context, boolean debug) {
    }

    public static void setPaused(Context context, boolean paused) {
    }
}
