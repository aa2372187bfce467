/*
 * Runs the base alarm handling first, then asks the downloader library to start
 * GameDownloaderService if a download is still needed.
 */
package com.selrorio.slp3.love;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;

// Restarts the expansion file download service if a download is still required.
public class GameGplayAlarmReceiver extends GameAlarmReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		super.onReceive(context, intent);

		try
		{
			DownloaderClientMarshaller.startDownloadServiceIfRequired(context, intent, GameDownloaderService.class);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			// A NameNotFoundException only prints a stack trace.
			e.printStackTrace();
		}
	}
}
