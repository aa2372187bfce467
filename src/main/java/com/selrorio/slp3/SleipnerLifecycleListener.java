package com.selrorio.slp3;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Base of the listeners that SleipnerLifecycle relays activity callbacks to. Each callback does
 * nothing unless a subclass overrides it.
 */
public class SleipnerLifecycleListener {
	public void onCreate(Activity activity, Bundle savedInstanceState) {}
	public void onDestroy(Activity activity) {}
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {}
	public void onStart(Activity activity) {}
	public void onPause(Activity activity) {}
	public void onResume(Activity activity) {}
	public void onRestart(Activity activity) {}
	public void onStop(Activity activity) {}
}
