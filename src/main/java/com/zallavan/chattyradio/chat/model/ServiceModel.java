/*
 * Holds one service entry with its title, user and room counts and an image key. It is built only
 * through its constructor and read through getters.
 */
package com.zallavan.chattyradio.chat.model;

import com.zallavan.chattyradio.messaging.utils.ImageUrls;

public class ServiceModel {
    private String id;
    private String title;
    private int users;
    private int rooms;
    private String image;

    public ServiceModel(String id, String title, int users, int rooms, String image) {
        this.id = id;
        this.title = title;
        this.users = users;
        this.rooms = rooms;
        this.image = image;
    }

    public String getId() {
        return id;
    }

    /**
     * Wraps the stored key as SERVICE_IMAGE_URL + image + .jpg; a null key produces the text
     * null.jpg.
     */
    public String getImageUrl() {
        return ImageUrls.SERVICE_IMAGE_URL + image + ".jpg";
    }

    public int getRooms() {
        return rooms;
    }

    public String getTitle() {
        return title;
    }

    public int getUsers() {
        return users;
    }
}
