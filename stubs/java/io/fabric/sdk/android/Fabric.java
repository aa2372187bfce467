// Stand-in for Fabric (not served): takes the kits; there is no crash server in this build.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {
    public static void with(Context context, Kit... kits) {
        for (Kit kit : kits) {
            Log.i("Fabric", "kit " + kit.getClass().getSimpleName() + " started, no crash server");
        }
    }
}
