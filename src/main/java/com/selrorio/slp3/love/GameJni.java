/*
 * Declares the native callback that GameActivity uses to pass itself to native code.
 */
package com.selrorio.slp3.love;

public class GameJni
{
	public static native void onActivityCreated(GameActivity activity);
}
