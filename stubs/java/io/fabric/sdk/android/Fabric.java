// Stand-in for Fabric (not served): takes the kits; there is no crash server in this build.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {
    private final Kit[] m_Kits;

    private Fabric(Kit[] kits) {
        m_Kits = kits;
    }

    public static Fabric with(Context context, Kit... kits) {
        for (Kit kit : kits) {
            Log.i("Fabric", "kit " + kit.getClass().getSimpleName() + " started, no crash server");
        }
        return new Fabric(kits);
    }
}
