/*
 * Expansion-file download screen. The base class runs the download with GameDownloaderService, and
 * this subclass shows a progress layout that starts at 0. Once the main expansion file is ready,
 * it starts GameActivity and finishes itself.
 */
package com.selrorio.slp3.love;

import android.content.Intent;
import android.os.Bundle;

import com.selrorio.slp3.ExpansionDownloaderActivity;

public class GameExpansionDownloaderActivity extends ExpansionDownloaderActivity 
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected Class getDownloaderServiceClass()
	{
		return GameDownloaderService.class;
	}
	
	@Override
	protected void onMainExpansionReady()
	{
		Intent intent = new Intent(this, GameActivity.class);
		startActivity(intent);
		finish();
	}
	
	@Override
    protected void onInitializeDownloadUI()
    {
		setContentView(R.layout.expansion_loader_layout);
		m_ProgressBar = findViewById(R.id.progressBar);
		m_ProgressBar.setProgress(0);
	}
    
    /**
     * The download starts when any permission is granted.
     */
    @Override
    public void onPermissionGranted(String perm)
    {
    	// Start download of the APK expansion files now that permission has been granted
    	startDownload();
    }
}
