/*
 * Describes a chat room for a room list: name, description, topic, occupancy and whether joining
 * needs a password. It round-trips through Gson JSON with the field names as keys. MessageModel
 * keeps one to mark a message as belonging to a room. The room image is stored as a key and turned
 * into a full URL on request.
 */
package com.zallavan.chattyradio.chat.model;

import com.google.gson.Gson;
import com.zallavan.chattyradio.messaging.utils.ImageUrls;

public class RoomModel {
    private String id;
    private String name;
    private String description;
    private String topic;
    private int maxOccupants;
    /**
     * Current and maximum occupancy are stored as given; nothing here keeps numOccupants within
     * maxOccupants.
     */
    private int numOccupants;
    private boolean isPasswordProtected;
    private String image;

    public RoomModel(String id, String name, String description, String topic, int maxOccupants,
                     int numOccupants, boolean isPasswordProtected, String image) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.topic = topic;
        this.maxOccupants = maxOccupants;
        this.numOccupants = numOccupants;
        this.isPasswordProtected = isPasswordProtected;
        this.image = image;
    }

    public static RoomModel fromJson(String json) {
        return new Gson().fromJson(json, RoomModel.class);
    }
    public static String toJson(RoomModel model) { return new Gson().toJson(model);}

    public String getDescription() {
        return description;
    }

    public String getId() {
        return id;
    }

    /**
     * Builds ROOM_IMAGE_URL + image + .jpg, so key lobby becomes ROOM_IMAGE_URL followed by
     * lobby.jpg. A null key yields null.jpg.
     */
    public String getImageUrl() {
        return ImageUrls.ROOM_IMAGE_URL + image + ".jpg";
    }

    public int getMaxOccupants() {
        return maxOccupants;
    }

    public String getName() {
        return name;
    }

    public int getNumOccupants() {
        return numOccupants;
    }

    public String getTopic() {
        return topic;
    }

    public boolean isPasswordProtected() {
        return isPasswordProtected;
    }
}
