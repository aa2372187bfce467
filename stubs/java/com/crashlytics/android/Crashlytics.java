// Stand-in for the Crashlytics kit (not served; no crash server in this build).
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
