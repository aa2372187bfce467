/*
 * Checks how AndroidPermissions splits a request: permissions already held are marked granted,
 * missing ones without a rationale are asked for together in one system request, and each one with
 * a rationale first gets its own dialog. The listener records every callback as text in heard, so
 * the tests can assert the exact order of the outcomes, and they also check that results reach it
 * only under the helper's own request code.
 */
package com.selrorio.slp3;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AndroidPermissionsTest {
    private final List<String> heard = new ArrayList<String>();
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final AndroidPermissions permissions = new AndroidPermissions(activity, new AndroidPermissions.OnAndroidPermissionListener() {
        @Override public void onUserDeclinedPermissionRequest(String id) { heard.add("cancelled " + id); }
        @Override public void onPermissionGranted(String id) { heard.add("granted " + id); }
        @Override public void onPermissionDeclined(String id) { heard.add("declined " + id); }
    });

    @Test
    public void missingPermissionsWithoutRationaleGoInOneBatchAndEachRationaleGetsADialog() {
        // VIBRATE is granted before the call, so its desc is marked granted and never asked for,
        // despite having a rationale.
        shadowOf(activity).grantPermissions(Manifest.permission.VIBRATE);
        PermissionDesc held = new PermissionDesc(Manifest.permission.VIBRATE, "unused");
        // CAMERA and RECORD_AUDIO have no rationale and should go out together under code 123; the
        // two permissions with text should each get a dialog that shows the text and cannot be
        // cancelled.
        PermissionDesc[] descs = {new PermissionDesc(Manifest.permission.CAMERA), held,
                new PermissionDesc(Manifest.permission.RECORD_AUDIO),
                new PermissionDesc(Manifest.permission.READ_CONTACTS, "contacts, please"),
                new PermissionDesc(Manifest.permission.ACCESS_FINE_LOCATION, "location, please")};

        permissions.requestAndroidPermissions(descs);

        assertTrue(held.isGranted());
        assertFalse(descs[0].isGranted());
        ShadowActivity.PermissionsRequest batch = shadowOf(activity).getLastRequestedPermission();
        assertEquals(123, batch.requestCode);
        assertEquals(asList(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO), asList(batch.requestedPermissions));
        List<android.app.Dialog> dialogs = ShadowAlertDialog.getShownDialogs();
        assertEquals(2, dialogs.size());
        AlertDialog contacts = (AlertDialog) dialogs.get(0);
        assertEquals("contacts, please", shadowOf(contacts).getMessage());
        assertFalse(shadowOf(contacts).isCancelable());

        // In these dialogs the negative button goes on to ask for the permission, here
        // READ_CONTACTS on its own, and the positive button reports cancellation through
        // onUserDeclinedPermissionRequest.
        contacts.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ((AlertDialog) dialogs.get(1)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The request after a click is posted to the main looper, so it only shows once the looper
        // has run.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(asList(Manifest.permission.READ_CONTACTS), asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        assertEquals(asList("cancelled " + Manifest.permission.ACCESS_FINE_LOCATION), heard);
    }

    @Test
    public void resultsReachTheListenerOnlyForItsRequestCode() {
        String[] asked = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
        int[] answers = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED};
        // A result under code 124 is ignored; under 123, each permission is reported as granted or
        // declined from its own entry in the results, in the same order.
        permissions.onRequestPermissionsResult(124, asked, answers);
        assertEquals(asList(), heard);
        permissions.onRequestPermissionsResult(123, asked, answers);
        assertEquals(asList("granted " + asked[0], "declined " + asked[1]), heard);
    }
}
