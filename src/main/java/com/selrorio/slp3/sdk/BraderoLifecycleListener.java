/*
 * Lifecycle listener that initializes BradeRoSdk when the activity is created and forwards
 * activity results to it. Its static initializer creates the single instance, passes it to native
 * code through BraderoJni and registers it with SleipnerLifecycle. Loading the class, as
 * GameActivity's static block does, is enough to hook it in.
 */
package com.selrorio.slp3.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.selrorio.slp3.SleipnerActivity;
import com.selrorio.slp3.SleipnerLifecycle;
import com.selrorio.slp3.SleipnerLifecycleListener;
import com.bradero.ghsdk.BradeRoSdk;

public class BraderoLifecycleListener extends SleipnerLifecycleListener
{
	private static BraderoLifecycleListener m_Instance = new BraderoLifecycleListener();
	
	static
	{
		BraderoJni.onBraderoCreated(m_Instance);
		SleipnerLifecycle.getInstance().addListener(m_Instance);
	}
	
	@Override
	public void onCreate(Activity activity, Bundle savedInstanceState)
	{
		//Initialize Bradero SDK
		BradeRoSdk.sdkInitialize(activity, "YOUR_GOOGLE_PLAY_LICENSE_KEY");
	}
	
	@Override
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data)
	{
		BradeRoSdk.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Returns false when the package has no launch intent or when starting it throws;
	 * FLAG_ACTIVITY_NEW_TASK is added before the activity is started.
	 */
	public boolean launchGHOS()
	{
	  PackageManager manager = SleipnerActivity.m_Instance.getPackageManager();
      Intent i = manager.getLaunchIntentForPackage("com.bradero.gca");
      if (i == null)
      {
    	  return false;
      }
      else
      {
    	  try
    	  {
		      i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		      SleipnerActivity.m_Instance.startActivity(i);

	      } catch (Exception e) 
	      {
	    	  return false;
	      }
    	  return true;
      }
	}
}
