/*
 * Runs GameExpansionDownloaderActivity through its paths: asking for storage access with a
 * rationale dialog, checking for the main expansion file, and starting the game when the file is
 * found or starting GameDownloaderService when it is not. device mounts storage and binds the
 * service before each test, and mainObb creates the expansion file with a chosen size. Helpers
 * read the activity's private fields, idle the main looper, and catch System.exit through a
 * security manager, so each test can observe the activity's state and how it ends. Service
 * messages are sent straight to the activity's client messenger to drive the progress bar and
 * completion.
 */
package com.selrorio.slp3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.widget.ProgressBar;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.IStub;
import com.selrorio.slp3.love.GameActivity;
import com.selrorio.slp3.love.GameDownloaderService;
import com.selrorio.slp3.love.GameExpansionDownloaderActivity;
import com.selrorio.slp3.love.GameGplayAlarmReceiver;
import com.selrorio.slp3.love.R;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.security.Permission;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ExpansionDownloaderTest {
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<GameDownloaderService> service;

    @Before
    public void device() {
        // The file check and mainObb both need mounted external storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Android creates the service when the downloader binds to it
        service = Robolectric.buildService(GameDownloaderService.class).create();
        // Giving bindService the service's own binder lets the activity's downloader stub connect
        // to this service instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, GameDownloaderService.class),
                service.get().onBind(null));
    }

    /**
     * setLength makes a file of exactly size bytes without writing data; the name carries the
     * version 100861 that Util.getAppVersion reports.
     */
    private static void mainObb(long size) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "Android/obb/com.bradero.lb2");
        dir.mkdirs();
        try (RandomAccessFile f = new RandomAccessFile(new File(dir, "main.100861.com.bradero.lb2.obb"), "rw")) {
            f.setLength(size);
        }
    }

    /**
     * The size must be set before setup, because setup runs onCreate, which performs the file
     * check; the tests pass -1 with a 10-byte file, 1000 with 999 and 1000 bytes, and 0 with 1000
     * bytes.
     */
    private GameExpansionDownloaderActivity launch(int validationSize) {
        ActivityController<GameExpansionDownloaderActivity> c = Robolectric.buildActivity(GameExpansionDownloaderActivity.class);
        c.get().m_ValidationSize = validationSize;
        return c.setup().get();
    }

    /**
     * Goes through every started activity; true only if GameActivity was among them and the
     * downloader is finishing.
     */
    private static boolean startedGame(ExpansionDownloaderActivity a) {
        Intent next;
        while ((next = shadowOf(a).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(GameActivity.class.getName())) {
                return a.isFinishing();
            }
        }
        return false;
    }

    /**
     * The field is looked up on ExpansionDownloaderActivity, the class that declares it, so the
     * name must match that class.
     */
    private static Object field(Object target, String name) throws Exception {
        Field f = ExpansionDownloaderActivity.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Extending SecurityException lets checkExit throw it in place of exiting, with the exit
     * status attached.
     */
    static class Exit extends SecurityException {
        final int status;
        Exit(int status) { this.status = status; }
    }

    /** The status that r exits the process with; a security manager stops the exit. */
    private static int exitStatus(Runnable r) {
        // checkPermission is opened for everything else so only exit is stopped; the finally block
        // removes the manager even when r throws something else.
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkPermission(Permission perm) {}
            @Override public void checkExit(int status) { throw new Exit(status); }
        });
        try {
            r.run();
        } catch (Exit e) {
            return e.status;
        } finally {
            System.setSecurityManager(null);
        }
        // Reached only if r returned without calling exit.
        throw new AssertionError("did not exit");
    }

    @Test
    public void grantedWithTheMainFileStartsTheGame() throws Exception {
        shadowOf(app).grantPermissions(STORAGE);
        mainObb(10);
        // With the permission held and the file present, onCreate starts the game straight away.
        assertTrue(startedGame(launch(-1)));
    }

    @Test
    public void rationaleOkAsksForStorageAndTheGrantStartsTheCheck() throws Exception {
        mainObb(10);
        GameExpansionDownloaderActivity a = launch(-1);
        // Without the permission, a rationale dialog appears first, and its negative button reads
        // OK; the game is not started while the dialog is shown.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getExternalStoragePermissionRationale(), shadowOf(dialog).getMessage());
        assertEquals("OK", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
        assertFalse(startedGame(a));

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        ShadowActivity.PermissionsRequest request = shadowOf(a).getLastRequestedPermission();
        assertEquals(STORAGE, request.requestedPermissions[0]);
        // The requested permission is answered as granted under the activity's own request code,
        // which runs the file check and starts the game.
        a.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        assertTrue(startedGame(a));
    }

    @Test
    public void rationaleCancelOrARefusalExits() {
        GameExpansionDownloaderActivity cancelled = launch(-1);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The positive button cancels; the exit runs on the looper, so it is caught while idling,
        // with status 0, and the activity finishes.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(0, exitStatus(ExpansionDownloaderTest::idle));
        assertTrue(cancelled.isFinishing());

        GameExpansionDownloaderActivity refused = launch(-1);
        // Refusing under code 123 also exits with status 0.
        assertEquals(0, exitStatus(() -> refused.onRequestPermissionsResult(123, new String[] {STORAGE},
                new int[] {PackageManager.PERMISSION_DENIED})));
        assertTrue(refused.isFinishing());
    }

    @Test
    public void aSetValidationSizeMakesAFileOfAnotherSizeCountAsMissing() throws Exception {
        shadowOf(app).grantPermissions(STORAGE);
        // With validation size 1000, a 999-byte file counts as missing and starts the download
        // service; a 1000-byte file, or size 0, lets the game start.
        mainObb(999);
        GameExpansionDownloaderActivity wrongSize = launch(1000);
        assertFalse(startedGame(wrongSize));
        assertEquals(GameDownloaderService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        mainObb(1000);
        assertTrue(startedGame(launch(1000)));
        assertTrue(startedGame(launch(0)));
    }

    @Test
    public void aMissingFileIsDownloadedByTheServiceWhoseLicenceCheckRefuses() throws Exception {
        shadowOf(app).grantPermissions(STORAGE);
        // A missing file starts GameDownloaderService, the bar starts at 0 and initUI has hidden
        // the action bar.
        GameExpansionDownloaderActivity a = launch(-1);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GameDownloaderService.class.getName(), started.getComponent().getClassName());
        ProgressBar bar = a.findViewById(R.id.progressBar);
        assertEquals(0, bar.getProgress());
        assertFalse(a.getActionBar().isShowing());

        // Delivering the start intent to the service runs its download; after idling, the activity
        // records state 15 as paused, with a determinate bar still at 0, and no game.
        service.withIntent(started).startCommand(0, 1);
        idle();
        assertEquals(15, field(a, "m_State"));
        assertFalse(bar.isIndeterminate());
        assertEquals(true, field(a, "m_StatePaused"));
        assertEquals(0, bar.getProgress());
        assertFalse(startedGame(a));
    }

    @Test
    public void serviceMessagesDriveTheProgressBarAndCompletion() throws Exception {
        shadowOf(app).grantPermissions(STORAGE);
        GameExpansionDownloaderActivity a = launch(-1);
        idle();
        // The client stub's messenger is read by reflection so the service's messages can be sent
        // directly.
        Messenger client = ((IStub) field(a, "m_DownloaderClientStub")).getMessenger();
        ProgressBar bar = a.findViewById(R.id.progressBar);

        // 250 of 1000 bytes shows as 25 on the bar, the progress in percent.
        Message progress = Message.obtain(null, DownloaderClientMarshaller.MSG_ONDOWNLOADPROGRESS);
        Bundle data = new Bundle();
        data.putLong(DownloaderClientMarshaller.PARAM_OVERALL_TOTAL, 1000);
        data.putLong(DownloaderClientMarshaller.PARAM_OVERALL_PROGRESS, 250);
        progress.setData(data);
        client.send(progress);
        idle();
        assertEquals(25, bar.getProgress());

        // Each row gives a state, then whether the bar should be indeterminate and whether the
        // activity should count as paused, 1 meaning yes; state 6, for example, expects both.
        int[][] states = {{6, 1, 1}, {2, 1, 0}, {7, 0, 1}, {4, 0, 0}};
        for (int[] s : states) {
            client.send(Message.obtain(null, DownloaderClientMarshaller.MSG_ONDOWNLOADSTATE_CHANGED, s[0], 0));
            idle();
            assertEquals("state " + s[0], s[1] == 1, bar.isIndeterminate());
            assertEquals("state " + s[0], s[2] == 1, field(a, "m_StatePaused"));
        }

        // State 5 fills the bar to 100 but, with no valid file, logs the error and stays; once the
        // file exists the same message starts the game.
        client.send(Message.obtain(null, DownloaderClientMarshaller.MSG_ONDOWNLOADSTATE_CHANGED, 5, 0));
        idle();
        assertEquals(100, bar.getProgress());
        assertTrue(ShadowLog.getLogsForTag("DownloaderActivity").stream().anyMatch(l -> l.msg.equals("Invalid expansion file")));
        assertFalse(startedGame(a));
        mainObb(10);
        client.send(Message.obtain(null, DownloaderClientMarshaller.MSG_ONDOWNLOADSTATE_CHANGED, 5, 0));
        idle();
        assertTrue(startedGame(a));

        // With no progress bar, onDownloadStateChanged still records the paused state without
        // failing.
        a.m_ProgressBar = null;
        a.onDownloadStateChanged(7);
        assertEquals(true, field(a, "m_StatePaused"));
    }

    @Test
    public void stopDisconnectsAndStartReconnectsTheStub() throws Exception {
        shadowOf(app).grantPermissions(STORAGE);
        // Setup binds the stub once, stopping unbinds it, and after restart no connection is
        // counted as unbound.
        ActivityController<GameExpansionDownloaderActivity> c = Robolectric.buildActivity(GameExpansionDownloaderActivity.class).setup();
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
        c.pause().stop();
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
        c.restart();
        assertEquals(0, shadowOf(app).getUnboundServiceConnections().size());
    }

    @Test
    public void downloadAlarmRestartsTheDownloadService() {
        // The alarm starts the download service exactly once.
        new GameGplayAlarmReceiver().onReceive(app, new Intent());
        assertEquals(GameDownloaderService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertNull(shadowOf(app).getNextStartedService());
    }
}
