/*
 * Wraps a list of RoomModel entries. The constructor stores the given reference and getModelList
 * returns it.
 */
package com.zallavan.chattyradio.chat.model.event;

import com.zallavan.chattyradio.chat.model.RoomModel;

import java.util.List;

public class Rooms {

    private List<RoomModel> modelList;

    public Rooms(List<RoomModel> roomModels) {
        this.modelList = roomModels;
    }

    public List<RoomModel> getModelList() {
        return modelList;
    }
}
