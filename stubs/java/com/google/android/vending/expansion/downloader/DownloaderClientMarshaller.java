// Stand-in for the expansion downloader library's client side (the library is not served): starts
// the download service and gives the messenger stub through which the service reaches the client.
package com.google.android.vending.expansion.downloader;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

public class DownloaderClientMarshaller {
    public static final int MSG_ONDOWNLOADSTATE_CHANGED = 10;
    public static final int MSG_ONDOWNLOADPROGRESS = 11;
    public static final String PARAM_OVERALL_TOTAL = "overallTotal";
    public static final String PARAM_OVERALL_PROGRESS = "overallProgress";
    public static final String EXTRA_PENDING_INTENT = "EPI";

    public static final int NO_DOWNLOAD_REQUIRED = 0;
    public static final int LVL_CHECK_REQUIRED = 1;

    /**
     * No download is ever recorded as complete (the licence check refuses), so the service is
     * always started to run the check. Throws when the package is not installed.
     */
    public static int startDownloadServiceIfRequired(Context context, PendingIntent notificationClient,
            Class<?> serviceClass) throws NameNotFoundException {
        context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        Intent intent = new Intent(context, serviceClass);
        intent.putExtra(EXTRA_PENDING_INTENT, notificationClient);
        context.startService(intent);
        // Unlike the library, which returns NO_DOWNLOAD_REQUIRED without starting the service once
        // its download record shows the current version's files complete, this stub ignores any
        // such record and returns LVL_CHECK_REQUIRED on every call.
        return LVL_CHECK_REQUIRED;
    }

    /** The alarm's form: the pending intent travels in the alarm intent's extras. */
    public static int startDownloadServiceIfRequired(Context context, Intent notificationClient,
            Class<?> serviceClass) throws NameNotFoundException {
        PendingIntent pendingIntent = notificationClient.getParcelableExtra(EXTRA_PENDING_INTENT);
        return startDownloadServiceIfRequired(context, pendingIntent, serviceClass);
    }

    public static IStub CreateStub(final IDownloaderClient client, final Class<?> serviceClass) {
        return new IStub() {
            private final Messenger m_Messenger = new Messenger(new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == MSG_ONDOWNLOADSTATE_CHANGED) {
                        client.onDownloadStateChanged(msg.arg1);
                    } else if (msg.what == MSG_ONDOWNLOADPROGRESS) {
                        client.onDownloadProgress(new DownloadProgressInfo(
                                msg.getData().getLong(PARAM_OVERALL_TOTAL),
                                msg.getData().getLong(PARAM_OVERALL_PROGRESS)));
                    }
                }
            });
            private final ServiceConnection m_Connection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    client.onServiceConnected(new Messenger(service));
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                }
            };
            private boolean m_Bound;

            @Override
            public Messenger getMessenger() {
                return m_Messenger;
            }

            @Override
            public void connect(Context c) {
                if (!m_Bound) {
                    m_Bound = c.bindService(new Intent(c, serviceClass), m_Connection, Context.BIND_AUTO_CREATE);
                }
            }

            @Override
            public void disconnect(Context c) {
                if (m_Bound) {
                    c.unbindService(m_Connection);
                    m_Bound = false;
                }
            }
        };
    }
}
