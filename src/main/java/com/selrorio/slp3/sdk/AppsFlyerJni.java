/*
 * Native entry points for AppsFlyerLifecycleListener: one receives the listener instance, and the
 * others receive conversion or attribution data as string parameter arrays, or error messages.
 */
package com.selrorio.slp3.sdk;

import com.selrorio.slp3.ServiceParameter;

public class AppsFlyerJni
{
	public static native void onAppsFlyerCreated(AppsFlyerLifecycleListener af);
	public static native void onInstallConversionDataLoaded(ServiceParameter[] data);
	public static native void onInstallConversionFailure(String errorMessage);
	public static native void onAppOpenAttribution(ServiceParameter[] data);
	public static native void onAttributionFailure(String errorMessage);
}
