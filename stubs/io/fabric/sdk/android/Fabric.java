// Stand-in for Fabric (it needs Fabric's servers): starts nothing.
package io.fabric.sdk.android;

import android.content.Context;

import com.crashlytics.android.Crashlytics;

public class Fabric {

    private Fabric() {
    }

    /**
     * Fabric.with returns the Fabric instance; this stub returns nothing and ignores both
     * arguments.
     */
    public static void with(Context context, Crashlytics... kits) {
    }
}
