/*
 * Describes one runtime permission by id, with an optional rationale; granted starts false and is
 * filled in by AndroidPermissions.requestAndroidPermissions.
 */
package com.selrorio.slp3;

public class PermissionDesc {
    String id;
    String rationale;
    boolean granted;

    public PermissionDesc(String id) {
        this.id = id;
        rationale = null;
        granted = false;
    }

    public PermissionDesc(String id, String rationale) {
        this.id = id;
        this.rationale = rationale;
        granted = false;
    }

    public boolean isGranted() {
        return granted;
    }
}
