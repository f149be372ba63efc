/*
 * Stand-in for the Fabric kit starter: with() writes the start and its kits to the log; nothing
 * is sent anywhere.
 */
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;

public class Fabric {

    /**
     * Unlike Fabric's with, this returns no instance and starts none of the kits.
     */
    public static void with(Context context, Object... kits) {
        Log.d("Fabric", "started for " + context + " with kits " + Arrays.toString(kits));
    }
}
