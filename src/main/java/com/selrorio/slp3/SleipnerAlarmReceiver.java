/*
 * Handles the alarm broadcasts that the activity schedules. When the IS_NOTIFICATION extra is
 * positive, it posts the parcelled notification under its id. The base descriptor is null, so
 * nothing is posted until a subclass overrides getLocalNotificationDesc, which the activity also
 * reads.
 */
package com.selrorio.slp3;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SleipnerAlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent){
        LocalNotificationDesc desc = getLocalNotificationDesc();
        if(desc == null) return;

        if (intent.getIntExtra(desc.IS_NOTIFICATION, 0) > 0) {
            NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification notification = intent.getParcelableExtra(desc.NOTIFICATION);
            if(notification != null) {
                int notificationId = intent.getIntExtra(desc.NOTIFICATION_ID, 0);
                if(notificationManager != null)
                    notificationManager.notify(notificationId, notification);
            }
        }
    }

    public LocalNotificationDesc getLocalNotificationDesc() {
        return null;
    }
}
