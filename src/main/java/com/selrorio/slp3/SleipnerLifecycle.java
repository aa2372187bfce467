/*
 * A process-wide singleton that fans activity lifecycle callbacks out to registered listeners.
 * Each forwarding method walks the list in registration order and passes its arguments unchanged
 * to every listener. addListener keeps any listener from being stored twice, and nothing here ever
 * removes one.
 */
package com.selrorio.slp3;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Iterator;

public final class SleipnerLifecycle {
	/**
	 * Registration order is dispatch order; the list only grows.
	 */
	private ArrayList<SleipnerLifecycleListener> m_Listeners;
	private static SleipnerLifecycle instance = null;

	protected SleipnerLifecycle() {
		m_Listeners = new ArrayList<SleipnerLifecycleListener>();
	}

	/**
	 * Creates the instance on the first call; later calls return that same object.
	 */
	public static SleipnerLifecycle getInstance() {
		if(instance == null)
			instance = new SleipnerLifecycle();
		return instance;
	}

	/**
	 * A listener already present, by equals, is ignored, so it is notified once per callback no
	 * matter how often it is added.
	 */
	public void addListener(SleipnerLifecycleListener listener)	{
		if(!m_Listeners.contains(listener))
			m_Listeners.add(listener);
	}

	/**
	 * If a listener throws, the listeners after it are not notified. Adding a listener from inside
	 * a callback changes the list during iteration, and the iterator then throws
	 * ConcurrentModificationException.
	 */
	public void onCreate(Activity activity, Bundle savedInstanceState) {
		Iterator<SleipnerLifecycleListener> iter = m_Listeners.iterator();
		while (iter.hasNext()) {
			iter.next().onCreate(activity, savedInstanceState);
		}
	}
	
	public void onDestroy(Activity activity) {
		Iterator<SleipnerLifecycleListener> iter = m_Listeners.iterator();
		while (iter.hasNext()) {
			iter.next().onDestroy(activity);
		}
	}
	
	/**
	 * requestCode, resultCode and data go unchanged to every listener, so each one sees results
	 * for requests it did not make.
	 */
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		Iterator<SleipnerLifecycleListener> iter = m_Listeners.iterator();
		while (iter.hasNext()) {
			iter.next().onActivityResult(activity, requestCode, resultCode, data);
		}
	}
	
	public void onStart(Activity activity) {
		Iterator<SleipnerLifecycleListener> iter = m_Listeners.iterator();
		while (iter.hasNext()) {
			iter.next().onStart(activity);
		}
	}
	
	public void onPause(Activity activity) {
		Iterator<SleipnerLifecycleListener> iter = m_Listeners.iterator();
		while (iter.hasNext()) {
			iter.next().onPause(activity);
		}
	}
	
	public void onResume(Activity activity) {
		Iterator<SleipnerLifecycleListener> iter = m_Listeners.iterator();
		while (iter.hasNext()) {
			iter.next().onResume(activity);
		}
	}
	
	public void onRestart(Activity activity) {
		Iterator<SleipnerLifecycleListener> iter = m_Listeners.iterator();
		while (iter.hasNext()) {
			iter.next().onRestart(activity);
		}
	}
	
	public void onStop(Activity activity) {
		Iterator<SleipnerLifecycleListener> iter = m_Listeners.iterator();
		while (iter.hasNext()) {
			iter.next().onStop(activity);
		}
	}
}
