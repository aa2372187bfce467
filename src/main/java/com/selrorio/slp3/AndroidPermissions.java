/*
 * Asks the user for Android runtime permissions and reports each outcome to one listener.
 * requestAndroidPermissions sorts the descriptors: ones already granted are skipped, ones without
 * a rationale go out together in one system request, and each one with a rationale first shows a
 * dialog whose OK button issues its own request. Every request uses the same request code, so the
 * owning activity has to pass its onRequestPermissionsResult on to this class, which maps each
 * result back to onPermissionGranted or onPermissionDeclined.
 */
package com.selrorio.slp3;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import java.util.ArrayList;

public class AndroidPermissions {
    private static final String TAG = "AndroidPermissions";

    public interface OnAndroidPermissionListener {
        void onUserDeclinedPermissionRequest(String id);
        void onPermissionGranted(String id);
        void onPermissionDeclined(String id);
    }

    /**
     * Shared by the batched request and by every dialog request; results carrying any other code
     * are ignored.
     */
    protected final int REQUEST_CODE_ASK_PERMISSIONS = 123;

    private Activity m_Activity;
    private OnAndroidPermissionListener m_Listener;

    public AndroidPermissions(Activity activity, OnAndroidPermissionListener listener) {
        m_Activity = activity;
        m_Listener = listener;
    }

    /**
     * The dialog is not cancelable, so the user has to press a button: the listener given as
     * positive runs from the button labelled OK, and the one given as negative runs from the
     * button labelled Cancel.
     */
    private void showDialog(String text, DialogInterface.OnClickListener positive, DialogInterface.OnClickListener negative) {
        new AlertDialog.Builder(m_Activity)
            .setMessage(text)
            .setNegativeButton("OK", positive)
            .setPositiveButton("Cancel", negative)
            .setCancelable(false)
            .create()
            .show();
    }

    public boolean isPermissionGranted(final String id) {
        return ContextCompat.checkSelfPermission(m_Activity, id) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Below API 23 it returns at once, leaving each desc.granted untouched and calling no
     * listener. Example: A missing with no rationale, B missing with a rationale and C granted
     * give one system request for A, one dialog for B and nothing for C. The dialogs appear right
     * after the batched request is issued, without waiting for its result.
     */
    public void requestAndroidPermissions(PermissionDesc[] descriptors) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }

        Log.v(TAG, "RequestPermissions");

        ArrayList<PermissionDesc> rationaled = new ArrayList<PermissionDesc>();
        ArrayList<String> simple = new ArrayList<String>();

        // Split descriptors:
        for (PermissionDesc desc : descriptors) {
            desc.granted = isPermissionGranted(desc.id);
            if (!desc.granted) {
                if (desc.rationale != null) {
                    rationaled.add(desc);
                }
                else {
                    simple.add(desc.id);
                }
            }
        }

        // Process the simple set first:
        if (simple.size() > 0) {
            String[] array = simple.toArray(new String[simple.size()]);
            ActivityCompat.requestPermissions(m_Activity, array, REQUEST_CODE_ASK_PERMISSIONS);
        }

        // Process the rationaled set one-by-one
        for (final PermissionDesc desc : rationaled) {
            if (ContextCompat.checkSelfPermission(m_Activity, desc.id) != PackageManager.PERMISSION_GRANTED) {
                final String permissionId = desc.id;
                showDialog(desc.rationale, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions(m_Activity, new String[]{permissionId}, REQUEST_CODE_ASK_PERMISSIONS);
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // User canceled
                        m_Listener.onUserDeclinedPermissionRequest(permissionId);
                    }
                });
            }
        }
    }

    /**
     * Results are matched to permissions by index; an empty grantResults produces no callback.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_CODE_ASK_PERMISSIONS) {
            for (int i = 0; i < grantResults.length; ++i) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    m_Listener.onPermissionGranted(permissions[i]);
                }
                else {
                    m_Listener.onPermissionDeclined(permissions[i]);
                }
            }
        }
    }
}
