/*
 * Hands every caller the same Otto event bus, created once at class load.
 */
package com.miviza.wounddesk.android.events;

import com.squareup.otto.Bus;

public final class BusProvider {

    private static final Bus bus = new Bus();

    private BusProvider() {
        // No instances.
    }

    public static Bus getInstance() {
        return bus;
    }
}
