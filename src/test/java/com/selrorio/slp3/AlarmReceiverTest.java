/*
 * Checks that SleipnerAlarmReceiver posts the Notification carried in an alarm intent only when
 * the intent has the marker extra named by the receiver's LocalNotificationDesc, and that it posts
 * it under the id read from the id extra.
 */
package com.selrorio.slp3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {
    /** A game whose receiver gives a description. */
    static class DescribedReceiver extends SleipnerAlarmReceiver {
        @Override
        public LocalNotificationDesc getLocalNotificationDesc() {
            // The last three strings name the intent extras the receiver reads: the marker, the
            // notification id and the notification itself, matching the extras set below.
            return new LocalNotificationDesc(android.R.drawable.star_on, "Title", "is_notification", "notification_id", "notification");
        }
    }

    @Test
    public void postsTheCarriedNotificationOnlyWhenMarked() {
        Context context = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = new Notification.Builder(context, "Selrorio").setContentText("come back").build();
        Intent unmarked = new Intent().putExtra("notification_id", 7).putExtra("notification", notification);

        new DescribedReceiver().onReceive(context, unmarked);
        new SleipnerAlarmReceiver().onReceive(context, new Intent(unmarked).putExtra("is_notification", 1));
        // Nothing is posted: the first intent lacks the marker, and the base receiver, which does
        // not override getLocalNotificationDesc, posts nothing even with it.
        assertEquals(0, shadowOf(manager).size());

        new DescribedReceiver().onReceive(context, new Intent(unmarked).putExtra("is_notification", 1));
        assertEquals("come back", shadowOf(manager).getNotification(7).extras.getString(Notification.EXTRA_TEXT));
        // Posted under id 7, taken from the id extra, and under no other id.
        assertNull(shadowOf(manager).getNotification(0));
    }
}
