// Stand-in for the AppsFlyer SDK (not served). There is no attribution server: deep-link data comes
// from the launch URI alone, install conversion always fails, and events are only logged,
// while the debug log is on.
package com.appsflyer;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class AppsFlyerLib {
    private static final String TAG = "AppsFlyerLib";
    private static final AppsFlyerLib m_Instance = new AppsFlyerLib();
    private AppsFlyerConversionListener m_Listener;
    private boolean m_DebugLog;

    public static AppsFlyerLib getInstance() {
        return m_Instance;
    }

    public void registerConversionListener(Context context, AppsFlyerConversionListener listener) {
        m_Listener = listener;
    }

    /** Reports the launch URI's query parameters, or a failure when the launch carries none. */
    public void sendDeepLinkData(Activity activity) {
        Uri uri = activity.getIntent().getData();
        if (m_Listener == null) {
            return;
        }
        if (uri == null || uri.getQuery() == null) {
            m_Listener.onAttributionFailure("no deep link in the launch intent");
            return;
        }
        Map<String, String> data = new HashMap<String, String>();
        for (String name : uri.getQueryParameterNames()) {
            data.put(name, uri.getQueryParameter(name));
        }
        m_Listener.onAppOpenAttribution(data);
    }

    public void startTracking(Application application, String devKey) {
        if (m_Listener != null) {
            m_Listener.onInstallConversionFailure("no attribution server");
        }
    }

    public void setDebugLog(boolean enabled) {
        m_DebugLog = enabled;
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        if (m_DebugLog) {
            Log.d(TAG, "trackEvent " + eventName + " " + eventValues);
        }
    }
}
