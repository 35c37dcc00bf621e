/*
 * Wraps a list of UserModel entries, keeping the reference passed to the constructor and returning
 * it unchanged from getModelList.
 */
package com.zallavan.chattyradio.chat.model.event;

import com.zallavan.chattyradio.chat.model.UserModel;

import java.util.List;

public class GroupMembers {

    private List<UserModel> modelList;

    public GroupMembers(List<UserModel> userModels) {
        this.modelList = userModels;
    }

    public List<UserModel> getModelList() {
        return modelList;
    }
}
