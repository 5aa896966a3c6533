// Stand-in for the UniBilling billing service's listener.
package com.unibilling.lib;

public interface EventListener {
    void onProStatusChanged();

    void onProAvailabilityChanged();
}
