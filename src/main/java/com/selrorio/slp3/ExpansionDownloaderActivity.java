/*
 * Makes sure the main expansion file is present before the app goes on, and downloads it through
 * the expansion downloader library when it is not. onCreate first secures write access to external
 * storage through AndroidPermissions. Once that access is granted, startDownload either reports
 * the file ready or starts the downloader service and connects a client stub. The service then
 * drives onDownloadStateChanged and onDownloadProgress, which feed an optional progress bar and
 * the empty protected hooks that subclasses override. Refusing the permission, or cancelling its
 * dialog, ends the process.
 */
package com.selrorio.slp3;

import android.Manifest;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Messenger;
import android.support.v4.util.initUI;
import android.util.Log;
import android.widget.ProgressBar;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;

import java.io.File;

public class ExpansionDownloaderActivity extends Activity implements IDownloaderClient, AndroidPermissions.OnAndroidPermissionListener {
    private static final String TAG = "DownloaderActivity";
    private IStub m_DownloaderClientStub;
    private IDownloaderService m_RemoteService;
    protected ProgressBar m_ProgressBar;
    /**
     * A value at or below zero turns the size check off; a positive value has to equal the obb
     * file's length in bytes exactly.
     */
    protected int m_ValidationSize = -1;
    protected AndroidPermissions m_Permissions;

    private boolean m_StatePaused;
    private int m_State;

    /**
     * Fires onDownloadSetState only on a real change; m_State starts at 0, so a first report of 0
     * fires nothing.
     */
    private void setState(int newState) {
        if (m_State != newState) {
            m_State = newState;
            onDownloadSetState(newState);
        }
    }

    /**
     * Same rule for the paused flag, which starts false, so a first paused=false report is
     * dropped.
     */
    private void setButtonPausedState(boolean paused) {
        if (m_StatePaused != paused) {
            m_StatePaused = paused;
            onDownloadPaused(paused);
        }
    }

    protected void onDownloadSetState(int newState) {
    }

    protected void onDownloadPaused(boolean paused) {
    }

    protected void onInitializeDownloadUI() {
    }

    protected void onMainExpansionReady() {
    }

    /**
     * Example: with m_ValidationSize 5000, a 4999-byte obb counts as not downloaded and a
     * 5000-byte one as downloaded; with the default -1, any non-null file from
     * Utilities.getMainObb counts.
     */
    protected boolean isMainFileDownloaded() {
        File mainObb = Utilities.getMainObb(this.getApplicationContext());
        if (mainObb != null) {
            if (m_ValidationSize > 0) {
                // Validate file:
                long obbSize = mainObb.length();
                Log.v(TAG, "Downloaded obb size: " + obbSize);
                return obbSize == m_ValidationSize;
            }
            return true;
        } else {
            Log.v("SDL", "isMainFileDownloaded false");
            return false;
        }
    }

    protected void startDownload() {
        // First, check if we need to download main expansion file:
        if (!isMainFileDownloaded()) {
            try {
                // Build the intent that launches this activity
                Intent launchingIntent = getIntent();
                // The relaunch intent copies the launching action and categories so the
                // notification's PendingIntent opens this activity the way it was first started;
                // CLEAR_TOP clears anything stacked above an existing instance instead of adding
                // another one.
                Intent launchIntent = new Intent(this, getClass());
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                launchIntent.setAction(launchingIntent.getAction());
                // getCategories is null when the launching intent has no categories.
                if (launchingIntent.getCategories() != null) {
                    for (String category : launchingIntent.getCategories()) {
                        launchIntent.addCategory(category);
                    }
                }

                // Build PendingIntent used to open this activity from notification
                PendingIntent pendingIntent = PendingIntent.getActivity(this,
                        0,
                        launchIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT);

                // Request to start the download
                int startResult = DownloaderClientMarshaller.startDownloadServiceIfRequired(this,
                        pendingIntent,
                        getDownloaderServiceClass());

                // The DownloaderService has started downloading the files, show progress
                if (startResult != DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED) {
                    // Time to show progress and wait for completion notification:
                    onInitializeDownloadUI();

                    // Create download stub:
                    m_DownloaderClientStub = DownloaderClientMarshaller.CreateStub(this, getDownloaderServiceClass());
                    // The stub exists only on this path, so onStart, onStop and onServiceConnected
                    // act on it only after a download was needed; connecting it is what later
                    // brings onServiceConnected.
                    m_DownloaderClientStub.connect(this);
                }
                // Otherwise assume that if an expansion file is present to run it:
                else {
                    onMainExpansionReady();
                }
            }
            catch (PackageManager.NameNotFoundException e) {
                // On this path neither the download UI nor onMainExpansionReady runs.
                Log.e(TAG, "Cannot find own package! MAYDAY!");
                e.printStackTrace();
            }
        }
        else {
            onMainExpansionReady();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Request runtime permission dialog API 23+
        m_Permissions = new AndroidPermissions(this, this);
        super.onCreate(savedInstanceState);

        PermissionDesc[] descs = new PermissionDesc[1];
        // With the default rationale, which is non-null, the request goes through the rationale
        // dialog: Cancel exits the app through onUserDeclinedPermissionRequest, while OK leads to
        // the system request and, on a grant, to onPermissionGranted.
        descs[0] = new PermissionDesc(Manifest.permission.WRITE_EXTERNAL_STORAGE, getExternalStoragePermissionRationale());
        // If access is already granted the file check runs now; otherwise startDownload waits for
        // onPermissionGranted.
        if (m_Permissions.isPermissionGranted(descs[0].id)) {
            startDownload();
        }
        else {
            m_Permissions.requestAndroidPermissions(descs);
        }

        //Initialize UI
        new initUI(this);
    }

    @Override
    protected void onStart() {
        // Reconnects only if startDownload created a stub, pairing with the disconnect in onStop.
        if (m_DownloaderClientStub != null) {
            m_DownloaderClientStub.connect(this);
        }
        super.onStart();
    }

    @Override
    protected void onStop() {
        if (null != m_DownloaderClientStub) {
            m_DownloaderClientStub.disconnect(this);
        }
        super.onStop();
    }

    @Override
    public void onServiceConnected(Messenger m) {
        // The proxy lets this activity send calls to the service, and onClientUpdated hands the
        // service this stub's messenger so state and progress reports can come back.
        m_RemoteService = DownloaderServiceMarshaller.CreateProxy(m);
        m_RemoteService.onClientUpdated(m_DownloaderClientStub.getMessenger());
    }

    @Override
    public void onDownloadStateChanged(final int newState) {
        setState(newState);

        // Example: state 2 sets indeterminate, falls into case 4 and clears paused, giving an
        // unpaused indeterminate bar; state 4 alone gives an unpaused determinate bar; the 7 to 19
        // group keeps a determinate bar and paused; any unlisted state gives indeterminate and
        // paused.
        boolean indeterminate = false;
        boolean paused = true;
        switch (newState) {
            case 1:
            case 2:
            case 3:
                indeterminate = true;
                // fall through
            case 4:
                paused = false;
                break;
            // Fills the bar, then returns before the bar mode and the paused hook are updated;
            // m_State was already set above.
            case 5:
                if (m_ProgressBar != null) {
                    m_ProgressBar.setProgress(100);
                }
                // Re-checks the file, size rule included, before calling it ready.
                if (isMainFileDownloaded()) {
                    onMainExpansionReady();
                } else {
                    Log.e(TAG, "Invalid expansion file");
                }
                return;
            case 7:
            case 8:
            case 9:
            case 12:
            case 14:
            case 15:
            case 16:
            case 18:
            case 19:
                break;
            default:
                indeterminate = true;
                break;
        }
        if (m_ProgressBar != null) {
            m_ProgressBar.setIndeterminate(indeterminate);
        }
        setButtonPausedState(paused);
    }

    @Override
    public void onDownloadProgress(DownloadProgressInfo progress) {
        if (m_ProgressBar != null) {
            // Example: 30 of 120 gives 0.25 and progress 25. A total of 0 gives NaN or Infinity,
            // which the int cast turns into 0 or Integer.MAX_VALUE.
            float percentComplete = (float)progress.mOverallProgress / (float)progress.mOverallTotal;
            m_ProgressBar.setProgress((int)(percentComplete * 100.0));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // AndroidPermissions gets results only through this forward, and it answers through the
        // three listener methods below.
        m_Permissions.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onUserDeclinedPermissionRequest(String id) {
        // finishAffinity closes this activity and those below it in the task with the same
        // affinity, then System.exit ends the process.
        finishAffinity();
        System.exit(0);
    }

    @Override
    public void onPermissionGranted(String id) {
        // Runs once for each granted permission in a result; onCreate asks for only the storage
        // permission, so this means once per grant.
        startDownload();
    }

    @Override
    public void onPermissionDeclined(String id) {
        // A refusal at the system prompt ends the app just as cancelling the rationale dialog
        // does.
        finishAffinity();
        System.exit(0);
    }

    /**
     * Passed to both startDownloadServiceIfRequired and CreateStub.
     */
    protected Class getDownloaderServiceClass() {
        // TODO: define in subclass
        return null;
    }

    /**
     * An override returning null would skip the dialog and send the storage request straight to
     * the system.
     */
    protected String getExternalStoragePermissionRationale() {
        // TODO: define in subclass
        return "Please accept the permission request that follows. Required for expansion files.";
    }
}
