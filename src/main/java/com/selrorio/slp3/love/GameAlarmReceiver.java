/*
 * Alarm receiver that supplies no local notification description, returning null.
 */
package com.selrorio.slp3.love;

import com.selrorio.slp3.LocalNotificationDesc;
import com.selrorio.slp3.SleipnerAlarmReceiver;

public class GameAlarmReceiver extends SleipnerAlarmReceiver
{
	@Override
	public LocalNotificationDesc getLocalNotificationDesc()
	{
		return null;
	}
}
