// Stand-in for the Crashlytics NDK kit (not served; no crash server in this build).
package com.crashlytics.android.ndk;

import io.fabric.sdk.android.Kit;

public class CrashlyticsNdk extends Kit {
}
