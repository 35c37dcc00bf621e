/*
 * Carries one online flag, fixed at construction and read through isOnline.
 */
package com.zallavan.chattyradio.chat.model.event;

public class MyOnlineStatus {

    private boolean isOnline;

    public MyOnlineStatus(boolean isOnline) {
        this.isOnline = isOnline;
    }

    public boolean isOnline() {
        return isOnline;
    }
}
