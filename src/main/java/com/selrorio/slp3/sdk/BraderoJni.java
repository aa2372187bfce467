package com.selrorio.slp3.sdk;

/**
 * Receives the single BraderoLifecycleListener from that class's static initializer.
 */
public class BraderoJni
{
	public static native void onBraderoCreated(BraderoLifecycleListener gh);
}
