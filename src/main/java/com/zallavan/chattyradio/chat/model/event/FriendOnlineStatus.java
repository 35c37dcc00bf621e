/*
 * Pairs an id with an online flag. Both are set once in the constructor and exposed only through
 * getters.
 */
package com.zallavan.chattyradio.chat.model.event;

public class FriendOnlineStatus {

    private String id;
    private boolean isOnline;

    public FriendOnlineStatus(String id, boolean isOnline) {
        this.id = id;
        this.isOnline = isOnline;
    }

    public String getId() {
        return id;
    }

    public boolean isOnline() {
        return isOnline;
    }
}
