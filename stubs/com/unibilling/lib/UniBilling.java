// Stand-in for the UniBilling billing service, which can't be had here: it answers unpaid and takes
// no payment. Only a test's own call to setPro makes the user pro.
package com.unibilling.lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class UniBilling {
    private static final List<EventListener> listeners = new ArrayList<>();
    private static boolean pro;
    private static boolean proAvailable;

    public static void init(Context context) {
        pro = false;
        proAvailable = true;
        listeners.clear();
    }

    public static boolean isPro() {
        return pro;
    }

    public static boolean isProAvailable() {
        return proAvailable;
    }

    /** For tests only: sets the pro status and tells the registered listeners. */
    public static void setPro(boolean value) {
        pro = value;
        for (EventListener listener : new ArrayList<>(listeners)) {
            listener.onProStatusChanged();
        }
    }

    public static void purchasePro(Activity activity) {
    }

    public static boolean handleOnActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public static boolean handleOnRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        return false;
    }

    public static void onStartActivity(Activity activity) {
    }

    public static void onStopActivity(Activity activity) {
    }

    public static void addEventListener(EventListener listener) {
        listeners.add(listener);
    }

    public static void removeEventListener(EventListener listener) {
        listeners.remove(listener);
    }
}
