/*
 * Represents one chat message and gives ChatKit its text, sender, time and optional image. A
 * message is either direct, with a sender and receiver, or in a room, with a sender and room.
 * Direct messages start with isSentSuccess false. The outgoing row holders read that flag to
 * choose a tick or clock icon, and setSentSuccess updates it. fromJson and toJson use the same
 * date pattern, so a message written by toJson reads back with createdAt kept to the second.
 */
package com.zallavan.chattyradio.chat.model;

import com.google.gson.GsonBuilder;
import com.zallavan.chattyradio.messaging.utils.ImageUrls;

import com.stfalcon.chatkit.commons.models.IMessage;
import com.stfalcon.chatkit.commons.models.MessageContentType;

import java.util.Date;

public class MessageModel implements IMessage, MessageContentType.Image, MessageContentType {
    private String id;
    private String text;
    private Date createdAt;
    private UserModel userModel;
    private UserModel receiver;
    private RoomModel roomModel;
    private boolean isSentSuccess;
    private String deliveryReceiptId;
    private MessageModel.Image image;
    private Voice voice;

    /**
     * Shortcut for a new direct message: stamps the current time and marks it not yet sent.
     */
    public MessageModel(String id, UserModel userModel, String text, UserModel receiver) {
        this(id, userModel, text, receiver, new Date(), false);
    }

    public static MessageModel fromJson(String json) {
        final GsonBuilder builder = new GsonBuilder();
        // The pattern uses a 12-hour clock with an AM/PM marker and stops at seconds, so
        // milliseconds of createdAt are lost on a round trip. It must match the pattern in toJson.
        builder.setDateFormat("MMM dd, yyyy hh:mm:ss aa");
        return builder.create().fromJson(json, MessageModel.class);
    }

    public static String toJson(MessageModel model) {
        final GsonBuilder builder = new GsonBuilder();
        builder.setDateFormat("MMM dd, yyyy hh:mm:ss aa");
        return builder.create().toJson(model);
    }

    @Override
    public String getImageUrl() {
        // Returns null when no image is attached. Otherwise the stored key is wrapped in the
        // post-image base URL with a .jpg suffix, so key abc gives POST_IMAGE_URL followed by
        // abc.jpg.
        return image == null ? null : ImageUrls.POST_IMAGE_URL + image.url + ".jpg";
    }

    public Image getImage() {
        return image;
    }

    @Override
    public Date getCreatedAt() {
        return createdAt;
    }

    public UserModel getReceiver() {
        return receiver;
    }

    public RoomModel getRoomModel() {
        return roomModel;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getText() {
        return text;
    }

    @Override
    public UserModel getUser() {
        return userModel;
    }

    public boolean isSentSuccess() {
        return isSentSuccess;
    }

    public void setImage(MessageModel.Image image) {
        this.image = image;
    }

    public void setSentSuccess(boolean sentSuccess) {
        isSentSuccess = sentSuccess;
    }

    /**
     * Stores only the image key; getImageUrl builds the full address from it.
     */
    public static class Image {

        private String url;

        public Image(String url) {
            this.url = url;
        }
    }

    public static class Voice {
        private String url;
        private int duration;
    }

    /**
     * Room message constructor: it uses the current time and leaves receiver null and
     * isSentSuccess false.
     */
    public MessageModel(String id, UserModel userModel, String text, RoomModel roomModel) {
        this(id, userModel, text, roomModel, new Date());
    }

    /**
     * Full direct-message constructor. roomModel stays null, which is what separates a direct
     * message from a room message.
     */
    public MessageModel(String id, UserModel userModel, String text, UserModel receiver,
                        Date createdAt, boolean isSentSuccess) {
        this.id = id;
        this.text = text;
        this.userModel = userModel;
        this.receiver = receiver;
        this.createdAt = createdAt;
        this.isSentSuccess = isSentSuccess;
    }

    /**
     * Private, so room messages are made only through the public room constructor, which supplies
     * the time.
     */
    private MessageModel(String id, UserModel userModel, String text, RoomModel roomModel, Date createdAt) {
        this.id = id;
        this.text = text;
        this.userModel = userModel;
        this.roomModel = roomModel;
        this.createdAt = createdAt;
    }
}
