// Stand-in for the vivo push SDK 2.x UPSNotificationMessage (a clicked notification); read-only
// here, since the stand-in pushes no notifications.
package com.vivo.push.model;

public class UPSNotificationMessage {
    private String mContent;

    /**
     * Always null in this stub; vivo's returns the notification's content.
     */
    public String getContent() {
        return mContent;
    }
}
