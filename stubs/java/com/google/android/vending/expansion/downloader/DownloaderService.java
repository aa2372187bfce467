// Stand-in for the expansion downloader library's service (the library is not served). The licence
// check that must pass before any download stands for a licence server that always refuses, so a
// started service ends in STATE_FAILED_UNLICENSED and downloads nothing.
package com.google.android.vending.expansion.downloader;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

public class DownloaderService extends Service {
    public static final int STATE_FAILED_UNLICENSED = 15;

    private int m_State;
    private Messenger m_Client;
    private final Messenger m_Messenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == DownloaderServiceMarshaller.MSG_REQUEST_CLIENT_UPDATE) {
                m_Client = msg.replyTo;
                if (m_State != 0) {
                    sendState();
                }
            }
        }
    });

    @Override
    public IBinder onBind(Intent intent) {
        return m_Messenger.getBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The licence check comes first; no licence server is part of this build, so it is refused.
        m_State = STATE_FAILED_UNLICENSED;
        sendState();
        return START_NOT_STICKY;
    }

    private void sendState() {
        if (m_Client == null) {
            return;
        }
        try {
            m_Client.send(Message.obtain(null, DownloaderClientMarshaller.MSG_ONDOWNLOADSTATE_CHANGED, m_State, 0));
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
