/*
 * Main game activity. A static block loads the native libraries "bass" and "love", then loads the
 * optional SDK listener classes. onCreate sets up the GL view and renderer, starts crash reporting
 * for Java and native code, and queues a native onActivityCreated call.
 */
package com.selrorio.slp3.love;

import android.os.Bundle;

import com.selrorio.slp3.SleipnerActivity;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.ndk.CrashlyticsNdk;

import io.fabric.sdk.android.Fabric;

public class GameActivity extends SleipnerActivity {

	static {
	    System.loadLibrary("bass");
	    System.loadLibrary("love");
	    
		try
		{
			// Class.forName runs the listener's static initializer, which registers it with
			// SleipnerLifecycle and passes it to a native method after the libraries above are
			// loaded.
			Class.forName("com.selrorio.slp3.sdk.BraderoLifecycleListener");
		}
		catch(Exception e)
		{
			// The SDK listener classes are optional; ignore each one if absent
		}
		try
		{
			Class.forName("com.selrorio.slp3.sdk.AppsFlyerLifecycleListener");
		}
		catch(Exception e)
		{
		}
	}

    @Override
    protected void onCreate(Bundle savedInstanceState)
	{
        super.initView(8, 8, 8, 8, 24, 8, new GameGLView(getApplication()), new GameRenderer());

		super.onCreate(savedInstanceState);
		
		Fabric.with(this, new Crashlytics(), new CrashlyticsNdk());
		
		final GameActivity activity = this;
		this.queueEvent(new Runnable()
		{
			@Override
			public void run()
			{
				GameJni.onActivityCreated(activity);
			}
	    });
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}
	
	@Override
	public boolean getSupportsPortrait()
	{		
		return false;
	}
	
	@Override
	public void onPermissionGranted(String perm)
	{

	}

	@Override
	public void onPermissionDeclined(String perm)
	{

	}

	@Override
	public void onUserDeclinedPermissionRequest(String perm)
	{

	}
}
