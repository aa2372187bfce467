/*
 * Plain holder for a local notification's small icon resource id, its title text and three further
 * strings, all set once by a package-private constructor and read as package-private fields.
 */
package com.selrorio.slp3;

public class LocalNotificationDesc {
    int smallIconRes;
    String contentTitle;
    String IS_NOTIFICATION;
    String NOTIFICATION_ID;
    String NOTIFICATION;

    LocalNotificationDesc(int smallIconRes, String contentTitle,
                          String IS_NOTIFICATION, String NOTIFICATION_ID, String NOTIFICATION) {
        this.smallIconRes = smallIconRes;
        this.contentTitle = contentTitle;
        this.IS_NOTIFICATION = IS_NOTIFICATION;
        this.NOTIFICATION_ID = NOTIFICATION_ID;
        this.NOTIFICATION = NOTIFICATION;
    }
}
