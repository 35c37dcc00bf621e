/*
 * Wraps a list of FriendOnlineStatus entries. The constructor keeps the given list reference, so
 * getModelList returns that same list.
 */
package com.zallavan.chattyradio.chat.model.event;

import java.util.List;

public class FriendsStatus {

    private List<FriendOnlineStatus> modelList;

    public FriendsStatus(List<FriendOnlineStatus> friendOnlineStatusList) {
        modelList = friendOnlineStatusList;
    }

    public List<FriendOnlineStatus> getModelList() {
        return modelList;
    }
}
