package com.selrorio.slp3.love;

import com.google.android.vending.expansion.downloader.DownloaderService;

/**
 * The game's expansion file download service, started by GameExpansionDownloaderActivity and
 * GameGplayAlarmReceiver.
 */
public class GameDownloaderService extends DownloaderService
{
}
