// Stand-in for ChatKit (com.stfalcon.chatkit.commons.models.IUser): a chat user.
package com.stfalcon.chatkit.commons.models;

public interface IUser {
    String getId();

    String getName();

    String getAvatar();
}
