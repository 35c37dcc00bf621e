/*
 * Holds a user paired with a blocked flag. Both values are fixed by the constructor, since the
 * class has no setters.
 */
package com.zallavan.chattyradio.chat.model.event;

import com.zallavan.chattyradio.chat.model.UserModel;

public class BlockEvent {

    private UserModel userModel;
    private boolean isBlocked;

    public BlockEvent(UserModel userModel, boolean isBlocked) {
        this.userModel = userModel;
        this.isBlocked = isBlocked;
    }

    public UserModel getUserModel() {
        return userModel;
    }

    public boolean isBlocked() {
        return isBlocked;
    }
}
