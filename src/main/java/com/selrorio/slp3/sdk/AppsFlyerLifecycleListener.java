package com.selrorio.slp3.sdk;

import android.app.Activity;
import android.os.Bundle;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.selrorio.slp3.ServiceParameter;
import com.selrorio.slp3.SleipnerActivity;
import com.selrorio.slp3.SleipnerLifecycle;
import com.selrorio.slp3.SleipnerLifecycleListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Loaded by name from GameActivity. Its static block passes the single instance to native code and
 * registers it for lifecycle callbacks.
 */
class AppsFlyerLifecycleListener extends SleipnerLifecycleListener
{
	/**
	 * Must stay above the static block. Static initializers run in textual order, so moving it
	 * below would pass null to native code.
	 */
	private static AppsFlyerLifecycleListener m_Instance = new AppsFlyerLifecycleListener();
	
	static
	{
		AppsFlyerJni.onAppsFlyerCreated(m_Instance);
		SleipnerLifecycle.getInstance().addListener(m_Instance);
	}

	/**
	 * The conversion listener is registered before tracking starts.
	 */
	@Override
	public void onCreate(Activity activity, Bundle savedInstanceState)
	{		
		// After calling this method, this instance will be called back with conversion data
		// from AppsFlyer servers.
		// 
		// The conversion data can be used to differentiate between organic and non-organic
		// installed users, and to deep link.
		AppsFlyerLib.getInstance().registerConversionListener(activity.getApplicationContext(), m_ConversionListener);
		
		// After attribution and install is completed, AppsFlyer servers will return
		// an onAppOpenAttribution callback
		AppsFlyerLib.getInstance().sendDeepLinkData(activity);
		
		// AppsFlyer API initialization and track an install activity
		AppsFlyerLib.getInstance().startTracking(activity.getApplication(), "YOUR_APPSFLYER_DEV_KEY");
	}

	public void setLogEnabled(boolean enabled)
	{
		// Set this to 'true' for debug logging, 'false' for no logging
		AppsFlyerLib.getInstance().setDebugLog(enabled);
	}
	
	/**
	 * Number parameters (type 0) and string parameters (type 1) go into the map, and any other
	 * type is dropped. A repeated name keeps the last value. A null array still sends the event
	 * with an empty map. SleipnerActivity.m_Instance must already be set.
	 */
	public void triggerEvent(String eventName, ServiceParameter[] eventParameters)
	{
		Map<String, Object> extraValues = new HashMap<String, Object>(); 
		if (eventParameters != null)
		{
			for (int i = 0; i < eventParameters.length; i++)
			{
				// Parameter type 0 is a number, 1 is a string
				if (eventParameters[i].type == ServiceParameter.TYPE_NUMBER)
				{
					extraValues.put(eventParameters[i].name, eventParameters[i].valueNum);
				}
				else if (eventParameters[i].type == ServiceParameter.TYPE_STRING)
				{
					extraValues.put(eventParameters[i].name, eventParameters[i].valueStr);
				}
			}
		}
		
		// Record the in-app event.
		AppsFlyerLib.getInstance().trackEvent(SleipnerActivity.m_Instance.getApplicationContext(), eventName, extraValues);
	}
	
	/**
	 * Every callback copies its argument into a Runnable, so native code runs on the activity's
	 * queue.
	 */
	private AppsFlyerConversionListener m_ConversionListener = new AppsFlyerConversionListener()
	{
		@Override
		public void onInstallConversionDataLoaded(final Map<String, String> conversionData)
		{
			// May run on a different thread, so add the event to the queue
			SleipnerActivity.m_Instance.queueEvent(new Runnable()
			{
				public void run()
				{
					AppsFlyerJni.onInstallConversionDataLoaded(convertParameters(conversionData));
				}
			});
		}
		
		@Override
		public void onInstallConversionFailure(final String errorMessage)
		{
			// May run on a different thread, so add the event to the queue
			SleipnerActivity.m_Instance.queueEvent(new Runnable()
			{
				public void run()
				{
					AppsFlyerJni.onInstallConversionFailure(errorMessage);
				}
			});
		}
		
		@Override
		public void onAppOpenAttribution(final Map<String, String> conversionData)
		{
			// May run on a different thread, so add the event to the queue
			SleipnerActivity.m_Instance.queueEvent(new Runnable()
			{
				public void run()
				{
					AppsFlyerJni.onAppOpenAttribution(convertParameters(conversionData));
				}
			});
		}
		
		@Override
		public void onAttributionFailure(final String errorMessage)
		{
			// May run on a different thread, so add the event to the queue
			SleipnerActivity.m_Instance.queueEvent(new Runnable()
			{
				public void run()
				{
					AppsFlyerJni.onAttributionFailure(errorMessage);
				}
			});
		}
		
		// Every entry becomes a string parameter, in the map's iteration order. A map with 3
		// entries gives an array of length 3, filled at indexes 0 to 2. A null map throws inside
		// the queued Runnable.
		private ServiceParameter[] convertParameters(Map<String, String> data)
		{			
			ServiceParameter[] retParams = new ServiceParameter[data.size()];
			int index = 0;

			for (String key : data.keySet()) 
			{
				retParams[index] = new ServiceParameter();
				retParams[index].type = ServiceParameter.TYPE_STRING;
				retParams[index].name = key;
				retParams[index].valueStr = data.get(key);
				
				index++;
			}
			
			return retParams;
		}
	};
}
